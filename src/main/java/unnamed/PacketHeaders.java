/*
 * Plain data holders that PacketDecoder fills in, one per header, with public mutable fields and
 * no validation, plus the link-type and IP protocol numbers the decoder switches on. TcpHeader and
 * UdpHeader keep a back reference to the IP header they arrived in, and the decoder sets either
 * the IPv4 one or the IPv6 one. The flag tests on TcpHeader each read one bit of the flags byte,
 * and tcpFlagsToString joins the set ones into text.
 */
package unnamed;

/**
 * Module for network headers extracted from raw packets.
 */
public final class PacketHeaders {

	// --------------------------------------------------------------------------------------------

	public static final int DLT_NULL = 0x0000;

	// --------------------------------------------------------------------------------------------

	public static final class EthernetHeader {

		/**
		 * Two 6-byte MAC addresses followed by a 2-byte EtherType; decodeFrame requires this many
		 * bytes and starts the IP header right after them.
		 */
		public static final int ETHERNET_HEADER_LENGTH = 14;

		// --------------------------------------------------------------------------------------------

		public byte[] destinationMac;
		public byte[] sourceMac;
		/**
		 * The big-endian value of bytes 12 and 13, in the range 0..65535.
		 */
		public int etherType;

		// --------------------------------------------------------------------------------------------
	}

	// --------------------------------------------------------------------------------------------

	public static final class Ipv4Header {

		/**
		 * Header length in 32-bit words as read from the low nibble, 0..15; multiply it by 4 to
		 * get bytes.
		 */
		public int headerLength;
		public int differentiatedServices;
		/**
		 * Length of the whole datagram in bytes with the header included; the decoder subtracts
		 * both headers from it to get the TCP payload length.
		 */
		public int totalLength;
		public int identification;
		/**
		 * A value in 0..3 taken from the top two bits of byte 6.
		 */
		public int flags;
		public int fragmentOffset;
		public int timeToLive;
		/**
		 * The IP protocol number, matched against ICMP_PROTOCOL, TCP_PROTOCOL and UDP_PROTOCOL.
		 */
		public int protocol;
		public int headerChecksum;
		/**
		 * The four address bytes packed most significant first, so the value is negative when the
		 * first byte is 128 or more.
		 */
		public int sourceAddress;
		public int destinationAddress;

		// --------------------------------------------------------------------------------------------

		@Override
		public String toString() {
			// Addresses are printed in dotted form through NetBytes.formatIpv4, and the other
			// fields in decimal.
			return "IPv4Header [" +
			    " headerLength=" + headerLength +
			    ", differentiatedServices=" + differentiatedServices +
			    ", totalLength=" + totalLength +
			    ", identification=" + identification +
			    ", flags=" + flags +
			    ", fragmentOffset=" + fragmentOffset +
			    ", timeToLive=" + timeToLive +
			    ", protocol=" + protocol +
			    ", headerChecksum=" + headerChecksum +
			    ", sourceAddress=" + NetBytes.formatIpv4(sourceAddress) +
			    ", destinationAddress=" + NetBytes.formatIpv4(destinationAddress) + "]";
		}

		// --------------------------------------------------------------------------------------------
	}

	// --------------------------------------------------------------------------------------------

	public static final class Ipv6Header {

		/**
		 * Eight bits taken across the first two header bytes.
		 */
		public int trafficClass;
		public int flowLabel;
		/**
		 * Counts the bytes after the fixed 40-byte header, extension headers included.
		 */
		public int payloadLength;
		/**
		 * Protocol or extension-header number that starts the chain decodeFrame walks.
		 */
		public int nextHeader;
		public int hopLimit;
		/**
		 * Built from the datagram array, an offset and a length of 16.
		 */
		public ByteSlice sourceAddress;
		public ByteSlice destinationAddress;

		// --------------------------------------------------------------------------------------------
	}

	// --------------------------------------------------------------------------------------------

	public static final int DLT_EN10MB = 0x0001;

	// --------------------------------------------------------------------------------------------

	public static final int DLT_EN3MB = 0x0002;

	// --------------------------------------------------------------------------------------------

	public static final int DLT_AX25 = 3;

	// --------------------------------------------------------------------------------------------

	public static final int DLT_PRONET = 4;

	// --------------------------------------------------------------------------------------------

	public static final int DLT_CHAOS = 5;

	// --------------------------------------------------------------------------------------------

	public static final int DLT_IEEE802 = 6;

	// --------------------------------------------------------------------------------------------

	public static final int DLT_ARCNET = 7;

	// --------------------------------------------------------------------------------------------

	public static final int DLT_SLIP = 8;

	// --------------------------------------------------------------------------------------------

	public static final int DLT_PPP = 9;

	// --------------------------------------------------------------------------------------------

	public static final int DLT_FDDI = 10;

	// --------------------------------------------------------------------------------------------

	public static final int ICMP_PROTOCOL = 0x0001;

	// --------------------------------------------------------------------------------------------

	public static final int IGMP_PROTOCOL = 0x0002;

	// --------------------------------------------------------------------------------------------

