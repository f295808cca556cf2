/*
 * Builds the start page: a read-only HTML help pane at the top and a license footer at the bottom,
 * on a white background. The main frame's hyperlink listener receives clicks on the help links,
 * whose targets are the ActionNames strings. The panel subscribes to LICENSE events on the
 * application event bus and redraws the footer with the current license whenever one arrives.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkListener;

/**
 * Application Help Panel
 */
public final class HelpPanel extends JPanel {
  private static final long serialVersionUID = -7578269141198391428L;

  private final RtspResearcher context;
  /**
   * Stays null until layoutPanels runs; showMessage dereferences it without a check.
   */
  private LicenseLabel footer = null;

  public HelpPanel(final MainFrame frame, final RtspResearcher c) {
    super(new BorderLayout());

    context = c;
    // Layout must run before the event subscription below, so a LICENSE event never reaches
    // showMessage while footer is still null.
    initialize();
    layoutPanels(frame, this);
    initListeners();

    // Registers for LICENSE events only; any other event type is never delivered to this handler.
    context.getEventBus().addListener(new EventType[] {AppEvent.LICENSE}, new ForwardingListener(new ActionHandler()));
  }

  public void showMessage(final License license) {
    footer.showLicense(license);
  }

  private void initialize() {
  }

  private void layoutPanels(final MainFrame frame, final JPanel contentPanel) {
    final JPanel panel = new JPanel(new BorderLayout());

    panel.add(new JPanel(new BorderLayout()), BorderLayout.WEST);
    panel.add(createHelpPane(frame.getHyperlinkListener()), BorderLayout.CENTER); // Help Page
    contentPanel.add(panel, BorderLayout.NORTH);
    // Assigned inside the add call, so this is the line where footer stops being null.
    contentPanel.add(footer = new LicenseLabel(), BorderLayout.SOUTH);
    contentPanel.setBackground(Color.WHITE);
  }

  private JEditorPane createHelpPane(final HyperlinkListener listener) {
    final JEditorPane editorPane = new JEditorPane();

    editorPane.setBorder(Borders.LARGE);
    // The content type is set before setText so that the string is parsed as HTML rather than
    // shown as plain text.
    editorPane.setContentType("text/html");
    // JEditorPane fires hyperlink events only when it is not editable, so the links depend on this
    // line.
    editorPane.setEditable(false);
    editorPane.setText(buildHelpHtml());
    editorPane.addHyperlinkListener(listener);

    return editorPane;
  }

  /**
   * Assembles a fixed HTML page whose href values are the ActionNames strings; renaming an action
   * means changing both places.
   */
  private String buildHelpHtml() {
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
    builder.append("<b>JUV RTSP/RTP Researcher</b> is a RTSP/RTP protocol debugger application.");
    builder.append("<br>It lets you monitor client-server intercommunication including: ");
    builder.append("<br>");
    builder.append("<ul>");
    builder.append("<li>RTSP Requests and Responses</li>");
    builder.append("<li>RTCP Packets</li>");
    builder.append("<li>RTP Packets</li>");
    builder.append("</ul>");
    builder.append("To start:");
    builder.append("<br>1. <a href='application:configureRelayServer'>Configure</a> Relay Server ports");
    builder.append("<br>2. <a href='application:startRelayServer'>Start Relay Server</a> so it begins to accept incoming connections");
    builder.append("<br>3. Configure your RTP application to connect to the Relay Server ports");
    builder.append("<br>or");
    builder.append("<br>1. <a href='application:configureSniffer'>Configure</a> Sniffer");
    builder.append("<br>2. <a href='application:startSniffer'>Start Sniffer</a>");
    builder.append("<br>");
    builder.append("<br>");
    builder.append("<br>");
    builder.append("Please don't hesitate to provide us with the <a href='application:feedback'>feedback</a>");
    builder.append("<br>");
    builder.append("</body>");
    builder.append("</html>");

    return builder.toString();
  }

  private void initListeners() {
  }

  /**
   * Re-reads the license from the context on each LICENSE event instead of taking it from the
   * event arguments.
   */
  final class ActionHandler implements EventBus.EventListener {
    public void onEvent(final EventType event, final Object... args) {
      // The instanceof check prevents a ClassCastException when another EventType implementation
      // arrives.
      if (event instanceof AppEvent)
        switch ((AppEvent) event) {
          case LICENSE:
            showMessage(context.getLicense());
            break;
        }
    }
  };
}
