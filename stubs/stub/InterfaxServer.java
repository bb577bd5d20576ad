/*
 * Stand-in for the InterFAX REST service (fax/Interfax), for local runs and tests, on 127.0.0.1.
 * POST /outbound/faxes?faxNumber=N with Basic authentication and a PDF body: checks the credentials
 * given at start (401 otherwise), that the number is not empty and the body is a PDF (400 otherwise), keeps what it received,
 * and answers 201 Created with the new fax's Location, as the service does.
 * Point the library at it with -Dlannofen.interfax.url=http://127.0.0.1:PORT/outbound/faxes
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class InterfaxServer {

	/** One fax received: its number and its PDF. */
	public static final class Fax {
		public final String faxNumber;
		public final byte[] pdf;

		Fax(String faxNumber, byte[] pdf) {
			this.faxNumber = faxNumber;
			this.pdf = pdf;
		}
	}

	private final String authorization;
	private final List<Fax> received = Collections.synchronizedList(new ArrayList<Fax>());
	private final HttpServer server;

	public InterfaxServer(int port, String username, String password) throws IOException {
		authorization = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/outbound/faxes", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/outbound/faxes";
	}

	public List<Fax> getReceived() {
		return received;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String query = exchange.getRequestURI().getRawQuery();
		String faxNumber = query == null || !query.startsWith("faxNumber=") ? "" : URLDecoder.decode(query.substring("faxNumber=".length()), StandardCharsets.UTF_8);
		int code;
		if (!"POST".equals(exchange.getRequestMethod())) {
			code = 405;
		} else if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			code = 401;
		} else if (faxNumber.isEmpty() || body.length < 5
				|| !new String(body, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-")) {
			code = 400;
		} else {
			received.add(new Fax(faxNumber, body));
			exchange.getResponseHeaders().set("Location", getUrl() + "/" + received.size());
			code = 201;
		}
		exchange.sendResponseHeaders(code, -1);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		InterfaxServer server = new InterfaxServer(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("InterFAX stand-in on " + server.getUrl());
	}
}
