/*
 * Wraps an RtspEndpoint so that every RTSP request and response passes through a
 * MessageInterceptor, in both directions. Outgoing messages sent through this object are offered
 * to the interceptor with EndpointType.CLIENT. Incoming messages are offered with
 * EndpointType.SERVER by a listener wrapper that setListener installs on the delegate. Raw bytes,
 * interleaved packets, transport, statistics and close go to the delegate unchanged. If the
 * interceptor returns null or throws, the original message is logged and used instead, so a faulty
 * interceptor cannot drop a message.
 */
package unnamed;

import java.io.IOException;

public final class InterceptingConnection implements RtspEndpoint {
  private final RtspEndpoint delegate;
  private final MessageInterceptor interceptor;
  private final Logger logger;

  public InterceptingConnection(RtspEndpoint delegate, MessageInterceptor interceptor, Logger logger) {
    this.delegate = delegate;
    this.interceptor = interceptor;
    this.logger = logger;
  }

  @Override
  public void setListener(SessionListener listener) {
    // Incoming messages are intercepted only through this wrapper, so a listener set on the
    // delegate directly would bypass the interceptor.
    delegate.setListener(new ListenerWrapper(listener));
  }

  @Override
  public void setTransport(Transport connection) throws IOException {
    delegate.setTransport(connection);
  }

  @Override
  public TrafficMonitor getStatistics() {
    return delegate.getStatistics();
  }

  @Override
  public DataPayload getTransferRate() {
    return delegate.getTransferRate();
  }

  @Override
  public void sendBytes(byte[] rawBytes) {
    delegate.sendBytes(rawBytes);
  }

  @Override
  public void sendRequest(RtspRequest request, BodyWriter body) {
    // The interceptor's replacement, or the original request if the interceptor fails, is what
    // reaches the delegate; the body writer is passed on untouched.
    delegate.sendRequest(interceptRequest(EndpointType.CLIENT, request), body);
  }

  @Override
  public void sendResponse(RtspResponse response, BodyWriter body) {
    delegate.sendResponse(interceptResponse(EndpointType.CLIENT, response), body);
  }

  @Override
  public void sendInterleaved(InterleavedPacket interleaved) {
    delegate.sendInterleaved(interleaved);
  }

  @Override
  public void close() {
    delegate.close();
  }

  /**
   * Used for both directions; dst tells the interceptor which side the message is headed to. The
   * caller always gets a non-null request back, provided the original was not null.
   */
  private RtspRequest interceptRequest(EndpointType dst, RtspRequest request) {
    try {
      RtspRequest output = interceptor.onRequest(dst, request);
      if (output != null) {
        return output;
      }
      if (output == null) {
        // The null check repeats the branch above; reaching here means output is null. The
        // original request is then logged at level 2 and returned.
        logger.log(2, "IMessageInterceptor#onRequest() returned null", null, dst, request);
      }
    } catch (Exception e) {
      logger.log(2, "Exception thrown in IMessageInterceptor#onRequest()", e, dst, request);
    }
    return request;
  }

  /**
   * Mirrors interceptRequest for responses, with the same fallback to the original response on
   * null or exception.
   */
  private RtspResponse interceptResponse(EndpointType dst, RtspResponse response) {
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

  /**
   * An inner class rather than a static one, so it can call the outer interceptRequest and
   * interceptResponse. Only onRequest and onResponse are altered; the request passed to onResponse
   * is not intercepted.
   */
  final class ListenerWrapper implements SessionListener {
    private final SessionListener delegate;

    public ListenerWrapper(SessionListener listener) {
      this.delegate = listener;
    }

    @Override
    public void onReadStart(long bytesRead) {
      delegate.onReadStart(bytesRead);
    }

    @Override
    public void onRead(long offset, long size) {
      delegate.onRead(offset, size);
    }

    @Override
    public void onWriteStart(long bytesWritten) {
      delegate.onWriteStart(bytesWritten);
    }

    @Override
    public void onWrite(long offset, long size) {
      delegate.onWrite(offset, size);
    }

    @Override
    public void onRequest(RtspRequest request) {
      delegate.onRequest(interceptRequest(EndpointType.SERVER, request));
    }

    @Override
    public void onResponse(RtspRequest request, RtspResponse response) {
      delegate.onResponse(request, interceptResponse(EndpointType.SERVER, response));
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
    public void onError(String sessionId) {
      delegate.onError(sessionId);
    }
  }
}
