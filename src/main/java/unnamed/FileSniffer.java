/*
 * Replays a saved file by handing each session read from it to the listener; start and stop do
 * nothing and return true.
 */
package unnamed;

import java.io.File;

public final class FileSniffer implements Sniffer {
  private final Sniffer.Listener listener;

  public FileSniffer(final Sniffer.Listener l) {
    listener = l;
  }

  public void replayFile(final File f) throws Exception {
    for (final Session s : SessionFile.readAll(f)) {
      // Relay and session are passed as null, and the Session arrives as the first extra argument.
      listener.onMessage(null, null, s);
    }
  }

  public boolean start(final WorkspaceConfig c) {
    return true;
  }

  public boolean stop() {
    return true;
  }
}
