/*
 * Passes true for rtspOnly, so the chooser opens in the last played pcap directory with the pcap
 * filter, then plays the chosen file. A failure shows "Failed to play Pcap file" with the cause.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFrame;

public final class PlayPcapAction extends FileOpenAction {

    private static final long serialVersionUID = 618_510_705_366_047_346L;

    public PlayPcapAction(final JFrame frame, final RtspResearcher app) {
        super(frame, app, true);
    }

    public void actionPerformed(final ActionEvent e) {
        loadFile(new FileHandler() {

            public void handle(final File file) throws Exception {
                PlayPcapAction.this.app.playPcap(file);
            }

        }, "Failed to play Pcap file");
    }

}
