/*
 * When fired, calls stopSniffer on a background thread; the event is ignored and nothing else is
 * done.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Clear action.
 * 
 */
public final class ClearAction extends AbstractAction {

    private static final long serialVersionUID = 8_843_805_238_606_833_582L;

    private final RtspResearcher app;

    public ClearAction(final RtspResearcher app) {
        this.app = app;
    }

    public void actionPerformed(final ActionEvent e) {
        BackgroundRunner.runInBackground(new Runnable() {

            public void run() {
                ClearAction.this.app.stopSniffer();
            }
        });
    }

}
