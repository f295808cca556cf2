/*
 * Lists workspace-level server settings, each carrying a property key, value type and default.
 * They cover startup behavior, relay server and packet analyzer options, report export, a snapshot
 * period, and recently used file locations.
 */
package unnamed;

/**
 * Server Settings
 */
public enum ServerSetting implements PropertyDescriptor {
  /**
   * By default the relay server starts at startup and the packet analyzer does not.
   */
  START_TCP_IP_RELAY_SERVER_ON_STARTUP("startup.startRelayServer", Boolean.class, true),
  START_TCP_IP_PACKET_ANALYZER_ON_STARTUP("startup.startPacketAnalyzer", Boolean.class, false),

  STOP_SESSIONS_ON_TCP_IP_RELAY_SERVER_STOP("relayServer.stopSessionsOnStop", Boolean.class, false),
  /**
   * Holds relay pairs as strings; WorkspaceFileConfig converts them to and from RelayPair, and the
   * empty default yields no relays.
   */
  TCP_IP_RELAY_SERVER_RELAYS("relayServer.relays", String[].class, new String[0]),

  STOP_SESSIONS_ON_TCP_IP_PACKET_ANALYZER_STOP("packetAnalyzer.stopSessionsOnStop", Boolean.class, false),
  /**
   * The default capture filter keeps TCP on port 554, the standard RTSP port, plus all UDP;
   * ReflectiveSniffer hands this value to the driver's start.
   */
  TCP_IP_PACKET_ANALYZER_FILTER("packetAnalyzer.filter", String.class, "tcp port 554 or udp"),
  /**
   * Device entries are strings that WorkspaceFileConfig converts to NetworkDevice2 through
   * DeviceConverter.
   */
  TCP_IP_PACKET_ANALYZER_DEVICES("packetAnalyzer.devices", String[].class, new String[0]),

  REPORT_OPEN_AFTER_EXPORT("report.openAfterExport", Boolean.class, true),

  SESSION_PROTOCOL_INFO_SNAPSHOT_PERIOD("session.protocolInfo.snapshot.period", Integer.class, 1000),

  /**
   * Unlike most keys here, these three have no dotted group prefix.
   */
  LAST_EXPORTED_QUANORIA_RTSP_FILE_DIRECTORY("lastExportedFileDirectory", String.class, ""),
  LAST_IMPORTED_QUANORIA_RTSP_FILE_DIRECTORY("lastImportedFileDirectory", String.class, ""),
  LAST_IMPORTED_QUANORIA_RTSP_FILES("lastImportedFiles", String[].class, new String[0]),

  LAST_PLAYED_PCAP_FILE_DIRECTORY("lastPlayedPcapFileDirectory", String.class, ""),
  LAST_PLAYED_PCAP_FILES("lastPlayedPcapFiles", String[].class, new String[0]),

  WORKSPACE("workspace", String.class, "");

  /**
   * Returns a fresh clone of values(); WorkspaceFileConfig passes such a copy to the store for
   * workspace.properties.
   */
  public static ServerSetting[] copyValues() {
    return (ServerSetting[]) (values().clone());
  }
  /**
   * Matches constant names, not property keys; an unknown name throws IllegalArgumentException.
   */
  public static ServerSetting parse(final String value) {
    return Enum.valueOf(ServerSetting.class, value);
  }

  private final String key;
  private final Class type;
  private final Object defaultValue;

  private ServerSetting(final String k, final Class t, final Object d) {
    key = k;
    type = t;
    defaultValue = d;
  }

  public final String getName() {
    return key;
  }

  public final Class getType() {
    return type;
  }

  public final Object getDefaultValue() {
    return defaultValue;
  }
}
