package unnamed;

public final class PassThroughInterceptor implements MessageInterceptor {
  @Override
  public RtspRequest onRequest(Side dst, RtspRequest request) {
    return request;
  }

  @Override
  public RtspResponse onResponse(Side dst, RtspResponse response) {
    return response;
  }
}
