package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad server: serves a folder on loopback. The ad request for adspot X (query
 * parameter ADSPOT_PARAM, as EventTracker sends it) answers with the header lines of X/headers
 * ("Name: value" a line) and the bytes of X/body; no folder X gives an empty 200 (no fill). Any
 * other request gets the file at its path under the folder, else an empty 200 (trackers). Every
 * request is printed and kept. With http.proxyHost/http.proxyPort pointed here, the SDK's .example
 * hosts reach it.
 */
public final class AdServer {

	public static final String ADSPOT_PARAM = "adspot";

	private final File folder;

	private final HttpServer server;

	private final List<String> requests = new ArrayList<String>();

	/**
	 * Port 0 takes a free one.
	 */
	public AdServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * "METHOD url" of each request so far, oldest first.
	 */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		// through a proxy the URL arrives absolute, direct only path and query
		String url = uri.isAbsolute() ? uri.toString() : "http://" + exchange.getRequestHeaders().getFirst("Host") + uri;
		String request = exchange.getRequestMethod() + " " + url;
		System.out.println(request);
		synchronized (requests) {
			requests.add(request);
		}
		byte[] body = new byte[0];
		String adSpot = queryValue(uri.getRawQuery(), ADSPOT_PARAM);
		if (adSpot != null) {
			File spot = new File(folder, adSpot);
			File headers = new File(spot, "headers");
			if (headers.isFile()) {
				for (String line : Files.readAllLines(headers.toPath(), StandardCharsets.UTF_8)) {
					int colon = line.indexOf(':');
					if (colon > 0)
						exchange.getResponseHeaders().add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}
			if (new File(spot, "body").isFile())
				body = Files.readAllBytes(new File(spot, "body").toPath());
		} else {
			File file = new File(folder, uri.getPath());
			if (file.isFile()) {
				String type = URLConnection.guessContentTypeFromName(file.getName());
				exchange.getResponseHeaders().add("Content-Type", type != null ? type : "application/octet-stream");
				body = Files.readAllBytes(file.toPath());
			}
		}
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String queryValue(String rawQuery, String name) {
		if (rawQuery == null)
			return null;
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name))
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
		}
		return null;
	}

	/**
	 * Arguments: folder, port (0 or none for a free one).
	 */
	public static void main(String[] args) throws IOException {
		AdServer server = new AdServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Ad server stand-in serving " + args[0] + " on 127.0.0.1:" + server.getPort());
	}
}
