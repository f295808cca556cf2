package unnamed;

/**
 * The UDP half of a capture source's output (the live capture driver or the *.pcap player).
 */
public interface SnifferHandler {

	/**
	 * The payload is length bytes of data starting at offset.
	 */
	void onUdpPacket(PacketHeaders.UdpHeader header, byte[] data, int offset, int length);
}
