/*
 * Coordinates an RTSP/RTP capture tool: it loads settings and one workspace, builds three live
 * packet sources (a reflectively loaded sniffer, a relay server and a pcap player) plus an *.rtsp
 * file importer, and reports every state change as an event on the bus. Callers must use the
 * constructor, then initialize, then start2, since initialize sets the stores, loggers and sources
 * that the other methods use. Each source listener wraps a reported session in a SessionEntry, and
 * SessionStarter adds it to the shared sessions map once it is attached. UDP packets reach the
 * first active entry that accepts them. One single-thread scheduler runs both the start retries
 * and the periodic statistics snapshots.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class RtspResearcher {

  public static final String APP_NAME = "juv-rtsp-researcher";

  public static final String SESSION_START_EVENT = "session.start";
  public static final String SESSION_STOP_EVENT = "session.stop";
  public static final String SESSION_DELETE_EVENT = "session.delete";

  public static final String VIEW_APPLICATION_INFO = "view.application.info";
  public static final String VIEW_WORKSPACE = "view.workspace";

  /**
   * Fixed at construction; it adds a ProtocolChecker listener and makes createLogger use a level-0
   * console logger instead of the default one.
   */
  private final boolean debug;

  private File workspaceDir =  null;
  private WorkspaceConfig workspace = null;

  private Sniffer snifferSource = null;
  private Sniffer relaySource = null;
  private DefaultSniffer pcapPlayer = null;
  private FileSniffer sessionImporter = null;

  /**
   * Starts at 1 and is shared by every source listener, so each SessionEntry gets a distinct id
   * whichever source produced it.
   */
  private AtomicInteger sessionIdCounter = null;
  /**
   * Concurrent map, because session starters, listener callbacks and UI calls may reach it from
   * different threads; entries leave it only through deleteSession.
   */
  private Map<Integer, SessionEntry> sessions = null;
  /**
   * A single thread, so SessionStarter retries and snapshot tasks of all sessions run one after
   * another, never in parallel.
   */
  private ScheduledExecutorService scheduler = null;

  private FilePropertyStore<AppSetting> configStore = null;
  private PropertyStore<PropertyDescriptor> preferenceStore = null;
  private EventBus eventBus = null;
  private Localizer localization = null;
  private Logger log = null;
  private License license = null;

  private Logger fileLog = null;
  /**
   * Receives every entry of each logger built by createLogger and turns it into an AppEvent.LOG
   * event.
   */
  private Logger logSink = null;

  public RtspResearcher(boolean debugMode) {
    this.debug = debugMode;

    sessionIdCounter = new AtomicInteger(1);
    sessions = new ConcurrentHashMap<Integer, SessionEntry>();
    scheduler = Executors.newSingleThreadScheduledExecutor();
    eventBus = new DefaultEventBus();
    logSink = new LogAdapter();

    if (isDebug()) {
      eventBus.addListener(null, new ProtocolChecker());
    }

  }

  /**
   * The steps run in dependency order: the settings store first, then the file log (which needs
   * LOG_DIR), then the main logger, then the sources. createSniffer's error path writes to log, so
   * log must exist before any source is built.
   */
  public void initialize(File dir) {
    workspaceDir = dir;

    configStore = new FilePropertyStore<AppSetting>(
      AppSetting.copyValues(),
      new File(new File(dir, "conf"), "system.properties")
    );
    localization = new ResourceImageCache(
      new File(dir, configStore.getString(AppSetting.LOCALE_DIR)),
      configStore.getString(AppSetting.LOCALE)
    );

    // LOG_DIR is resolved against the workspace directory, not the current directory.
    File logDir = new File(workspaceDir, configStore.getString(AppSetting.LOG_DIR));

    fileLog = new PrintStreamLogger(openLogStream(logDir));
    log = createLogger("Main");

    snifferSource = createSniffer(
      "com.quanoria.app.uv.researcher.protocol.model.support.BridJNetworkPacketAnalyzer"
    );
    relaySource = createRelayServer();
    pcapPlayer = createPcapPlayer();
    sessionImporter = new FileSniffer(new QuietSourceListener());

    // The listener is registered only for LICENSE_KEY, so license is replaced only when
    // setLicenseKey or some other store write changes that key.
    configStore.addListener(new AppSetting[] { AppSetting.LICENSE_KEY }, new PropertyStore.PropertyListener<AppSetting>() {
      public void onChange(AppSetting key, Object oldValue, Object newValue) {
        switch (key) {
          case LICENSE_KEY: {
            String licenseKey = (String) newValue;
            // Any failure below, including a malformed key that makes parseLicenseKey throw, falls
            // into the catch. A license that passes parsing but fails the edition, seat or expiry
            // check is handled the same way.
            try {
              license = parseLicenseKey(licenseKey);
              if (!"4".equals(license.getEdition())) {
                throw new Exception();
              }
              if (license.getSeats() < 1) {
                throw new Exception();
              }
              if (license.hasExpiry() && !isDateValid(license.getExpiryDate())) {
                throw new Exception();
              }
            } catch (Exception e) {
              // The fallback License holds only the single "X" = "true" entry. It is still
              // published, so listeners always get a License object after a key change.
              HashMap<String, String> params = new HashMap<String, String>(16);
              params.put("X", "true");
              license = new License(params);
            }
            fireEvent(AppEvent.LICENSE, license);
          } break;
          default:
            break;
        }
      }
    });

    log(1, "JUV RTSP/RTP Researcher", new Object[] {
      AppConfig.VERSION,
    });

    // Reads the workspace name from the settings; openWorkspace also builds preferenceStore, which
    // most later getters depend on.
    openWorkspace(dir, configStore.getString(AppSetting.WORKSPACE_PATH));
  }

  /**
   * Re-fires the current license so views attached after initialize see it, then starts the relay
   * and the sniffer only if the workspace preferences ask for that.
   */
  public void start2() {
    fireEvent(AppEvent.LICENSE, license);

    boolean tryStartRelay = getWorkspacePreferences().getBoolean(
      ServerSetting.START_TCP_IP_RELAY_SERVER_ON_STARTUP
    );
    if (tryStartRelay) {
      startRelay();
    }
    boolean tryStartSniffer = getWorkspacePreferences().getBoolean(
      ServerSetting.START_TCP_IP_PACKET_ANALYZER_ON_STARTUP
    );
    if (tryStartSniffer) {
      startSniffer();
    }
  }

  /**
   * True when the license is marked evaluation or carries any expiry, so a time-limited license
   * never counts as full.
   */
  public final boolean isEvaluationVersion() {
    return license.isEvaluation() || license.hasExpiry();
  }
  public final boolean isFullVersion() {
    return !isEvaluationVersion();
  }
  public final License getLicense() {
    return license;
  }
  public String getLicenseKey() {
    return configStore.getString(AppSetting.LICENSE_KEY);
  }
  public void setLicenseKey(String licenseKey) {
    configStore.setString(AppSetting.LICENSE_KEY, licenseKey);
  }

  public final boolean isDebug() {
    return debug;
  }
  public final PropertyStore<PropertyDescriptor> getWorkspacePreferences() {
    return preferenceStore;
  }
  public final EventBus getEventBus() {
    return eventBus;
  }
  public final ItemHolder getSettingsView() {
    return new ItemHolder(preferenceStore);
  }
  public final Localizer getLocalization() {
    return localization;
  }
  public final WorkspaceConfig getWorkspace() {
    return workspace;
  }

  /**
   * These getters fall back to the sessions directory when the stored path is empty or no longer a
   * directory, as getConfiguredDirectory shows.
   */
  public File getLastExportedRtspDirectory() {
    return getConfiguredDirectory(ServerSetting.LAST_EXPORTED_QUANORIA_RTSP_FILE_DIRECTORY);
  }
  public File getLastImportedRtspDirectory() {
    return getConfiguredDirectory(ServerSetting.LAST_IMPORTED_QUANORIA_RTSP_FILE_DIRECTORY);
  }
  public String[] getLastImportedRtspFiles() {
    return preferenceStore.getStringArray(ServerSetting.LAST_IMPORTED_QUANORIA_RTSP_FILES);
  }
  public File getLastPlayedPcapDirectory() {
    return getConfiguredDirectory(ServerSetting.LAST_PLAYED_PCAP_FILE_DIRECTORY);
  }
  public String[] getLastPlayedPcapFiles() {
    return preferenceStore.getStringArray(ServerSetting.LAST_PLAYED_PCAP_FILES);
  }

  /**
   * Stores the parent directory of the exported file, not the file itself, so the next export
   * dialog opens in that folder.
   */
  public void setLastExportedRtspDirectory(File file) {
    preferenceStore.setString(ServerSetting.LAST_EXPORTED_QUANORIA_RTSP_FILE_DIRECTORY,
      toPortablePath(file.getParentFile()));
  }
  /**
   * Records the folder and moves the file to the front of the recent list, then fires an event so
   * menus showing recent files can refresh.
   */
  public void setLastImportedRtspFile(File file) {
    preferenceStore.setString(ServerSetting.LAST_IMPORTED_QUANORIA_RTSP_FILE_DIRECTORY,
      toPortablePath(file.getParentFile()));
    addRecentFile(ServerSetting.LAST_IMPORTED_QUANORIA_RTSP_FILES,
      toPortablePath(file));
    fireEvent(UiEvent.RECENTLY_OPENED_FILES);
  }
  public void setLastPlayedPcapFile(File file) {
    preferenceStore.setString(ServerSetting.LAST_PLAYED_PCAP_FILE_DIRECTORY,
      toPortablePath(file.getParentFile()));
    addRecentFile(ServerSetting.LAST_PLAYED_PCAP_FILES,
      toPortablePath(file));
    fireEvent(UiEvent.RECENTLY_OPENED_FILES);
  }

  /**
   * Creates the sessions folder on first use; the mkdirs result is ignored.
   */
  public File getSessionsDirectory() {
    File result = new File(workspace.getDirectory(), "sessions");
    if (!result.exists()) {
      result.mkdirs();
    }
    return result;
  }
  public File getSessionFile(SessionWrapper wrapper, String extension) {
    File dir = getSessionsDirectory();
    String sessionFileName = buildSessionName(wrapper);
    return new File(dir, sessionFileName + extension);
  }
  public File getRtspFile(Session session) {
    File dir = getSessionsDirectory();
    String tsString = formatTimestamp(session);
    return new File(dir, tsString + "-" + SessionWrapper.sessionCode(session) + ".rtsp");
  }

  public File getCsvReportFile(Session session, String postfix) {
    File dir = getReportsDirectory();
    String tsString = formatTimestamp(session);
    return new File(dir, tsString + "-" + SessionWrapper.sessionCode(session) + "-" + postfix + ".csv");
  }
  public String buildSessionName(SessionWrapper wrapper) {
    RelayPair captureDesc = (RelayPair) wrapper.getAttributes().get("relay");
    String addr = SocketAddressFormat.formatAddress(captureDesc.remote)
      .replace('.', '_').replace(':', '_');
    // SimpleDateFormat is not thread-safe, so a new formatter is made on each call instead of
    // sharing one.
    SimpleDateFormat format = new SimpleDateFormat("yyMMdd_HHmmss_SSS");
    return "session-" + addr + "-" + format.format(wrapper.getSession().getStartTime());
  }
  public String formatTimestamp(Session session) {
    SimpleDateFormat format = new SimpleDateFormat("yyMMdd_HHmmss_SSS");
    return format.format(session.getStartTime());
  }

  /**
   * When the workspace has no reports folder yet, it is filled by copying the "reports" folder
   * that sits next to the working directory.
   */
  public File getReportsDirectory() {
    File result = new File(workspace.getDirectory(), "reports");
    if (!result.exists()) {
      File reportsTemplatesDir = new File(AppConfig.getWorkingDir().getParent(), "reports");
      FileUtil.copyDirectory(reportsTemplatesDir, result, true, false);
    }
    return result;
  }

  /**
   * The email and message are saved to preferences before sending. The post runs on its own
   * thread, so a slow or failing server never blocks the caller; failures are only logged.
   */
  public void sendFeedback(final String email, final String subject, final String message) {
    final Map<String, String> params = new HashMap<String, String>();
    params.put("feedback", "true");
    params.put("email", email);
    params.put("product", "JUV RTSP/RTP Researcher");
    params.put("subject", subject);
    params.put("message", message);

    getWorkspacePreferences().setString(AppSetting.FEEDBACK_EMAIL, email);
    getWorkspacePreferences().setString(AppSetting.FEEDBACK_MESSAGE, message);

    Thread thread = new Thread(new Runnable() {
      public void run() {
        try {
          ServerClient.post("/Application.management", params);
          log(0, "Application feedback is sent", new Object[] { email, subject, message });
        } catch (Exception e) {
          log.log(3, "Failed to send feedback", e,
            new Object[] { email, subject, message });
        }
      }
    });
    thread.start();
  }

  public void setWorkspaceName(String workspaceName) {
    openWorkspace(workspaceDir, workspaceName);
  }

  /**
   * Only the first call creates the workspace and the composite preference store. Later calls,
   * such as those from setWorkspaceName, keep the existing workspace and only log its directory.
   */
  public void openWorkspace(File workspaceDirectory, String workspaceName) {
    if (workspace == null) {
      workspace = new WorkspaceFileConfig(workspaceDirectory, workspaceName);
      preferenceStore = new CompositePropertyStore(new PropertyStore[] {
        configStore, workspace.getSettings()
      });
    }
    log.log(1,
      "Set workspace directory to", null, workspace.getDirectory());
  }

  /**
   * Casts to ReflectiveSniffer, the type createSniffer builds. A null device list from the sniffer
   * is passed on as null.
   */
  public NetworkDevice2[] getSnifferInterfaces() {
    List<NetworkDevice2> devices = ((ReflectiveSniffer)snifferSource).getDevices();
    return (devices == null) ? null
      : devices.toArray(new NetworkDevice2[devices.size()]);
  }
  /**
   * With null it returns the workspace's saved selection. Otherwise it returns the saved devices
   * that also occur in the given array, in saved order. For example, saved {A, B, C} and given {C,
   * A} gives {A, C}.
   */
  public NetworkDevice2[] filterInterfaces(NetworkDevice2[] devices) {
    if (devices == null) {
      // get selected devices
      return workspace.getDevices();
    }
    List<NetworkDevice2> result = new ArrayList<NetworkDevice2>();
    for (NetworkDevice2 dev : workspace.getDevices()) {
      for (NetworkDevice2 device : devices) {
        if (device.equals(dev)) {
          result.add(dev);
          break;
        }
      }
    }
    return (NetworkDevice2[]) result.toArray(new NetworkDevice2[result.size()]);
  }
  public String getSnifferFilter() {
    return workspace.getFilter();
  }

  /**
   * Does nothing when both the device set and the filter match the saved ones. Otherwise it stops
   * the sniffer, saves the new settings and restarts only if at least one device is selected.
   */
  public void setSnifferConfiguration(NetworkDevice2[] devices, String filter) {
    if (ArrayEquality.sameDevices(devices, filterInterfaces(null))
      && getSnifferFilter().equals(filter)) {
      return;
    }
    stopSniffer();
    workspace.setDevices(devices);
    workspace.setFilter(filter);
    if (devices.length > 0) {
      startSniffer();
    }
  }

  /**
   * start returns false when the source did not change state, and then no status event is sent.
   */
  public void startSniffer() {
    if (!snifferSource.start(workspace)) {
      return;
    }
    fireEvent(AppEvent.TCP_IP_PACKET_ANALYZER_STATUS, Boolean.TRUE);
  }

  /**
   * When the preference is set, every session in the map is closed, including those from the relay
   * or pcap player, not just sniffed ones.
   */
  public void stopSniffer() {
    if (!snifferSource.stop()) {
      return;
    }
    boolean stopSessions = getWorkspacePreferences()
      .getBoolean(ServerSetting.STOP_SESSIONS_ON_TCP_IP_PACKET_ANALYZER_STOP);
    if (stopSessions) {
      for (Map.Entry<Integer, SessionEntry> entry : this.sessions.entrySet()) {
        SessionEntry session = entry.getValue();
        session.close("TCP/IP Packet Analyzer was stopped");
      }
    }
    fireEvent(AppEvent.TCP_IP_PACKET_ANALYZER_STATUS, Boolean.FALSE);
  }

  public RelayPair[] getRelayServers() {
    return workspace.getRelays();
  }

  /**
   * Same pattern as setSnifferConfiguration: skip if unchanged, stop, save, and restart only for a
   * non-empty relay list.
   */
  public void setRelayServers(RelayPair[] relays) {
    if (ArrayEquality.sameRelays(relays, getRelayServers())) {
      return;
    }
    stopRelay();
    workspace.setRelays(relays);
    if (relays.length > 0) {
      startRelay();
    }
  }

  public void startRelay() {
    if (!relaySource.start(workspace)) {
      return;
    }
    fireEvent(AppEvent.TCP_IP_RELAY_SERVER_STATUS, Boolean.TRUE);
  }

  /**
   * Mirrors stopSniffer, but is governed by the relay-specific stop-sessions preference.
   */
  public void stopRelay() {
    if (!relaySource.stop()) {
      return;
    }
    boolean stopSessions = getWorkspacePreferences()
      .getBoolean(ServerSetting.STOP_SESSIONS_ON_TCP_IP_RELAY_SERVER_STOP);
    if (stopSessions) {
      for (Map.Entry<Integer, SessionEntry> entry : this.sessions.entrySet()) {
        SessionEntry session = entry.getValue();
        session.close("TCP/IP Relay Server was stopped");
      }
    }
    fireEvent(AppEvent.TCP_IP_RELAY_SERVER_STATUS, Boolean.FALSE);
  }

  /**
   * Relies on relaySource being the CaptureSniffer built by createRelayServer.
   */
  public RelayDescriptor getRelayDescriptor() {
    return (relaySource == null) ? null : ((CaptureSniffer)relaySource).getCapture();
  }

  public int getSessionCount() {
    return this.sessions.size();
  }
  /**
   * Stopping closes the session but keeps it in the map, so it stays listed and countable; only
   * deleteSession removes it.
   */
  public void stopSession(int sessionId) {
    SessionEntry session = this.sessions.get(sessionId);
    if (session == null) {
      log(2, "Failed to find the session",
        new Object[] { sessionId });
    } else {
      session.close("Session is stopped by user");
      fireEvent(AppEvent.SESSION, session.protocolInfo, SESSION_STOP_EVENT, sessionId);
    }
  }
  public void deleteSession(int sessionId) {
    SessionEntry session = this.sessions.remove(sessionId);
    if (session == null) {
      log(2, "Failed to find the session",
        new Object[] { sessionId });
    } else {
      session.close("Session is deleted");
      fireEvent(AppEvent.SESSION, session.protocolInfo, SESSION_DELETE_EVENT, sessionId);
    }
  }

  public void exportSessions(File archive, Session[] sessions) throws Exception {
  }
  /**
   * The importer's QuietSourceListener builds imported entries; the file is remembered as recent
   * only after replayFile returns normally. The exception is logged and then rethrown to the
   * caller.
   */
  public void importSessionData(File file) throws Exception {
    try {
      sessionImporter.replayFile(file);
      setLastImportedRtspFile(file);
    } catch (Exception e) {
      log.log(2, "Failed to import session data from the *.rtsp file",
        e, new Object[] { file.getAbsolutePath() });
      throw e;
    }
  }
  /**
   * Without a full license nothing is played; an EvaluationNotice event is fired instead and the
   * method returns normally.
   */
  public void playPcap(File file) throws Exception {
    if (!isFullVersion()) {
      EvaluationNotice notice = new EvaluationNotice("");
      fireEvent(AppEvent.EVALUATION_VERSION_LIMITATION_NOTIFICATION, notice);
      return;
    }
    try {
      pcapPlayer.replayFile(file);
      setLastPlayedPcapFile(file);
    } catch (Exception e) {
      log.log(2, "Failed to play sessions from the *.pcap file",
        e, new Object[] { file.getAbsolutePath() });
      throw e;
    }
  }
  public void exportEventList(File file, Session session) throws Exception {
    try {
      FileUtil.writeContent(file, new BodyWriter() {
        public void write(OutputStream out) throws IOException {
        }
      });
      openReport(file);
    } catch (Exception e) {
      log.log(2, "Failed to export session event list data to the file",
        e, new Object[] { file.getAbsolutePath() });
      throw e;
    }
  }

  public void showApplicationInfo() {
    fireEvent(UiEvent.VIEW_CHANGE, new Object[] { VIEW_APPLICATION_INFO });
  }

  /**
   * The help page is resolved as docs/html/index.html under the parent of the working directory
   * and opened off the calling thread.
   */
  public void openHelpContents() {
    final String path = new File(AppConfig.getWorkingDir().getParent(), "docs/html/index.html")
      .getAbsolutePath();
    BackgroundRunner.runInBackground(new Runnable() {
      public void run() {
        log.log(0, "Open 'Help Contents' url", null, path);
        try {
          BrowserLauncher2.open(path);
        } catch (Exception e) {
          log.log(2, "Failed to open 'Help Contents' url", e, path);
        }
      }
    });
  }

  public void openPurchasePage() {
    final String url = SiteLinks.purchaseUrl(APP_NAME);
    BackgroundRunner.runInBackground(new Runnable() {
      public void run() {
        log.log(0, "Open 'Purchase JUV RTSP/RTP Researcher' url", null, url);
        try {
          BrowserLauncher2.open(url);
        } catch (Exception e) {
          log.log(2, "Failed to open 'Purchase JUV RTSP/RTP Researcher' url", e, url);
        }
      }
    });
  }

  /**
   * Opens the exported report only when REPORT_OPEN_AFTER_EXPORT is true; otherwise the file is
   * just left on disk.
   */
  public void openReport(final File file) {
    if (!preferenceStore.getBoolean(ServerSetting.REPORT_OPEN_AFTER_EXPORT)) {
      return;
    }
    BackgroundRunner.runInBackground(new Runnable() {
      public void run() {
        try {
          BrowserLauncher2.open(file.getAbsolutePath());
        } catch (Exception e) {
          log.log(2, "Failed to open report file", e, file);
        }
      }
    });
  }

  public void openUrl(final String url) {
    BackgroundRunner.runInBackground(new Runnable() {
      public void run() {
        try {
          BrowserLauncher2.open(url);
        } catch (Exception e) {
          log.log(2, "Failed to open url", e, url);
        }
      }
    });
  }

  /**
   * Stops the relay and, if it was created, the sniffer, then waits 500 ms before saving the
   * workspace and ending the JVM. An interrupted sleep is ignored.
   */
  public void exit() {
    stopRelay();
    if (snifferSource != null) { stopSniffer(); }
    try {
      Thread.sleep(500);
    } catch (Exception e) {
      // ignore
    }
    if (workspace != null) {
      workspace.save();
    }
    System.exit(0);
  }

  /**
   * Relies on eventBus being the DefaultEventBus set in the constructor.
   */
  private void fireEvent(EventType type, Object... params) {
    ((DefaultEventBus)eventBus).dispatch(type, params);
  }

  private DefaultSniffer createPcapPlayer() {
    DefaultSniffer sniffer = new DefaultSniffer(new PcapListener());
    sniffer.setLogger(createLogger("Pcap File Player"));
    return sniffer;
  }
  private Sniffer createRelayServer() {
    CaptureSniffer sniffer = new CaptureSniffer(new RelayListener());
    sniffer.setLogger(createLogger("TCP/IP Relay"));
    return sniffer;
  }
  /**
   * The sniffer class is loaded by name. On any failure it logs at level 3 and returns null, which
   * leaves snifferSource null; exit checks for that case.
   */
  private Sniffer createSniffer(String snifferClass) {
    try {
      ReflectiveSniffer sniffer = new ReflectiveSniffer(
        snifferClass, new SnifferListener()
      );
      sniffer.setLogger(createLogger("TCP/IP Sniffer"));
      return sniffer;
    } catch (Exception e) {
      log.log(3,
        "Failed to create TCP/IP Sniffer", e, snifferClass);
      return null;
    }
  }

  /**
   * Backslashes become forward slashes, so a stored path such as C:\data\a.rtsp reads
   * C:/data/a.rtsp and compares equal across platforms in the recent lists.
   */
  public String toPortablePath(File file) {
    return file.getAbsolutePath().replace('\\', '/');
  }
  private File getConfiguredDirectory(PropertyDescriptor key) {
    String filePath = preferenceStore.getString(key);
    if ((filePath.length() == 0) || !new File(filePath).isDirectory()) {
      return getSessionsDirectory();
    }
    return new File(filePath);
  }

  /**
   * Keeps a most-recent-first list without duplicates. A path already first leaves the list
   * unchanged, a path further back is moved to the front, and a new path is prepended. For
   * example, ["a","b","c"] with "b" gives ["b","a","c"].
   */
  private void addRecentFile(PropertyDescriptor key, String path) {
    String[] values = preferenceStore.getStringArray(key);
    int index = ArrayUtils.indexOf(values, path);
    if (index == 0) {
      return;
    }
    if (index > 0) {
      values = ArrayUtils.removeAt(new String[values.length - 1], values, index);
    }
    String[] newValues = new String[values.length + 1];
    newValues[0] = path;
    System.arraycopy(values, 0, newValues, 1, values.length);
    preferenceStore.setStringArray(key, newValues);
  }

  /**
   * The first attempt runs on the calling thread; only retries go through the scheduler.
   */
  private void startSession(SessionEntry session) {
    new SessionStarter(session).run();
  }
  private void onSessionClosed(SessionEntry session, Object cause) {
    if (cause instanceof Exception) {
      log.log(2, "Exception 'caused session disconnection",
        (Exception)cause);
    } else {
      log.log(0, "Session is closed", null, cause);
    }
    // Unlike stopSession, the last event argument here is Boolean true, not the session id.
    fireEvent(AppEvent.SESSION, session.protocolInfo, SESSION_STOP_EVENT, true);
  }
  private void onRelayException(RelayPair relay, Exception e) {
    fireEvent(AppEvent.TCP_IP_RELAY_EXCEPTION, relay, e);
  }
  /**
   * Packets are offered to active sessions in map order. The first session that claims a packet
   * stops the search, so at most one session records each packet.
   */
  private void dispatchPacket(int srcIP, int srcPort, int dstIP, int dstPort,
    byte[] packet, int offset, int length) {

    for (SessionEntry session : this.sessions.values()) {
      if (!session.isActive()) {
        continue;
      }
      if (session.offerPacket(srcIP, srcPort, dstIP, dstPort, packet, offset, length)) {
        break;
      }
    }
  }

  private final void log(int level, String message, Object... params) {
    log.log(level, message, null, params);
  }

  /**
   * Names the file APP_NAME-yyMMdd.log, so there is one file per day, appended across runs and
   * buffered in 32 KiB chunks. If the file cannot be opened, logging falls back to System.err.
   */
  private PrintStream openLogStream(File logDir) {
    if (!logDir.exists()) {
      logDir.mkdirs();
    }
    try {
      SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
      File file = new File(logDir, APP_NAME + '-'
        + format.format(new Date()) + ".log");
      return new PrintStream(
        new BufferedOutputStream(new FileOutputStream(file, true), 32 * 1024));
    } catch (Exception e) {
      return System.err;
    }
  }

  /**
   * A key needs at least three '#'-separated parts; fewer throw an index exception that the
   * license listener catches. The first two characters of the first part are dropped, and the
   * rest, with underscores shown as spaces, is stored as "g".
   */
  private License parseLicenseKey(String key) {
    HashMap<String, String> params = new HashMap<String, String>(16);

    String[] parts = key.split("#");
    String e1 = parts[0];
    String e2 = parts[1];
    String e3 = parts[2];
    String granteeFixedSize = e1.substring(2);
    params.put("g", granteeFixedSize.replace('_', ' '));

    int pos = 0;
    byte[] decoded = new byte[18];
    byte[] decodeMap = ByteCodec.lookup(ByteCodec.table);
    // The first 24 characters of the second part decode into 18 bytes; crc covers all 18 of them.
    ByteCodec.decode(e2.getBytes(), 0, 24, decoded, 0, decodeMap);
    byte crc = checksum(decoded);

    // The first decoded byte must equal the checksum of the grantee text as given, underscores
    // included.
    byte check1 = (byte) checksum(granteeFixedSize.getBytes());
    if (decoded[0] != check1) {
      throw new IllegalArgumentException();
    }

    // Each content byte i from 1 to 7 joins the low nibbles of decoded[2i] (as the high half) and
    // decoded[2i+1]. For example, 0x?3 and 0x?C give 0x3C. content[0] is never set.
    byte[] content = new byte[8];
    for (int i = 1; i < content.length; i++) {
      int lo = ((decoded[2 * i] & 0x0f) << 4);
      int hi = ((decoded[2 * i + 1] & 0x0f) << 0);
      byte b = (byte) (lo + hi);
      content[i] = b;
    }

    int editionCode = content[1] & 0x0f;
    int versionCode = content[2] & 0x07;
    boolean launchDateOmitted = ((content[2] & 0x0f) >= 0x08);
    // The license number is read low byte first (content[3] then content[4]); monthAndDay is read
    // high byte first (content[6] then content[7]).
    int licenseNumber = ((content[4] & 0xff) << 8) + ((content[3] & 0xff) << 0);
    int monthAndDay = ((content[6] & 0xff) << 8) + ((content[7] & 0xff) << 0);

    params.put("a", (licenseNumber) + "");
    params.put("c", (editionCode ) + "");
    params.put("e", (launchDateOmitted) + "");
    params.put("d", (monthAndDay ) + "");
    params.put("h", (versionCode) + "");

    byte[] decoded2 = new byte[3];
    decodeMap = ByteCodec.lookup(ByteCodec.table);
    // The first four characters of the third part decode into three bytes, and only the middle one
    // is compared with crc.
    ByteCodec.decode(e3.getBytes(), 0, 4, decoded2, 0, decodeMap);
    if (decoded2[1] != crc) {
      throw new IllegalArgumentException();
    }

    return new License(params);
  }

  /**
   * Starts at 0x17 and adds each byte with 8-bit wraparound. For example, {1, 2} gives 0x1A, and
   * 0xF0 plus 0x20 wraps to 0x10.
   */
  private byte checksum(byte[] data) {
    byte c = (byte) 0x17;
    for (int i = 0; i < data.length; i++) {
      c += data[i];
    }
    return c;
  }

  /**
   * The high byte holds the month (1 to 12) in its upper nibble and the years after 2000 in its
   * lower nibble, so only years 2000 to 2015 can be expressed. The result is true only while the
   * current time is before that day; the time of day is left at the current time.
   */
  private boolean isDateValid(int yearMonthDay) {
    int yearMonth = (yearMonthDay >> 8) & 0xff;
    int day = (yearMonthDay >> 0) & 0xff;
    Calendar statingDate = Calendar.getInstance();
    statingDate.set(Calendar.YEAR, 2000 + (yearMonth & 0x0f));
    statingDate.set(Calendar.MONTH, ((yearMonth >> 4) & 0x0f) - 1); // 0..11
    statingDate.set(Calendar.DAY_OF_MONTH, day);

    return (System.currentTimeMillis() - statingDate.getTimeInMillis()) < 0;
  }

  /**
   * Reads LOG_LEVEL from configStore and uses fileLog, so it can only be called once initialize
   * has set both. Each entry goes to the console, to the daily file and to logSink.
   */
  public final Logger createLogger(String name) {

    int level = configStore.getInt(AppSetting.LOG_LEVEL);
    return new CompositeLogger(new Logger[] {
      (debug) ? LoggerFactory.create(0, name)
        : LoggerFactory.createDefault(),
      LoggerFactory.create(level, name, fileLog),
      logSink,
    });
  }

  /**
   * Registers a session once it is either imported (unattached) or its source is open. Otherwise
   * it retries every 500 ms; after five rescheduled attempts (about 2.5 s) it closes the session
   * as unsupported, and the session never enters the map.
   */
  final class SessionStarter implements Runnable {

    private final SessionEntry session;
    private final int attempt;

    public SessionStarter(SessionEntry session) {
      this(session, 0);
    }
    public SessionStarter(SessionEntry session, int counter) {
      this.session = session;
      this.attempt = counter;
    }

    public void run() {
      if (!this.session.isUnattached() && !this.session.isActive()) {
        if (this.attempt >= 5) {
          // protocol is not supported
          this.session.close("Protocol is not supported!");
        } else {
          scheduler.schedule(new SessionStarter(
            this.session, this.attempt + 1
          ), 500L, TimeUnit.MILLISECONDS);
        }
      } else {
        sessions.put(session.sessionId, session);
        fireEvent(UiEvent.VIEW_CHANGE, new Object[] { VIEW_WORKSPACE });
        fireEvent(AppEvent.SESSION, session.protocolInfo, SESSION_START_EVENT,
          Boolean.TRUE);
      }
    }
  }

  /**
   * Ties a session's id, its relay pair and its live source to the SessionWrapper the views read.
   * Live entries also own a periodic snapshot task that must be cancelled on close.
   */
  final class SessionEntry {

    public final int sessionId;
    public final RelayPair relay;
    public final RtspSession source;

    public final SessionWrapper protocolInfo;
    private ScheduledFuture<?> snapshotTask = null;

    public SessionEntry(int id, RelayPair relayServer, RtspSession sessionSource,
      String src) {

      this.sessionId = id;
      this.relay = relayServer;
      this.protocolInfo = new SessionWrapper();

      this.source = sessionSource;
      this.protocolInfo.getAttributes().put("id", id);
      this.protocolInfo.getAttributes().put("relay", relayServer);
      this.protocolInfo.getAttributes().put("source", src);

      this.protocolInfo.getListener().addListener(null, new SessionEventHandler());
      this.source.setErrorListener(new SessionErrorListener());
      // Only entries from the sniffer pass false here; relay and pcap entries are fed with emulate
      // set to true.
      boolean emulate = !"source.sniffer".equals(src);
      this.source.setSink(protocolInfo, emulate);

      // The snapshot task starts at once in the constructor, so statistics sampling begins before
      // SessionStarter has decided whether to register the entry.
      int period = getSnapshotPeriod();
      this.snapshotTask = scheduler.scheduleAtFixedRate(createSnapshotTask(),
        period, period, TimeUnit.MILLISECONDS);
    }

    /**
     * An imported session: no source, no snapshots, shown as read from an *.rtsp file.
     */
    public SessionEntry(int id, Session imported) {
      this.sessionId = id;
      this.relay = null;
      this.source = null;
      this.protocolInfo = new SessionWrapper(imported);
      this.protocolInfo.getAttributes().put("id", id);
      this.protocolInfo.getAttributes().put("source", SessionWrapper.SOURCE_RTSP_FILE);
    }

    /**
     * Imported entries have no live source, so both stats getters fall back to the last data
     * stored in the imported session.
     */
    public DataPayload getIncomingStats() {
      return (source == null) ? protocolInfo.getSession().getLastRequestData()
        : source.currentInStats();
    }
    public DataPayload getOutgoingStats() {
      return (source == null) ? protocolInfo.getSession().getLastResponseData()
        : source.currentOutStats();
    }
    public long getDuration() {
      return protocolInfo.getDuration();
    }

    public boolean isUnattached() {
      return (source == null);
    }
    public boolean isActive() {
      return (source == null) ? false : source.isOpen();
    }

    /**
     * demuxPacket returns null when the packet is not part of this session, which lets
     * dispatchPacket try the next one. A client-side packet counts as sent and a server-side one
     * as received.
     */
    public boolean offerPacket(int srcIP, int srcPort, int dstIP, int dstPort,
      byte[] packet, int offset, int length) {

      SessionEvent info = protocolInfo.demuxPacket(
        srcIP, srcPort, dstIP, dstPort, packet, offset, length
      );
      if (info == null) {
        return false;
      }
      switch (info.endpoint) {
        case CLIENT: {
          source.recordSent(packet, offset, length);
        } break;
        case SERVER: {
          source.recordReceived(packet, offset, length);
        } break;
        default:
          break;
      }
      return true;
    }

    /**
     * Does nothing for imported entries or an already closed source. The snapshot is cancelled
     * without interrupting a running sample, and finish then closes the source.
     */
    public void close(Object cause) {
      if ((source == null) || !source.isOpen()) {
        return;
      }
      if (this.snapshotTask != null) {
        snapshotTask.cancel(false);
      }
      source.finish(cause);
    }

    /**
     * Clamps the preference to between 1000 and 60000 ms; for example, 500 becomes 1000 and 90000
     * becomes 60000.
     */
    private int getSnapshotPeriod() {
      int value = preferenceStore.getInt(ServerSetting.SESSION_PROTOCOL_INFO_SNAPSHOT_PERIOD);
      // range from 1 to 60 seconds
      return (value < 1000) ? 1000 : (value > 60000) ? 60000 : value;
    }
    /**
     * Both samples share one timestamp, so request and response data line up. Without a full
     * license, sessions to non-local addresses get a wrapper that closes them once their duration
     * passes 60000 ms.
     */
    private Runnable createSnapshotTask() {
      Runnable task = new Runnable() {
        public void run() {
          long lastStamp = System.currentTimeMillis();
          protocolInfo.addRequestData(source.inStatsAt(lastStamp));
          protocolInfo.addResponseData(source.outStatsAt(lastStamp));
        }
      };
      if (isLocalAddress() || isFullVersion()) {
        return task;
      }
      return new Runnable() {

        public final void run() {
          task.run();
          if (getDuration() <= (60 * 1000)) {
            return;
          }
          // evaluation version limitation has been reached
          EvaluationNotice notice = new EvaluationNotice("");

          close(notice);
          fireEvent(AppEvent.EVALUATION_VERSION_LIMITATION_NOTIFICATION, notice);
        }
      };
    }
    /**
     * Imported entries have no relay and are never local. Loopback and private-range remote
     * addresses count as local and are exempt from the time limit.
     */
    private boolean isLocalAddress() {
      if (this.relay == null) {
        return false;
      }
      InetAddress remoteAddress = this.relay.remote.getAddress();
      return remoteAddress.isLoopbackAddress() || remoteAddress.isSiteLocalAddress();
    }

    final class SessionErrorListener implements RtspSession.ErrorListener {

      public void onError(String reason, Exception cause) {
        log.log(2, reason, cause);
      }
    }

    /**
     * On CLOSE it cancels the snapshot with interruption and reports the session as stopped,
     * passing the close cause on as params[0].
     */
    final class SessionEventHandler extends EventBus.EventHandler {

      @Override
      public void onEvent(EventType type, Object... params) {
        switch ((SessionEvent2) type) {
          case CLOSE: {
            snapshotTask.cancel(true);
            onSessionClosed(SessionEntry.this, params[0]);
          } break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Joins the message and params with ", ", so "Failed" with {1, "x"} gives "Failed 1, x". A
   * message without params keeps a trailing space.
   */
  final class LogAdapter implements Logger {

    public void log(int level, String message, Throwable cause,
      Object... params) {

      StringBuilder sb = new StringBuilder(128);
      sb.append(message);
      sb.append(" ");
      for (int i = 0, len = params.length; i < len; ++i) {
        sb.append(params[i]);
        if (i < len - 1) {
          sb.append(", ");
        }
      }
      fireEvent(AppEvent.LOG, Integer.valueOf(level), sb.toString(), cause);
    }
  }

  /**
   * The three network listeners differ only in the source tag they give new entries; that tag
   * decides the emulate flag and shows where the session came from.
   */
  final class PcapListener implements Sniffer.Listener {
    public void onMessage(RelayPair relay, RtspSession sessionSource,
      Object... params) {
      SessionEntry session = new SessionEntry(sessionIdCounter.getAndIncrement(), relay,
        sessionSource, "source.pcap-file");
      startSession(session);
    }
    public void onError(RelayPair relay, Exception e) {
      onRelayException(relay, e);
    }
    public void onUdpPacket(int srcIP, int srcPort, int dstIP, int dstPort,
      byte[] data, int index, int length) {
      dispatchPacket(srcIP, srcPort, dstIP, dstPort, data, index, length);
    }
  }

  final class RelayListener implements Sniffer.Listener {
    public void onMessage(RelayPair relay, RtspSession sessionSource,
      Object... params) {
      SessionEntry session = new SessionEntry(sessionIdCounter.getAndIncrement(), relay,
        sessionSource, "source.relay");
      startSession(session);
    }
    public void onError(RelayPair relay, Exception e) {
      onRelayException(relay, e);
    }
    public void onUdpPacket(int srcIP, int srcPort, int dstIP, int dstPort,
      byte[] data, int index, int length) {
      dispatchPacket(srcIP, srcPort, dstIP, dstPort, data, index, length);
    }
  }

  final class SnifferListener implements Sniffer.Listener {
    public void onMessage(RelayPair relay, RtspSession sessionSource,
      Object... params) {
      SessionEntry session = new SessionEntry(sessionIdCounter.getAndIncrement(), relay,
        sessionSource, "source.sniffer");
      startSession(session); // start new RTSP session
    }
    public void onError(RelayPair relay, Exception e) {
      onRelayException(relay, e);
    }

    public void onUdpPacket(int srcIP, int srcPort, int dstIP, int dstPort,
      byte[] data, int index, int length) {
      dispatchPacket(srcIP, srcPort, dstIP, dstPort, data, index, length);
    }
  }

  /**
   * Used by the *.rtsp importer: it ignores the relay and live source and builds an imported entry
   * from the Session passed as params[0].
   */
  final class QuietSourceListener implements Sniffer.Listener {
    public void onMessage(RelayPair relay, RtspSession sessionSource,
      Object... params) {
      SessionEntry session = new SessionEntry(sessionIdCounter.getAndIncrement(), (Session) params[0]);
      startSession(session);
    }
    public void onError(RelayPair relay, Exception e) {
      onRelayException(relay, e);
    }
    public void onUdpPacket(int srcIP, int srcPort, int dstIP, int dstPort,
      byte[] data, int index, int length) {
      dispatchPacket(srcIP, srcPort, dstIP, dstPort, data, index, length);
    }
  }

}
