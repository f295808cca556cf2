package unnamed;

import java.io.IOException;

public final class InterceptingConnection implements RtspSession {
  private final RtspSession delegate;
  private final MessageInterceptor interceptor;
  private final Logger logger;

  public InterceptingConnection(RtspSession delegate, MessageInterceptor interceptor, Logger logger) {
    this.delegate = delegate;
    this.interceptor = interceptor;
    this.logger = logger;
  }

  @Override
  public void setListener(SessionListener listener) {
    delegate.setListener(new ListenerWrapper(listener));
  }

  @Override
  public void send(Transport connection) throws IOException {
    delegate.send(connection);
  }

  @Override
  public TrafficMonitor getStatistics() {
    return delegate.getStatistics();
  }

  @Override
  public DataPayload getRemoteAddress() {
    return delegate.getRemoteAddress();
  }

  @Override
  public void sendBytes(byte[] rawBytes) {
    delegate.sendBytes(rawBytes);
  }

  @Override
  public void sendRequest(RtspRequest request, BodyWriter body) {
    delegate.sendRequest(interceptRequest(Side.CLIENT, request), body);
  }

  @Override
  public void sendResponse(RtspResponse response, BodyWriter body) {
    delegate.sendResponse(interceptResponse(Side.CLIENT, response), body);
  }

  @Override
  public void sendInterleaved(InterleavedPacket interleaved) {
    delegate.sendInterleaved(interleaved);
  }

  @Override
  public void close() {
    delegate.close();
  }

  private RtspRequest interceptRequest(Side dst, RtspRequest request) {
    try {
      RtspRequest output = interceptor.onRequest(dst, request);
      if (output != null) {
        return output;
      }
      if (output == null) {
        logger.log(2, "IMessageInterceptor#onRequest() returned null", null, dst, request);
      }
    } catch (Exception e) {
      logger.log(2, "Exception thrown in IMessageInterceptor#onRequest()", e, dst, request);
    }
    return request;
  }

  private RtspResponse interceptResponse(Side dst, RtspResponse response) {
    try {
      RtspResponse output = interceptor.onResponse(dst, response);
      if (output != null) {
        return output;
      }
      if (output == null) {
        logger.log(2, "IMessageInterceptor#onResponse() returned null", null, dst, response);
      }
    } catch (Exception e) {
      logger.log(2, "Exception thrown in IMessageInterceptor#onResponse()", e, dst, response);
    }
    return response;
  }

  final class ListenerWrapper implements SessionListener {
    private final SessionListener delegate;

    public ListenerWrapper(SessionListener listener) {
      this.delegate = listener;
    }

    @Override
    public void onBytesRead(long bytesRead) {
      delegate.onBytesRead(bytesRead);
    }

    @Override
    public void onProgress(long offset, long size) {
      delegate.onProgress(offset, size);
    }

    @Override
    public void onBytesWritten(long bytesWritten) {
      delegate.onBytesWritten(bytesWritten);
    }

    @Override
    public void onWriteProgress(long offset, long size) {
      delegate.onWriteProgress(offset, size);
    }

    @Override
    public void onRequest2(RtspRequest request) {
      delegate.onRequest2(interceptRequest(Side.SERVER, request));
    }

    @Override
    public void onExchange(RtspRequest request, RtspResponse response) {
      delegate.onExchange(request, interceptResponse(Side.SERVER, response));
    }

    @Override
    public void onInterleaved(InterleavedPacket interleaved) {
      delegate.onInterleaved(interleaved);
    }

    @Override
    public void onError(String sessionId, Exception error) {
      delegate.onError(sessionId, error);
    }

    @Override
    public void onMessage(String sessionId) {
      delegate.onMessage(sessionId);
    }
  }
}
