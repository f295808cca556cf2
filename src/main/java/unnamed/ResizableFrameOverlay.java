package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

/**
 * Class ResizableFrameOverlay.
 */
public final class ResizableFrameOverlay extends JComponent {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 4610324298655714359L;

	/** The Constant BORDER_WIDTH. */
	private final static int BORDER_WIDTH = 2;

	/** The Constant HANDLE_SIZE. */
	private final static int HANDLE_SIZE = 10;

	/** The Constant DEFAULT_SIZE. */
	private final static Dimension DEFAULT_SIZE = new Dimension(325, 245);

	/** The selected handle. */
	private int selectedHandle = -1;
	
	/** The handles. */
	private Point[] handles = null;
	
	/** The image. */
	private BufferedImage image = null;
	
	/** The window. */
	private Window window = null;
	
	/** The mode. */
	private Mode mode = Mode.CONFIGURATION;
	
	/** The font metrics. */
	private FontMetrics fontMetrics = null;

	/**
	 * Instantiates a new resizable frame overlay.
	 */
	public ResizableFrameOverlay() {
		this(DEFAULT_SIZE);
	}

	/**
	 * Instantiates a new resizable frame overlay.
	 *
	 * @param dimension the dimension
	 */
	public ResizableFrameOverlay(Dimension dimension) {
		// The minimum is always DEFAULT_SIZE, whatever preferred size is passed. Resize drags
		// refuse to shrink the component below it.
		setMinimumSize(DEFAULT_SIZE);
		setPreferredSize(dimension);
		DragHandler dragHandler = new DragHandler();
		addMouseListener(dragHandler);
		addMouseMotionListener(dragHandler);
	}

	/**
	 * Gets the bounds.
	 *
	 * @return the bounds
	 */
	public Rectangle getInnerBounds() {
		// Screen-space area inside the 2-px border, with width and height rounded down to even.
		// For example, 325x245 gives 325-4-1=320 and 245-4-1=240, and a width of 326 gives
		// 321&~1=320.
		try {
			Point point = getLocationOnScreen();
			Dimension dimension = getSize();
			int x = point.x + BORDER_WIDTH, y = point.y + BORDER_WIDTH;
			int w = (dimension.width - 2 * BORDER_WIDTH - 1) & ~1;
			int h = (dimension.height - 2 * BORDER_WIDTH - 1) & ~1;
			return new Rectangle(x, y, w, h);
		} catch (Exception e) {
			// getLocationOnScreen throws when the component is not showing. DEFAULT_SIZE at the
			// origin is returned instead.
			return new Rectangle(0, 0, DEFAULT_SIZE.width, DEFAULT_SIZE.height);
		}
	}

	/**
	 * Sets the image.
	 *
	 * @param image the new image
	 */
	public void setImage(BufferedImage image) {
		this.image = image;
	}

	/**
	 * Sets the window.
	 *
	 * @param window the new window
	 */
	public void setWindow(Window window) {
		this.window = window;
	}

