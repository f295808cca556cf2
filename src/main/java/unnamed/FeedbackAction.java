/*
 * Opens a feedback dialog prefilled with the email and message stored in workspace preferences.
 * Send trims all three fields and does nothing when the message is empty. Otherwise it passes
 * email, subject and message to sendFeedback on a background thread.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;

public final class FeedbackAction extends AbstractAction {

    private static final long serialVersionUID = -4_527_978_564_997_662_751L;

    private final RtspResearcher app;
    private final JFrame frame;
    
    public FeedbackAction(final JFrame frame, final RtspResearcher app) {
        this.app = app;
        this.frame = frame;
    }

    public void actionPerformed(final ActionEvent e) {
        final JDialog dialog = DialogFactory.createDialog(this.frame, "Feedback");
        final FeedbackPanel panel = new FeedbackPanel(this.app.getWorkspacePreferences().getString(
                AppSetting.FEEDBACK_EMAIL), this.app.getWorkspacePreferences().getString(
                AppSetting.FEEDBACK_MESSAGE));

        DialogFactory.buildOkCancelDialog(dialog, panel, new AbstractAction("Send") {

            private static final long serialVersionUID = -1_821_080_483_456_534_689L;

            public void actionPerformed(final ActionEvent e) {
                // Fields are read and trimmed on the event thread before the hand-off, so "  hi  "
                // is sent as "hi".
                final String email = panel.getEmail().trim();
                final String subject = panel.getSubject().trim();
                final String message = panel.getMessage().trim();

                // Only the message is required; a blank email or subject is still sent, and an
                // empty message returns without any error shown.
                if (message.length() == 0) {
                    return;
                }

                BackgroundRunner.runInBackground(new Runnable() {

                    public void run() {
                        FeedbackAction.this.app.sendFeedback(email, subject, message);
                    }

                });
            }
        });

        dialog.setVisible(true);
    }

}
