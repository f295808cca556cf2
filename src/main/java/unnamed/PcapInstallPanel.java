/*
 * Shows a panel saying the packet capture library is missing, as an HTML message in a read-only
 * editor pane under a header. Callers must call setHyperlinkListener before layoutComponents,
 * because the listener is read only when the editor pane is built. A listener set later never
 * reaches the pane. The message includes a clickable download link only when PcapLibrary reports
 * Windows.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkListener;

public class PcapInstallPanel extends JPanel {
    private static final long serialVersionUID = 6239064773045221151L;

    /**
     * The listener handed to the editor pane when layoutComponents runs; it is null until
     * setHyperlinkListener is called.
     */
    private HyperlinkListener listener_;


//---------------------------------------------------------------
    public PcapInstallPanel() {
        super(new BorderLayout());
        listener_ = null;
    }


//---------------------------------------------------------------
    public void setHyperlinkListener(final HyperlinkListener listener) {
        listener_ = listener;
        return;
    }


//---------------------------------------------------------------
    public void layoutComponents() {
        // Builds the header and content at call time rather than in the constructor, so the
        // listener set beforehand is the one installed.
        add(createHeader(), BorderLayout.NORTH);
        add(createContent(), BorderLayout.CENTER);
        return;
    }


//===============================================================
// PRIVATE
//---------------------------------------------------------------
    private String buildHtml() {
        // The inline style block sets the body font and the link colors; JEditorPane's HTML
        // support applies this CSS when the text is set.
        final StringBuilder b = new StringBuilder();
        b.append("<html>");

        b.append("<head>");
        b.append("<style>");
        b.append("body {");
        b.append("font-family: Verdana,sans-serif;");
        b.append("font-size: 14px;}");

        b.append("a {");
        b.append("color: #1166BB;");
        b.append("}");

        b.append("a:hover {");
        b.append("color: #0E559C;");
        b.append("}");
        b.append("</style>");
        b.append("</head>");

        b.append("<body>");
        // Only this branch contains a link, so the hyperlink listener has something to react to
        // only on Windows.
        if (PcapLibrary.isWindows() == true) {
            b.append("Please install pcap library from ");
            b.append("<a href='http://www.winpcap.org/install/default.htm'>" +
                     "http://www.winpcap.org/install/default.htm</a>");
            b.append("<br> and restart application");
        } else {
            b.append("Please install pcap library and restart the application");
        }
        b.append("</body>");

        b.append("</html>");
        return b.toString();
    }


//---------------------------------------------------------------
    private HeaderPanel createHeader() {
        final HeaderPanel p = new HeaderPanel();
        p.setIcon((Icon)null);
        p.setTitle("Packet Capture (pcap) library is not installed");
        p.setDescription("");
        return p;
    }


//---------------------------------------------------------------
    private JPanel createContent() {
        final JPanel p = new JPanel(new BorderLayout());
        // Wraps the editor in a scroll pane so longer text scrolls inside the 480 by 160 preferred
        // area set below.
        p.add(new JScrollPane(createEditorPane(listener_)));
        p.setBorder(Borders.MEDIUM);
        p.setPreferredSize(new Dimension(480, 160));
        return p;
    }


//---------------------------------------------------------------
    private JEditorPane createEditorPane(final HyperlinkListener listener) {
        final JEditorPane p = new JEditorPane();
        p.setBorder(Borders.LARGE);
        p.setContentType("text/html");
        // JEditorPane fires hyperlink events only while it is not editable, so this setting is
        // what makes the link clickable.
        p.setEditable(false);
        p.setText(buildHtml());
        // If no listener was set, null is passed here, and clicking the link then does nothing.
        p.addHyperlinkListener(listener);
        return p;
    }
}
