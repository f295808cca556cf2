package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Class HeaderPanel.
 */
public final class HeaderPanel extends JPanel {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -4732671988137470151L;

	/** The icon label. */
	private JLabel iconLabel = null;
	
	/** The title label. */
	private JLabel titleLabel = null;
	
	/** The description area. */
	private JTextArea descriptionArea = null;

	/**
	 * Instantiates a new header panel.
	 */
	public HeaderPanel() {
		// Placeholder icon, title and two-line description.
		this(null, "<TITLE>", "<DESCRIPTION>\n<DESCRIPTION>");
	}

	/**
	 * Instantiates a new header panel.
	 *
	 * @param icon the icon
	 * @param title the title
	 * @param description the description
	 */
	public HeaderPanel(Icon icon, String title, String description) {
		setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(8, 4, 8, 16)));
		// BorderLayout must be set before buildLayout, which adds children with BorderLayout
		// constraints.
		setLayout(new BorderLayout());
		setOpaque(true);
		setPreferredSize(new Dimension(-1, 80));
		buildLayout(this);
		// Called after buildLayout so the override also colours the child components.
		setBackground(Color.WHITE);
		// These setters dereference the child components, so they work only after buildLayout.
		setIcon(icon);
		setTitle(title);
		setDescription(description);
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#setBackground(java.awt.Color)
	 */
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		// The null checks matter because the JPanel constructor may call setBackground before the
		// child components exist.
		if (iconLabel != null) iconLabel.setBackground(color);
		if (titleLabel != null) titleLabel.setBackground(color);
		if (descriptionArea != null) descriptionArea.setBackground(color);
	}
	
	/**
	 * Sets the icon.
	 *
	 * @param icon the new icon
	 */
	public void setIcon(Icon icon) {
		iconLabel.setIcon(icon);
	}
	
	/**
	 * Sets the title.
	 *
	 * @param title the new title
	 */
	public void setTitle(String title) {
		titleLabel.setText(title);
	}
	
	/**
	 * Sets the description.
	 *
	 * @param text the new description
	 */
	public void setDescription(String text) {
		descriptionArea.setText(text);
		// The full text is repeated as a tooltip, since the 80-px header height can clip a long
		// description.
		descriptionArea.setToolTipText(text);
	}
	
	/**
	 * Builds the layout.
	 *
	 * @param panel the panel
	 */
	private void buildLayout(JPanel panel) {
		iconLabel = new JLabel();
		titleLabel = createTitleLabel();
		descriptionArea = createDescriptionArea();
		JPanel textPanel = new JPanel(new BorderLayout());
		textPanel.setBorder(new EmptyBorder(0, 8, 0, 0));
		// The text panel is transparent so the header's background shows behind the title.
		textPanel.setOpaque(false);
		textPanel.add(titleLabel, BorderLayout.NORTH);
		textPanel.add(descriptionArea, BorderLayout.CENTER);
		panel.add(iconLabel, BorderLayout.WEST);
		panel.add(textPanel, BorderLayout.CENTER);
	}

	/**
	 * Creates the title label.
	 *
	 * @return the j label
	 */
	private JLabel createTitleLabel() {
		JLabel label = new JLabel();
		Font font = label.getFont();
		label.setFont(font.deriveFont(Font.BOLD, 16.0f));
		return label;
	}

	/**
	 * Creates the description area.
	 *
	 * @return the text area
	 */
	private JTextArea createDescriptionArea() {
		JTextArea area = new JTextArea();
		area.setEditable(false);
		Font font = area.getFont();
		area.setFont(font.deriveFont(14.0f));
		// Long descriptions wrap at word boundaries instead of scrolling sideways.
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		return area;
	}

}
