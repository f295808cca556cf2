package unnamed;

import java.io.File;
import java.io.PrintStream;

public final class AppConfig {
//---------------------------------------------------------------
    public static final String APP_NAME = "juv-rtsp-researcher";

    public static final String APP_TITLE = "JUV RTSP/RTP Researcher";

    public static final Version VERSION = Version.parse("0.9.0");

    public static final String BUILD = "380";

    public static final String CONF_DIR_NAME = "conf";

    public static final String SYSTEM_PROPERTIES_FILE = "system.properties";

    public static final String UI_PROPERTIES_FILE = "ui.properties";

    public static final String WORKSPACE_PROPERTIES_FILE = "workspace.properties";


//---------------------------------------------------------------
    public static File getAppDataDir() {
        // A hidden folder under the user's home, named after APP_NAME.
        return new File(getUserHomeDir(), ".vendor.example/" + APP_NAME);
    }


//---------------------------------------------------------------
    public static File getWorkingDir() {
        final String dir = System.getProperty("user.dir");
        // Falls back to the current directory when the property is absent.
        return (dir == null ? new File(".") : new File(dir));
    }


//---------------------------------------------------------------
    public static File getUserHomeDir() {
        final String dir = System.getProperty("user.home");
        return (dir == null ? new File(".") : new File(dir));
    }


//---------------------------------------------------------------
    /**
     * Redirects standard error and output to log files under the given directory.
     */
    public static void redirectLogs(final File dataDir) {
        try {
            // The log folder is made on the first run. A failure is swallowed and leaves the stream
            // unchanged. If only the second call fails, error output is redirected but standard
            // output is not.
            new File(dataDir, "log").mkdirs();
            System.setErr(new PrintStream(new File(dataDir, "log/system.err.log")));
            System.setOut(new PrintStream(new File(dataDir, "log/system.out.log")));
        } catch (final Exception e) {
        }
    }


//===============================================================
// PRIVATE
//---------------------------------------------------------------
    private AppConfig() {
    }
}
