package unnamed;

/**
 * A capture device as the program lists, selects and stores it. Only the name is stored, so
 * devices are equal by name alone: a stored device matches the listed one of the same name.
 */
public final class NetworkDevice2 {

	public final String address;
	public final String name;
	public final String description;

	/** The stored form of the device: the bytes of its name. */
	public final byte[] data;

	public NetworkDevice2(final String address, final String name, final String description) {
		this.address = address;
		this.name = name;
		this.description = description;
		this.data = name.getBytes();
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		return (obj instanceof NetworkDevice2) && name.equals(((NetworkDevice2) obj).name);
	}

}
