/*
 * Builds the main application window: a tool bar of relay and sniffer start/stop buttons, a card
 * panel that switches between an info view and a workspace view, and a menu bar whose items run
 * the frame's actions. The constructor creates every action first, then the tool bar and card
 * panel, then the menu bar and saved bounds, so each builder finds the actions it wraps already
 * set. After construction, events from the application's event bus drive the frame: they toggle
 * start/stop buttons, retitle the window, show error or evaluation dialogs, switch cards and
 * rebuild the recently opened files menu. Closing the window saves its bounds and always-on-top
 * flag to workspace preferences in the background and then exits the application.
 */
package unnamed;

import com.quanoria.app.uv.researcher.rtsp.ui.res.UIResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Keeps each action in a field so that the tool bar, the menus, the hyperlink handler and the
 * event listener all refer to the same instance of it.
 */
public final class MainFrame extends JFrame {

	// ------------------------------------------------------------------------
	// Fields
	// ------------------------------------------------------------------------

	/**
	 * Serial version UID for serializable class.
	 */
	private static final long serialVersionUID = -8618012745757596696L;

	/**
	 * Application instance.
	 */
	private final RtspResearcher app;

	/**
	 * True if evaluation message is shown, false otherwise.
	 */
	private boolean evaluationShown = false;

	/**
	 * Card layout panel.
	 */
	private JPanel cardPanel = null;

	/**
	 * Hyperlink listener.
	 */
	private HyperlinkListener hyperlinkListener = null;

	/**
	 * Recent menu.
	 */
	private JMenu recentMenu = null;

	// ------------
	// Actions -->
	// ------------

	// session controls:

	private Action sessionAction = null;
	/**
	 * Handed to the start-sniffer action at creation, together with the session and sniffer
	 * configuration actions.
	 */
	private Action captureAction = null;
	private Action startRelayAction = null;
	/**
	 * Disabled at start; it is enabled only when a relay status event reports the server as
	 * started.
	 */
	private Action stopRelayAction = null;
	private Action startSnifferAction = null;
	/**
	 * Disabled at start; it is enabled only when a packet analyzer status event reports the
	 * sniffer as started.
	 */
	private Action stopSnifferAction = null;

	// analyse menu:

	private Action analyseAction = null;

	// report menu:

	private Action reportAction = null;

	// session menu:

	private Action loadAction = null;
	private Action saveAction = null;
	private Action exportCsvAction = null;
	private Action playPcapAction = null;
	private Action configureSnifferAction = null;
	/**
	 * Shared by the Workspace menu item, the start-relay action and the configureRelayServer
	 * hyperlink.
	 */
	private Action configureRelayAction = null;

	// workspace menu:

	private Action preferencesAction = null;
	private Action switchWorkspaceAction = null;

	// window menu:

	private Action alwaysOnTopAction = null;

	// help menu:

	private Action helpAction = null;
	/**
	 * Its menu item is built every time, but it is added to the Help menu only for evaluation
	 * versions.
	 */
	private Action purchaseLicenseAction = null;
	private Action enterLicenseKeyAction = null;
	private Action feedbackAction = null;
	private Action checkUpdatesAction = null;
	private Action aboutAction = null;

	// -------------
	// <-- Actions
	// -------------

	// ------------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------------

	/**
	 * Creates new instance of <code>MainFrame</code> class.
	 *
	 * @param app application
	 * @throws HeadlessException if <code>GraphicsEnvironment.isHeadless()</code> returns <code>true</code>.
	 */
	public MainFrame(final RtspResearcher app)
		throws HeadlessException {
		super();

		// Stored before initActions, since every action constructor and every builder below reads
		// this field.
		this.app = app;

		// Must run first: the tool bar, menu and hyperlink builders read these action fields when
		// they create their components.
		initActions();

		// Sets cardPanel as a side effect; showCard relies on it, and the bus listener registered
		// below can call showCard.
		layoutContent(getContentPane());

		// Also builds the menu bar, which sets recentMenu before the listener registered below can
		// ask for it to be rebuilt.
		restoreWindowState();

		// install application and UI event listener:

		app.getEventBus().addListener(new EventType[] {
			AppEvent.EVALUATION_VERSION_LIMITATION_NOTIFICATION,
			AppEvent.LICENSE,
			AppEvent.SESSION,
			AppEvent.TCP_IP_RELAY_EXCEPTION,
			AppEvent.TCP_IP_PACKET_ANALYZER_STATUS,
			AppEvent.TCP_IP_RELAY_SERVER_STATUS,
			UiEvent.RECENTLY_OPENED_FILES,
			UiEvent.VIEW_CHANGE
		}, new ForwardingListener(new ViewEventListener()));
	}

