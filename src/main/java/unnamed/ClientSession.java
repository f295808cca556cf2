package unnamed;

import java.util.Map;

/**
 * One RTSP session of an RtspClient, over the media of one presentation. Each request method
 * throws IllegalStateException when the session's state does not allow it.
 */
public interface ClientSession {

    SessionDescription getMedia();

    RtspState getState();

    String getSessionId();

    RtspClient.ResponseFuture<Map<String, String>> getParameter(String parameter);

    RtspClient.ResponseFuture<StatusCode> setParameter(String parameter, String value);

    RtspClient.ResponseFuture<StatusCode> setup(MediaDescriptor media, int transmitPort);

    RtspClient.ResponseFuture<StatusCode> play(Object... parameters);

    RtspClient.ResponseFuture<StatusCode> record();

    RtspClient.ResponseFuture<StatusCode> pause();

    RtspClient.ResponseFuture<StatusCode> teardown();
}
