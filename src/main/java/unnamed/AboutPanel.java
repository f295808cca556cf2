/*
 * Builds a white panel with an etched border. It shows an image on the left, an HTML version blurb
 * on the right, and an action button beside a license label along the bottom. The constructor
 * creates each child once and keeps it in a field. The public setters only push new content into
 * those children, so they work only after construction and may be called repeatedly.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.HyperlinkListener;

public final class AboutPanel extends JPanel {

	private static final long serialVersionUID = -2149534565258054064L;

	private HyperlinkListener hyperlinkListener = null;
	private JLabel iconLabel = null;
	private JEditorPane textPane = null;
	private JButton actionButton = null;
	private LicenseLabel detailsPanel = null;

	public AboutPanel() {
		super(new BorderLayout());
		setBackground(Color.WHITE);
		setBorder(new EtchedBorder());

		// Each child is stored in its field inside the add call so the setters can reach it;
		// createButtonPanel fills actionButton and detailsPanel the same way, as a side effect.
		add(iconLabel = createIconLabel(), BorderLayout.WEST);
		add(textPane = createTextPane(), BorderLayout.EAST);
		add(createButtonPanel(), BorderLayout.SOUTH);
	}

	public void setHyperlinkListener(final HyperlinkListener hyperlinkListener) {
		// The previously stored listener is detached before the new one is attached, so at most
		// one listener from this method is installed at a time.
		textPane.removeHyperlinkListener(this.hyperlinkListener);
		this.hyperlinkListener = hyperlinkListener;
		textPane.addHyperlinkListener(hyperlinkListener);
	}

	public void setIcon(final Image image) {
		iconLabel.setIcon(new ImageIcon(image));
	}

	public void setVersionInfo(final String shortName, final String version, final String build) {
		textPane.setText(buildHtml(shortName, version, build));
	}

	public void setAction(final Action action) {
		actionButton.setAction(action);
	}

	public void setItem(final License item) {
		detailsPanel.showLicense(item);
	}

	private JLabel createIconLabel() {
		return new JLabel();
	}

	private JEditorPane createTextPane() {
		final JEditorPane textPane = new JEditorPane();

		textPane.setBorder(Borders.LARGE);
		textPane.setContentType("text/html");
		textPane.setEditable(false);
		textPane.setPreferredSize(new Dimension(320, -1));
		// During construction the field still holds its initial null, because setHyperlinkListener
		// cannot have run yet; real listeners arrive through that setter.
		textPane.addHyperlinkListener(hyperlinkListener);

		return textPane;
	}

	private JPanel createButtonPanel() {
		final JPanel buttonPanel = new JPanel(new BorderLayout());

		buttonPanel.setBorder(new EmptyBorder(4, 8, 4, 8));
		buttonPanel.setOpaque(false);
		// The button starts with no Action; its text and behaviour come from a later setAction
		// call.
		buttonPanel.add(actionButton = ComponentFactory.createButton((Action) null), BorderLayout.WEST);
		buttonPanel.add(detailsPanel = new LicenseLabel(), BorderLayout.CENTER);

		return buttonPanel;
	}

	private String buildHtml(final String shortName, final String version, final String build) {
		final StringBuilder html = new StringBuilder();

		html.append("<html>");

		html.append("<head>");
		html.append("<style>");
		html.append("body {");
		html.append("font-family: Verdana,sans-serif;");
		html.append("font-size: 14px;");
		html.append("}");
		html.append("a {");
		html.append("color: #1166BB;");
		html.append("}");
		html.append("a:hover {");
		html.append("color: #0E559C;");
		html.append("}");
		html.append("</style>");
		html.append("</head>");

		html.append("<body>");
		html.append(shortName);
		html.append("<br>");
		html.append("<br>");
		html.append("Version: ");
		html.append(version);
		html.append("<br>");
		html.append("Build: ");
		html.append(build);
		html.append("<br>");
		html.append("<br>");
		html.append("&copy Copyright Example Software 2011.");
		html.append("<br>");
		html.append("All rights reserved.");
		html.append("<br>");
		html.append("Visit <a href='http://www.software.example'>http://www.software.example</a>");
		html.append("<br>");
		html.append("</body>");

		html.append("</html>");

		return html.toString();
	}
}
