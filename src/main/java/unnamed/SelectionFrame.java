/*
 * Shows a rectangle on screen as four undecorated, always-on-top dialogs laid along its sides,
 * with bounds holding the inner rectangle that the edges surround. One EdgeMouseHandler serves the
 * edges and the optional center and bottom dialogs, so a press and drag on any of them moves the
 * rectangle, or resizes it from a handle, through setBounds2. setBounds2 is the single place that
 * lays out every window, clamps to the minimum size and notifies the BoundsListener of changes.
 * Painting changes reach the edge canvases through invokeLater.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

/**
 * A movable, resizable frame drawn as four borderless edge windows.
 */
public final class SelectionFrame {

	/**
	 * Shared by the edges and the extra dialogs; the state it records on a press (lastPoint,
	 * activeFactors) carries into the drags that follow.
	 */
	private final EdgeMouseHandler mouseHandler = new EdgeMouseHandler();

	// --------------------------------------------------------------------------------------------
	// Configuration

	private Color     borderColor = Color.RED;

	/**
	 * Thickness of each edge window in pixels; a change takes effect at the next setBounds2, which
	 * places the edges this far outside bounds.
	 */
	private int       borderWidth = 4;

	private Color     activeColor = Color.ORANGE;

	/**
	 * Length of each handle along an edge, used both for hit testing in getEdgeIndex and for the
	 * painted handle blocks.
	 */
	private int       handleSize = 32;

	private Dimension minSize = new Dimension(320, 240);

	private boolean   resizable = true;

	private boolean   visible = true;

	/**
	 * The inner rectangle, excluding the edges. getBounds hands out this object itself, so
	 * changing the returned rectangle alters the frame's state without moving any window.
	 */
	private Rectangle bounds = new Rectangle(0, 0, 320, 240);

	// --------------------------------------------------------------------------------------------

	private EdgeWindow[] edges = new EdgeWindow[4];

	private JDialog centerDialog = null;

	// --------------------------------------------------------------------------------------------

	private JDialog bottomDialog = null;

	// --------------------------------------------------------------------------------------------

	private BoundsListener listener = null;

	// --------------------------------------------------------------------------------------------

	public SelectionFrame() {
		// Each edge gets three cursors and three factor rows, for its start, middle and end
		// handles in the order getEdgeIndex returns 0, 1 and 2. A row multiplies the drag delta
		// into x, y, width and height: the top-left row {1, 1, -1, -1} dragged by (10, 5) moves
		// the origin by (10, 5) and shrinks the size by the same amount, so the bottom-right
		// corner stays put.
		edges[0] = new EdgeWindow(
		    new int[] {
		        Cursor.NW_RESIZE_CURSOR, Cursor.N_RESIZE_CURSOR, Cursor.NE_RESIZE_CURSOR
		    },
		    new int[][]{
		    	{ 1, 1, -1, -1, },
		    	{ 0, 1, 0, -1 },
		    	{ 0, 1, 1, -1 }
		    });

		// On the right edge, width follows the drag, and only the top corner also moves y and
		// shrinks height.
		edges[1] = new EdgeWindow(
		    new int[] {
		        Cursor.NE_RESIZE_CURSOR, Cursor.E_RESIZE_CURSOR, Cursor.SE_RESIZE_CURSOR
		    },
		    new int[][]{
		    	{ 0, 1, 1, -1 },
		    	{ 0, 0, 1, 0 },
		    	{ 0, 0, 1, 1 }
		    });

		// On the bottom edge, height grows with downward drags while y stays fixed; the left
		// corner also moves x and shrinks width.
		edges[2] = new EdgeWindow(
		    new int[] {
		      	Cursor.SW_RESIZE_CURSOR, Cursor.S_RESIZE_CURSOR, Cursor.SE_RESIZE_CURSOR
		    },
		    new int[][]{
		    	{ 1, 0, -1, 1 },
		    	{ 0, 0, 0, 1 },
		    	{ 0, 0, 1, 1 }
		    });

		// On the left edge, x moves with the drag and width shrinks by the same amount, keeping
		// the right side fixed.
		edges[3] = new EdgeWindow(
		    new int[] {
		    	Cursor.NW_RESIZE_CURSOR, Cursor.W_RESIZE_CURSOR, Cursor.SW_RESIZE_CURSOR
		    },
		    new int[][]{
		    	{ 1, 1, -1, -1 },
		    	{ 1, 0, -1, 0 },
		    	{ 1, 0, -1, 1 }
		    });

		// setUndecorated must run before a dialog becomes displayable, which holds here because
		// none has been shown yet.
		for(JDialog edge : edges) {
			edge.addMouseListener(mouseHandler);
			edge.addMouseMotionListener(mouseHandler);
			edge.setAlwaysOnTop(true);
			edge.setUndecorated(true);
		}
	}

