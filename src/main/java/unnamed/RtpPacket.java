package unnamed;

/**
 * One parsed RTP packet (RFC 3550, section 5.1).
 * 
 * @see RtpCodec#parseRtpPacket(byte[], int, int)
 */
public final class RtpPacket
{
    /**
     * Length of the whole packet in bytes.
     */
    public final int length;
    
    /* The first two header octets: V, P, X, CC, then M and PT. */
    private final int octet0;
    private final int octet1;
    private final int sequenceNumber;
    private final long timestamp;
    private final long ssrc;
    private final ByteSlice payload;
    
    /**
     * An instance of the class.
     */
    RtpPacket(int octet0, int octet1, int sequenceNumber, long timestamp, long ssrc,
            ByteSlice payload, int length)
    {
        this.octet0 = octet0;
        this.octet1 = octet1;
        this.sequenceNumber = sequenceNumber;
        this.timestamp = timestamp;
        this.ssrc = ssrc;
        this.payload = payload;
        this.length = length;
    }
    
    /**
     * Returns the padding (P) bit.
     * 
     * @return true if the packet ends with padding octets.
     */
    public boolean isStart() {
        return (octet0 & 0x20) != 0;
    }
    
    /**
     * Returns the extension (X) bit.
     * 
     * @return true if a header extension follows the CSRC list.
     */
    public boolean isEnd() {
        return (octet0 & 0x10) != 0;
    }
    
    /**
     * Returns the marker (M) bit.
     * 
     * @return the marker bit.
     */
    public boolean isSync() {
        return (octet1 & 0x80) != 0;
    }
    
    /**
     * Returns the payload type, 0 to 127.
     * 
     * @return the payload type.
     */
    public int getPayloadType() {
        return octet1 & 0x7F;
    }
    
    /**
     * Returns the sequence number, 0 to 65535.
     * 
     * @return the sequence number.
     */
    public int getSequenceNumber() {
        return sequenceNumber;
    }
    
    /**
     * Returns the unsigned 32-bit timestamp.
     * 
     * @return the timestamp, 0 to 4294967295.
     */
    public long getTimestamp() {
        return timestamp;
    }
    
    /**
     * Returns the synchronization source, unsigned.
     * 
     * @return the SSRC.
     */
    public long getSsrc() {
        return ssrc;
    }
    
    /**
     * Returns the payload: the bytes after the CSRC list and the header extension, without
     * the padding.
     * 
     * @return the payload, a view of the packet bytes.
     */
    public ByteSlice getPaddingData() {
        return payload;
    }
}
