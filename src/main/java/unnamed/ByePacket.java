package unnamed;

/**
 * RTCP goodbye packet (BYE, PT 203): its sources leave the session.
 */
public final class ByePacket
        extends SourcedPacket
{
    /**
     * An instance of the class.
     * 
     * @param ssrc the source.
     */
    public ByePacket(long ssrc) {
        super(ssrc);
    }
}
