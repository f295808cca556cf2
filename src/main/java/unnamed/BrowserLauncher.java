/*
 * Opens a URL through BrowserLauncher2 on a background thread, logging any exception with the URL
 * through the given Logger instead of throwing it to the caller.
 */
package unnamed;

public final class BrowserLauncher extends BackgroundRunner {

    /**
     * Open url.
     */
    public static void openUrl(final String url, final Logger log) {
        runInBackground(new Runnable() {
            @SuppressWarnings("synthetic-access")
            public void run() {
                try {
                    BrowserLauncher2.openUrl(url);
                } catch (final Exception e) {
                    log.log(2, "Failed to open url", e, url);
                }
            }
        });
    }

    /**
     * The private constructor blocks instances; openUrl is static.
     */
    private BrowserLauncher() {
        // no instances
    }

}
