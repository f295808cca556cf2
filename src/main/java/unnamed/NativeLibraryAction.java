/*
 * Shows an OK-only dialog titled as a request to install the native packet capture library, with a
 * RequestResponseDialog built from the frame and app as its content.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;

public final class NativeLibraryAction extends AbstractAction {

	private static final long serialVersionUID = 2_268_005_907_110_020_096L;

    private final RtspResearcher app;
    private final JFrame frame;

    public NativeLibraryAction(final JFrame frame, final RtspResearcher app) {
		this.frame = frame;
        this.app = app;
	}

	public void actionPerformed(final ActionEvent e) {
		final JDialog dialog = DialogFactory.createDialog(this.frame, "Please install native Packet Capture library");
		// Everything here runs on the calling thread; no background work is started.
		final RequestResponseDialog panel = new RequestResponseDialog(this.frame, this.app);

		DialogFactory.buildOkDialog(dialog, panel);
		
		dialog.setVisible(true);
	}

}
