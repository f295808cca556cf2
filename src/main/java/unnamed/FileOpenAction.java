/*
 * Base for actions that let the user pick a file and process it off the event thread. A subclass
 * calls loadFile with a FileHandler. loadFile shows a JFileChooser and runs the handler on a
 * background thread for the chosen file. Any exception is shown as an error dialog back on the
 * event thread through showError. The rtspOnly flag picks both the starting directory and the
 * added filter.
 */
package unnamed;

import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public abstract class FileOpenAction extends AbstractAction {

    /**
     * Accepts directories so the chooser can navigate, and files whose name ends in ".pcap" with
     * exact case, so "a.PCAP" is hidden.
     */
    private static final FileFilter pcapFilter = new FileFilter() {

        public boolean accept(final File file) {
            return file.isDirectory() || (file.isFile() && file.getName().endsWith(".pcap"));
        }

        public String getDescription() {
            return "Pcap Files (*.pcap)";
        }

    };

    private static final FileFilter rtspFilter = new FileFilter() {

        public boolean accept(final File file) {
            return file.isDirectory() || (file.isFile() && file.getName().endsWith(".rtsp"));
        }

        public String getDescription() {
            return "Acme RTSP Files (*.rtsp)";
        }

    };

    protected final RtspResearcher app;
    protected final JFrame frame;
    
    private final boolean rtspOnly;

    /**
     * This constructor leaves rtspOnly false.
     */
    public FileOpenAction(final JFrame frame, final RtspResearcher app) {
        this.frame = frame;
        this.app = app;
        this.rtspOnly = false;
    }

    public FileOpenAction(final JFrame frame, final RtspResearcher app, final boolean rtspOnly) {
        this.frame = frame;
        this.app = app;
        this.rtspOnly = rtspOnly;
    }

    protected void loadFile(final FileHandler handler, final String failureMessage) {
        // With rtspOnly set, the chooser starts in the last played pcap directory and offers the
        // pcap filter. When it is clear, the chooser uses the last imported RTSP directory and the
        // RTSP filter.
        final JFileChooser fc = new JFileChooser(this.rtspOnly ? this.app.getLastPlayedPcapDirectory() : this.app
                .getLastImportedRtspDirectory());

        // addChoosableFileFilter keeps the chooser's accept-all filter available, so other files
        // can still be chosen.
        fc.addChoosableFileFilter(this.rtspOnly ? FileOpenAction.pcapFilter : rtspFilter);

        // Cancel, close or a chooser error returns without running the handler.
        if (fc.showOpenDialog(this.frame) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        final File file = fc.getSelectedFile();

        BackgroundRunner.runInBackground(new Runnable() {

            public void run() {
                try {
                    handler.handle(file);
                } catch (final Exception e) {
                    // Exceptions from the handler stop here, so none escape the background thread.
                    showError(failureMessage, e);
                }
            }

        });
    }
    
    protected void showError(final String message, final Exception cause) {
        EdtInvoker.invoke(new Runnable() {

            public void run() {
                // Gives text such as "Failed to play Pcap file (reason)"; a null cause message
                // prints as "null".
                JOptionPane.showMessageDialog(FileOpenAction.this.frame, message + " (" + cause.getMessage() + ")",
                        "Operation failure", JOptionPane.ERROR_MESSAGE);
            }

        });
    }

    public interface FileHandler {

        void handle(final File file) throws Exception;

    }

}
