/*
 * Toggles whether the given frame stays above other windows, each time the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/**
 * Toggles a frame always on/off top.
 */
public final class AlwaysOnTopAction extends AbstractAction {

	private static final long serialVersionUID = 4086595680822874281L;

	private final JFrame frame;

	public AlwaysOnTopAction(JFrame frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Reads the frame's current state and sets the opposite, so repeated triggers alternate.
		frame.setAlwaysOnTop(!frame.isAlwaysOnTop());
	}
}
