package unnamed;

import java.util.Map;

public interface TransportFactory {
  
  /**
   * Creates a new instance of a transport to the given host and port.
   * 
   * @param proto RTSP or RTSPU
   * @param host host address that is used by this transport
   * @param port port address that is used by this transport
   * @param parameters the parameters for the transport if any
   * @return the transport instance for the given host and port
   */
  Transport create(String proto, String host, int port, Map<String, Object> parameters);
  
}
