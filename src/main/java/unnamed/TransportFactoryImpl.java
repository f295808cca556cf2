/*
 * Creates socket transports that share one scheduled executor, and returns null for the rtspu
 * protocol name.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

public final class TransportFactoryImpl implements TransportFactory {
  
  // Private members ------------------------------------------------------------------------------
  
  private final ScheduledExecutorService executor;
  
  // Constructors ---------------------------------------------------------------------------------
  
  public TransportFactoryImpl(ScheduledExecutorService executor) {
    this.executor = executor;
  }
  
  // TransportFactory members ---------------------------------------------------------------------
  
  public Transport create(String proto, String host, int port, Map<String, Object> parameters) {
    // equals is case sensitive, so "RTSPU" does not match and gets a socket transport.
    if ("rtspu".equals(proto)) {
      // UDP transport is not supported
      return null;
    }
    // No connection is made here; it opens when connect is called on the result.
    return new SocketTransport(executor, parameters, host, port);
  }
  
}
