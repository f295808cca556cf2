package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses RTP packets and compound RTCP packets (RFC 3550). Short or broken data never throws.
 */
public final class RtpCodec
{
    /* RTCP packet types. */
    private static final int SR = 200;
    private static final int RR = 201;
    private static final int SDES = 202;
    private static final int BYE = 203;
    private static final int APP = 204;
    
    /**
     * Parses an RTP packet. The packet keeps a view of the bytes, so the caller hands over a
     * copy it does not change. Data shorter than the fixed header gives zero fields and the
     * bytes as payload.
     * 
     * @return the packet, never null.
     */
    public static RtpPacket parseRtpPacket(byte[] buf, int off, int len)
    {
        if (len < 12) {
            return new RtpPacket(0, 0, 0, 0L, 0L, new ByteSlice(buf, off, Math.max(len, 0)), len);
        }
        int octet0 = buf[off] & 0xFF;
        // Fixed header, then CC CSRC identifiers, then the extension: 4 octets and its length
        // in 32-bit words.
        int start = 12 + 4 * (octet0 & 0x0F);
        if ((octet0 & 0x10) != 0 && start + 4 <= len) {
            start += 4 + 4 * NetBytes.readUnsignedShort(buf, off + start + 2);
        }
        start = Math.min(start, len);
        int end = len;
        if ((octet0 & 0x20) != 0) {
            // The last octet counts the padding octets, itself included.
            end = Math.max(start, len - (buf[off + len - 1] & 0xFF));
        }
        return new RtpPacket(octet0, buf[off + 1] & 0xFF,
                NetBytes.readUnsignedShort(buf, off + 2), readUnsigned(buf, off + 4),
                readUnsigned(buf, off + 8), new ByteSlice(buf, off + start, end - start), len);
    }
    
    /**
     * Walks a compound RTCP packet and hands each packet to the visitor. A packet of another
     * type is skipped; a packet that is not version 2, or that is longer than the data or too
     * short for its report count, ends the walk with a skip of the rest. The packets keep no
     * view of the bytes.
     */
    public static void parseRtcpCompound(byte[] buf, int off, int len, PacketVisitor visitor)
    {
        int pos = off;
        int end = off + len;
        while (pos + 4 <= end) {
            int count = buf[pos] & 0x1F;
            int type = buf[pos + 1] & 0xFF;
            // The length field counts 32-bit words minus one.
            int size = 4 * (NetBytes.readUnsignedShort(buf, pos + 2) + 1);
            if ((buf[pos] & 0xC0) != 0x80 || pos + size > end
                    || (type == SR && size < 28 + 24 * count)
                    || (type == RR && size < 8 + 24 * count)) {
                visitor.onSkip(pos - off, end - pos);
                return;
            }
            long ssrc = size >= 8 ? readUnsigned(buf, pos + 4) : 0L;
            switch (type) {
                case SR:
                    visitor.onPacket(new SenderReportPacket(ssrc,
                            ((long) NetBytes.readInt(buf, pos + 8) << 32) | readUnsigned(buf, pos + 12),
                            readUnsigned(buf, pos + 16), readUnsigned(buf, pos + 20),
                            readUnsigned(buf, pos + 24), readBlocks(buf, pos + 28, count)));
                    break;
                case RR:
                    visitor.onPacket(new ReceiverReport(ssrc, readBlocks(buf, pos + 8, count)));
                    break;
                case SDES:
                    visitor.onPacket(new SourceDescriptionPacket(ssrc));
                    break;
                case BYE:
                    visitor.onPacket(new ByePacket(ssrc));
                    break;
                case APP:
                    visitor.onPacket(new ApplicationPacket(ssrc));
                    break;
                default:
                    visitor.onSkip(pos - off, size);
                    break;
            }
            pos += size;
        }
        if (pos < end) {
            visitor.onSkip(pos - off, end - pos);
        }
    }
    
    /**
     * Reads the 24-octet report blocks.
     */
    private static List<ReportBlock> readBlocks(byte[] buf, int off, int count)
    {
        List<ReportBlock> blocks = new ArrayList<ReportBlock>(count);
        for (int i = 0, p = off; i < count; i++, p += 24) {
            // The cumulative loss is a signed 24-bit value after the 8-bit fraction.
            blocks.add(new ReportBlock(readUnsigned(buf, p), buf[p + 4] & 0xFF,
                    NetBytes.readInt(buf, p + 4) << 8 >> 8, readUnsigned(buf, p + 8),
                    readUnsigned(buf, p + 12), readUnsigned(buf, p + 16), readUnsigned(buf, p + 20)));
        }
        return blocks;
    }
    
    /**
     * Reads an unsigned 32-bit big-endian value.
     */
    private static long readUnsigned(byte[] buf, int off) {
        return NetBytes.readInt(buf, off) & 0xFFFFFFFFL;
    }
    
    /**
     * Prevents instantiation of the class.
     */
    private RtpCodec() {}
}
