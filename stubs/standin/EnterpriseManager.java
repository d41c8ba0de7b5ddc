package standin;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Stand-in for the EM: on localhost at the port given, it prints each graph posted to the
 * topology store and answers 204; any other request gets 404.
 * Usage: EnterpriseManager port
 */
public class EnterpriseManager {

	public static final String STORE_PATH = "/apm/appmap/ats/graph/store";

	private EnterpriseManager() {
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
			boolean store = "POST".equals(exchange.getRequestMethod()) && STORE_PATH.equals(exchange.getRequestURI().getPath());
			if (store) {
				System.out.println(body);
			}
			exchange.sendResponseHeaders(store ? 204 : 404, -1);
			exchange.close();
		});
		server.start();
		System.err.println("EM stand-in listening on localhost:" + args[0]);
	}
}
