/*
 * Carries RTSP traffic over one TCP socket. It either connects out to a host and port when connect
 * is called or adopts a socket given to the constructor. connect wraps the streams in the counting
 * wrappers from AbstractTransport and, when given a listener, schedules a ReadTask on the executor
 * every 100 ms. Each run passes the available byte count to the listener's onData, which reads and
 * then writes pending data. While a task runs, close only sets a flag; the next run releases the
 * streams and socket and reports onError(null). With no task, close closes the socket at once.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class SocketTransport extends AbstractTransport implements Transport {
  
  // Private members -----------------------------------------------------------------------------
  
  private String host = null;
  private int port = 0;
  private String remoteHost = null;
  private int remotePort = 0;
  private Socket socket = null;
  private InputStream input = null;
  private OutputStream output = null;
  private Runnable readTask = null;
  private ScheduledExecutorService executor = null;
  private ScheduledFuture<?> readFuture = null;
  /**
   * Set by close on the caller's thread and read by ReadTask on an executor thread, so it must be
   * visible across threads.
   */
  private volatile boolean closing = false;
  
  // Constructors --------------------------------------------------------------------------------
  
  public SocketTransport(ScheduledExecutorService executor, String host, int port) {
    this(executor, new HashMap<String, Object>(), host, port);
  }

  public SocketTransport(ScheduledExecutorService executor, Map<String, Object> parameters, String host, int port) {
    super(parameters);
    this.executor = executor;
    this.host = host;
    this.port = port;
  }
  
  /**
   * Host and port come from the socket's local side, while the remote side is kept in remoteHost
   * and remotePort.
   */
  public SocketTransport(ScheduledExecutorService executor, Socket socket) {
    this(executor, socket.getLocalAddress().getHostName(), socket.getLocalPort());
    this.socket = socket;
    this.remoteHost = socket.getInetAddress().getHostName();
    this.remotePort = socket.getPort();
  }

  public SocketTransport(ScheduledExecutorService executor, Map<String, Object> parameters, Socket socket) {
    this(executor, parameters, socket.getLocalAddress().getHostName(), socket.getLocalPort());
    this.socket = socket;
    this.remoteHost = socket.getInetAddress().getHostName();
    this.remotePort = socket.getPort();
  }
  
  /**
   * connect wraps this stream instead of socket.getInputStream(); output still comes from the
   * socket.
   */
  public SocketTransport(ScheduledExecutorService executor, Map<String, Object> parameters, Socket socket, InputStream input) {
    this(executor, parameters, socket.getLocalAddress().getHostName(), socket.getLocalPort());
    this.socket = socket;
    this.input = input;
    this.remoteHost = socket.getInetAddress().getHostName();
    this.remotePort = socket.getPort();
  }
  
  // Public members ------------------------------------------------------------------------------
  
  public final String getRemoteHost() {
    return remoteHost;
  }
  
  public final int getRemotePort() {
    return remotePort;
  }
  
  public final String getHost() {
    return host;
  }
  
  public final int getPort() {
    return port;
  }
  
  // Transport members ---------------------------------------------------------------------------
  
  public void connect(final TransportListener listener) throws IOException {
    // socket is null only after the host and port constructors. Any connect failure is rethrown as
    // an IOException that names host:port.
    if (socket == null) {
      try {
        // Create a new socket
        socket = new Socket();
        // Connect the newly created socket
        socket.connect(new InetSocketAddress(host, port));
      } catch (Exception e) {
        // Throw an IOException
        throw new IOException("Failed to connect to the '" + host + ":" + port + "'");
      }
    }
    // Assign the I/O streams
    input = wrapInput(input == null ? socket.getInputStream() : input);
    output = wrapOutput(socket.getOutputStream());
    // Check the listener
    if (listener != null) {
      // Create a new read task
      readTask = new ReadTask(listener);
    }
    // Check the read task
    if (readTask != null) {
      // Schedule the task to be executed periodically
      readFuture = executor.scheduleAtFixedRate(readTask, 0, 100, TimeUnit.MILLISECONDS);
    }
  }
  
  /**
   * Returns the counting wrapper, which is null before connect and after a closing run.
   */
  public OutputStream getOutputStream() throws IOException {
    return output;
  }
  
  /**
   * Without a read task nothing else would release the socket, so it is closed here and any error
   * is ignored.
   */
  public void close() {
    if (readTask == null) {
      // Close the current socket
      try{ if (socket != null) { socket.close(); }} catch (Exception e) {}
    } else {
      // Set the closing flag
      closing = true;
    }
  }
  
  // Nested types --------------------------------------------------------------------------------
  
  final class ReadTask implements Runnable {
    
    private final TransportListener listener;
    
    // Constructors -------------------------------------------------------------------------------
    
    public ReadTask(TransportListener listener) {
      this.listener = listener;
      // Update the statistics
      this.listener.updateStats();
    }
    
    // Runnable members ---------------------------------------------------------------------------
    
    public void run() {
      // Stays 0 if available() fails. onData is still called, and with 0 it skips reading but
      // still writes the queued messages and frames.
      int available = 0;
      try {
        // Get available byte count
        available = input.available();
      } catch (Exception e) {}
      // Invoke the data callback
      listener.onData(input, available);
      // Check the closing flag
      if (closing && readFuture != null) {
        // The check comes after onData, so the last run still reads and writes what is pending
        // before the streams close.
        readFuture.cancel(true);
        readFuture = null;
        // Close the current input
        try{ if (input != null) { input.close(); }} catch (Exception e) {}
        // Close the current output
        try{ if (output != null) { output.close(); }} catch (Exception e) {}
        // Close the current socket
        try{ if (socket != null) { socket.close(); }} catch (Exception e) {}
        // Reset the members
        input = null;
        output = null;
        socket = null;
        executor = null;
        // Invoke the callback
        listener.onError(null);
      }
    }
    
  }
  
}
