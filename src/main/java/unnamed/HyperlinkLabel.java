package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Class HyperlinkLabel.
 */
public final class HyperlinkLabel extends JLabel {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -7577227191938138741L;

	/** The Constant defaultCursor. */
	private static final Cursor defaultCursor = Cursor.getDefaultCursor();

	/** The Constant handCursor. */
	private static final Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

	/** The command. */
	private String command;
	
	/** The listener. */
	private HyperlinkCallback listener;
	
	/** The hover color. */
	private Color hoverColor = Color.RED;
	
	/** The normal color. */
	private Color normalColor = Color.BLUE;

	/**
	 * Instantiates a new hyperlink label.
	 *
	 * @param text the text
	 * @param command the command
	 * @param normalColor the normal color
	 * @param hoverColor the hover color
	 */
	public HyperlinkLabel(String text, String command, Color normalColor, Color hoverColor) {
		super(text);
		this.hoverColor = hoverColor;
		this.normalColor = normalColor;
		this.command = command;
		addMouseListener(new HyperlinkMouseHandler());
		// The colours are stored before setForeground, so the label starts in normalColor.
		setForeground(normalColor);
		setVerticalTextPosition(SwingConstants.TOP);
	}

	/**
	 * Instantiates a new hyperlink label.
	 *
	 * @param text the text
	 */
	public HyperlinkLabel(String text) {
		// The command defaults to the label text.
		this(text, text, Color.BLUE, Color.RED);
	}
	
	/**
	 * Sets the listener.
	 *
	 * @param listener the new listener
	 */
	public void setListener(HyperlinkCallback listener) {
		this.listener = listener;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// A disabled label is shown dark gray. Re-enabling restores normalColor even while the
		// pointer is over it, and the hover colour returns on the next enter.
		setForeground(enabled ? normalColor : Color.DARK_GRAY);
		super.setEnabled(enabled);
	}

	/**
	 * The Class HyperlinkMouseHandler.
	 */
	final class HyperlinkMouseHandler extends MouseAdapter {

		/**
		 * Instantiates a new hyperlink mouse handler.
		 */
		public HyperlinkMouseHandler() {
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseEntered(MouseEvent e) {
			// A disabled label ignores hover; the cursor and colour are left as they are.
			if (!isEnabled()) return;
			setForeground(hoverColor);
			setCursor(handCursor);
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseExited(MouseEvent e) {
			if (!isEnabled()) return;
			setForeground(normalColor);
			setCursor(defaultCursor);
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseClicked(MouseEvent e) {
			if (!isEnabled()) return;
			// A click with no listener set is ignored.
			if (listener == null) return;
			listener.hyperlinkActivated(command);
		}

	}

}
