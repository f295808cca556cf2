/*
 * Paints a component through a VolatileImage back buffer that is recreated when the component's
 * size changes and revalidated on every paint. Subclasses draw by overriding paintContent, which
 * receives either the buffer's graphics or, with buffering off, the component's own. The buffer
 * and its recorded size persist between paints, and the paint loop redraws until the image reports
 * that its contents were not lost.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.image.VolatileImage;

import javax.swing.JComponent;

/**
 * Component that paints its content through a volatile back buffer.
 */
public class VolatileImagePanel extends JComponent {

	private static final long serialVersionUID = 7541465083747877622L;

	// --------------------------------------------------------------------------------------------

	private boolean buffered = true;

	// --------------------------------------------------------------------------------------------

	private VolatileImage buffer = null;

	private int bufferHeight = 0;

	private int bufferWidth = 0;

	// --------------------------------------------------------------------------------------------

	/**
	 * Paints the content, through the volatile buffer when buffering is on.
	 *
	 * @param graphics the {@link Graphics} to paint onto.
	 */
	@Override public void paintComponent(final Graphics graphics) {
		final Graphics  g      = graphics;
		final int       width  = getWidth();
		final int       height = getHeight();

		if (buffered) {
			// The recorded size must be updated before createBuffer runs, because the new image is
			// sized from these fields.
			if (buffer == null || bufferWidth != width || bufferHeight != height) {
				bufferWidth  = width;
				bufferHeight = height;
				buffer       = createBuffer();
			}

			Graphics b;
			do {
				// IMAGE_INCOMPATIBLE falls through after recreating the buffer, so all three
				// results end in a full repaint of the content.
				switch(buffer.validate(getGraphicsConfiguration())) {
					case VolatileImage.IMAGE_INCOMPATIBLE:
						buffer = createBuffer();
					case VolatileImage.IMAGE_OK:
					case VolatileImage.IMAGE_RESTORED:
						// The inner loop repaints into the buffer until its contents survive, and
						// the outer loop repaints and copies again if they were lost during
						// drawImage.
						do {
							paintContent(b = buffer.createGraphics(), bufferWidth, bufferHeight);
							b.dispose();
						} while(buffer.contentsLost());
						break;
				}

				g.drawImage(buffer, 0, 0, this);
			} while(buffer.contentsLost());
		}
		else paintContent(g, width, height);
	}

	// --------------------------------------------------------------------------------------------

	@Override public void setVisible(final boolean visible) {
		super.setVisible(visible);
	}

	// --------------------------------------------------------------------------------------------

	/**
	 * Paints the component without erasing its background.
	 *
	 * @param graphics the {@link Graphics} to paint onto.
	 */
	@Override public void update(final Graphics graphics) {
		paint(graphics);
	}

	// --------------------------------------------------------------------------------------------

	protected void paintContent(final Graphics g, final int w, final int h) {
		// no-op
	}

	// --------------------------------------------------------------------------------------------

	private final VolatileImage createBuffer() {
		if (buffer != null) {
			// Releases the old image's resources before a new one is made.
			buffer.flush();
		}
		return createVolatileImage(bufferWidth, bufferHeight);
	}

	// --------------------------------------------------------------------------------------------

}
