/*
 * Shows a panel saying that packet capture needs root privileges and how to relaunch, as fixed
 * HTML in a read-only editor pane under a header. Callers must call setHyperlinkListener before
 * layoutComponents, because the editor pane takes the listener only when it is built. The message
 * holds no link, so the listener gets no link clicks from this text.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkListener;

public class RootPrivilegesPanel extends JPanel {
    private static final long serialVersionUID = -8993953674145707371L;

    /**
     * The listener handed to the editor pane when layoutComponents runs; it is null until set.
     */
    private HyperlinkListener listener_;


//---------------------------------------------------------------
    public RootPrivilegesPanel() {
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
        // Builds the parts at call time rather than in the constructor, so the listener set
        // beforehand is the one installed.
        add(createHeader(), BorderLayout.NORTH);
        add(createContent(), BorderLayout.CENTER);
        return;
    }


//===============================================================
// PRIVATE
//---------------------------------------------------------------
    private String buildHtml() {
        // Uses the same style block as the install message; JEditorPane applies it to the body
        // text and to links.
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
        b.append("Packet capture library (pcap) requires root privileges.");
        // The relaunch hint is plain text for the user; the panel runs nothing.
        b.append("<br>Please re-launch the application in root mode: sudo ./*.sh");
        b.append("</body>");

        b.append("</html>");
        return b.toString();
    }


//---------------------------------------------------------------
    private HeaderPanel createHeader() {
        final HeaderPanel p = new HeaderPanel();
        p.setIcon((Icon)null);
        p.setTitle("pcap library requres root privileges");
        p.setDescription("");
        return p;
    }


//---------------------------------------------------------------
    private JPanel createContent() {
        final JPanel p = new JPanel(new BorderLayout());
        // Wraps the editor in a scroll pane inside the 480 by 160 preferred area.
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
        // Read-only, so the user cannot alter the message.
        p.setEditable(false);
        p.setText(buildHtml());
        // Receives null when no listener was set before layout.
        p.addHyperlinkListener(listener);
        return p;
    }
}
