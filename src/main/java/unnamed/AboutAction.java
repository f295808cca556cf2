/*
 * Builds and shows an About dialog over the frame. An AboutPanel gets the frame's hyperlink
 * listener, a localized image, version text and the app's license item, and DialogFactory adds a
 * single OK button. The panel also gets a nested action that opens a second, resizable dialog
 * listing system properties through SystemPropertiesPanel.
 */
package unnamed;

import com.quanoria.app.uv.researcher.rtsp.ui.res.UIResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * About action.
 * 
 */
public final class AboutAction extends AbstractAction {

    private static final long serialVersionUID = 8_728_412_341_894_282_099L;

    private final RtspResearcher app;
    private final JFrame frame;

    public AboutAction(final JFrame frame, final RtspResearcher app) {
        this.app = app;
        this.frame = frame;
    }

    public void actionPerformed(final ActionEvent e) {
        // The dialog is created first because getImage below takes it as its component argument.
        final JDialog dialog = DialogFactory.createDialog(this.frame, "About");

        final AboutPanel panel = new AboutPanel();
        // The frame passed to the constructor must be a MainFrame, or this cast throws
        // ClassCastException.
        panel.setHyperlinkListener(((MainFrame) this.frame).getHyperlinkListener());
        panel.setIcon(this.app.getLocalization().getImage(dialog, UIResource.ABOUT.get()));
        panel.setVersionInfo("JUV RTSP/RTP Researcher", AppConfig.VERSION.toString(), "380");
        panel.setAction(new SystemConfigAction());
        panel.setItem(this.app.getLicense());

        DialogFactory.buildOkDialog(dialog, panel);

        dialog.setVisible(true);
    }

    final class SystemConfigAction extends AbstractAction {

        private static final long serialVersionUID = -7_438_410_051_090_902_582L;

        public SystemConfigAction() {
            super("System Configuration");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            final JDialog dialog = DialogFactory.createDialog(AboutAction.this.frame, "System Configuration");

            DialogFactory.buildOkDialog(dialog, new SystemPropertiesPanel());
            // Only the system configuration dialog is made resizable; the About dialog keeps
            // whatever DialogFactory set.
            dialog.setResizable(true);
            dialog.setVisible(true);
        }

    }

}
