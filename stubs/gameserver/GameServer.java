/*
 * Stand-in for the game's server, which is not rebuilt here. It listens on port 80 of this
 * machine (stubs/hosts points game-server.example at it), serves the files of a folder by their
 * URL path, answers 200 at "/", keeps the body of a POST as the file of its path, and logs each
 * request line with its query. Run by itself: java gameserver.GameServer FOLDER
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class GameServer {
	/** Each request line that reached the server, with its query. */
	public static final List<String> requests = new CopyOnWriteArrayList<String>();
	private static volatile File folder;
	private static HttpServer server;

	/** Serves folder; a server already running serves it from now on. */
	public static synchronized void start(File served) throws IOException {
		folder = served;
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
			server.createContext("/", GameServer::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
		System.out.println("GameServer: " + line);
		requests.add(line);
		String path = exchange.getRequestURI().getPath();
		File file = new File(folder, path);
		if ("POST".equals(exchange.getRequestMethod())) {
			file.getParentFile().mkdirs();
			Files.copy(exchange.getRequestBody(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			exchange.sendResponseHeaders(200, -1);
		} else if ("/".equals(path)) {
			exchange.sendResponseHeaders(200, -1);
		} else if (file.isFile()) {
			exchange.sendResponseHeaders(200, file.length());
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(file.toPath(), out);
			}
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		start(new File(args[0]));
	}
}
