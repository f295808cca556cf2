package unnamed;

/**
 * RTCP source description (SDES, PT 202).
 */
public final class SourceDescriptionPacket
        extends SourcedPacket
{
    /**
     * An instance of the class.
     * 
     * @param ssrc the source.
     */
    public SourceDescriptionPacket(long ssrc) {
        super(ssrc);
    }
}
