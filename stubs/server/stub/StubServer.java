package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own backend, which can't be had here: answers the app's calls on
 * 127.0.0.1 ports 80 and 443 (stubs/hosts maps the app's host names here) from the files in its
 * data folder (stubs/data) and what the app sends.
 */
public class StubServer {

	/** The folder the answers are computed from; tests may point it at a copy. */
	public static File data = new File("stubs/data");
	static HttpServer http;
	static HttpsServer https;

	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", StubServer::handle);
		http.start();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream("stubs/stub.jks")) {
			ks.load(in, "stubstub".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "stubstub".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", StubServer::handle);
		https.start();
	}

	/** Takes the server down, as an unreachable backend. */
	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			https.stop(0);
			http = null;
			https = null;
		}
	}

	static Map<String, String> query(String q) {
		Map<String, String> m = new HashMap<>();
		if (q != null) {
			for (String pair : q.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return m;
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		byte[] request = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			q.putAll(query(new String(request, StandardCharsets.UTF_8)));
		}
		byte[] body;
		int status = 200;
		try {
			body = answer(ex, path, q, type, request);
		} catch (Exception e) {
			e.printStackTrace();
			body = null;
		}
		if (ex.getResponseHeaders().containsKey("Location")) {
			status = 302;
		} else if (body == null) {
			status = 404;
			body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** An uploaded order: its global fields and its cards, each a map of text and file parts. */
	public static class Order {
		public Map<String, Object> fields = new HashMap<>();
		public java.util.List<Map<String, Object>> cards = new java.util.ArrayList<>();
		public boolean paid;
	}

	public static Map<String, Order> orders = new java.util.concurrent.ConcurrentHashMap<>();

	/** The payment service's confirmation, which only a test can give: the order is paid. */
	public static void markPaid(String authcode) {
		orders.get(authcode).paid = true;
	}

	/** The parts of a multipart/form-data body: text parts as String, file parts as byte[]. */
	static Map<String, Object> multipart(String type, byte[] body) {
		Map<String, Object> parts = new HashMap<>();
		byte[] delimiter = ("\r\n--" + type.replaceAll(".*boundary=([^;]+).*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		int start = indexOf(all, delimiter, 0);
		while (start >= 0) {
			int from = start + delimiter.length + 2;
			int end = indexOf(all, delimiter, from);
			if (end < 0) {
				break;
			}
			int split = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
			String head = new String(all, from, split - from, StandardCharsets.ISO_8859_1);
			byte[] content = java.util.Arrays.copyOfRange(all, split + 4, end);
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			name.find();
			parts.put(name.group(1), head.contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
			start = end;
		}
		return parts;
	}

	static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Splits an upload into its global fields and its cards by their suffixes 0, 1, 2 ... */
	static Order order(Map<String, Object> parts) {
		Order order = new Order();
		Object image = null;
		for (Map.Entry<String, Object> e : parts.entrySet()) {
			if (!e.getKey().matches(".*\\d")) {
				order.fields.put(e.getKey(), e.getValue());
			}
		}
		for (int i = 0; parts.containsKey("signaturcheck" + i); i++) {
			Map<String, Object> card = new HashMap<>();
			for (Map.Entry<String, Object> e : parts.entrySet()) {
				if (e.getKey().matches("\\D+" + i)) {
					card.put(e.getKey().substring(0, e.getKey().length() - ("" + i).length()), e.getValue());
				}
			}
			image = card.containsKey("image") ? card.get("image") : image;
			card.put("image", image);
			order.cards.add(card);
		}
		return order;
	}

	static String page(String title, String text) {
		return "<html><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
	}

	static byte[] answer(HttpExchange ex, String path, Map<String, String> q, String type, byte[] request) throws Exception {
		if (path.endsWith("/beta-getpostcards30.php")) {
			String authcode = Long.toHexString(Double.doubleToLongBits(Math.random()));
			orders.put(authcode, order(multipart(type, request)));
			return authcode.getBytes(StandardCharsets.UTF_8);
		}
		if (path.endsWith("/payment.php")) {
			Order order = orders.get(q.get("authcode"));
			if (order == null) {
				return page("Bezahlung", "Unbekannte Bestellung").getBytes(StandardCharsets.UTF_8);
			}
			if (order.paid) {
				ex.getResponseHeaders().set("Location",
						"http://www.app-server.example/apps/android/paid.php?status=paid&authcode=" + q.get("authcode"));
				return new byte[0];
			}
			return page("Bezahlung", order.cards.size() + " Karten, noch nicht bezahlt").getBytes(StandardCharsets.UTF_8);
		}
		if (path.endsWith("/paid.php")) {
			return page("Danke", "Bezahlt").getBytes(StandardCharsets.UTF_8);
		}
		if (path.endsWith("/spenliste.php")) {
			JSONArray list = new JSONArray();
			for (String model : lines("spenliste.txt")) {
				list.put(new JSONObject().put("geraet", model));
			}
			return json(new JSONObject().put("geraete", list));
		}
		if (path.endsWith("/vorlagen-kat.php")) {
			JSONArray list = new JSONArray();
			for (File kat : sorted(new File(data, "vorlagen"))) {
				list.put(new JSONObject().put("kat", kat.getName()).put("bild", VORLAGE + sorted(kat)[0].getName()));
			}
			return json(new JSONObject().put("kategorien", list));
		}
		if (path.endsWith("/vorlagen-uebergeben.php")) {
			JSONArray list = new JSONArray();
			for (File v : sorted(new File(data, "vorlagen/" + q.get("kat")))) {
				list.put(new JSONObject().put("id", v.getName()).put("bildpfad", VORLAGE + v.getName()));
			}
			return json(new JSONObject().put("vorlagen", list));
		}
		if (path.endsWith("/textvorlagen-kat.php")) {
			JSONArray list = new JSONArray();
			for (File kat : sorted(new File(data, "textvorlagen"))) {
				list.put(new JSONObject().put("kat", kat.getName().replace(".txt", "")));
			}
			return json(new JSONObject().put("kategorien", list));
		}
		if (path.endsWith("/textvorlagen-uebergeben.php")) {
			JSONArray list = new JSONArray();
			for (String text : lines("textvorlagen/" + q.get("kat") + ".txt")) {
				list.put(new JSONObject().put("text", text));
			}
			return json(new JSONObject().put("textvorlagen", list));
		}
		if (path.startsWith("/vorlagen/0300-") || path.startsWith("/vorlagen/1200-")) {
			for (File kat : sorted(new File(data, "vorlagen"))) {
				File v = new File(kat, path.substring(15));
				if (v.isFile()) {
					return Files.readAllBytes(v.toPath());
				}
			}
		}
		return null;
	}

	/** Thumbnail address of a template: 39 characters, then its key, as the app cuts it. */
	static final String VORLAGE = "http://www.cards.example/vorlagen/0300-";

	static File[] sorted(File dir) {
		File[] files = dir.listFiles();
		java.util.Arrays.sort(files);
		return files;
	}

	static Iterable<String> lines(String file) throws IOException {
		java.util.List<String> out = new java.util.ArrayList<>();
		for (String l : Files.readAllLines(new File(data, file).toPath(), StandardCharsets.UTF_8)) {
			if (!l.trim().isEmpty()) {
				out.add(l.trim());
			}
		}
		return out;
	}

	static byte[] json(JSONObject o) {
		return o.toString().getBytes(StandardCharsets.UTF_8);
	}
}
