/*
 * Decodes captured packets within the caller's array: onPacket sends Ethernet link types to
 * decodeFrame and everything else to onOther, and decodeFrame walks Ethernet, then IPv4 or IPv6
 * (skipping IPv6 extension headers), then TCP or UDP. Each header is read by a static parse method
 * at an offset into that same array, and the payload reaches onTcp or onUdp as the array plus an
 * offset and a length. Every bounds check goes through fits against an end clamped to the array. A
 * frame that fails a check or carries another protocol goes to onOther with its original offset
 * and length, except ICMP, which produces no callback. Subclasses receive the results by
 * overriding the three protected no-op hooks.
 */
package unnamed;

import static unnamed.PacketHeaders.DLT_EN10MB;
import static unnamed.PacketHeaders.ICMP_PROTOCOL;
import static unnamed.PacketHeaders.TCP_PROTOCOL;
import static unnamed.PacketHeaders.UDP_PROTOCOL;

import unnamed.PacketHeaders.EthernetHeader;
import unnamed.PacketHeaders.Ipv4Header;
import unnamed.PacketHeaders.Ipv6Header;
import unnamed.PacketHeaders.TcpHeader;
import unnamed.PacketHeaders.UdpHeader;

/**
 * Decodes link layers into protocol-specific packet segments.
 */
public class PacketDecoder implements PacketListener2 {

	/**
	 * Compared with the big-endian pair at offset 12 of the frame; no other EtherType is decoded.
	 */
	private static final int ETHERTYPE_IPV4 = 0x0800;

	/**
	 * The UDP length field counts this header, so the payload length is length minus 8; a length
	 * of 20 gives 12 payload bytes.
	 */
	private static final int UDP_HEADER_LENGTH = 8;

	// IPv6 extension headers that are skipped while looking for the transport header.
	private static final int IPPROTO_HOPOPTS = 0;
	private static final int IPPROTO_ROUTING = 43;
	private static final int IPPROTO_DSTOPTS = 60;

	// --------------------------------------------------------------------------------------------

	/**
	 * Parses ethernet segments.
	 *
	 * @param frame The raw ethernet frame (complete).
	 *
	 * @return An ethernet header.
	 */
	public static EthernetHeader parseEthernet(final byte[] frame, final int off) {
		// Reads fixed offsets with no bounds check, so the caller must supply at least 14 bytes
		// from off.
		final EthernetHeader ethernetHeader = new EthernetHeader();
		ethernetHeader.destinationMac = NetBytes.readMacAddress(frame, off);
		ethernetHeader.sourceMac      = NetBytes.readMacAddress(frame, off + 6);
		ethernetHeader.etherType      = NetBytes.readUnsignedShort(frame, off + 12);
		return ethernetHeader;
	}

	// --------------------------------------------------------------------------------------------

	/**
	 * Parses an IPv4 header from a datagram.
	 *
	 * @param datagram The IP datagram to parse (assuming no link header is present).
	 * @param off The offset within the datagram.
	 *
	 * @return The IPv4 header.
	 */
	public static Ipv4Header parseIpv4(final byte[] datagram, final int off) {
		// There is no bounds check here; decodeFrame calls this only after fits(offset, 20, end).
		// Single bytes are masked with 0xFF so they read as 0..255 rather than sign-extended.
		final Ipv4Header ipv4Header = new Ipv4Header();
		// The low nibble of the first byte is the header length in 32-bit words, so 5 means 20
		// bytes; the version nibble is not stored.
		ipv4Header.headerLength           = datagram[off] & 0x000F;
		ipv4Header.differentiatedServices = datagram[off + 1] & 0x00FF;
		ipv4Header.totalLength            = NetBytes.readUnsignedShort(datagram, off + 2); // [2, 3]
		ipv4Header.identification         = NetBytes.readUnsignedShort(datagram, off + 4); // [4, 5]
		// The top two bits of byte 6, shifted down into the range 0..3.
		ipv4Header.flags                  = (datagram[off + 6] & 0x00C0) >> 6;
		ipv4Header.fragmentOffset         = NetBytes.readUnsignedShort(datagram, off + 6) & 0x3FFF;  // [6, 7]
		ipv4Header.timeToLive             = datagram[off + 8] & 0x00FF;
		ipv4Header.protocol               = datagram[off + 9] & 0x00FF;
		ipv4Header.headerChecksum         = NetBytes.readUnsignedShort(datagram, off + 10); // [10, 11]
		// Each address is packed most significant byte first into a signed int, so a first byte of
		// 128 or more reads as negative; formatIpv4 turns it back into dotted form.
		ipv4Header.sourceAddress          = NetBytes.readInt(datagram, off + 12);           // [12, 15]
		ipv4Header.destinationAddress     = NetBytes.readInt(datagram, off + 16);           // [16, 19]
		return ipv4Header;
	}

