package unnamed;

/**
 * RTP constants.
 */
public final class RtpConstants
{
    /**
     * RTP protocol sign.
     */
    public static final String RTP_PROTOCOL = "rtp";
    
    /**
     * Prevents instantiation of the class.
     */
    private RtpConstants() {}
}