	// --------------------------------------------------------------------------------------------

	public void setListener(final BoundsListener listener) {
		this.listener = listener;
	}

	// --------------------------------------------------------------------------------------------

	public Rectangle getBounds() {
		return bounds;
	}

	// --------------------------------------------------------------------------------------------

	public void setBorderColor(final Color borderColor) {
		// The content pane background is the color around the painted handles, so every edge is
		// updated.
		this.borderColor = borderColor;
		for (EdgeWindow edge : edges) {
			edge.getContentPane().setBackground(borderColor);
		}
		repaintEdges();
	}

	// --------------------------------------------------------------------------------------------

	public void setBorderWidth(final int borderWidth) {
		this.borderWidth = borderWidth;
	}

	// --------------------------------------------------------------------------------------------

	public void setActiveColor(final Color activeColor) {
		this.activeColor = activeColor;
		repaintEdges();
	}

	// --------------------------------------------------------------------------------------------

	public void setHandleSize(final int handleSize) {
		this.handleSize = handleSize;
	}

	// --------------------------------------------------------------------------------------------

	public void setCenterDialog(final JDialog centerDialog) {
		// The handler is detached from the previous dialog, so a replaced dialog no longer moves
		// the frame.
		if (this.centerDialog != null) {
			this.centerDialog.removeMouseListener(mouseHandler);
			this.centerDialog.removeMouseMotionListener(mouseHandler);
		}

		if (centerDialog == null) return;

		this.centerDialog = centerDialog;
		this.centerDialog.addMouseListener(mouseHandler);
		this.centerDialog.addMouseMotionListener(mouseHandler);

		// The dialog keeps its own size and only its position follows the frame: bounds (100, 50,
		// 320, 240) and a 200x100 dialog give an origin of (160, 120).
		final int dW = this.centerDialog.getWidth();
		final int dH = this.centerDialog.getHeight();

		// Center the dialog in the frame:
		this.centerDialog.setBounds(
		    bounds.x + (bounds.width  - dW) / 2,
		    bounds.y + (bounds.height - dH) / 2,
		    dW, dH);
	}

	// --------------------------------------------------------------------------------------------

	public void setBottomDialog(final JDialog bottomDialog) {
		if (this.bottomDialog != null) {
			this.bottomDialog.removeMouseListener(mouseHandler);
			this.bottomDialog.removeMouseMotionListener(mouseHandler);
		}

		if (bottomDialog == null) return;

		this.bottomDialog = bottomDialog;
		this.bottomDialog.addMouseListener(mouseHandler);
		this.bottomDialog.addMouseMotionListener(mouseHandler);

		final int dW = this.bottomDialog.getWidth();
		final int dH = this.bottomDialog.getHeight();

		// Aligned with the outer left edge, just below the bottom edge: bounds (100, 50, 320, 240)
		// and a borderWidth of 4 place it at (96, 294).
		this.bottomDialog.setBounds(
		    bounds.x - borderWidth,
		    bounds.y + bounds.height + borderWidth,
		    dW, dH);
	}

	// --------------------------------------------------------------------------------------------

