package unnamed;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.TimeUnit;

/**
 * Opens a URL or a local file in the system's browser: through java.awt.Desktop where it supports
 * browsing, else through xdg-open. A failure is thrown to the caller.
 */
public final class BrowserLauncher2 {

	/**
	 * @param pathOrUrl a URL with a scheme, or a local file path
	 */
	public static void open(final String pathOrUrl) throws Exception {
		final URI uri;
		if (pathOrUrl.matches("[A-Za-z][A-Za-z0-9+.-]+:.*")) {
			uri = new URI(pathOrUrl);
		} else {
			final File file = new File(pathOrUrl);
			if (!file.exists()) {
				throw new FileNotFoundException(file.getAbsolutePath());
			}
			uri = file.toURI();
		}
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Desktop.getDesktop().browse(uri);
		} else {
			xdgOpen(uri.toString());
		}
	}

	public static void openUrl(final String url) throws Exception {
		open(url);
	}

	/**
	 * xdg-open may stay until the browser it started exits; a few seconds without a failing exit
	 * count as started.
	 */
	private static void xdgOpen(final String target) throws IOException, InterruptedException {
		final Process process = new ProcessBuilder("xdg-open", target).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (process.waitFor(5, TimeUnit.SECONDS) && process.exitValue() != 0) {
			throw new IOException("xdg-open exited with " + process.exitValue() + ": " + target);
		}
	}

	private BrowserLauncher2() {
		// no instances
	}
}
