/*
 * Starts the relay on a background thread when at least one relay server is configured, and
 * otherwise hands the same event to the fallback action.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public final class AnalyzerAction extends AbstractAction {

    private static final long serialVersionUID = 2_889_080_832_941_681_998L;

    private final RtspResearcher app;

    private final Action fallbackAction;

    public AnalyzerAction(final RtspResearcher app, final Action fallbackAction) {
        this.app = app;
        this.fallbackAction = fallbackAction;
    }

    public void actionPerformed(final ActionEvent e) {
        // An empty array takes the fallback path, which runs synchronously on the calling thread;
        // only startRelay is moved off it.
        if (this.app.getRelayServers().length == 0) {
            this.fallbackAction.actionPerformed(e);
        } else {
            BackgroundRunner.runInBackground(new Runnable() {

                public void run() {
                    AnalyzerAction.this.app.startRelay();
                }

            });
        }
    }

}