	// --------------------------------------------------------------------------------------------

	/**
	 * Parses an IPv6 header from a datagram.
	 *
	 * @param datagram The IP datagram to parse (assuming no link header is present).
	 * @param off The offset within the datagram.
	 *
	 * @return The IPv6 header.
	 */
	public static Ipv6Header parseIpv6(final byte[] datagram, final int off) {
		// Needs 40 bytes from off; decodeFrame checks fits(offset, 40, end) before calling this.
		final Ipv6Header ipv6Header = new Ipv6Header();
		// The traffic class straddles two bytes, the low nibble of byte 0 and then the high nibble
		// of byte 1: bytes 0x6A, 0xB0 give 0xAB.
		ipv6Header.trafficClass   = ((datagram[off] & 0x0F) << 4) + ((datagram[off + 1] & 0xF0) >> 4);
		// The 20-bit flow label is the low nibble of byte 1 placed above the next two bytes.
		ipv6Header.flowLabel      = ((datagram[off + 1] & 0x0F) << 16) + NetBytes.readUnsignedShort(datagram, off + 2);
		ipv6Header.payloadLength  = NetBytes.readUnsignedShort(datagram, off + 4);
		ipv6Header.nextHeader     = datagram[off + 6] & 0x00FF;
		ipv6Header.hopLimit       = datagram[off + 7] & 0x00FF;
		// Source and destination are 16-byte ranges of the same array at off + 8 and off + 24.
		ipv6Header.sourceAddress  = new ByteSlice(datagram, off + 8, 16);
		ipv6Header.destinationAddress = new ByteSlice(datagram, off + 24, 16);
		return ipv6Header;
	}

	// --------------------------------------------------------------------------------------------

	/**
	 * Parses a TCP header from a datagram.
	 *
	 * @param segment The TCP segment (assuming no IP header is present).
	 * @param off The offset within the segment.
	 *
	 * @return The TCP header.
	 */
	public static TcpHeader parseTcp(final byte[] segment, final int off) {
		// Reads only the fixed 20-byte header, and options are skipped; decodeFrame checks that 20
		// bytes fit before calling this.
		final TcpHeader tcpHeader = new TcpHeader();
		tcpHeader.sourcePort           = NetBytes.readUnsignedShort(segment, off);
		tcpHeader.destinationPort      = NetBytes.readUnsignedShort(segment, off + 2);
		tcpHeader.sequenceNumber       = NetBytes.readInt(segment, off + 4); // [4, 7]
		tcpHeader.acknowledgmentNumber = NetBytes.readInt(segment, off + 8);
		// The high nibble of byte 12 is the header length in 32-bit words, which decodeFrame uses
		// to find the payload.
		tcpHeader.dataOffset           = (segment[off + 12] & 0x00F0) >> 4;
		tcpHeader.flags                = segment[off + 13] & 0x00FF;
		tcpHeader.window               = NetBytes.readUnsignedShort(segment, off + 14);
		tcpHeader.checksum             = NetBytes.readUnsignedShort(segment, off + 16);
		tcpHeader.urgentPointer        = NetBytes.readUnsignedShort(segment, off + 18);
		return tcpHeader;
	}

