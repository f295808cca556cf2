/*
 * Common start and stop contract for capture sources, each taking the workspace configuration. The
 * nested Listener receives sessions, errors and raw UDP packets.
 */
package unnamed;

public interface Sniffer {
  public boolean start(WorkspaceConfig c);

  public boolean stop();

  public interface Listener {
    public void onMessage(RelayPair r, RtspSession s, Object... args);

    public void onError(RelayPair r, Exception e);

    public void onUdpPacket(int srcAddr, int srcPort, int dstAddr, int dstPort, byte[] buf, int offset, int length);
  }
}
