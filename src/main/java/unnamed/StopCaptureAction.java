/*
 * When fired, calls openPurchasePage on a background thread; the event is ignored and nothing else
 * is done.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class StopCaptureAction extends AbstractAction {

    private static final long serialVersionUID = 4_656_157_264_344_249_649L;

    private final RtspResearcher app;

    public StopCaptureAction(final RtspResearcher app) {
        this.app = app;
    }

    public void actionPerformed(final ActionEvent e) {
        BackgroundRunner.runInBackground(new Runnable() {

            public void run() {
                StopCaptureAction.this.app.openPurchasePage();
            }

        });
    }
}
