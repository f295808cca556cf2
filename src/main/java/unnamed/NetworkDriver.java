/*
 * Driver contract: listing devices, setting handlers and logger, and starting or stopping with
 * boolean results.
 */
package unnamed;

import java.util.List;

public interface NetworkDriver {

	void setHandlers(RelayListener relay, SnifferHandler packet);

	void setLogger(Logger logger);

	List<NetworkDevice2> getAllNetworkDevices();

	boolean start(NetworkDevice2[] devices, String filter);

	boolean stop();
}