	// --------------------------------------------------------------------------------------------

	/**
	 * Parses a UDP header from a datagram.
	 *
	 * @param datagram The UDP datagram (assuming no IP header is present).
	 * @param off The offset within the datagram.
	 *
	 * @return The UDP header.
	 */
	public static UdpHeader parseUdp(final byte[] datagram, final int off) {
		// Reads the fixed 8-byte header; the caller checks that UDP_HEADER_LENGTH bytes fit first.
		final UdpHeader udpHeader = new UdpHeader();
		udpHeader.sourcePort      = NetBytes.readUnsignedShort(datagram, off);
		udpHeader.destinationPort = NetBytes.readUnsignedShort(datagram, off + 2);
		udpHeader.length          = NetBytes.readUnsignedShort(datagram, off + 4);
		udpHeader.checksum        = NetBytes.readUnsignedShort(datagram, off + 6);
		return udpHeader;
	}

	// --------------------------------------------------------------------------------------------

	@Override
	public final void onPacket(final int linkType, final long timestamp, final byte[] packet, final int off, final int len) {
		// Only DLT_EN10MB is decoded; every other link type goes to onOther unchanged.
		switch(linkType) {
			case DLT_EN10MB:
				decodeFrame(timestamp, packet, off, len);
				break;
			default:
				onOther(linkType, timestamp, packet, off, len);
				break;
		}
	}

	// --------------------------------------------------------------------------------------------

	protected void onTcp(final TcpHeader tcpHeader, final byte[] payload, final int off, final int len) {
		// no-op
	}

	// --------------------------------------------------------------------------------------------

	protected void onUdp(final UdpHeader udpHeader, final byte[] payload, final int off, final int len) {
		// no-op
	}

	// --------------------------------------------------------------------------------------------

	protected void onOther(final int linkType,
	                       final long timestamp,
	                       final byte[] packet,
	                       final int off,
	                       final int len) {
		// no-op
	}

	// --------------------------------------------------------------------------------------------

	private static boolean fits(final int pos, final int count, final int end) {
		// True when count bytes starting at pos end at or before end. Writing pos <= end - count
		// keeps pos + count from overflowing. For example, fits(10, 4, 14) is true and fits(11, 4,
		// 14) is false. A count of 0 only checks that pos lies within 0..end.
		return pos >= 0 && count >= 0 && pos <= end - count;
	}

	// --------------------------------------------------------------------------------------------

