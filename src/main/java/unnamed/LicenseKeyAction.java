/*
 * Shows a dialog prefilled with the current license key. On OK, it stores the trimmed new key
 * through setLicenseKey on a background thread.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;

public final class LicenseKeyAction extends AbstractAction {

    private static final long serialVersionUID = 627_656_997_276_662_781L;

    private final RtspResearcher app;
    private final JFrame frame;
    
    public LicenseKeyAction(final JFrame frame, final RtspResearcher app) {
        this.app = app;
        this.frame = frame;
    }

    public void actionPerformed(final ActionEvent e) {
        final JDialog dialog = DialogFactory.createDialog(this.frame, "Enter License Key");
        final LicenseKeyPanel panel = new LicenseKeyPanel(this.app.getLicenseKey());

        DialogFactory.buildOkCancelDialog(dialog, panel, new AbstractAction("OK") {

            private static final long serialVersionUID = -1_821_080_483_456_534_689L;

            public void actionPerformed(final ActionEvent e) {
                // A key entered as " ABC " is stored as "ABC". A key of only spaces trims to empty
                // and returns without calling setLicenseKey.
                final String key = panel.getKey().trim();

                if (key.length() == 0) {
                    return;
                }

                BackgroundRunner.runInBackground(new Runnable() {

                    public void run() {
                        LicenseKeyAction.this.app.setLicenseKey(key);
                    }

                });
            }
        });

        dialog.setVisible(true);
    }

}
