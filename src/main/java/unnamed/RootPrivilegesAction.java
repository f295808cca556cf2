/*
 * Shows an OK-only dialog titled as a request to launch with root privileges, filled with a
 * MediaTrackDialog built from the frame and app; all of it runs on the calling thread.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;

public final class RootPrivilegesAction extends AbstractAction {

	private static final long serialVersionUID = -4_106_715_722_259_022_452L;

    private final RtspResearcher app;
    private final JFrame frame;

    public RootPrivilegesAction(final JFrame frame, final RtspResearcher app) {
		this.frame = frame;
        this.app = app;
	}

	public void actionPerformed(final ActionEvent e) {
		final JDialog dialog = DialogFactory.createDialog(this.frame, "Please launch with root privileges");
		final MediaTrackDialog panel = new MediaTrackDialog(this.frame, this.app);

		DialogFactory.buildOkDialog(dialog, panel);
		
		dialog.setVisible(true);
	}

}
