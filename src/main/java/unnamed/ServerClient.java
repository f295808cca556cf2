package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Client of the maker's server: posts parameters as an HTML form. The system properties
 * feedback.host and feedback.port point it at another server; SiteLinks.HOST and PORT are the
 * default.
 */
public final class ServerClient {

	public static final String HOST_PROPERTY = "feedback.host";

	public static final String PORT_PROPERTY = "feedback.port";

	/**
	 * Sends an application/x-www-form-urlencoded POST to path; an answer other than 2xx throws.
	 */
	public static void post(final String path, final Map<String, String> params) throws IOException {
		final StringBuilder body = new StringBuilder();
		for (final Map.Entry<String, String> e : params.entrySet()) {
			if (body.length() > 0) body.append('&');
			body.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
		}
		final byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);

		final URL url = new URL("http", System.getProperty(HOST_PROPERTY, SiteLinks.HOST),
				Integer.getInteger(PORT_PROPERTY, SiteLinks.PORT).intValue(), path);
		final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.setFixedLengthStreamingMode(data.length);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(data);
			}
			final int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + " from " + url);
			}
			try (InputStream in = connection.getInputStream()) {
				in.readAllBytes();
			}
		} finally {
			connection.disconnect();
		}
	}

	private ServerClient() {
		// no instances
	}
}
