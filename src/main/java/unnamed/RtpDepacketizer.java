package unnamed;

/**
 * Represents depacketization layer to wrap RTP packets
 * to media frames.
 */
public interface RtpDepacketizer 
{
    /**
     * Returns RTP payload type this depacketizer
     * supports.
     * 
     * @return The payload type.
     */
    public int getPayloadType();
    
    /**
     * Returns codec name.
     * 
     * @return Codec name.
     */
    public String getName();
    
    /**
     * Returns the clock rate used to generate the media
     * timestamps.
     * 
     * @return The clock rate used to generate the media
     *      timestamps.
     */
    public int getClockRate();
    
    /**
     * Decodes the specified packet to media frames and
     * notifies the specified callback.
     * 
     * @param startTime the start time.
     * @param timestampRate the timestamp rate.
     * @param initialTimestamp the initial timestamp value.
     * @param packet a packet to depacketize.
     * @param listener a callback to notify when a frame is generated.
     * 
     * @return the depacketization result.
     */
    public int depacketize(long startTime, long timestampRate, long initialTimestamp, 
            RtpPacket packet, DepacketizeCallback listener);
    
    /**
     * Assigns the specified range.
     * 
     * @param firstValue the first value.
     * @param secondValue the second value.
     */
    public void setRange(int firstValue, int secondValue);
    
    /**
     * Frame listener to get parsed data frames from packet.
     */
    public interface DepacketizeCallback
    {
    
        /**
         * Notification about new frame.
         *
         * @param frame a frame to receive.
         */
        public void onFrame(MediaData frame);   
    }
}
