/*
 * Shifts all three RGB channels of a color by one amount, clamped at 255 or 0, and returns a new
 * opaque color.
 */
package unnamed;

import java.awt.Color;

/**
 * Color utilities for brightening and darkening by a fixed amount.
 */
public final class ColorUtils {

	public static Color brighten(final Color c,
	                             final int amount) {
		// Example: brightening (200, 10, 0) by 100 gives (255, 110, 100).
		return new Color(
		    Math.min(255, c.getRed()   + amount),
		    Math.min(255, c.getGreen() + amount),
		    Math.min(255, c.getBlue()  + amount));
	}

	public static Color darken(final Color c,
	                           final int amount) {
		return new Color(
		    Math.max(0, c.getRed()   - amount),
		    Math.max(0, c.getGreen() - amount),
		    Math.max(0, c.getBlue()  - amount));
	}

}
