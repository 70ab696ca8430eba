/*
 * Stand-in for the dictionary web site that MyDict.search_url names, which can't be reached here.
 * MyDict reaches it through its own proxy setting (host localhost, this port), so it answers the
 * proxy-form request "GET http://<site>/<word>/UTF-8/". A word of words.txt (beside this file,
 * read from the folder it is started in) gets a page whose entry list is a <ul> with one <li> a
 * meaning; any other word gets a page with no <ul> that carries the naviArea2 marker.
 * Given a user and a password, it asks for them as a proxy (407, Basic).
 *
 * Start, from the project's root: java stubs/DictionaryServer.java PORT [USER PASSWORD]
 * (port 0 takes a free one; the first line it prints names the port).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class DictionaryServer {

	public static void main(String[] args) throws Exception {
		Map<String, String[]> words = new HashMap<>();
		for (String line : Files.readAllLines(Paths.get("stubs/words.txt"), StandardCharsets.UTF_8)) {
			String[] parts = line.split("\t", 2);
			if (parts.length == 2) words.put(parts[0], parts[1].split(";"));
		}
		String credentials = args.length >= 3 ? "Basic " + Base64.getEncoder().encodeToString(
				(args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8)) : null;

		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			if (credentials != null && !credentials.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization"))) {
				exchange.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"dictionary\"");
				exchange.sendResponseHeaders(407, -1);
				exchange.close();
				return;
			}
			// The path is /<word>/UTF-8/, the word URL-encoded.
			String[] path = exchange.getRequestURI().getRawPath().split("/");
			String word = path.length > 1 ? URLDecoder.decode(path[1], "UTF-8") : "";
			String[] meanings = words.get(word);
			StringBuilder page = new StringBuilder("<html><head><title>" + word + "</title></head><body>\n");
			if (meanings != null) {
				page.append("<h2>").append(word).append("</h2>\n<ul>\n");
				for (String meaning : meanings) page.append("<li>").append(meaning).append("</li>\n");
				page.append("</ul>\n");
			} else {
				page.append("<div id=\"naviArea2\"><p>").append(word).append(": no entry</p></div>\n");
			}
			page.append("</body></html>\n");
			send(exchange, page.toString());
		});
		server.start();
		System.out.println("listening on " + server.getAddress().getPort());
	}

	static void send(HttpExchange exchange, String page) throws java.io.IOException {
		byte[] body = page.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