	/**
	 * Sets the mode.
	 *
	 * @param mode the new mode
	 */
	public void setMode(Mode mode) {
		// null is treated as CONFIGURATION. The repaint is queued on the event thread.
		if (this.mode == mode) return;
		this.mode = (mode == null) ? Mode.CONFIGURATION : mode;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				repaint();
			}
		});
	}

	/**
	 * Paint the component.
	 *
	 * @param graphics the graphics object
	 */
	@Override
	public void paintComponent(Graphics graphics) {
		int w = getWidth(), h = getHeight();
		// Handles are cached. resizeWindow clears them, so they are recomputed on the first paint
		// after each resize.
		if (handles == null) {
			handles = computeHandles(getWidth(), getHeight());
		}
		Graphics2D g = (Graphics2D) graphics;
		paintFrame(g, w, h);
		// Only CONFIGURATION draws handles, the size label and the image. EMPTY draws just the
		// dashed frame.
		if (mode == Mode.CONFIGURATION) {
			if (selectedHandle < 0) {
				paintHandles(g, w , h);
			} else {
				// While a handle is dragged, only that handle and the current inner size are
				// drawn.
				paintHandle(g, handles[selectedHandle]);
				// draw the configured size
				Rectangle bounds = getInnerBounds();
				String label = "" + bounds.width + " : " + bounds.height;
				// The bold 14pt font is applied and measured once, on the first label.
				if (fontMetrics == null) {
					setFont(getFont().deriveFont(Font.BOLD, 14f));
					fontMetrics = getFontMetrics(getFont());
				}
				int margin = 4;
				int textWidth = fontMetrics.stringWidth(label) + 4 * margin;
				int textHeight = fontMetrics.getHeight();
				int x = 28, y = 28;
				// The label sits 28 px in from the side of the grabbed handle. Handle 7 (top-left)
				// keeps the default 28,28.
				switch (selectedHandle) {
					case 0: x = (w - textWidth) / 2 + margin; break;
					case 1: x = w - (x + textWidth - margin); break;
					case 2: x = w - (x + textWidth - margin); y = (h - textHeight) / 2; break;
					case 3: x = w - (x + textWidth - margin); y = h - (y + textHeight); break;
					case 4: x = (w - textWidth) / 2 + margin; y = h - (y + textHeight); break;
					case 5: y = h - (y + textHeight); break;
					case 6: y = (h - textHeight) / 2; break;
					default: break;
				}
				g.setColor(Color.WHITE);
				g.fillRect(x - margin, y - margin, textWidth, textHeight + 2 * margin);
				g.setColor(Color.BLACK);
				g.drawString(label, x + margin, y + textHeight - margin);
			}
			// paint capture
			if (image != null) {
				// The image is drawn centred at its natural size and is not scaled, so a larger
				// image is clipped.
				int width = image.getWidth();
				int height = image.getHeight();
				graphics.drawImage(
					image,
					(w - width) / 2,  (h - height) / 2,
					width, height,
					null
				);
			}
		}
	}

	/**
	 * Paints the frame.
	 *
	 * @param g the graphics object
	 * @param w the component width
	 * @param h the component height
	 */
	private void paintFrame(Graphics2D g, int w, int h) {
		// paint white rectangle
		g.setColor(Color.WHITE);
		// A solid white stroke is laid under black dashes (5 on, 10 off), so the frame shows on
		// both light and dark backgrounds. The 1-px inset and w-3 keep the 2-px stroke inside the
		// component.
		g.setStroke(new BasicStroke(BORDER_WIDTH));
		g.drawRect(1, 1, w - 3, h - 3);
		// paint black dashes
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(BORDER_WIDTH, BasicStroke.CAP_SQUARE,
			BasicStroke.JOIN_MITER, 10.0f, new float [] {5, 10}, 0));
		g.drawRect(1, 1, w - 3, h - 3);
	}

	/**
	 * Paints the handles.
	 *
	 * @param g the graphics object
	 * @param w the component width
	 * @param h the component height
	 */
	private void paintHandles(Graphics2D g, int w, int h) {
		if (handles == null) return;
		for (Point handle : handles) {
			paintHandle(g, handle);
		}
	}

	/**
	 * Paints a resize handle.
	 *
	 * @param g the graphics object
	 * @param p the point representing handle position
	 */
	private void paintHandle(Graphics2D g, Point p) {
		g.setStroke(new BasicStroke(BORDER_WIDTH));
		g.setColor(Color.WHITE);
		g.fillRect(p.x,p.y, HANDLE_SIZE, HANDLE_SIZE);
		g.setColor(Color.BLACK);
		g.drawRect(p.x,p.y, HANDLE_SIZE, HANDLE_SIZE);
	}

	/**
	 * Resize the active window.
	 *
	 * @param x the window horizontal position
	 * @param y the window vertical position
	 * @param w the resized frame width in pixels
	 * @param h the resized frame height in pixels
	 */
	private void resizeWindow(int x, int y, int w, int h) {
		// Cached handles are dropped so the next paint places them for the new size. The window
		// must have been set.
		handles = null;
		window.reshape(x, y, w, h);
	}

	/**
	 * Compute handles, inset 6 pixels from the component edges.
	 *
	 * @param w the w
	 * @param h the h
	 * @return the point[]
	 */
	private Point[] computeHandles(int w, int h) {
		// Index order is 0 top-centre, then clockwise: 1 top-right, 2 right, 3 bottom-right, 4
		// bottom-centre, 5 bottom-left, 6 left, 7 top-left. The switches in paintComponent,
		// mouseDragged and mouseMoved rely on it. With w=325, cx=157 and rx=309.
		int lx = 6;
		int cx = (w - HANDLE_SIZE) / 2;
		int rx = w - HANDLE_SIZE - lx;
		int ty = lx;
		int cy = (h - HANDLE_SIZE) / 2;
		int by = h - HANDLE_SIZE - lx;
		return new Point[] {
			new Point(cx, ty),
			new Point(rx, ty),
			new Point(rx, cy),
			new Point(rx, by),
			new Point(cx, by),
			new Point(lx, by),
			new Point(lx, cy),
			new Point(lx, ty)
		};
	}

	/**
	 * Compute the handle under the cursor.
	 *
	 * @param e the mouse event
	 * @return the int
	 */
	private int handleAt(MouseEvent e) {
		return handleAt(e.getX(), e.getY());
	}

	/**
	 * Compute the handle under the specified point.
	 *
	 * @param x the x
	 * @param y the y
	 * @return the int
	 */
	private int handleAt(int x, int y) {
		if (handles == null) return -1;
		for (int i = 0; i < handles.length; i++) {
			Point p = handles[i];
			// Bounds are inclusive, so each hit area is 11x11 px, matching the drawn rectangle.
			if (x >= p.x && x <= p.x + HANDLE_SIZE && y >= p.y && y <= p.y + HANDLE_SIZE) return i;
		}
		return -1;
	}

	/**
	 * Translates the mouse coordinates to screen coordinates.
	 *
	 * @param e the mouse event
	 * @return the screen point
	 */
	public Point toScreenPoint(MouseEvent e) {
		try {
			Component c = (Component) e.getSource();
			Point p = c.getLocationOnScreen();
			return new Point(p.x + e.getX(), p.y + e.getY());
		} catch (Exception exc) {
			// A source that is not showing yields (0,0).
			return new Point(0, 0);
		}
	}

	/**
	 * Mode.
	 */
	public enum Mode {

		/** The empty. */
		EMPTY,
		/** The configuration. */
		CONFIGURATION;

		/**
		 * Copy values.
		 *
		 * @return the mode[]
		 */
		public static Mode[] copyValues() {
			return (Mode[]) values().clone();
		}

		/**
		 * Parses the mode name.
		 *
		 * @param name the name
		 * @return the mode
		 */
		public static Mode parse(String name) {
			// An unknown name throws IllegalArgumentException, and null throws
			// NullPointerException.
			return Enum.valueOf(Mode.class, name);
		}

	}

	/**
	 * The Class DragHandler.
	 */
	final class DragHandler implements MouseInputListener {

		/** The last point. */
		private Point lastPoint = null;

		/** The start point. */
		private Point startPoint = null;
		
		/** The start bounds. */
		private Rectangle startBounds = null;
		
		/** The cursor type. */
		private int cursorType = Cursor.MOVE_CURSOR;

		/** The last drag time. */
		private long lastDragTime = System.currentTimeMillis();

		/**
		 * Instantiates a new drag handler.
		 */
		public DragHandler() {
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
		 */
		public void mouseClicked(MouseEvent e) {
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
		 */
		public void mousePressed(MouseEvent e) {
			// The press point and window bounds are captured once. Resize deltas are measured from
			// them, so rounding does not accumulate. The window must be set before any press.
			lastPoint = e.getPoint();
			selectedHandle = handleAt(e);
			startPoint = toScreenPoint(e);
			startBounds = window.getBounds();
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
		 */
		public void mouseReleased(MouseEvent e) {
			selectedHandle = -1;
			repaint();
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
		 */
		public void mouseEntered(MouseEvent e) {
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
		 */
		public void mouseExited(MouseEvent e) {
		}

		/* (non-Javadoc)
		 * @see javax.swing.event.MouseInputListener#mouseDragged(java.awt.event.MouseEvent)
		 */
		public void mouseDragged(MouseEvent e) {
			// Only left-button drags count, at most one every 20 ms (1000/50). Skipped events
			// leave lastDragTime unchanged.
			if (!SwingUtilities.isLeftMouseButton(e)) return;
			long time = System.currentTimeMillis();
			// limit to 50 fps
			if (time - lastDragTime < (1000/50)) return;
			// are we moving or resizing
			if (selectedHandle < 0) {
				// changing window location
				Point p = e.getPoint();
				// The component moves with the window, so the offset from the press point equals
				// the pointer's movement.
				p.translate(-lastPoint.x, -lastPoint.y);
				Point q = window.getLocationOnScreen();
				q.translate(p.x, p.y);
				window.setLocation(q.x, q.y);
			} else {
				// resizing the window
				Point point = toScreenPoint(e);
				// Screen coordinates are used because component coordinates shift as the window
				// moves or resizes.
				int dx = point.x - startPoint.x, dy = point.y - startPoint.y;
				int ww = window.getWidth(), wh = window.getHeight();
				int wx = window.getX(), wy = window.getY();
				int w = ww, h = wh;
				switch (selectedHandle) {
					// Top and left handles move the origin by the delta and shrink the size by the
					// same amount, so the opposite edge stays put.
					case 0: wy = startBounds.y + dy; h = startBounds.height - dy; break;
					case 1: w = startBounds.width + dx; wy = startBounds.y + dy; h = startBounds.height - dy; break;
					case 2: w = startBounds.width + dx; break;
					case 3: w = startBounds.width + dx; h = startBounds.height + dy; break;
					case 4: h = startBounds.height + dy; break;
					case 5: w = startBounds.width - dx; wx = startBounds.x + dx; h = startBounds.height + dy; break;
					case 6: w = startBounds.width - dx; wx = startBounds.x + dx; break;
					case 7: w = startBounds.width - dx; wx = startBounds.x + dx; h = startBounds.height - dy; wy = startBounds.y + dy; break;
				}
				// align to 2 px and keep at least the minimum size
				w &= ~1;
				h &= ~1;
				Dimension minimum = getMinimumSize(), size = getSize();
				int vw = w - ww;
				int vh = h - wh;
				if (size.width + vw < minimum.width) w = ww;
				if (size.height + vh < minimum.height) h = wh;
				if (w != ww || h != wh) {
					resizeWindow(wx, wy, w, h);
				}
			}
			// set time
			lastDragTime = time;

		}

		/* (non-Javadoc)
		 * @see javax.swing.event.MouseInputListener#mouseMoved(java.awt.event.MouseEvent)
		 */
		public void mouseMoved(MouseEvent e) {
			int handle = Cursor.MOVE_CURSOR;
			switch (handleAt(e)) {
				case 0: handle = Cursor.N_RESIZE_CURSOR; break;
				case 1: handle = Cursor.NE_RESIZE_CURSOR; break;
				case 2: handle = Cursor.E_RESIZE_CURSOR; break;
				case 3: handle = Cursor.SE_RESIZE_CURSOR; break;
				case 4: handle = Cursor.S_RESIZE_CURSOR; break;
				case 5: handle = Cursor.SW_RESIZE_CURSOR; break;
				case 6: handle = Cursor.W_RESIZE_CURSOR; break;
				case 7: handle = Cursor.NW_RESIZE_CURSOR; break;
			}
			// The cursor is replaced only when it changes. Away from the handles, the move cursor
			// is shown.
			if (cursorType != handle) setCursor(Cursor.getPredefinedCursor(cursorType = handle));
		}

	}

}
