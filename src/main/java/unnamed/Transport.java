package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The byte pipe under one RTSP endpoint: a socket (SocketTransport) or bytes handed in by the
 * recorder (TransportStream).
 */
public interface Transport {
  
  /**
   * Registers the listener, which then hears of every batch of input.
   */
  void connect(TransportListener listener) throws IOException;
  
  OutputStream getOutputStream() throws IOException;
  
  /**
   * Asks for a close; the listener hears of it through onError(null).
   */
  void close();
  
  TrafficMonitor getStats();
  
  /**
   * Callbacks of a transport, made on the thread that delivers the bytes.
   */
  interface TransportListener {
    
    /**
     * Called once at connect, before the first onData.
     */
    void updateStats();
    
    /**
     * count is the number of bytes that can be read from input now; it may be 0.
     */
    void onData(InputStream input, int count);
    
    /**
     * cause is null when the transport was closed.
     */
    void onError(String cause);
  }
  
}
