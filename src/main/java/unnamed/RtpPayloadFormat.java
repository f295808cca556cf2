package unnamed;

/**
 * Converts media frames to RTP packets.
 */
public interface RtpPayloadFormat
{
    /**
     * Returns type of the format currently was allocated.
     *
     * @return Type of the format currently was allocated.
     */
    public int getPayloadType();

    /**
     * Returns short name to quickly identify the format.
     *
     * @return Short format name.
     */
    public String getName();

    /**
     * Converts the specified frames to RTP packets.
     *
     * @param frame an original frame.
     * @return RTP frame packets.
     */
    public RtpPacket[] decode(MediaData frame);
}
