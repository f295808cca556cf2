package unnamed;

import java.util.Map;

/**
 * A presentation description, e.g. the SDP of a DESCRIBE reply, and its media.
 */
public interface SessionDescription {

    /** The presentation URL (the Content-Base), against which media controls resolve. */
    String getName();

    String getContentType();

    Map<String, String> getAttributes();

    MediaDescriptor getMedia(int index);

    int getMediaCount();
}
