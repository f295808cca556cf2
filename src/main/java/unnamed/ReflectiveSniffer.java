/*
 * Sniffer that loads a NetworkDriver by class name at runtime, routes its callbacks to one
 * ListenerAdapter, and starts capture on the workspace's devices and filter.
 */
package unnamed;

import java.util.List;

public final class ReflectiveSniffer implements Sniffer {
  private NetworkDriver engine = null;

  public ReflectiveSniffer(final String className, final Sniffer.Listener l) throws Exception {
    // Needs a no-argument constructor; a missing class or failed cast propagates out of this
    // constructor.
    engine = (NetworkDriver) Class.forName(className).newInstance();
    final ListenerAdapter adapter = new ListenerAdapter(l);

    engine.setHandlers(adapter, adapter);
  }

  public List<NetworkDevice2> getDevices() {
    return engine.getAllNetworkDevices();
  }

  public void setLogger(final Logger value) {
    engine.setLogger(value);
  }

  public boolean start(final WorkspaceConfig c) {
    return engine.start(c.getDevices(), c.getFilter());
  }

  public boolean stop() {
    return engine.stop();
  }
}
