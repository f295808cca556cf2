/*
 * Starts RtspResearcher with its MainFrame the way the program does and checks what the window
 * shows and keeps: menus, tool bar, title and evaluation limits, a relayed and an imported
 * session, and window state saved on close. start() records each app so that stop() can end its
 * relay and sniffer. Swing state is built and read only on the event thread, through invokeAndWait
 * and await(). Components are found by walking the Swing tree with all(), so the assertions depend
 * on the order in which the frame adds them.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The start and the main window, as AppRtspResearcher joins them; needs a display (xvfb-run). */
public class MainFrameTest {

    @Rule
    public final TemporaryFolder dir = new TemporaryFolder();

    /**
     * Every app started in a test, since some tests start twice on the same data folder and stop()
     * must end each one; app is the latest.
     */
    private final List<RtspResearcher> apps = new ArrayList<>();
    private RtspResearcher app;

    /** As AppRtspResearcher.start: initialize, the frame on the event thread, then start2. */
    private MainFrame start(final File data) throws Exception {
        app = new RtspResearcher(false);
        app.initialize(data);
        apps.add(app);
        // A one-element array carries the frame out of the lambda that runs on the event thread.
        final MainFrame[] f = new MainFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            f[0] = new MainFrame(app);
            f[0].setVisible(true);
        });
        // Queued after the frame is shown, so start2 finds it built; the title is filled in later,
        // so the wait below lets it become non-empty first.
        SwingUtilities.invokeAndWait(app::start2);
        await(() -> f[0].getTitle().length() > 0);
        return f[0];
    }

    @After
    public void stop() throws Exception {
        for (final RtspResearcher a : apps) {
            // Stopping each app's relay and sniffer keeps a relay from still listening during the
            // next test.
            a.stopRelay();
            a.stopSniffer();
        }
        // hidden, not disposed: closing the frame ends the program
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Frame.getFrames()).forEach(f -> f.setVisible(false)));
    }

    /** Waits until the condition, read on the event thread, holds. */
    private static void await(final BooleanSupplier condition) throws Exception {
        final long end = System.currentTimeMillis() + 15000;
        final boolean[] done = new boolean[1];
        while (true) {
            // The condition is read inside invokeAndWait, so Swing state is read only on the event
            // thread and only after the events queued before it.
            SwingUtilities.invokeAndWait(() -> done[0] = condition.getAsBoolean());
            if (done[0]) {
                return;
            }
            // About 15 s in all, polled every 20 ms; the time check comes after a read, so the
            // condition gets at least one try.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first over getComponents: a match is collected but not searched inside, and items of a
     * JMenu sit in its popup, not among its components, which is why menus are read with
     * getMenuComponents.
     */
    static <T> List<T> all(final Container c, final Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (final Component x : c.getComponents()) {
            if (type.isInstance(x)) {
                found.add(type.cast(x));
            } else if (x instanceof Container) {
                found.addAll(all((Container) x, type));
            }
        }
        return found;
    }

    private static JButton button(final Container c, final String text) {
        // The first button with exactly this text; get() throws when no button has it.
        return all(c, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    private static List<String> texts(final Component[] items) {
        final List<String> t = new ArrayList<>();
        for (final Component c : items) {
            // Separators and other non-buttons appear as "-" so that a menu's whole layout can be
            // compared as one list.
            t.add(c instanceof AbstractButton ? ((AbstractButton) c).getText() : "-");
        }
        return t;
    }

    private static List<JButton> toolBar(final MainFrame frame) {
        // The first tool bar's buttons in order, which the first test pins as Start Relay, Stop
        // Relay, Start Sniffer, Stop Sniffer.
        return all(all(frame.getContentPane(), JToolBar.class).get(0), JButton.class);
    }

    private static List<Boolean> enabled(final List<JButton> buttons) {
        final List<Boolean> e = new ArrayList<>();
        buttons.forEach(b -> e.add(b.isEnabled()));
        return e;
    }

    private static Properties load(final File file) throws IOException {
        final Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        return p;
    }

    @Test
    public void startShowsMenusToolBarAndInfoCardAndStaysUnregisteredBehindItsLimits() throws Exception {
        // a first start: the app-data folder and its log folder do not exist yet
        final File data = new File(dir.getRoot(), "home/.vendor.example/juv-rtsp-researcher");
        final MainFrame frame = start(data);
        final JMenuBar bar = frame.getJMenuBar();
        assertEquals(Arrays.asList("Workspace", "Session", "Window", "Help"), texts(bar.getComponents()));
        assertEquals(Arrays.asList("TCP/IP Relay...", "TCP/IP Packet Analyzer..."), texts(bar.getMenu(0).getMenuComponents()));
        assertEquals(Arrays.asList("Load...", "Play *.pcap file ...", "-", "Recently Opened Files"), texts(bar.getMenu(1).getMenuComponents()));
        assertEquals(Arrays.asList("Always On Top"), texts(bar.getMenu(2).getMenuComponents()));
        assertEquals(Arrays.asList("Help Contents", "-", "Purchase License", "Enter License Key", "-", "Support", "-",
                "About JUV RTSP/RTP Researcher"), texts(bar.getMenu(3).getMenuComponents()));
        assertEquals(Arrays.asList("Start Relay", "Stop Relay", "Start Sniffer", "Stop Sniffer"), texts(toolBar(frame).toArray(new Component[0])));
        assertEquals(Arrays.asList(true, false, true, false), enabled(toolBar(frame)));
        assertTrue(all(frame.getContentPane(), HelpPanel.class).get(0).isShowing());
        assertEquals("JUV RTSP/RTP Researcher 0.9.0 (Unregistered)", frame.getTitle());
        // The first start creates the missing folders and exactly one log file named after the
        // program.
        assertEquals(1, new File(data, "log").list((d, name) -> name.startsWith("juv-rtsp-researcher-")).length);

        // a key of the right shape whose checksum does not match, entered as the licence key dialog does
        app.setLicenseKey("JDTest_User#AAAAAAAAAAAAAAAAAAAAAAAA#AAAA");
        // A condition that is already true: one trip through the event queue lets any title change
        // queued by setLicenseKey run before the title is read.
        await(() -> true);
        assertEquals("JUV RTSP/RTP Researcher 0.9.0 (Unregistered)", frame.getTitle());
        assertTrue(app.isEvaluationVersion());

        // the evaluation copy plays no *.pcap file: the limitation dialog opens instead
        app.playPcap(dir.newFile("any.pcap"));
        final JDialog[] notice = new JDialog[1];
        // notice[0] is set for each dialog tried, and anyMatch stops at the first match, so it
        // ends up holding the limitation dialog.
        await(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof JDialog
                && "Evaluation Version Limitation".equals((notice[0] = (JDialog) w).getTitle())));
        final JButton purchase = button(notice[0], "Purchase"), goOn = button(notice[0], "Continue");
        assertEquals(Arrays.asList("Purchase license", "Continue evaluation"), Arrays.asList(purchase.getToolTipText(), goOn.getToolTipText()));
        SwingUtilities.invokeAndWait(goOn::doClick);
        await(() -> !notice[0].isShowing());
        // Continue only closes the notice; no session is added.
        assertEquals(0, app.getSessionCount());
    }

    /** Plays one side of RtspExchange over the socket. */
    private static void play(final Socket s, final boolean client) throws IOException {
        // Each side writes its own messages and reads exactly as many bytes as each message of the
        // other side, so the two run in lockstep.
        for (final RtspExchange.Write w : RtspExchange.writes()) {
            if (w.fromClient == client) {
                s.getOutputStream().write(w.bytes);
            } else {
                s.getInputStream().readNBytes(w.bytes.length);
            }
        }
    }

    private static int freePort() throws IOException {
        // Binds an ephemeral loopback port and closes it at once, only to learn a port number the
        // relay can then bind.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    @Test(timeout = 60000)
    public void relaySettingsAreSavedAndReadBackAndARelayedSessionShowsAsAPanelWithTheLog() throws Exception {
        final File data = dir.newFolder();
        MainFrame frame = start(data);
        final List<JButton> buttons = toolBar(frame);
        final RelayPair pair;
        // The RTSP server socket binds first, so its port becomes the relay's remote end; the
        // local end is a free port the relay listens on.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            pair = new RelayPair(freePort(), server.getLocalPort());
            app.setRelayServers(new RelayPair[] { pair }); // what the relay dialog's OK runs
            // Once the relay runs, Start Relay is off and Stop Relay on, while the sniffer buttons
            // keep their state.
            await(() -> enabled(buttons).equals(Arrays.asList(false, true, true, false)));
            // One relay is stored as its local and its remote address, host:port each, joined by a
            // space.
            assertEquals("127.0.0.1:" + pair.local.getPort() + " 127.0.0.1:" + pair.remote.getPort(),
                    load(new File(data, "workspace/conf/workspace.properties")).getProperty("relayServer.relays"));

            final Thread rtspServer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    play(s, false);
                } catch (final IOException e) {
                    throw new RuntimeException(e);
                }
            });
            rtspServer.start();
            try (Socket client = new Socket("127.0.0.1", pair.local.getPort())) {
                play(client, true);
            }
            // join waits until the server side has read every client message and sent every reply
            // through the relay.
            rtspServer.join();
        }
        final SessionsPanel sessions = all(frame.getContentPane(), SessionsPanel.class).get(0);
        // A relayed session shows as one SessionPanel whose table holds five rows, and its code
        // starts with R, where an imported file gives F.
        await(() -> sessions.isShowing() && all(sessions, SessionPanel.class).size() == 1
                && all(all(sessions, SessionPanel.class).get(0), JTable.class).get(0).getRowCount() == 5);
        assertEquals("R", all(sessions, SessionPanel.class).get(0).getSession().getCode().substring(0, 1));
        await(() -> all(sessions, JTextArea.class).get(0).getText().contains("[INFO]  Relay started Relay [local=" + pair.local));

        // Index 1 of the tool bar is Stop Relay; afterwards only the two start buttons are
        // enabled.
        SwingUtilities.invokeAndWait(() -> buttons.get(1).doClick()); // Stop Relay
        await(() -> enabled(buttons).equals(Arrays.asList(true, false, true, false)));

        // the next start reads the relay back and starts it, and the packet analyzer when so set
        app.getWorkspacePreferences().setBoolean(ServerSetting.START_TCP_IP_PACKET_ANALYZER_ON_STARTUP, true);
        // The loopback device is stored in the workspace, so the analyzer started on the next
        // start has a device to open.
        app.getWorkspace().setDevices(new NetworkDevice2[] { new NetworkDevice2("127.0.0.1", "lo", "lo") });
        // The same data folder is started a second time; the first app is left running until
        // stop().
        frame = start(data);
        assertEquals(Arrays.asList(pair.local, pair.remote), Arrays.asList(app.getRelayServers()[0].local, app.getRelayServers()[0].remote));
        final List<JButton> again = toolBar(frame);
        // Both Stop buttons on: the relay read back and the packet analyzer have both been
        // started.
        await(() -> enabled(again).equals(Arrays.asList(false, true, false, true)));
    }

    @Test
    public void importedRtspFileShowsAsASessionPanelAndAmongTheRecentFiles() throws Exception {
        final MainFrame frame = start(dir.newFolder());
        final File file = new File(dir.newFolder(), "session.rtsp");
        SessionFile.write(file, new Session[] { RtspExchange.recorded() });

        app.importSessionData(file); // what Session > Load... runs on the chosen file
        final List<SessionPanel> panels = new ArrayList<>();
        // The list is rebuilt on each poll, since the lambda runs again every time, and keeps the
        // last result for the asserts below.
        await(() -> {
            panels.clear();
            panels.addAll(all(frame.getContentPane(), SessionPanel.class));
            return panels.size() == 1 && panels.get(0).isShowing() && all(panels.get(0), JTable.class).get(0).getRowCount() == 5;
        });
        assertEquals("F", panels.get(0).getSession().getCode().substring(0, 1));
        // Item 3 of the Session menu, after Load..., the play item and a separator, is the
        // Recently Opened Files submenu.
        final JMenu recent = (JMenu) frame.getJMenuBar().getMenu(1).getMenuComponent(3);
        // The recent list shows the file's name followed by a separator.
        await(() -> texts(recent.getMenuComponents()).equals(Arrays.asList("session.rtsp", "-")));
    }

    @Test(timeout = 30000)
    public void windowBoundsAndAlwaysOnTopAreSavedOnCloseAndRestored() throws Exception {
        final File data = dir.newFolder();
        final MainFrame frame = start(data);
        SwingUtilities.invokeAndWait(() -> {
            // Bounds and Always On Top change in one event-thread task before the close, so both
            // are what the close saves.
            frame.setBounds(30, 40, 700, 500);
            ((AbstractButton) frame.getJMenuBar().getMenu(2).getMenuComponent(0)).doClick(); // Always On Top
        });
        // closing ends the program through System.exit, which is refused here
        final boolean[] exited = new boolean[1];
        try {
            // Allows every permission but exit: checkExit records the attempt and throws, so the
            // program survives its own System.exit.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(final Permission perm) {
                }

                @Override
                public void checkExit(final int status) {
                    exited[0] = true;
                    throw new SecurityException("exit refused in the test");
                }
            });
            SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
            // The close handler saves its state before calling System.exit, so once the exit has
            // been refused the files are written.
            await(() -> exited[0]);
        } finally {
            // Cleared in finally so that a failed wait cannot leave exits refused for later tests.
            System.setSecurityManager(null);
        }
        final Properties ui = load(new File(data, "workspace/conf/ui.properties"));
        assertEquals(Arrays.asList("30", "40", "700", "500", "true"), Arrays.asList(ui.getProperty("frame.x"), ui.getProperty("frame.y"),
                ui.getProperty("frame.width"), ui.getProperty("frame.height"), ui.getProperty("frame.alwaysOnTop")));

        final MainFrame next = start(data);
        // The next start on the same data restores the saved bounds, always-on-top and the menu's
        // check mark.
        assertEquals(new java.awt.Rectangle(30, 40, 700, 500), next.getBounds());
        assertTrue(next.isAlwaysOnTop());
        assertTrue(((AbstractButton) next.getJMenuBar().getMenu(2).getMenuComponent(0)).isSelected());
    }

    @Test
    public void relayDialogOffersAddOnlyForHostsThatResolve() {
        // The panel is built without a window; field 0 takes the local port and field 1 the remote
        // host:port.
        final RelayServerPanel panel = new RelayServerPanel(null, new RelayPair[0], null);
        final List<JTextField> fields = all(panel, JTextField.class);
        final JButton add = button(panel, " Add ");
        fields.get(0).setText("18554");
        fields.get(1).setText("127.0.0.1:8554");
        assertTrue(add.isEnabled());
        // an IPv6 literal that is not one: unresolved without asking a name server
        fields.get(1).setText("[x]:8554");
        assertFalse(add.isEnabled());
        // Calling the action directly while it is disabled still adds no relay, so the action
        // checks the address itself and not only the button state.
        add.getAction().actionPerformed(null);
        assertEquals(0, panel.getRelays().length);
    }
}
