/*
 * Checks RtpCodec's RTP header parser and its compound RTCP walker against hand-built packets,
 * including truncated and self-contradicting ones that must not throw. Packets are written as hex
 * and turned into bytes by hex. parseRtcp collects, in arrival order, every packet and every skip
 * the walker reports through the visitor, so each test can assert on that sequence.
 */
package unnamed;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RtpCodecTest {

    /**
     * The leading 01 stops BigInteger from dropping leading zero bytes or adding a sign byte, and
     * the copy cuts it off again. For "00FF", the number 0100FF gives the bytes 01 00 FF, and the
     * copy returns 00 FF.
     */
    private static byte[] hex(final String s) {
        final byte[] b = new BigInteger("01" + s.replace(" ", ""), 16).toByteArray();
        return Arrays.copyOfRange(b, 1, b.length);
    }

    /** Collects what the compound parser hands on, as TrackList's visitor does. */
    private static List<Object> parseRtcp(final byte[] b) {
        final List<Object> out = new ArrayList<>();
        RtpCodec.parseRtcpCompound(b, 0, b.length, new PacketVisitor() {
            public void onPacket(SenderReportPacket p) { out.add(p); }
            public void onPacket(ReceiverReport p) { out.add(p); }
            public void onPacket(SourceDescriptionPacket p) { out.add(p); }
            public void onPacket(ByePacket p) { out.add(p); }
            public void onPacket(ApplicationPacket p) { out.add(p); }
            // A skip is recorded as the offset of the skipped packet and the number of bytes
            // passed over, in the same list as the parsed packets.
            public void onSkip(long before, int after) { out.add("skip " + before + "/" + after); }
        });
        return out;
    }

    @Test
    public void rtpHeaderWithCsrcExtensionAndPadding() {
        // P, X, CC=1; M with PT 96; seq 65534; timestamp 2^32-16; one CSRC; a one-word extension;
        // payload AABBCC; two padding octets.
        final byte[] b = hex("B1E0FFFE FFFFFFF0 12345678 00000001 BEDE0001 01020304 AABBCC 0002");
        // Byte B1 gives version 2 with padding, extension and one CSRC, and E0 gives the marker
        // and payload type 96. Sequence FFFE and timestamp FFFFFFF0 must come out unsigned. The 29
        // bytes are 12 of fixed header, 4 of CSRC, 8 of extension, 3 of payload and 2 of padding,
        // whose count is the last byte.
        final RtpPacket p = RtpCodec.parseRtpPacket(b, 0, b.length);
        assertTrue(p.isStart());
        assertTrue(p.isEnd());
        assertTrue(p.isSync());
        assertEquals(96, p.getPayloadType());
        assertEquals(65534, p.getSequenceNumber());
        assertEquals(4294967280L, p.getTimestamp());
        assertEquals(0x12345678L, p.getSsrc());
        assertEquals(29, p.length);
        final ByteSlice s = p.getPaddingData();
        assertArrayEquals(hex("AABBCC"), Arrays.copyOfRange(s.data, s.offset, s.offset + s.length));
    }

    @Test
    public void compoundRtcpSrSdesRrBye() {
        // The SR's length field 000C means 13 words, or 52 bytes. SDES adds 12, RR 32 and BYE 8,
        // so the PT 206 packet starts at offset 104 and the last header at 108.
        final byte[] b = hex("81C8000C 00000001 83AA7E80 80000000 FFFFFFFF 00000064 00003E80"
                + " 0000ABCD 40FFFFFF 00010005 00000020 11223344 00010000" // SR with one block
                + " 81CA0002 00000001 01016100" // SDES
                + " 81C90007 00000002 00000001 05FFFFFE 00000010 00000000 00000000 00000000" // RR
                + " 81CB0001 00000003" // BYE
                + " 80CE0000" // PT 206: skipped
                + " 81C900FF"); // longer than the rest: the walk ends
        final List<Object> out = parseRtcp(b);
        assertEquals(6, out.size());

        final SenderReportPacket sr = (SenderReportPacket) out.get(0);
        assertEquals(1L, sr.ssrc);
        assertEquals(0x83AA7E8080000000L, sr.ntpTimestamp);
        assertEquals(4294967295L, sr.rtpTimestamp);
        assertEquals(100L, sr.packetCount);
        assertEquals(16000L, sr.octetCount);
        final ReportBlock rb = sr.reportBlocks.get(0);
        assertEquals(0xABCDL, rb.ssrc);
        assertEquals(64, rb.fractionLost);
        // Cumulative loss is a signed 24-bit field: FFFFFF gives -1 here, and FFFFFE in the RR
        // gives -2.
        assertEquals(-1, rb.lostPacketCount);
        assertEquals(65541L, rb.sequenceNumber);
        assertEquals(32L, rb.interarrivalJitter);
        assertEquals(0x11223344L, rb.lastSrTime);
        assertEquals(65536L, rb.delaySr);

        assertEquals(SourceDescriptionPacket.class, out.get(1).getClass());
        final ReceiverReport rr = (ReceiverReport) out.get(2);
        assertEquals(ReceiverReport.class, rr.getClass());
        assertEquals(2L, rr.ssrc);
        assertEquals(5, rr.reportBlocks.get(0).fractionLost);
        assertEquals(-2, rr.reportBlocks.get(0).lostPacketCount);
        assertEquals(3L, ((ByePacket) out.get(3)).ssrc);
        // The PT 206 packet, with length field 0, is skipped as its 4 bytes. The last header
        // announces 256 words, but only its own 4 bytes remain, so those are skipped and the walk
        // stops.
        assertEquals("skip 104/4", out.get(4));
        assertEquals("skip 108/4", out.get(5));
    }

    @Test
    public void shortOrBrokenDataDoesNotThrow() {
        // Shorter than the fixed header: zero fields, the bytes as payload.
        RtpPacket p = RtpCodec.parseRtpPacket(hex("800001"), 0, 3);
        assertEquals(0, p.getSequenceNumber());
        assertEquals(3, p.getPaddingData().length);
        // 15 CSRCs announced, none there, and padding longer than the packet.
        p = RtpCodec.parseRtpPacket(hex("AF000007 00000001 00000002 000000FF"), 0, 16);
        assertEquals(7, p.getSequenceNumber());
        assertEquals(0, p.getPaddingData().length);
        // An RR whose report count needs more words than its length gives.
        assertEquals(Arrays.asList("skip 0/8"), parseRtcp(hex("82C90001 00000002")));
        assertEquals(Arrays.asList("skip 0/3"), parseRtcp(hex("81C800")));
    }
}