	// ------------------------------------------------------------------------
	// Accessors
	// ------------------------------------------------------------------------

	/**
	 * Returns hyperlink listener.
	 *
	 * @return hyperlink listener.
	 */
	public HyperlinkListener getHyperlinkListener() {
		// Created lazily on first call and reused afterwards, so every caller gets one handler
		// with one set of link bindings. The handler reads the action fields when it is created,
		// and initActions has already filled them by the time any panel is built.
		if (hyperlinkListener == null) {
			hyperlinkListener = new HyperlinkHandler();
		}
		return hyperlinkListener;
	}

	// ------------------------------------------------------------------------
	// Helpers (show view cards)
	// ------------------------------------------------------------------------

	/**
	 * Shows view card identified by given <code>cardName</code>.
	 *
	 * @param cardName card name.
	 */
	private void showCard(final String cardName) {
		((CardLayout) cardPanel.getLayout()).show(cardPanel, cardName);
	}

	// ------------------------------------------------------------------------
	// Private (main frame init)
	// ------------------------------------------------------------------------

	/**
	 * Creates the frame actions.
	 */
	private void initActions() {

		// session:

		// session controls action:

		sessionAction = new NativeLibraryAction(this, app);

		// prepare packet capture action:

		captureAction = new RootPrivilegesAction(this, app);

		// load *.rtsp session file action:

		loadAction = new FileOpenAction(this, app) {

			/**
			 * Serial version UID for serializable class.
			 */
			private static final long serialVersionUID = 4316702339126874109L;

			// Leaves choosing the file and reporting failures to loadFile, passing it the message
			// used when the import fails; the handler itself only imports the chosen file.
			@Override
			public void actionPerformed(final ActionEvent actionEvent) {
				loadFile(new FileHandler() {

					@Override
					public void handle(final File file) throws Exception {
						// The handler is declared to throw, so an import failure reaches loadFile
						// instead of being caught here.
						app.importSessionData(file);
					}
				}, "Failed to import session data");
			}
		};

		// play *.pcap file action:

		playPcapAction = new PlayPcapAction(this, app);

		// configure TCP/IP sniffer action:

		configureSnifferAction = new AnalyzerConfigAction(this, app, sessionAction);

		// configure TCP/IP relay server action:

		configureRelayAction = new RelayServerConfigAction(this, app);

		// always on top action:

		alwaysOnTopAction = new AlwaysOnTopAction(this);

		// about action:

		aboutAction = new AboutAction(this, app);

		// purchase license action:

		purchaseLicenseAction = new StopCaptureAction(app);

		// enter license key action:

		enterLicenseKeyAction = new LicenseKeyAction(this, app);

		// feedback action:

		feedbackAction = new FeedbackAction(this, app);

		// help action:

		helpAction = new ReconnectAction(app);

		// start relay action:

		startRelayAction = new AnalyzerAction(app, configureRelayAction);

		// stop relay action:

		stopRelayAction = new PauseAction(app);

		// start sniffer action:

		startSnifferAction = new CaptureToggleAction(app, sessionAction, captureAction, configureSnifferAction);

		// stop sniffer action:

		stopSnifferAction = new ClearAction(app);

		// disable stop relay/sniffer actions at application start:

		stopRelayAction.setEnabled(false);
		// Both stop actions start disabled because nothing is running yet; the status events in
		// ViewEventListener later flip each start/stop pair together.
		stopSnifferAction.setEnabled(false);
	}

	/**
	 * Lays out the tool bar and the card panel in the given container.
	 *
	 * @param container
	 */
	private void layoutContent(final Container container) {
		// BorderLayout puts the tool bar along the top and gives the card panel all the remaining
		// space.
		container.setLayout(new BorderLayout());

		container.add(buildToolBar(), BorderLayout.NORTH);
		container.add(buildCardPanel(), BorderLayout.CENTER);
	}