	public void setLocation(final int x, final int y) {
		// Keeps the current size, but still goes through setBounds2, so the edges, dialogs and
		// listener are all updated.
		setBounds2(x, y, bounds.width, bounds.height);
	}

	// --------------------------------------------------------------------------------------------

	public void setMinSize(final int width, final int height) {
		// Not applied to the current bounds; it takes effect at the next setBounds2 or drag.
		minSize = new Dimension(width, height);
	}

	// --------------------------------------------------------------------------------------------

	public void setBounds2(final int x, final int y, final int width, final int height) {
		// Prevent making the size too small:
		final int w = width  < minSize.width  ? minSize.width  : width;
		final int h = height < minSize.height ? minSize.height : height;

		// The edges sit outside the clamped rectangle, and their corners overlap. With x 100, y
		// 50, w 320, h 240 and borderWidth 4, the top edge is at (96, 46, 328, 4) and the right
		// edge at (420, 46, 4, 248).
		edges[0].setBounds(
		    x - borderWidth,
		    y - borderWidth,
		    w + 2 * borderWidth,
		    borderWidth);

		edges[1].setBounds(
		    x + w,
		    y - borderWidth,
		    borderWidth,
		    h + 2 * borderWidth);

		edges[2].setBounds(
		    x - borderWidth,
		    y + h,
		    w + 2 * borderWidth,
		    borderWidth);

		edges[3].setBounds(
		    x - borderWidth,
		    y - borderWidth,
		    borderWidth,
		    h + 2 * borderWidth);

		// The dialogs are repositioned from the clamped size, using the same geometry as
		// setCenterDialog and setBottomDialog.
		if (centerDialog != null) {
			final int dW = centerDialog.getWidth();
			final int dH = centerDialog.getHeight();
			centerDialog.setBounds(
			    x + (w - dW) / 2,
			    y + (h - dH) / 2,
			    dW, dH);
		}

		if (bottomDialog != null) {
			final int dW = bottomDialog.getWidth();
			final int dH = bottomDialog.getHeight();

			bottomDialog.setBounds(
			    x - borderWidth,
			    y + h + borderWidth,
			    dW, dH);
		}

		// Compared before the fields are overwritten, against the clamped size, so a request that
		// clamps to the current rectangle sends no notification.
		final boolean changed = !(this.bounds.x == x && this.bounds.y == y &&
		                          this.bounds.width == w && 
		                          this.bounds.height == h);
		this.bounds.x      = x;
		this.bounds.y      = y;
		this.bounds.width  = w;
		this.bounds.height = h;

		if (listener != null && changed) {
			// The listener receives a copy, so it cannot alter bounds through its argument.
			listener.boundsChanged(new Rectangle(this.bounds));
		}
	}

	// --------------------------------------------------------------------------------------------

	public void setSize(final int width, final int height) {
		setBounds2(bounds.x, bounds.y, width, height);
	}

	// --------------------------------------------------------------------------------------------

	public void setResizable(final boolean resizable) {
		this.resizable = resizable;
		repaintEdges();
	}

	// --------------------------------------------------------------------------------------------

	public void setVisible(final boolean visible) {
		if (this.visible == visible) {
			return;
		}

		this.visible = visible;
		for (EdgeWindow edge : edges) {
			edge.setVisible(visible);
		}
	}

	// --------------------------------------------------------------------------------------------

	public void dispose2() {
		// This must be the last call on the instance, because edges is null afterwards and the
		// other methods iterate over it.
		setVisible(false);

		for (int i = 0; i < edges.length; i++) {
			edges[i].dispose();
		}

		edges = null;
	}

	// --------------------------------------------------------------------------------------------

	private Point toScreenPoint(final MouseEvent mouseEvent) {
		// getLocationOnScreen throws when the component is not showing, and the point then falls
		// back to (0, 0).
		try {
			final Point source = ((Component)mouseEvent.getSource()).getLocationOnScreen();
			return new Point(source.x + mouseEvent.getX(), source.y + mouseEvent.getY());
		}
		catch (final Exception exception) {
			return new Point(0, 0);
		}
	}