	public static final int TCP_PROTOCOL = 0x0006;

	// --------------------------------------------------------------------------------------------

	public static final int UDP_PROTOCOL = 0x0011;

	// --------------------------------------------------------------------------------------------

	public static final class TcpHeader {

		public int sourcePort;
		public int destinationPort;
		/**
		 * Unsigned 32-bit wire values kept in a signed int, so numbers of 2^31 and above read as
		 * negative.
		 */
		public int sequenceNumber;
		public int acknowledgmentNumber;
		/**
		 * Header length in 32-bit words; 5, meaning 20 bytes, is the smallest value the decoder
		 * accepts.
		 */
		public int dataOffset;
		/**
		 * Bits 0x80 down to 0x01 are tested below as cwr, ece, urg, ack, psh, rst, syn and fin.
		 */
		public int flags;
		public int window;
		public int checksum;
		public int urgentPointer;

		/**
		 * The decoder sets exactly one of these, matching the IP version the segment arrived in;
		 * the other stays null.
		 */
		public Ipv4Header ipv4Header;
		public Ipv6Header ipv6Header;

		// --------------------------------------------------------------------------------------------

		public boolean hasCwr() {
			// Each test masks a single bit, so several can be true at once: flags 0x12 makes
			// hasAck and hasSyn true.
			return (flags & 0x80) == 0x80;
		}

		// --------------------------------------------------------------------------------------------

		public boolean hasEce() {
			return (flags & 0x40) == 0x40;
		}

		// --------------------------------------------------------------------------------------------

		public boolean hasUrg() {
			return (flags & 0x20) == 0x20;
		}

		// --------------------------------------------------------------------------------------------

		public boolean hasAck() {
			return (flags & 0x10) == 0x10;
		}

		// --------------------------------------------------------------------------------------------

		public boolean hasPsh() {
			return (flags & 0x08) == 0x08;
		}

		// --------------------------------------------------------------------------------------------

		public boolean hasRst() {
			return (flags & 0x04) == 0x04;
		}

		// --------------------------------------------------------------------------------------------

		public boolean hasSyn() {
			return (flags & 0x02) == 0x02;
		}

		// --------------------------------------------------------------------------------------------

		public boolean hasFin() {
			return (flags & 0x01) == 0x01;
		}

		// --------------------------------------------------------------------------------------------

		@Override
		public String toString() {
			// The IPv4 header is appended through its own toString, or as null when it is unset.
			return "TcpHeader [" +
			    "sourcePort=" + sourcePort +
			    ", destinationPort=" + destinationPort +
			    ", sequenceNumber=" + sequenceNumber +
			    ", acknowledgmentNumber=" + acknowledgmentNumber +
			    ", dataOffset=" + dataOffset +
			    ", flags=" + flags +
			    ", window=" + window +
			    ", checksum=" + checksum +
			    ", urgentPointer=" + urgentPointer +
			    ", ipv4Header=" + ipv4Header + "]";
		}

		// --------------------------------------------------------------------------------------------
	}

	// --------------------------------------------------------------------------------------------

	public static final class UdpHeader {

		public int sourcePort;
		public int destinationPort;
		/**
		 * Counts the header plus the payload in bytes; the decoder subtracts 8 to get the payload
		 * length.
		 */
		public int length;
		public int checksum;

		/**
		 * Only the reference matching the IP version is set by the decoder.
		 */
		public Ipv4Header ipv4Header;
		public Ipv6Header ipv6Header;

		// --------------------------------------------------------------------------------------------

		@Override
		public String toString() {
			return "UdpHeader [" +
			    "sourcePort=" + sourcePort +
			    ", destinationPort=" + destinationPort +
			    ", length=" + length +
			    ", checksum=" + checksum +
			    ", ipv4Header=" + ipv4Header + "]";
		}

		// --------------------------------------------------------------------------------------------
	}

	// --------------------------------------------------------------------------------------------

	public static String tcpFlagsToString(final TcpHeader tcpHeader) {
		// Appends the names from the highest bit to the lowest, each followed by a comma,
		// including the last one: flags 0x12 gives "ack,syn,". With no flag set the result is an
		// empty string.
		final StringBuilder str = new StringBuilder(32);
		if (tcpHeader.hasCwr()) {
			str.append("cwr").append(",");
		}
		if (tcpHeader.hasEce()) {
			str.append("ece").append(",");
		}
		if (tcpHeader.hasUrg()) {
			str.append("urg").append(",");
		}
		if (tcpHeader.hasAck()) {
			str.append("ack").append(",");
		}
		if (tcpHeader.hasPsh()) {
			str.append("psh").append(",");
		}
		if (tcpHeader.hasRst()) {
			str.append("rst").append(",");
		}
		if (tcpHeader.hasSyn()) {
			str.append("syn").append(",");
		}
		if (tcpHeader.hasFin()) {
			str.append("fin").append(",");
		}
		return str.toString();
	}

	// --------------------------------------------------------------------------------------------

	private PacketHeaders() {
		// no-op
	}

	// --------------------------------------------------------------------------------------------

}