	/**
	 * Builds card panel.
	 *
	 * @return card panel.
	 */
	private JPanel buildCardPanel() {
		// The card names used here are the keys that a VIEW_CHANGE event must carry to switch
		// views. CardLayout shows the first card added, the info view, until a switch happens.
		cardPanel = new JPanel(new CardLayout());
		cardPanel.add("view.application.info", new HelpPanel(this, app));
		cardPanel.add("view.workspace", new SessionsPanel(this, app));
		return cardPanel;
	}

	/**
	 * Restores the frame bounds and settings and stores them when the frame is closed.
	 */
	private void restoreWindowState() {
		// The saved position and size are read before any setter runs; the close listener below
		// writes them back.
		final int frameX = app.getWorkspacePreferences().getInt(ViewSetting.FRAME_X);
		final int frameY = app.getWorkspacePreferences().getInt(ViewSetting.FRAME_Y);
		final int frameWidth = app.getWorkspacePreferences().getInt(ViewSetting.FRAME_WIDTH);
		final int frameHeight = app.getWorkspacePreferences().getInt(ViewSetting.FRAME_HEIGHT);

		// Uses the same preference key that the Always On Top check box is initialized from, so
		// the frame and the menu item start out in agreement.
		setAlwaysOnTop(app.getWorkspacePreferences().getBoolean(ViewSetting.FRAME_ALWAYS_ON_TOP));
		// DISPOSE_ON_CLOSE is what lets windowClosed fire below. With EXIT_ON_CLOSE the JVM would
		// stop before the bounds are saved, and with DO_NOTHING_ON_CLOSE the window would stay
		// open.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// The menu bar is built here, after initActions has run, and this call also sets
		// recentMenu.
		setJMenuBar(buildMenuBar());
		setResizable(true);
		setIconImage(app.getLocalization().getImage(this, UIResource.LOGO.get()));
		setLocation(frameX, frameY);
		setSize(frameWidth, frameHeight);
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosed(final WindowEvent windowEvent) {
				// Bounds and the always-on-top flag are read on the event thread and copied into
				// final locals that the background task can capture.
				final int x = getX();
				final int y = getY();
				final int width = getWidth();
				final int height = getHeight();
				final boolean alwaysOnTop = isAlwaysOnTop();

				// Saving and exiting run off the event thread, so the preference writes and
				// app.exit do not hold up UI dispatch.
				BackgroundRunner.runInBackground(new Runnable() {

					@Override
					public void run() {
						// update and store window coordinates:

						app.getWorkspacePreferences().beginBatch();
						// These five writes sit between beginBatch and endBatch, so they are
						// stored as one batch.
						app.getWorkspacePreferences().setInt(ViewSetting.FRAME_X, x);
						app.getWorkspacePreferences().setInt(ViewSetting.FRAME_Y, y);
						app.getWorkspacePreferences().setInt(ViewSetting.FRAME_WIDTH, width);
						app.getWorkspacePreferences().setInt(ViewSetting.FRAME_HEIGHT, height);
						app.getWorkspacePreferences().setBoolean(ViewSetting.FRAME_ALWAYS_ON_TOP, alwaysOnTop);
						// Exit comes only after endBatch, so the bounds are saved before the
						// application stops.
						app.getWorkspacePreferences().endBatch();

						// stop application:

						app.exit();
					}
				});
			}
		});
	}

	// ------------------------------------------------------------------------
	// Private (main menu init)
	// ------------------------------------------------------------------------

	/**
	 * Builds menu bar.
	 *
	 * @return menu bar.
	 */
	private JMenuBar buildMenuBar() {

		// session controls:

		final JMenuItem relayMenuItem = ComponentFactory.createMenuItem(configureRelayAction, "TCP/IP Relay...");
		final JMenuItem snifferMenuItem = ComponentFactory.createMenuItem(configureSnifferAction, "TCP/IP Packet Analyzer...");

		// workspace:

		ComponentFactory.createMenuItem(preferencesAction, "Preferences...");
		ComponentFactory.createMenuItem(switchWorkspaceAction, "Switch Workspace...");

		// analyse:

		ComponentFactory.createMenuItem(analyseAction, "Analyse...");

		// report:

		ComponentFactory.createMenuItem(reportAction, "Generate reports...");

		// session:

		final JMenuItem loadMenuItem = ComponentFactory.createMenuItem(loadAction, "Load...");
		ComponentFactory.createMenuItem(saveAction, "Save...");
		ComponentFactory.createMenuItem(exportCsvAction, "Export To CSV...");

		// The pcap playback item goes in the Session menu, next to Load.
		final JMenuItem playPcapFileMenuItem = ComponentFactory.createMenuItem(playPcapAction, "Play *.pcap file ...");

		// window:

		final JCheckBoxMenuItem alwaysOnTopItem = ComponentFactory.createCheckBoxMenuItem(alwaysOnTopAction, "Always On Top",
			app.getWorkspacePreferences().getBoolean(ViewSetting.FRAME_ALWAYS_ON_TOP));

		// help:

		final JMenuItem applicationInfoMenuItem = ComponentFactory.createMenuItem(helpAction, "Help Contents");
		// Created every time, but added to the Help menu further down only when the application is
		// an evaluation version.
		final JMenuItem purchaseMenuItem = ComponentFactory.createMenuItem(purchaseLicenseAction, "Purchase License");
		final JMenuItem enterKeyMenuItem = ComponentFactory.createMenuItem(enterLicenseKeyAction, "Enter License Key");
		final JMenuItem feedbackMenuItem = ComponentFactory.createMenuItem(feedbackAction, "Feedback");

		ComponentFactory.createMenuItem(checkUpdatesAction, "Check For Updates");
		final JMenuItem aboutMenuItem = ComponentFactory.createMenuItem(aboutAction, "About JUV RTSP/RTP Researcher");

		// -------------------------------------------------------------------------------------------
		// -------------------------------------------------------------------------------------------
		// -------------------------------------------------------------------------------------------

		final JMenu sessionControlsMenu = new JMenu("Session");
		final JMenu workspaceMenu = new JMenu("Workspace");
		final JMenu windowMenu = new JMenu("Window");
		final JMenu helpMenu = new JMenu("Help");

		// support:

		final JMenu supportMenu = new JMenu("Support");

		// set actions:

		supportMenu.add(feedbackMenuItem);

		// Both configuration items share their actions with the tool bar start actions and with
		// the application hyperlinks.
		workspaceMenu.add(relayMenuItem);
		workspaceMenu.add(snifferMenuItem);

		// -------------------------------------------------------------------------------------------
		// -------------------------------------------------------------------------------------------
		// -------------------------------------------------------------------------------------------

		// session:

		sessionControlsMenu.add(loadMenuItem);
		sessionControlsMenu.add(playPcapFileMenuItem);

		sessionControlsMenu.addSeparator();
		// The submenu is kept in recentMenu so that RECENTLY_OPENED_FILES events repopulate this
		// same menu in place rather than building a new one.
		sessionControlsMenu.add(recentMenu = populateRecentMenu(new JMenu("Recently Opened Files")));

		// window:

		windowMenu.add(alwaysOnTopItem);

		// help:

		helpMenu.add(applicationInfoMenuItem);
		helpMenu.addSeparator();

		// Evaluation state is checked only once, here; a later LICENSE event retitles the frame
		// but neither adds nor removes this item.
		if (app.isEvaluationVersion()) {
			helpMenu.add(purchaseMenuItem);
		}

		helpMenu.add(enterKeyMenuItem);
		helpMenu.addSeparator();
		helpMenu.add(supportMenu);
		helpMenu.addSeparator();
		helpMenu.add(aboutMenuItem);

		// create menu bar:

		final JMenuBar menuBar = new JMenuBar();

		// The menus appear on the bar in the order they are added: Workspace, Session, Window,
		// Help.
		menuBar.add(workspaceMenu);
		menuBar.add(sessionControlsMenu);
		menuBar.add(windowMenu);
		menuBar.add(helpMenu);

		return menuBar;
	}

	// ------------------------------------------------------------------------
	// Private (main tool bar init)
	// ------------------------------------------------------------------------

	/**
	 * Builds the tool bar with the relay and sniffer start/stop buttons.
	 *
	 * @return tool bar.
	 */
	private JToolBar buildToolBar() {
		// get localizer:

		final Localizer localizer = app.getLocalization();

		// create push buttons:

		final JButton startRelayButton = ComponentFactory.createButton(startRelayAction, localizer.getIcon(null,
			UIResource.START_RELAY.get()), "Start Relay", "Start TCP/IP Relay Server");
		final JButton stopRelayButton = ComponentFactory.createButton(stopRelayAction, localizer.getIcon(null,
			UIResource.STOP_RELAY.get()), "Stop Relay", "Stop TCP/IP Relay Server");

		// The sniffer buttons reuse the relay start and stop icons; only their text and tooltips
		// differ.
		final JButton startSnifferButton = ComponentFactory.createButton(startSnifferAction, localizer.getIcon(null,
			UIResource.START_RELAY.get()), "Start Sniffer", "Start TCP/IP Sniffer");
		final JButton stopSnifferButton = ComponentFactory.createButton(stopSnifferAction, localizer.getIcon(null,
			UIResource.STOP_RELAY.get()), "Stop Sniffer", "Stop TCP/IP Sniffer");

		// create button panel:

		final JToolBar toolBar = new JToolBar(SwingConstants.HORIZONTAL);

		toolBar.setBorder(new EtchedBorder());
		// Not floatable, so the tool bar stays fixed in the NORTH slot where layoutContent places
		// it.
		toolBar.setFloatable(false);
		// Rollover mode draws a button's border only while the mouse is over it.
		toolBar.setRollover(true);
		toolBar.add(startRelayButton);
		toolBar.add(stopRelayButton);
		toolBar.add(startSnifferButton);
		toolBar.add(stopSnifferButton);

		return toolBar;
	}

	/**
	 * Populates recent sessions sub-tree menu.
	 *
	 * @param recentMenu recent menu.
	 */
	private JMenu populateRecentMenu(final JMenu recentMenu) {
		// prepare:

		recentMenu.getPopupMenu().removeAll();

		// populate recent sessions (limited to three entries):

		int count = 0;
		// Entries are taken in array order. A path that no longer names an existing regular file
		// is skipped and does not count toward the limit of three.
		final String[] rtspFiles = app.getLastImportedRtspFiles();

		for (int i = 0; i < rtspFiles.length; i++) {
			final File file = new File(rtspFiles[i]);

			if (!file.exists() || !file.isFile()) {
				continue;
			}
			recentMenu.add(ComponentFactory.createMenuItem(new RecentSessionAction(file), file.getName()));

			// The pre-increment counts the entry just added. For example, with five valid paths
			// the loop stops after the third and leaves the other two unread.
			if (++count == 3) {
				break;
			}
		}

		// A separator is added only when at least one session entry was added, so an empty session
		// list leaves no separator at the top.
		if (count > 0) {
			recentMenu.addSeparator();
		}

		// populate recent *.pcap files (limited to three entries):

		count = 0;
		// The pcap list keeps its own count of up to three, so the menu holds at most six file
		// items and one separator.
		final String[] playedPcapFiles = app.getLastPlayedPcapFiles();

		for (int i = 0; i < playedPcapFiles.length; i++) {
			final File file = new File(playedPcapFiles[i]);

			if (!file.exists() || !file.isFile()) {
				continue;
			}
			recentMenu.add(ComponentFactory.createMenuItem(new RecentCaptureAction(file), file.getName()));

			if (++count == 3) {
				break;
			}
		}

		// Returns the menu it was given, so buildMenuBar can add it and store it in a single
		// expression.
		return recentMenu;
	}

	// ------------------------------------------------------------------------
	// Private (show dialogs)
	// ------------------------------------------------------------------------

	/**
	 * Shows evaluation version limitation dialog.
	 *
	 * @param warn evaluation notification.
	 */
	private void showEvaluationLimitation(final EvaluationNotice warn) {
		// Stops a second dialog from opening while one is up when several notices arrive. The flag
		// is set just before the dialog is shown and cleared by the listener below.
		if (evaluationShown) {
			return;
		}

		// create new dialog:

		final JDialog dialog = DialogFactory.createDialog(this, "Evaluation Version Limitation");

		// Both closing and closed reset the flag, so the next notice can show the dialog again,
		// whether this one was dismissed from its window controls or disposed by code.
		dialog.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(final WindowEvent windowEvent) {
				evaluationShown = false;
			}

			@Override
			public void windowClosed(final WindowEvent windowEvent) {
				evaluationShown = false;
			}
		});

		// create actions:

		final AbstractAction purchaseAction = new AbstractAction("Purchase") {

			/**
			 * Serial version UID for serializable class.
			 */
			private static final long serialVersionUID = -8556350589180424254L;
			{
				// The instance initializer sets the tooltip when the action is created.
				putValue(SHORT_DESCRIPTION, "Purchase license");
			}

			@Override
			public void actionPerformed(final ActionEvent actionEvent) {
				// The purchase page is opened off the event thread, so the dialog keeps responding
				// while it opens.
				BackgroundRunner.runInBackground(new Runnable() {

					@Override
					public void run() {
						// open purchase page:

						app.openPurchasePage();
					}
				});
			}
		};

		final AbstractAction continueAction = new AbstractAction("Continue") {

			/**
			 * Serial version UID for serializable class. 
			 */
			private static final long serialVersionUID = -4193176622546687535L;
			{
				putValue(SHORT_DESCRIPTION, "Continue evaluation");
			}

			// The empty body means Continue makes no application call; the action only supplies
			// its label and tooltip.
			@Override
			public void actionPerformed(final ActionEvent actionEvent) {}
		};

		// show dialog:

		final String message = buildEvaluationMessage();
		final EvaluationPanel panel = new EvaluationPanel(message);

		panel.setPreferredSize(new Dimension(640, 320));

		DialogFactory.buildOkCancelDialog(dialog, panel, purchaseAction, continueAction);

		// Set before setVisible, so the guard is already in force when the dialog appears.
		evaluationShown = true;

		dialog.setVisible(true);
	}

	/**
	 * Builds the HTML text of the evaluation limitation message.
	 *
	 * @return message text.
	 */
	private String buildEvaluationMessage() {
		// Returns a fixed HTML document with an inline style block; no argument or state changes
		// its content.
		final StringBuilder builder = new StringBuilder();

		builder.append("<html>");
		builder.append("<head>");
		builder.append("<style>");
		builder.append("body {");
		builder.append("font-family: Verdana,sans-serif;");
		builder.append("font-size: 14px;}");
		builder.append("a {");
		builder.append("color: #1166BB;");
		builder.append("}");
		builder.append("a:hover {");
		builder.append("color: #0E559C;");
		builder.append("}");
		builder.append("</style>");
		builder.append("</head>");
		builder.append("<body>");
		builder.append("Evaluation version has following limitations:");
		builder.append("<br>");
		builder.append("<ul>");
		builder.append("<li>Session duration is limited to 60 seconds</li>");
		builder.append("</ul>");
		builder.append("</body>");
		builder.append("</html>");

		return builder.toString();
	}

	/**
	 * Opens http links and runs actions bound to application links.
	 */
	final class HyperlinkHandler implements HyperlinkListener {

		/**
		 * Actions by link description.
		 */
		private Map<String, Action> actions = null;

		/**
		 * Creates the handler and binds the application links.
		 */
		public HyperlinkHandler() {
			// Keys are the descriptions carried by application links, each mapped to a frame
			// action read at creation time. That is why the handler must be created only after
			// initActions has run.
			actions = new HashMap<String, Action>();

			actions.put("application:configureRelayServer", configureRelayAction);
			actions.put("application:startRelayServer", startRelayAction);
			actions.put("application:configureSniffer", configureSnifferAction);
			actions.put("application:startSniffer", startSnifferAction);
			actions.put("application:feedback", feedbackAction);
			actions.put("application:help", helpAction);
		}

		// --
		// Overrides
		// --

		/**
		 * Handles hyperlink activated event.
		 *
		 * @param hyperlinkEvent hyperlink event.
		 */
		@Override
		public void hyperlinkUpdate(final HyperlinkEvent hyperlinkEvent) {

			// Only clicks act; the ENTERED and EXITED events raised by hovering are ignored.
			if (hyperlinkEvent.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
				return;
			}
			final String description = hyperlinkEvent.getDescription();

			// Any description starting with http, including https, is opened by the application in
			// the background; every other description is looked up as an application link key.
			if (description.startsWith("http")) {

				BackgroundRunner.runInBackground(new Runnable() {

					@Override
					public void run() {
						// open url:

						app.openUrl(description);
					}
				});
			} else {
				// Unknown keys are ignored. The bound action receives a null event, so its
				// actionPerformed must not depend on its argument.
				final Action action = actions.get(description);

				if (action != null) {
					action.actionPerformed(null);
				}
			}
		}
	}

	/**
	 * Plays a recently played *.pcap file.
	 */
	final class RecentCaptureAction extends AbstractAction {

		/**
		 * Serial version UID for serializable class.
		 */
		private static final long serialVersionUID = -5425744894755486637L;

		/**
		 * Capture file.
		 */
		private final File file;

		/**
		 * @param file capture file.
		 */
		public RecentCaptureAction(final File file) {
			this.file = file;
		}

		// --
		// Overrides
		// --

		@Override
		public void actionPerformed(final ActionEvent actionEvent) {
			// Playback runs in the background. Exceptions from playPcap are caught and dropped, so
			// nothing is shown to the user when playback fails.
			BackgroundRunner.runInBackground(new Runnable() {

				@Override
				public void run() {
					try {
						// play *.pcap capture:

						app.playPcap(file);
					} catch (final Exception ignore) {}
				}
			});
		}
	}

	/**
	 * Imports a recently imported session file.
	 */
	final class RecentSessionAction extends AbstractAction {

		/**
		 * Serial version UID for serializable class.
		 */
		private static final long serialVersionUID = 8856018635711126210L;

		/**
		 * Session file.
		 */
		private final File file;

		/**
		 * @param file session file.
		 */
		public RecentSessionAction(final File file) {
			this.file = file;
		}

		// --
		// Overrides
		// --

		@Override
		public void actionPerformed(final ActionEvent actionEvent) {
			// Imports in the background, with failures caught and not reported; the Load menu
			// action instead passes a failure message to loadFile.
			BackgroundRunner.runInBackground(new Runnable() {

				@Override
				public void run() {
					try {
						app.importSessionData(file);
					} catch (final Exception ignore) {}
				}
			});
		}
	}

	/**
	 * Application event listener.
	 */
	final class ViewEventListener implements EventBus.EventListener {

		/**
		 * Dispatches on the enum type: AppEvent and UiEvent constants go to separate switches, and
		 * any constant without a case has no effect.
		 */
		@Override
		public void onEvent(final EventType eventType, final Object... args) {

			if (eventType instanceof AppEvent) {

				switch ((AppEvent) eventType) {
					case EVALUATION_VERSION_LIMITATION_NOTIFICATION: {

						// evaluation version limitation notification:

						if (args[0] instanceof EvaluationNotice) {
							// args[0] is type-checked before the cast, so a notice carrying any
							// other payload is ignored.
							final EvaluationNotice notice = (EvaluationNotice) args[0];
							showEvaluationLimitation(notice);
						}
						break;
					}
					case LICENSE: {

						// license change:

						final String title = "JUV RTSP/RTP Researcher " + AppConfig.VERSION
							+ (app.isEvaluationVersion() ? " (Unregistered)" : " - " + app.getLicense().getLicensee());

						// The title is rebuilt on every LICENSE event from the version and either
						// an unregistered marker or the licensee's name.
						setTitle(title);
						break;
					}
					case TCP_IP_PACKET_ANALYZER_STATUS: {

						// TCP/IP packet analyzer status:

						final boolean started = (Boolean) args[0];

						// args[0] is unboxed as a Boolean. For example, started = true disables
						// Start Sniffer and enables Stop Sniffer, so exactly one of the pair is
						// enabled.
						startSnifferAction.setEnabled(!started);
						stopSnifferAction.setEnabled(started);
						break;
					}
					case TCP_IP_RELAY_SERVER_STATUS: {

						// TCP/IP relay server status:

						final boolean started = (Boolean) args[0];

						// Same rule for the relay: exactly one of Start Relay and Stop Relay is
						// enabled after each status event.
						startRelayAction.setEnabled(!started);
						stopRelayAction.setEnabled(started);
						break;
					}
					// args[0] is cast to RelayPair, and its remote field is shown in an error
					// dialog centred on this frame.
					case TCP_IP_RELAY_EXCEPTION: {

						// TCP/IP relay server failure:

						final RelayPair pair = (RelayPair) args[0];

						// show error message:

						JOptionPane.showMessageDialog(MainFrame.this,
							"Failed to connect to the remote server at " + pair.remote, "Failure",
							JOptionPane.ERROR_MESSAGE);
						break;
					}
					case SESSION: {
						final boolean sessionAvailable = app.getSessionCount() > 0;
						break;
					}
				}
			} else if (eventType instanceof UiEvent) {

				switch ((UiEvent) eventType) {
					case VIEW_CHANGE: {
						// args[0] must be one of the two names added in buildCardPanel; CardLayout
						// does nothing when asked for an unknown name.
						final String cardName = (String) args[0];
						showCard(cardName);
						break;
					}
					case RECENTLY_OPENED_FILES: {
						// Clears and refills the stored submenu in place from the application's
						// current session and pcap file lists.
						populateRecentMenu(recentMenu);
						break;
					}
				}
			}
		}
	}
}
