/*
 * Opens the packet analyzer configuration dialog after fetching the sniffer interfaces off the
 * event thread. The fetch runs through BackgroundRunner, then EdtInvoker returns to the event
 * thread to build the Swing UI. A null interface array routes to the fallback action; otherwise
 * configure shows a DeviceSelectionPanel. On OK, the chosen devices and capture filter are read on
 * the event thread and applied through setSnifferConfiguration on another background thread.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;

public final class AnalyzerConfigAction extends AbstractAction {

    private static final long serialVersionUID = 3_535_626_566_597_889_922L;

    private final RtspResearcher app;
    private final JFrame frame;

    private final Action fallbackAction;

    public AnalyzerConfigAction(final JFrame frame, final RtspResearcher app, final Action fallbackAction) {
        this.frame = frame;
        this.app = app;
        this.fallbackAction = fallbackAction;
    }

    public void actionPerformed(final ActionEvent e) {
        BackgroundRunner.runInBackground(new Runnable() {

            public void run() {
                // This runs on the background thread. The result is captured by the event-thread
                // Runnable below, which is why it is final.
                final NetworkDevice2[] ifaces = AnalyzerConfigAction.this.app.getSnifferInterfaces();

                EdtInvoker.invoke(new Runnable() {

                    public void run() {
                        // Only null takes the fallback path; an empty array still opens the
                        // configuration dialog.
                        if (ifaces == null) {
                            AnalyzerConfigAction.this.fallbackAction.actionPerformed(e);
                        } else {
                            configure(ifaces);
                        }
                    }

                });
            }
        });
    }

    private void configure(final NetworkDevice2[] ifaces) {
        final JDialog dialog =
                DialogFactory.createDialog(this.frame, "Workspace TCP/IP Packet Analyzer configuration");

        // The panel receives every interface, the result of filterInterfaces(null), the workspace
        // filter and a default capture filter in pcap syntax for RTSP port 554 over TCP plus all
        // UDP.
        final DeviceSelectionPanel panel =
                new DeviceSelectionPanel(ifaces, this.app.filterInterfaces(null), this.app.getSnifferFilter(),
                        "tcp port 554 or udp");

        DialogFactory.buildOkCancelDialog(dialog, panel, new AbstractAction("OK") {

            private static final long serialVersionUID = -1_821_080_483_456_534_689L;

            public void actionPerformed(final ActionEvent e) {
                // Panel values are read here on the event thread, before the hand-off, so the
                // background runnable never touches Swing components.
                final NetworkDevice2[] selected = panel.getSelectedDevices();
                final String filter = panel.getFilter();

                BackgroundRunner.runInBackground(new Runnable() {

                    public void run() {
                        AnalyzerConfigAction.this.app.setSnifferConfiguration(selected, filter);
                    }

                });
            }
        });

        dialog.setVisible(true);
    }

}
