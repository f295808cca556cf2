/*
 * Shows the relay server configuration dialog. A StatusCellRenderer is built from the localized
 * open and closed session-status icons. It goes into a RelayServerPanel with the relay descriptor
 * and the current servers. On OK, the panel's relay pairs are read on the event thread and passed
 * to setRelayServers on a background thread.
 */
package unnamed;

import com.quanoria.app.uv.researcher.rtsp.ui.res.UIResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Relay server configuration action.
 * 
 */
public final class RelayServerConfigAction extends AbstractAction {

    private static final long serialVersionUID = 305_378_566_156_038_419L;

    private final RtspResearcher app;
    
    private final JFrame frame;
    
    public RelayServerConfigAction(final JFrame frame, final RtspResearcher app) {
        this.frame = frame;
        this.app = app;
    }

    public void actionPerformed(final ActionEvent e) {
        final JDialog dialog = DialogFactory.createDialog(this.frame, "Workspace TCP/IP Relay Server configuration");
        // The icons are loaded with a null component; the open-status icon is passed first and the
        // closed-status icon second.
        final StatusCellRenderer src =
                new StatusCellRenderer(this.app.getLocalization().getIcon(null, UIResource.SESSION_STATUS_OPEN.get()),
                        this.app.getLocalization().getIcon(null,
                                UIResource.SESSION_STATUS_CLOSED.get()));
        final RelayServerPanel panel =
                new RelayServerPanel(this.app.getRelayDescriptor(), this.app.getRelayServers(), src);

        DialogFactory.buildOkCancelDialog(dialog, panel, new AbstractAction("OK") {

            private static final long serialVersionUID = -1_821_080_483_456_534_689L;

            public void actionPerformed(final ActionEvent e) {
                // The pairs are read before the hand-off so the background runnable never touches
                // the Swing panel.
                final RelayPair[] servers = panel.getRelays();

                BackgroundRunner.runInBackground(new Runnable() {

                    public void run() {
                        RelayServerConfigAction.this.app.setRelayServers(servers);
                    }

                });
            }
        });

        dialog.setVisible(true);
    }

}
