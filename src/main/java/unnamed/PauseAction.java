/*
 * When fired, calls stopRelay on a background thread; the event is ignored and nothing else is
 * done.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Pause action.
 * 
 */
public final class PauseAction extends AbstractAction {

    private static final long serialVersionUID = -1_846_041_655_559_900_21L;

    private final RtspResearcher app;

    public PauseAction(final RtspResearcher app) {
        this.app = app;
    }

    public void actionPerformed(final ActionEvent e) {
        BackgroundRunner.runInBackground(new Runnable() {

            public void run() {
                PauseAction.this.app.stopRelay();
            }

        });
    }

}
