// Stand-in for the update server that update.UpdateChecker downloads from (an outside host that
// cannot be had here), written from the client's requests; not the maker's server.
// A small local HTTP server (com.sun.net.httpserver) that answers each GET with the file of its
// release folder under the request's path, and 404 when there is none (the client then falls back
// from <host>/<country>/ to <host>/). The folder holds what an update host offers:
// - the version file (ver_workshopkey): its last non-empty line is "version;notes;updater;size";
// - the release notes (HTML) and the updater named there.
// Start: java server.UpdateServer <port> <release folder>; UpdateProp.prop then names
// update.host=http://127.0.0.1:<port>/
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UpdateServer {

	private final HttpServer http;
	private final Path folder;

	public UpdateServer(int port, Path folder) throws IOException {
		this.folder = folder;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		UpdateServer server = new UpdateServer(Integer.parseInt(args[0]), Paths.get(args[1]));
		server.start();
		System.out.println("Update server at http://127.0.0.1:" + server.getPort() + "/");
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
		if (!"GET".equals(exchange.getRequestMethod()) || !Files.isRegularFile(file)) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, Files.size(file));
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file, out);
		}
	}
}
