/*
 * What the stand-in HTTP(S) servers share: a server is kept in a system property, which outlives the class loaders
 * that Robolectric loads the stand-ins in, so that a server started under an earlier loader is found and stopped
 * before its port is taken again.
 */
package standins;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

final class Servers {
	private Servers() {
	}

	/** Stops the server kept under key, if one is. */
	static void stop(String key) {
		Object running = System.getProperties().remove(key);
		if (running instanceof HttpServer) {
			((HttpServer) running).stop(0);
		}
	}

	/** Starts the server with the handler at the path, kept under key. */
	static void start(String key, HttpServer server, String path, HttpHandler handler) {
		server.createContext(path, handler);
		server.start();
		System.getProperties().put(key, server);
	}
}
