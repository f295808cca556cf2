package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible components top to bottom. Each gets the container's inner width and its own
 * preferred height.
 */
public final class VerticalLayout implements LayoutManager {

	public void addLayoutComponent(final String name, final Component comp) {
	}

	public void removeLayoutComponent(final Component comp) {
	}

	/**
	 * The sum of the preferred heights; the widest preferred width, at least 0.
	 */
	public Dimension preferredLayoutSize(final Container parent) {
		final Insets insets = parent.getInsets();
		int width = 0;
		int height = 0;
		for (final Component c : parent.getComponents()) {
			if (!c.isVisible()) continue;
			final Dimension d = c.getPreferredSize();
			width = Math.max(width, d.width);
			height += Math.max(d.height, 0);
		}
		return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
	}

	public Dimension minimumLayoutSize(final Container parent) {
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(final Container parent) {
		final Insets insets = parent.getInsets();
		final int width = parent.getWidth() - insets.left - insets.right;
		int y = insets.top;
		for (final Component c : parent.getComponents()) {
			if (!c.isVisible()) continue;
			final int height = Math.max(c.getPreferredSize().height, 0);
			c.setBounds(insets.left, y, width, height);
			y += height;
		}
	}
}
