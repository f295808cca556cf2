package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Base transport holding the parameter map and the traffic monitor that getStats returns.
 */
public abstract class AbstractTransport implements Transport {
  
  // Private members -----------------------------------------------------------------------------
  
  private final Map<String, Object> parameters;
  private DefaultTrafficMonitor stats = null;
  
  // Constructors --------------------------------------------------------------------------------
  
  public AbstractTransport() {
    this(null);
  }
  
  public AbstractTransport(Map<String, Object> parameters) {
    this(parameters, new DefaultTrafficMonitor());
  }
  
  public AbstractTransport(Map<String, Object> parameters, DefaultTrafficMonitor stats) {
    // Set the parameters
    this.parameters = parameters == null ? new HashMap<String, Object>(4) : parameters;
    // Set the traffic monitor
    this.stats = stats;
  }
  
  // Transport members --------------------------------------------------------------------------
  
  public final String getScheme() {
    return "rtsp";
  }
  
  public final TrafficMonitor getStats() {
    return stats;
  }
  
  public final Map<String, Object> getParameters() {
    return parameters;
  }
  
  // Protected methods --------------------------------------------------------------------------
  
  protected final void setTimeout(int ms) {
    stats.recordRead(ms);
  }
  
  protected final void setBufferSize(int bytes) {
    stats.recordWritten(bytes);
  }
  
  /**
   * Wrappers are inner instances of this transport's monitor, so stream traffic goes through
   * stats.
   */
  protected final InputStream wrapInput(InputStream stream) {
    return stats.new SessionInputCounter(stream);
  }
  
  protected final OutputStream wrapOutput(OutputStream stream) {
    return stats.new SessionOutputCounter(stream);
  }
  
  protected final InputStream wrapCountingInput(InputStream stream) {
    return stats.new InputCounter(stream);
  }
  
  protected final OutputStream wrapCountingOutput(OutputStream stream) {
    return stats.new OutputCounter(stream);
  }
  
  /**
   * Returns the io timeout for this transport.
   * 
   * @return the io timeout for this transport
   */
  protected int getIoTimeout() {
    try {
      // Falls back to 100 when "IOTimeout" is absent (unboxing null throws) or is not an Integer
      // (the cast throws).
      return (Integer) getParameters().get("IOTimeout");
    } catch (Exception e) {
      // Default IO timeout value
      return 100;
    }
  }
  
  /**
   * Returns the proxy for these parameters.
   * 
   * @return the proxy
   */
  protected Proxy getProxy() {
    // Get the proxy value
    Object proxy = getParameters().get("proxy");
    // Any value that is not a Proxy is ignored. NO_PROXY means a direct connection.
    if (proxy == null || !(proxy instanceof Proxy)) {
      // Return the default proxy
      return Proxy.NO_PROXY;
    }
    // Return the proxy reference
    return (Proxy) proxy;
  }
  
}
