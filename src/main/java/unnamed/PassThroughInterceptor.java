/*
 * Returns every request and response unchanged, so an InterceptingConnection built with it only
 * forwards messages.
 */
package unnamed;

public final class PassThroughInterceptor implements MessageInterceptor {
  @Override
  public RtspRequest onRequest(EndpointType dst, RtspRequest request) {
    return request;
  }

  @Override
  public RtspResponse onResponse(EndpointType dst, RtspResponse response) {
    return response;
  }
}
