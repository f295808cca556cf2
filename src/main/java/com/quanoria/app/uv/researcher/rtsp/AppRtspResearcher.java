/*
 * Launches the RTSP researcher. main resolves the application data directory, redirects logs into
 * it and starts with debug off. start builds and initializes the RtspResearcher on the calling
 * thread, then through EdtInvoker installs the look and feel, shows the main frame and queues
 * start2 as a separate later task, not calling it inline.
 */
package com.quanoria.app.uv.researcher.rtsp;

import java.io.File;

import unnamed.AppConfig;
import unnamed.EdtInvoker;
import unnamed.MainFrame;
import unnamed.RtspResearcher;

public final class AppRtspResearcher {

    public static void main(final String[] args) {

        final File appDataDir = AppConfig.getAppDataDir();
        AppConfig.redirectLogs(appDataDir);

        new AppRtspResearcher().start(appDataDir);
    }

    public void start(final File appDataDir, final boolean debug) {

        final RtspResearcher rtspResearcher = new RtspResearcher(debug);
        // Initialization finishes on the caller's thread before any UI task is queued.
        rtspResearcher.initialize(appDataDir);

        EdtInvoker.invokeLater(new Runnable() {

            @Override
            public void run() {
                // The look and feel is installed before MainFrame is built, so the frame picks it
                // up.
                EdtInvoker.installLookAndFeel();
                EdtInvoker.configureUi();

                final MainFrame mainFrame = new MainFrame(rtspResearcher);
                mainFrame.setVisible(true);

                EdtInvoker.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        /* be async */
                        rtspResearcher.start2();
                    }
                });
            }
        });
    }

    public void start(final File appDataDir) {
        start(appDataDir, false);
    }
}
