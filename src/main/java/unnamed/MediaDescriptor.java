package unnamed;

/**
 * One media of a SessionDescription.
 */
public interface MediaDescriptor {

    SessionDescription getSession();

    /** The media's control URL, the one its SETUP request names. */
    String getControl();

    String getMediaType();

    String getProtocol();

    /** One format per payload type of the media line. */
    MediaPacket[] getSamples();
}
