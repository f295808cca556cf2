/*
 * Stand-in for the maker's web server, which cannot be had: a small HTTP server on 127.0.0.1 that
 * takes the program's feedback form (POST /Application.management, as ServerClient sends it),
 * prints the received fields and answers 200. Start it with
 *   java stubs/unnamed/FeedbackServer.java 8099
 * and run the program with -Dfeedback.host=127.0.0.1 -Dfeedback.port=8099.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class FeedbackServer {

	public static final String PATH = "/Application.management";

	public static void main(final String[] args) throws IOException {
		final HttpServer server = start(Integer.parseInt(args[0]), System.out);
		System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort() + PATH);
	}

	/**
	 * Serves on the loopback address; port 0 takes a free one. Each form is printed to out as one
	 * "name=value" line a field, after a line naming the request.
	 */
	public static HttpServer start(final int port, final PrintStream out) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, (final HttpExchange exchange) -> {
			try (InputStream in = exchange.getRequestBody()) {
				if (!"POST".equals(exchange.getRequestMethod())) {
					exchange.sendResponseHeaders(405, -1);
					return;
				}
				final String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				synchronized (out) {
					out.println("POST " + PATH);
					for (final String pair : body.split("&")) {
						if (pair.isEmpty()) continue;
						final int eq = pair.indexOf('=');
						final String name = eq < 0 ? pair : pair.substring(0, eq);
						final String value = eq < 0 ? "" : pair.substring(eq + 1);
						out.println(URLDecoder.decode(name, StandardCharsets.UTF_8) + "="
								+ URLDecoder.decode(value, StandardCharsets.UTF_8));
					}
					out.flush();
				}
				exchange.sendResponseHeaders(200, -1);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private FeedbackServer() {
		// no instances
	}
}
