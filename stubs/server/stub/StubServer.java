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
		byte[] body;
		int status = 200;
		try {
			body = answer(path, q);
		} catch (Exception e) {
			body = null;
		}
		if (body == null) {
			status = 404;
			body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static byte[] answer(String path, Map<String, String> q) throws Exception {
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