	private void decodeFrame(final long timestamp,
	                         final byte[] frame,
	                         final int off,
	                         final int len) {

		// The end is clamped to the array length, so a len that runs past the array cannot cause
		// reads beyond it, and every later check uses this end. A negative len or fewer than 14
		// bytes sends the frame to onOther.
		final int end = Math.min(off + len, frame.length);
		if (len < 0 || !fits(off, EthernetHeader.ETHERNET_HEADER_LENGTH, end)) {
			onOther(DLT_EN10MB, timestamp, frame, off, len);
			return;
		}

		// We're looking at ethernet.
		final int etherType = ((frame[off + 12] & 0x00FF) << 8) + (frame[off + 12 + 1] & 0x00FF);
		switch(etherType) {
			case ETHERTYPE_IPV4:
				// The IP header starts right after the 14-byte Ethernet header.
				final int offset = off + EthernetHeader.ETHERNET_HEADER_LENGTH;
				// One byte is enough to read the version nibble.
				if (!fits(offset, 1, end)) {
					onOther(DLT_EN10MB, timestamp, frame, off, len);
					break;
				}

				// The high nibble of the first IP byte picks the parser: 4 goes to IPv4, 6 goes to
				// IPv6, and anything else goes to onOther.
				final int ipv4Version = (frame[offset] & 0x00F0) >> 4;
				switch(ipv4Version) {
					case 4:
						if (!fits(offset, 20, end)) {
							onOther(DLT_EN10MB, timestamp, frame, off, len);
							break;
						}
						final Ipv4Header ipv4Header     = parseIpv4(frame, offset);
						// This is where the payload starts: headerLength 6 puts it 24 bytes after
						// offset, past 4 bytes of options.
						final int        ipv4DataOffset = offset + ipv4Header.headerLength * 4;
						// A header length below 5 words is shorter than the fixed header and is
						// rejected, as is a payload start beyond end.
						if (ipv4Header.headerLength < 5 || !fits(ipv4DataOffset, 0, end)) {
							onOther(DLT_EN10MB, timestamp, frame, off, len);
							break;
						}

						// Breaks inside this switch only leave it; the break after it ends the
						// IPv4 case.
						switch(ipv4Header.protocol) {
							case ICMP_PROTOCOL:
								// ICMP is ignored.
								break;

							case TCP_PROTOCOL:
								if (!fits(ipv4DataOffset, 20, end)) {
									onOther(DLT_EN10MB, timestamp, frame, off, len);
									break;
								}
								final TcpHeader tcpHeader      = parseTcp(frame, ipv4DataOffset);
								                // Links the segment to its IP header; ipv6Header
								                // stays null on this path.
								                tcpHeader.ipv4Header = ipv4Header;
								final int       tcpDataOffset  = ipv4DataOffset + tcpHeader.dataOffset * 4;
								// The IPv4 totalLength counts the IP header, so both header
								// lengths are subtracted: a totalLength of 60, an IP header of 20
								// and a TCP header of 20 leave 20 payload bytes.
								final int       tcpLength      = ipv4Header.totalLength - (tcpDataOffset - offset);
								// A negative length means the headers claim more than the total
								// length; a dataOffset below 5 is shorter than the fixed TCP
								// header.
								if (tcpHeader.dataOffset < 5 || tcpLength < 0 || !fits(tcpDataOffset, 0, end)) {
									onOther(DLT_EN10MB, timestamp, frame, off, len);
									break;
								}
								// The length is capped at the bytes actually present, so a
								// truncated capture yields a shorter payload instead of reads past
								// end; the fits check above keeps the cap non-negative.
								onTcp(tcpHeader, frame, tcpDataOffset, Math.min(tcpLength, end - tcpDataOffset));
								break;

							case UDP_PROTOCOL:
								if (!fits(ipv4DataOffset, UDP_HEADER_LENGTH, end)) {
									onOther(DLT_EN10MB, timestamp, frame, off, len);
									break;
								}
								final UdpHeader udpHeader = parseUdp(frame, ipv4DataOffset);
								                udpHeader.ipv4Header = ipv4Header;
								// The length field includes the 8-byte header, so values below 8
								// are rejected.
								final int       udpLength = udpHeader.length - UDP_HEADER_LENGTH;
								if (udpLength < 0) {
									onOther(DLT_EN10MB, timestamp, frame, off, len);
									break;
								}
								                // The payload starts right after the UDP header and
								                // is capped at the bytes present; the earlier fits
								                // check keeps end minus that start non-negative. The
								                // IPv4 total length is not consulted on this path.
								                onUdp(udpHeader, frame, ipv4DataOffset + UDP_HEADER_LENGTH, Math.min(udpLength, end - (ipv4DataOffset + UDP_HEADER_LENGTH)));
								break;

							default:
								onOther(DLT_EN10MB, timestamp, frame, off, len);
								break;
						}
						break;
					case 6:
						// The fixed IPv6 header is 40 bytes long, and payloadLength is counted
						// from this offset.
						final int offv6 = offset + 40;
						if (!fits(offset, 40, end)) {
							onOther(DLT_EN10MB, timestamp, frame, off, len);
							break;
						}

						final Ipv6Header ipv6Header    = parseIpv6(frame, offset);
						// nextOff and nextProtocol walk the header chain, and proceed ends the
						// loop once a transport header is handled or the chain is rejected.
						int              nextOff       = offv6;
						int              nextProtocol  = ipv6Header.nextHeader;
						boolean          proceed       = false;

						// The loop terminates, because each extension header moves nextOff forward
						// by at least 8 bytes until fits(nextOff, 2, end) fails, unless another
						// case sets proceed first.
						while(!proceed) {
							switch(nextProtocol) {
								case IPPROTO_HOPOPTS:
								case IPPROTO_ROUTING:
								case IPPROTO_DSTOPTS: {
									// Only the next-header byte and the length byte of an
									// extension header are read, so two bytes must fit.
									if (!fits(nextOff, 2, end)) {
										proceed = true;
										onOther(DLT_EN10MB, timestamp, frame, off, len);
										break;
									}
									nextProtocol = frame[nextOff] & 0x00FF;
									// The length byte counts 8-byte units beyond the first, so a
									// value of 0 skips 8 bytes and a value of 1 skips 16.
									nextOff = nextOff + ((frame[nextOff + 1] & 0x00FF) + 1) * 8;
								}
									break;
								// Protocol 1 stops the walk without any callback, as in the IPv4
								// branch.
								case ICMP_PROTOCOL: {
									proceed = true;
								}
									break;
								case TCP_PROTOCOL: {
									// proceed is set first, so the loop ends whichever way this
									// case exits, including the early breaks.
									proceed = true;
									if (!fits(nextOff, 20, end)) {
										onOther(DLT_EN10MB, timestamp, frame, off, len);
										break;
									}
									final TcpHeader tcpHeader      = parseTcp(frame, nextOff);
									                tcpHeader.ipv6Header = ipv6Header;
									final int       tcpDataOffset  = nextOff + tcpHeader.dataOffset * 4;

									// The IPv6 payload length does not count the fixed 40-byte header.
									final int       tcpLength      = ipv6Header.payloadLength - (tcpDataOffset - offv6);
									// With no extension headers, a payloadLength of 60 and a
									// 20-byte TCP header put tcpDataOffset at offv6 + 20 and leave
									// 40 payload bytes.
									if (tcpHeader.dataOffset < 5 || tcpLength < 0 || !fits(tcpDataOffset, 0, end)) {
										onOther(DLT_EN10MB, timestamp, frame, off, len);
										break;
									}
									onTcp(tcpHeader, frame, tcpDataOffset, Math.min(tcpLength, end - tcpDataOffset));
								}
									break;
								case UDP_PROTOCOL: {
									proceed = true;
									if (!fits(nextOff, UDP_HEADER_LENGTH, end)) {
										onOther(DLT_EN10MB, timestamp, frame, off, len);
										break;
									}
									final UdpHeader udpHeader = parseUdp(frame, nextOff);
									                udpHeader.ipv6Header = ipv6Header;
									final int       udpLength = udpHeader.length - UDP_HEADER_LENGTH;
									if (udpLength < 0) {
										onOther(DLT_EN10MB, timestamp, frame, off, len);
										break;
									}
									                // The payload is capped the same way as on the IPv4
									                // UDP path; payloadLength is not consulted here.
									                onUdp(udpHeader, frame, nextOff + UDP_HEADER_LENGTH, Math.min(udpLength, end - (nextOff + UDP_HEADER_LENGTH)));
								}
									break;
								default: {
									// Any other next header, including extension headers not
									// listed above, ends the walk through onOther.
									proceed = true;
									onOther(DLT_EN10MB, timestamp, frame, off, len);
								}
									break;
							}
						}
						break;

					default:
						onOther(DLT_EN10MB, timestamp, frame, off, len);
						break;
				}
				break;

			default:
				onOther(DLT_EN10MB, timestamp, frame, off, len);
				break;
		}
	}

	// --------------------------------------------------------------------------------------------

}
