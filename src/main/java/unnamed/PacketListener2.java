package unnamed;

/**
 * A listener of arbitrary packets.
 */
public interface PacketListener2 {

	/**
	 * Called when a packet is received.
	 *
	 * @param linkType The link type (DLT_*).
	 * @param timestamp The timestamp of the packet.
	 * @param packet The packet data.
	 * @param off The offset within the packet data.
	 * @param len The length of the packet data, within the packet.
	 */
	public void onPacket(final int linkType,
	                     final long timestamp,
	                     final byte[] packet,
	                     final int off,
	                     final int len);

}
