/*
 * When fired, calls openHelpContents on a background thread; the event is ignored and that is the
 * only call made.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ReconnectAction extends AbstractAction {

    private static final long serialVersionUID = -633_910_222_898_887_200L;

    private final RtspResearcher app;

    public ReconnectAction(final RtspResearcher app) {
        this.app = app;
    }

    public void actionPerformed(final ActionEvent e) {
        BackgroundRunner.runInBackground(new Runnable() {

            public void run() {
                ReconnectAction.this.app.openHelpContents();
            }

        });
    }

}
