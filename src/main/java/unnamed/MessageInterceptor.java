package unnamed;

/**
 * Rewrites RTSP messages of an InterceptingConnection: dst is CLIENT for a message about to be
 * sent, SERVER for one received. Returning null keeps the original message.
 */
public interface MessageInterceptor {
  
  RtspRequest onRequest(EndpointType dst, RtspRequest request);
  
  RtspResponse onResponse(EndpointType dst, RtspResponse response);
  
}
