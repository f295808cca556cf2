package unnamed;

/**
 * Base of the RTCP packets (RFC 3550, section 6).
 */
public abstract class SourcedPacket
{
    /**
     * The SSRC of the sender, or of the first source the packet names; 0 if there is none.
     */
    public final long ssrc;
    
    /**
     * An instance of the class.
     * 
     * @param ssrc the source.
     */
    protected SourcedPacket(long ssrc) {
        this.ssrc = ssrc;
    }
}
