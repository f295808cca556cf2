package unnamed;

/**
 * RTCP application-defined packet (APP, PT 204).
 */
public final class ApplicationPacket
        extends SourcedPacket
{
    /**
     * An instance of the class.
     * 
     * @param ssrc the source.
     */
    public ApplicationPacket(long ssrc) {
        super(ssrc);
    }
}