	// --------------------------------------------------------------------------------------------

	private void repaintEdges() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override public void run() {
				for(EdgeWindow edge : edges) {
					edge.repaintCanvas();
				}
			}
		});
	}
	// --------------------------------------------------------------------------------------------

	final class EdgeMouseHandler implements MouseInputListener {
		// Default factors: move the frame without resizing it.
		private final int[] resizeFactors = new int[] {
			1, 1, 0, 0
		};

		/**
		 * Screen position of the last applied drag step, first set on the press; each delta is
		 * measured from it.
		 */
		private Point lastPoint    = null;

		/**
		 * The factor row chosen on a press: the handle's row from edgeFactors, or resizeFactors
		 * for a plain move.
		 */
		private int[] activeFactors      = null;
		/**
		 * Time of the last applied drag step; it starts at 0, so the first drag is never
		 * throttled.
		 */
		private long  lastDragTime = 0L;

		// ----------------------------------------------------------------------------------------

		public EdgeMouseHandler() {
		}

		// ----------------------------------------------------------------------------------------

		public void mouseClicked(final MouseEvent mouseEvent) {
		}

		// ----------------------------------------------------------------------------------------

		public void mousePressed(final MouseEvent e) {
			// Screen coordinates are needed because the pressed window itself moves during the
			// drag, which shifts any point measured relative to it.
			lastPoint     = toScreenPoint(e);
			activeFactors = resizeFactors;

			final Component component = e.getComponent();

			// The center and bottom dialogs are not EdgeWindows, so a press on them always moves
			// the frame.
			if (component instanceof EdgeWindow) {
				final EdgeWindow edge = (EdgeWindow) component;
				final int        edgeIndex   = getEdgeIndex(e);

				if (edgeIndex >= 0) {
					activeFactors = edge.edgeFactors[edgeIndex];
				}
			}
		}

		// ----------------------------------------------------------------------------------------

		public void mouseReleased(final MouseEvent mouseEvent) {
		}

		// ----------------------------------------------------------------------------------------

		public void mouseEntered(final MouseEvent mouseEvent) {
		}

		// ----------------------------------------------------------------------------------------

		public void mouseExited(final MouseEvent mouseEvent) {
		}

		// ----------------------------------------------------------------------------------------

		public void mouseDragged(final MouseEvent mouseEvent) {
			if (!SwingUtilities.isLeftMouseButton(mouseEvent)) {
				return;
			}

			final long currentTime = System.currentTimeMillis();

			// Throttle drag updates to one per 50 ms.
			if (currentTime - lastDragTime < 50) {
				return;
			}

			final Point currentPoint = toScreenPoint(mouseEvent);
			// lastPoint was set by mousePressed, which Swing delivers before any drag from the
			// same press.
			int         deltaX       = currentPoint.x - lastPoint.x;
			int         deltaY       = currentPoint.y - lastPoint.y;

			if (deltaX == 0 && deltaY == 0) {
				return;
			}

			// An axis whose resize would drop below the minimum is frozen entirely, position
			// included: with width 320, a minimum of 320 and factor -1, a drag of +10 sets deltaX
			// to 0, so x does not move either.
			if (bounds.width  + activeFactors[2] * deltaX < minSize.width)  deltaX = 0;
			if (bounds.height + activeFactors[3] * deltaY < minSize.height) deltaY = 0;

			setBounds2(
			    bounds.x      + activeFactors[0] * deltaX,
			    bounds.y      + activeFactors[1] * deltaY,
			    bounds.width  + activeFactors[2] * deltaX,
			    bounds.height + activeFactors[3] * deltaY);

			// Updated only after a step is applied, so the movement from throttled or skipped
			// events adds into the next delta.
			lastDragTime = currentTime;
			lastPoint    = currentPoint;
		}

		// ----------------------------------------------------------------------------------------

		public void mouseMoved(final MouseEvent mouseEvent) {
			final Component component = mouseEvent.getComponent();
			if (!(component instanceof EdgeWindow)) {
				return;
			}

			final EdgeWindow edge = (EdgeWindow) component;
			final int        edgeIndex   = getEdgeIndex(mouseEvent);

			// Outside the three handles, or with resizing turned off, the move cursor is shown.
			edge.setCursor(Cursor.getPredefinedCursor(edgeIndex < 0 ? Cursor.MOVE_CURSOR : edge.edgeCursors[edgeIndex]));
		}

		// ----------------------------------------------------------------------------------------

		private int getEdgeIndex(final MouseEvent mouseEvent) {
			if (!resizable) {
				return -1;
			}

			final Point      mousePoint = mouseEvent.getPoint();
			final EdgeWindow edge       = (EdgeWindow) mouseEvent.getComponent();
			final int        width      = edge.getWidth();
			final int        height     = edge.getHeight();
			// The window shape gives the orientation: vertical edges measure along y and
			// horizontal ones along x.
			final int        point      = width < height ? mousePoint.y : mousePoint.x;
			final int        length     = width < height ? height : width;

			// On a horizontal edge 328 long with handleSize 32, x up to 32 gives 0, x from 296
			// gives 2, x from 132 to 196 gives 1, and anything else gives -1, which callers treat
			// as a move. The start test runs first, so on short edges it wins.
			if (point <= handleSize) {
				return 0;
			} else if (point >= length - handleSize) {
				return 2;
			} else if (Math.abs(length / 2 - point) <= handleSize) {
				return 1;
			}

			return -1;
		}

		// ----------------------------------------------------------------------------------------
	}

	// --------------------------------------------------------------------------------------------

	public interface BoundsListener {
		/**
		 * Receives a copy of the new inner bounds after each change made through setBounds2.
		 */
		public void boundsChanged(final Rectangle bounds);
	}

	// --------------------------------------------------------------------------------------------

	final class EdgeWindow extends JDialog {
		private static final long serialVersionUID = -8669478930261290642L;

		/**
		 * Rows of drag multipliers for x, y, width and height, indexed by the handle number from
		 * getEdgeIndex.
		 */
		public int[][] edgeFactors;
		public int[]   edgeCursors;
		private final  EdgeCanvas     canvas;

		// ----------------------------------------------------------------------------------------

		public EdgeWindow(final int[] edgeCursors, final int[][] edgeFactors) {
			getRootPane().putClientProperty("Window.shadow", Boolean.FALSE);
			this.edgeCursors = edgeCursors;
			this.edgeFactors = edgeFactors;

			getContentPane().setBackground(borderColor);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(canvas = new EdgeCanvas(), BorderLayout.CENTER);
		}

		// ----------------------------------------------------------------------------------------

		public void repaintCanvas() {
			canvas.repaint();
		}

		// ----------------------------------------------------------------------------------------

		final class EdgeCanvas extends JComponent {
			private static final long serialVersionUID = 8675538294236043959L;

			// ------------------------------------------------------------------------------------

			public EdgeCanvas() {
			}

			// ------------------------------------------------------------------------------------

			@Override
			public void paintComponent(final Graphics g) {
				super.paintComponent(g);

				final int width  = getWidth();
				final int height = getHeight();
				// Handles use activeColor only while resizing is enabled; otherwise they take the
				// border color.
				g.setColor(resizable ? activeColor : borderColor);

				// The three blocks match the hit areas in getEdgeIndex: handleSize at each end and
				// twice handleSize centered on the middle.
				if (width < height) {
					g.fillRect(0, 0, width, handleSize);
					g.fillRect(0, height / 2 - handleSize, width, 2 * handleSize);
					g.fillRect(0, height - handleSize, width, handleSize);
				} else {
					g.fillRect(0, 0, handleSize, height);
					g.fillRect(width / 2 - handleSize, 0, 2 * handleSize, height);
					g.fillRect(width - handleSize, 0, handleSize, height);
				}
			}

			// ------------------------------------------------------------------------------------
		}
	}

	// --------------------------------------------------------------------------------------------
}
