/*
 * Decides whether packet capture can start. It fetches sniffer interfaces on a background thread,
 * then picks one of four outcomes on the event thread. A null fetch fires startAction. Capture
 * being unavailable with nothing found fires noSourceAction. Filtering that leaves no interface
 * fires noWorkspaceAction. Otherwise startSniffer runs on another background thread. The same
 * event object is forwarded to whichever action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public final class CaptureToggleAction extends AbstractAction {

    private static final long serialVersionUID = -1_576_523_205_899_577_766L;

    private final RtspResearcher app;
    
    private final Action startAction;
    private final Action noSourceAction;
    private final Action noWorkspaceAction;

    public CaptureToggleAction(final RtspResearcher app, final Action startAction, final Action noSourceAction,
            final Action noWorkspaceAction) {
        this.app = app;
        this.startAction = startAction;
        this.noSourceAction = noSourceAction;
        this.noWorkspaceAction = noWorkspaceAction;
    }

    public void actionPerformed(final ActionEvent event) {
        BackgroundRunner.runInBackground(new Runnable() {

            public void run() {
                final NetworkDevice2[] ifaces = CaptureToggleAction.this.app.getSnifferInterfaces();

                EdtInvoker.invoke(new Runnable() {

                    public void run() {
                        // Null is checked before any length test, so it is never dereferenced
                        // below.
                        if (ifaces == null) {
                            CaptureToggleAction.this.startAction.actionPerformed(event);
                        } else {
                            // noSourceAction fires only when this process may not capture and no
                            // interfaces are returned; with capture rights, an empty list
                            // still goes on to filtering.
                            if (!PcapLibrary.isAvailable() && ifaces.length == 0) {
                                CaptureToggleAction.this.noSourceAction.actionPerformed(event);
                            } else {
                                // The filtered result alone decides the last branch. For example,
                                // 3 interfaces in and 0 out fires noWorkspaceAction instead of
                                // starting capture.
                                final NetworkDevice2[] workspaceIfaces =
                                        CaptureToggleAction.this.app.filterInterfaces(ifaces);

                                if (workspaceIfaces.length == 0) {
                                    CaptureToggleAction.this.noWorkspaceAction.actionPerformed(event);
                                } else {
                                    // startSniffer is moved back off the event thread so the UI is
                                    // not blocked while it runs.
                                    BackgroundRunner.runInBackground(new Runnable() {

                                        public void run() {
                                            CaptureToggleAction.this.app.startSniffer();
                                        }

                                    });
                                }
                            }
                        }
                    }
                });
            }
        });
    }

}
