/*
 * Sniffer wrapping a RelayServer whose two handler roles are both filled by one ListenerAdapter.
 * Only file replay does work here, because start and stop do nothing and return true.
 */
package unnamed;

import java.io.File;

public final class DefaultSniffer implements Sniffer {
  private final RelayServer server;

  public DefaultSniffer(final Sniffer.Listener l) {
    final ListenerAdapter adapter = new ListenerAdapter(l);

    server = new RelayServer(adapter, adapter);
  }

  public void setLogger(final Logger value) {
    server.setLogger(value);
  }

  public void replayFile(File f) throws Exception {
    server.replayFile(f);
  }

  public boolean start(final WorkspaceConfig c) {
    return true;
  }

  public boolean stop() {
    return true;
  }
}
