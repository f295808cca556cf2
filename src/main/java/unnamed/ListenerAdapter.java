/*
 * Routes sniffer and relay callbacks into one Sniffer.Listener. Connections become onMessage calls
 * carrying the channel's session, errors are wrapped in an Exception, and IPv4 UDP packets are
 * forwarded.
 */
package unnamed;

public final class ListenerAdapter implements SnifferHandler, RelayListener {
  private final Sniffer.Listener listener;

  public ListenerAdapter(final Sniffer.Listener l) {
    listener = l;
  }

  public RelayChannel getChannel() {
    return new RtspRelayChannel();
  }

  public void onConnected(final RelayPair r, final RelayChannel c) {
    // The cast relies on the channel coming from getChannel, which always creates an
    // RtspRelayChannel.
    listener.onMessage(r, ((RtspRelayChannel) c).session);
  }

  public void onError(final RelayPair r, final String s, final Throwable t) {
    listener.onError(r, new Exception(s, t));
  }

  public void onUdpPacket(final PacketHeaders.UdpHeader h, final byte[] b, final int off, final int len) {
    // Only IPv4 headers are forwarded; other packets just print a console line.
    if (h.ipv4Header != null) {
      listener.onUdpPacket(h.ipv4Header.sourceAddress, h.sourcePort, h.ipv4Header.destinationAddress, h.destinationPort, b, off, len);
    } else {
      System.out.println("IPv6 UDP packet is not supported");
    }
  }
}
