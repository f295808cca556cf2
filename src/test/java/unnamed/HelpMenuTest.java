/*
 * Drives the Help menu actions of RtspResearcher and watches them through the LOG events on its
 * bus, which start() copies into a queue that awaitLog() drains. Feedback goes to a FeedbackServer
 * on a free port, made known through the ServerClient host and port properties, and the server's
 * printed output is compared line by line. Tests overwrite user.dir and those properties, so
 * restore() puts them back after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/** The Help menu's jobs: feedback to the stand-in server, help contents and purchase page to the browser command. */
public class HelpMenuTest {

	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A blocking queue so that awaitLog can wait for a line to arrive from the bus listener.
	 */
	private final BlockingQueue<String> log = new LinkedBlockingQueue<String>();

	/**
	 * Read once when the test object is made, so restore() can put back the value that tests
	 * overwrite.
	 */
	private final String userDir = System.getProperty("user.dir");

	@After
	public void restore() {
		System.setProperty("user.dir", userDir);
		System.clearProperty(ServerClient.HOST_PROPERTY);
		System.clearProperty(ServerClient.PORT_PROPERTY);
	}

	/** As the program starts it; the researcher's log lines ("level message params") are collected from its bus. */
	private RtspResearcher start(final File dir) {
		final RtspResearcher app = new RtspResearcher(false);
		app.initialize(dir);
		// Only the first two arguments of a LOG event are kept, giving lines such as "3 Failed to
		// send feedback" that awaitLog matches by prefix.
		app.getEventBus().addListener(new EventType[] {AppEvent.LOG}, new EventBus.EventListener() {
			public void onEvent(final EventType type, final Object... args) {
				log.add(args[0] + " " + args[1]);
			}
		});
		return app;
	}

	/**
	 * Lines taken that do not match are dropped, so a later call only sees later lines; the call
	 * fails once a single poll waits ten seconds with no line at all.
	 */
	private void awaitLog(final String prefix) throws InterruptedException {
		for (String line; (line = log.poll(10, TimeUnit.SECONDS)) != null;) {
			if (line.startsWith(prefix)) return;
		}
		fail("not logged: " + prefix);
	}

	private HttpServer server(final ByteArrayOutputStream received) throws Exception {
		// Port 0 lets the system pick a free port; the PrintStream writes UTF-8 into received and
		// flushes at each line.
		final HttpServer server = FeedbackServer.start(0, new PrintStream(received, true, "UTF-8"));
		System.setProperty(ServerClient.HOST_PROPERTY, "127.0.0.1");
		System.setProperty(ServerClient.PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
		return server;
	}

	@Test
	public void feedbackReachesTheServerAndIsKeptForTheDialog() throws Exception {
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		final HttpServer server = server(received);
		final File dir = tmp.newFolder();
		try {
			start(dir).sendFeedback("me@mail.example", "Bug Report", "No tracks & no SDP");
			awaitLog("0 Application feedback is sent");
		} finally {
			server.stop(0);
		}
		// Compared as a set of lines, so the order of the request line and form fields does not
		// matter.
		assertEquals(Set.of("POST /Application.management", "feedback=true", "email=me@mail.example",
				"product=JUV RTSP/RTP Researcher", "subject=Bug Report", "message=No tracks & no SDP"),
				new HashSet<String>(Arrays.asList(received.toString("UTF-8").split("\n"))));

		// FeedbackAction fills the next dialog from these, also after a restart.
		final PropertyStore<PropertyDescriptor> prefs = start(dir).getWorkspacePreferences();
		assertEquals("me@mail.example", prefs.getString(AppSetting.FEEDBACK_EMAIL));
		assertEquals("No tracks & no SDP", prefs.getString(AppSetting.FEEDBACK_MESSAGE));
	}

	@Test
	public void failuresAreLoggedAndNotThrown() throws Exception {
		// The server is stopped at once, so the host and port properties point at a port where
		// nothing listens.
		server(new ByteArrayOutputStream()).stop(0);
		final RtspResearcher app = start(tmp.newFolder());
		app.sendFeedback("me@mail.example", "Question", "Anyone there?");
		awaitLog("3 Failed to send feedback");

		// With user.dir a fresh bin folder and no docs folder beside it, help contents cannot be
		// opened.
		System.setProperty("user.dir", tmp.newFolder("bin").getPath());
		app.openHelpContents();
		awaitLog("2 Failed to open 'Help Contents' url");
	}

	/** xdg-open hands the target to $BROWSER, which the pom points at src/test/resources/browser.sh. */
	@Test
	public void helpContentsAndPurchasePageGoToTheBrowser() throws Exception {
		Assume.assumeTrue(System.getenv("BROWSER_LOG") != null);
		// Skipped where java.awt.Desktop can browse, since the browser script would then never be
		// called.
		Assume.assumeFalse("java.awt.Desktop browses here, not xdg-open", !GraphicsEnvironment.isHeadless()
				&& Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
		final File opened = new File(System.getenv("BROWSER_LOG"));
		// Deleted first so that lines from an earlier run are not counted.
		opened.delete();
		// Placed beside the bin folder used as user.dir below; the expected URL shows that the
		// help page is looked up there.
		final File index = new File(tmp.getRoot(), "docs/html/index.html");
		index.getParentFile().mkdirs();
		Files.writeString(index.toPath(), "<html></html>");
		final RtspResearcher app = start(tmp.newFolder("appdata"));

		System.setProperty("user.dir", tmp.newFolder("bin").getPath());
		app.openHelpContents();
		app.openPurchasePage();

		// Polls up to a hundred times at 100 ms, about ten seconds, until the log holds two lines,
		// one per open.
		for (int i = 0; i < 100 && !(opened.exists() && Files.readAllLines(opened.toPath()).size() >= 2); i++) {
			Thread.sleep(100);
		}
		assertEquals(Set.of(index.toURI().toString(), SiteLinks.purchaseUrl(RtspResearcher.APP_NAME)),
				new HashSet<String>(Files.readAllLines(opened.toPath())));
	}
}
