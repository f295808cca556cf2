/*
 * Sniffer that delegates to a RelayDescriptor wrapped around a ListenerAdapter. It starts capture
 * on the workspace's configured relay pairs and forwards logger and stop calls.
 */
package unnamed;

public final class CaptureSniffer implements Sniffer {
  private final RelayDescriptor capture;

  public CaptureSniffer(final Sniffer.Listener l) {
    capture = new RelayDescriptor(new ListenerAdapter(l));
  }

  public RelayDescriptor getCapture() {
    return capture;
  }

  public void setLogger(final Logger value) {
    capture.setLogger(value);
  }

  public boolean start(final WorkspaceConfig c) {
    return capture.start(c.getRelays());
  }

  public boolean stop() {
    return capture.stop();
  }
}
