package unnamed;

/**
 * Receives the packets of a compound RTCP packet, in order.
 * 
 * @see RtpCodec#parseRtcpCompound(byte[], int, int, PacketVisitor)
 */
public interface PacketVisitor
{
    /**
     * A sender report (PT 200).
     */
    public void onPacket(SenderReportPacket packet);
    
    /**
     * A receiver report (PT 201).
     */
    public void onPacket(ReceiverReport packet);
    
    /**
     * A source description (PT 202).
     */
    public void onPacket(SourceDescriptionPacket packet);
    
    /**
     * A goodbye packet (PT 203).
     */
    public void onPacket(ByePacket packet);
    
    /**
     * An application-defined packet (PT 204).
     */
    public void onPacket(ApplicationPacket packet);
    
    /**
     * Bytes that were not parsed: a packet of another type, or a broken rest.
     * 
     * @param before the offset of the skipped bytes in the compound packet.
     * @param after the number of skipped bytes.
     */
    public void onSkip(long before, int after);
}
