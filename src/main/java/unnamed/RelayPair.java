/*
 * Pairs a local and a remote socket address, identified by the local address alone.
 */
package unnamed;

import java.net.InetSocketAddress;

public final class RelayPair {

	public final InetSocketAddress local;
	public final InetSocketAddress remote;

	public RelayPair(String localHost, int localPort, String remoteHost, int remotePort) {
		// Creating an InetSocketAddress from a host name tries to resolve it and leaves it
		// unresolved if that fails.
		this.local = new InetSocketAddress(localHost, localPort);
		this.remote = new InetSocketAddress(remoteHost, remotePort);
	}

	public RelayPair(int localPort, int remotePort) {
		// Both ends use the loopback address.
		this("127.0.0.1", localPort, "127.0.0.1", remotePort);
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses only the local address, matching equals, so pairs that differ only in their remote
		// address are equal.
		return local.hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) { return true; }
		if (obj == null) { return false; }
		if (!(obj instanceof RelayPair)) { return false; }
		RelayPair other = (RelayPair)obj;
		return this.local.equals(other.local);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Relay [local=" + local + ", remote=" + remote + "]";
	}

}
