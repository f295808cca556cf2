package unnamed;

import java.io.IOException;

/**
 * One RTSP conversation over one Transport: it stamps the CSeq of sent requests, parses incoming
 * messages and interleaved frames and matches replies to the requests sent.
 */
public interface RtspEndpoint {
  
  void setListener(SessionListener listener);
  
  void setTransport(Transport transport) throws IOException;
  
  TrafficMonitor getStatistics();
  
  DataPayload getTransferRate();
  
  void sendBytes(byte[] data);
  
  void sendRequest(RtspRequest message, BodyWriter body);
  
  void sendResponse(RtspResponse message, BodyWriter body);
  
  void sendInterleaved(InterleavedPacket data);
  
  void close();
  
  // Nested types ---------------------------------------------------------------------------------
  
  /**
   * Events of an endpoint, made on its transport's thread.
   */
  interface SessionListener {
    
    /**
     * Input has arrived and is about to be read.
     */
    void onReadStart(long time);
    
    void onRead(long time, long bytes);
    
    /**
     * Called on every pass of the transport, even when no input arrived.
     */
    void onWriteStart(long time);
    
    void onWrite(long time, long bytes);
    
    void onRequest(RtspRequest request);
    
    /**
     * request is the sent request the response answers, or null if none matches.
     */
    void onResponse(RtspRequest request, RtspResponse response);
    
    void onInterleaved(InterleavedPacket data);
    
    void onError(String cause, Exception e);
    
    /**
     * cause is null when the transport was closed.
     */
    void onError(String cause);
  }
  
  /**
   * Ignores every event; subclasses override the ones they need.
   */
  class DefaultSessionListener implements SessionListener {
    
    public void onReadStart(final long time) {
    }
    
    public void onRead(final long time, final long bytes) {
    }
    
    public void onWriteStart(final long time) {
    }
    
    public void onWrite(final long time, final long bytes) {
    }
    
    public void onRequest(final RtspRequest request) {
    }
    
    public void onResponse(final RtspRequest request, final RtspResponse response) {
    }
    
    public void onInterleaved(final InterleavedPacket data) {
    }
    
    public void onError(final String cause, final Exception e) {
    }
    
    public void onError(final String cause) {
    }
  }
  
}
