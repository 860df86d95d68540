/*
 * Stand-in for the Google Books volume search, which this machine can't reach. It answers
 * GET <any path>volumes?q=isbn:<digits> from the books in books.tsv beside it.
 * Start: java stubs/books/BooksApi.java <port> [data file]
 */
package books;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class BooksApi {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/books/books.tsv");
		System.out.println("Books API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/books/v1/volumes?");
	}

	/** Serves the data file on 127.0.0.1 at the given port (0 takes a free one). */
	public static HttpServer start(int port, String dataFile) throws IOException {
		// Lines: isbn13, title, subtitle, authors separated by ";", publishedDate, split by tabs
		List<String> lines = Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			int status = 404;
			String body = "{}";
			// Only a query that begins with q=isbn: gets a result here, whereas the Google Books
			// API also accepts q after other parameters.
			if (exchange.getRequestURI().getPath().endsWith("volumes") && query != null && query.startsWith("q=isbn:")) {
				status = 200;
				body = search(lines, query.substring("q=isbn:".length()));
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	static String search(List<String> lines, String isbn) {
		List<String> items = new ArrayList<>();
		for (String line : lines) {
			String[] f = line.split("\t", -1);
			if (f.length < 5 || !f[0].equals(isbn)) {
				continue;
			}
			StringBuilder authors = new StringBuilder();
			for (String author : f[3].split(";")) {
				authors.append(authors.length() > 0 ? "," : "").append(quote(author));
			}
			// Each item here carries only title, an optional subtitle, authors, publishedDate and
			// one ISBN_13 identifier, unlike the Google Books API, whose volumes hold many more
			// fields.
			items.add("{\"volumeInfo\": {\"title\": " + quote(f[1])
					+ (f[2].isEmpty() ? "" : ", \"subtitle\": " + quote(f[2]))
					+ ", \"authors\": [" + authors + "], \"publishedDate\": " + quote(f[4])
					+ ", \"industryIdentifiers\": [{\"type\": \"ISBN_13\", \"identifier\": " + quote(f[0]) + "}]}}");
		}
		return "{\"totalItems\": " + items.size() + (items.isEmpty() ? "" : ", \"items\": [" + String.join(", ", items) + "]") + "}";
	}

	static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
