package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

/**
 * Panel factory methods.
 */
public final class Panels {

	public static JPanel wrapInPanel(JComponent content) {
		JPanel wrapper = new JPanel(new BorderLayout());
		// In the center of a BorderLayout, the content fills the whole wrapper.
		wrapper.add(content, BorderLayout.CENTER);
		return wrapper;
	}

	/**
	 * Returns a new JPanel containing a scroll pane with specified content and title.
	 */
	public static JPanel titledScroll(JComponent content, String title) {
		// The horizontal scroll bar is never shown, so the content is laid out to the viewport
		// width.
		JScrollPane scroll = new JScrollPane(content, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// A null title keeps the scroll pane's default border.
		if (title != null) {
			scroll.setBorder(new CompoundBorder(Borders.titled(title), new LineBorder(Color.LIGHT_GRAY,
					1)));
		}
		return wrapInPanel(scroll);
	}

	/**
	 * Prevents instantiation from outside.
	 */
	private Panels() {
		// nothing to do
	}
}
