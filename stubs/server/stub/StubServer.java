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
 * Stand-in for the servers the app talks to, which can't be had here: the app's own backend,
 * the payment pages (billing: unpaid unless a test's own call confirms), Facebook's Graph API and
 * Instagram's API with their sign-in. It answers on 127.0.0.1 ports 80 and 443 (stubs/hosts maps
 * the app's host names here) from the files in its data folder (stubs/data) and what the app
 * sends.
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
		if (ex.getResponseHeaders().containsKey("X-Status")) {
			status = 400;
		} else if (ex.getResponseHeaders().containsKey("Location")) {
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

	/** The customer accounts by e-mail, read from konten.json when first needed. */
	static JSONObject konten;

	/** Forgets the accounts' changes: they are read anew from the data folder. */
	public static synchronized void reset() {
		konten = null;
	}

	/** A field of the account with that e-mail. */
	public static synchronized String konto(String email, String key) throws Exception {
		konto(Map.of());
		return konten.getJSONObject(email).getString(key);
	}

	static synchronized JSONObject konto(Map<String, String> q) throws Exception {
		if (konten == null) {
			konten = new JSONObject(new String(Files.readAllBytes(new File(data, "konten.json").toPath()), StandardCharsets.UTF_8));
		}
		JSONObject konto = konten.optJSONObject(q.getOrDefault("m", ""));
		return konto != null && konto.optString("pass").equals(q.get("p")) ? konto : null;
	}

	/** Top-ups the payment service has confirmed, by e-mail: only a test's own call adds one. */
	static Map<String, Boolean> aufgeladen = new java.util.concurrent.ConcurrentHashMap<>();

	public static void markTopupPaid(String email) {
		aufgeladen.put(email, true);
	}

	static double euro(String betrag) {
		return Double.parseDouble(betrag.replace("&euro;", "").replace(",", "."));
	}

	static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static byte[] account(HttpExchange ex, String path, Map<String, String> q, String type, byte[] request) throws Exception {
		Map<String, Object> parts = type != null && type.startsWith("multipart/") ? multipart(type, request) : new HashMap<>();
		if (path.endsWith("/userlogin.php")) {
			JSONObject konto = konto(Map.of("m", "" + parts.get("email"), "p", "" + parts.get("pass")));
			return text(konto == null ? "FALSE" : konto.getString("vorname") + " " + konto.getString("nachname"));
		}
		if (path.endsWith("/account.php") && "register".equals(q.get("func"))) {
			konto(q);
			int nummer = 0;
			for (java.util.Iterator<String> it = konten.keys(); it.hasNext();) {
				nummer = Math.max(nummer, Integer.parseInt(konten.getJSONObject(it.next()).getString("kundennummer")));
			}
			JSONObject neu = new JSONObject().put("pass", q.get("pass")).put("vorname", q.get("vorname"))
					.put("nachname", q.get("nachname")).put("email", q.get("email")).put("guthaben", "0,00")
					.put("kundennummer", "" + (nummer + 1))
					.put("letzterlogin", new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date()))
					.put("transaktionen", new JSONArray());
			for (String key : new String[] { "strasse", "plz", "stadt", "land", "gutschein", "gutscheinstatus", "newsletter",
					"inhaber", "konto", "blz", "bank" }) {
				neu.put(key, "");
			}
			konten.put(q.get("email"), neu);
			return text(page("Registriert", "Dein Konto ist angelegt."));
		}
		if (path.endsWith("/account.php") && "newaccount".equals(q.get("func"))) {
			return text(page("Registrieren", "<form method=\"post\" action=\"account.php?func=register\">"
					+ "<input name=\"vorname\"><input name=\"nachname\"><input name=\"email\"><input name=\"pass\">"
					+ "<input type=\"submit\"></form>"));
		}
		JSONObject konto = konto(q);
		if (path.endsWith("/account.php")) {
			return text(konto == null ? page("Konto", "Anmelden oder <a href=\"account.php?func=newaccount\">registrieren</a>."
					+ " Passwort vergessen? Gib deine E-Mail-Adresse ein.")
					: page("Konto", konto.getString("vorname") + ", Guthaben " + konto.getString("guthaben")
							+ " <a href=\"account.php?func=logout\">Abmelden</a>"));
		}
		if (path.endsWith("/passwortaendern.php")) {
			konto = konten.optJSONObject(q.getOrDefault("m", ""));
			if (konto == null || !konto.getString("pass").equals(parts.get("palt"))) {
				return text("Das alte Passwort ist falsch.");
			}
			if (!parts.get("pneu1").equals(parts.get("pneu2")) || "".equals(parts.get("pneu1"))) {
				return text("Die neuen Passw&ouml;rter stimmen nicht &uuml;berein.");
			}
			konto.put("pass", parts.get("pneu1"));
			return text("TRUE");
		}
		if (konto == null) {
			return text("FALSE");
		}
		if (path.endsWith("/userdaten.php")) {
			JSONObject k = new JSONObject();
			for (String key : new String[] { "kundennummer", "letzterlogin", "guthaben" }) {
				k.put(key, konto.getString(key));
			}
			return json(new JSONObject().put("kundendaten", new JSONArray().put(k)));
		}
		if (path.endsWith("/kontaktdaten.php") && "change".equals(q.get("function"))) {
			for (String key : new String[] { "strasse", "plz", "stadt", "land", "inhaber", "konto", "blz" }) {
				konto.put(key, parts.get(key + "neu"));
			}
			konto.put("gutschein", parts.get("gutscheincode"));
			if (parts.containsKey("newsletterneu")) {
				konto.put("newsletter", "1".equals(parts.get("newsletterneu")) ? "ja" : "nein");
			}
			return text("TRUE");
		}
		if (path.endsWith("/kontaktdaten.php")) {
			JSONObject k = new JSONObject();
			for (String key : new String[] { "vorname", "nachname", "email", "strasse", "plz", "stadt", "land", "gutschein",
					"gutscheinstatus", "newsletter", "inhaber", "konto", "blz", "bank" }) {
				k.put(key, konto.optString(key));
			}
			return json(new JSONObject().put("kundendaten", new JSONArray().put(k)));
		}
		if (path.endsWith("/transaktionen.php")) {
			JSONArray list = new JSONArray();
			JSONArray t = konto.getJSONArray("transaktionen");
			for (int i = 0; i < t.length(); i++) {
				list.put(new JSONObject(t.getJSONObject(i).toString()).put("icon", "http://www.cardservice.example/aufladung.png"));
			}
			return json(new JSONObject().put("transaktionen", list));
		}
		if (path.endsWith("/guthabenaufladen.php")) {
			if (aufgeladen.remove(q.get("m")) != null) {
				konto.put("guthaben", String.format(java.util.Locale.GERMANY, "%.2f", euro(konto.getString("guthaben")) + euro(q.get("betrag"))));
				konto.getJSONArray("transaktionen").put(new JSONObject().put("typ", "Aufladung").put("status", "bezahlt")
						.put("datum", new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date()))
						.put("betrag", q.get("betrag") + "&euro;"));
				ex.getResponseHeaders().set("Location", "https://www.cardservice.example/apps/android/useraccount/guthabenaufladen.php?paid=true");
				return new byte[0];
			}
			return text(page("Guthaben aufladen", q.get("betrag") + " &euro;, noch nicht bezahlt"));
		}
		return null;
	}

	/** The access tokens the sign-in stand-ins have given out. */
	static java.util.Set<String> tokens = java.util.concurrent.ConcurrentHashMap.newKeySet();

	/** What designer/getimage.php received: the profile fields and the decoded picture. */
	public static java.util.List<Map<String, Object>> uploads = new java.util.concurrent.CopyOnWriteArrayList<>();

	static String token(String prefix) {
		String token = prefix + Long.toHexString(Double.doubleToLongBits(Math.random()));
		tokens.add(token);
		return token;
	}

	static JSONObject size(JSONObject o, File picture) throws Exception {
		java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(picture);
		return o.put("width", image.getWidth()).put("height", image.getHeight());
	}

	static byte[] error(HttpExchange ex, String message) throws Exception {
		ex.getResponseHeaders().set("X-Status", "400");
		// The error body holds only a message, while Graph API's error object also carries a type
		// and a code. The Instagram paths below get this same shape, unlike Instagram's v1 API,
		// which reported errors in a meta object.
		return json(new JSONObject().put("error", new JSONObject().put("message", message)));
	}

	/** Stand-in for Facebook's Graph API and sign-in, from stubs/data/facebook. */
	static byte[] facebook(HttpExchange ex, String path, Map<String, String> q) throws Exception {
		File fb = new File(data, "facebook");
		// Any request to this path gets a fresh token, whatever its parameters, unlike Facebook,
		// which issues one only after checking the app's secret or a sign-in code.
		if (path.equals("/oauth/access_token")) {
			return text("access_token=" + token("fb"));
		}
		// This answers with the PNG itself, while Graph API's picture edge by default redirects to
		// the image.
		if (path.endsWith("/picture")) {
			String[] id = path.split("/")[1].split("-");
			return Files.readAllBytes(new File(fb, id[0] + "/" + id[1] + ".png").toPath());
		}
		if (!tokens.contains(q.get("access_token"))) {
			return error(ex, "Invalid OAuth access token");
		}
		// me.json comes back as it stands, whatever fields the request asks for, unlike Graph API.
		if (path.equals("/me")) {
			return Files.readAllBytes(new File(fb, "me.json").toPath());
		}
		// All items come in one data array with no paging object, while Graph API splits long
		// lists into pages.
		JSONArray list = new JSONArray();
		if (path.equals("/me/likes")) {
			for (String like : lines("facebook/likes.txt")) {
				list.put(new JSONObject().put("name", like));
			}
		} else if (path.equals("/me/albums")) {
			for (String album : lines("facebook/alben.txt")) {
				String[] a = album.split(";");
				JSONObject o = new JSONObject().put("id", a[0]).put("name", a[1]);
				File[] photos = new File(fb, a[0]).listFiles();
				if (photos != null && photos.length > 0) {
					o.put("cover_photo", a[0] + "-" + sorted(new File(fb, a[0]))[0].getName().replace(".png", ""));
				}
				list.put(o);
			}
		} else if (path.endsWith("/photos")) {
			String album = path.split("/")[1];
			File dir = new File(fb, album);
			for (File photo : dir.isDirectory() ? sorted(dir) : new File[0]) {
				String id = album + "-" + photo.getName().replace(".png", "");
				list.put(size(new JSONObject().put("id", id).put("source", "https://graph.facebook.com/" + id + "/picture"), photo));
			}
		} else {
			return null;
		}
		return json(new JSONObject().put("data", list));
	}

	/** Stand-in for Instagram's API and sign-in page, from stubs/data/instagram. */
	static byte[] instagram(HttpExchange ex, String path, Map<String, String> q) throws Exception {
		// This redirects at once to redirect_uri with a new token in the fragment, skipping the
		// sign-in and consent page that Instagram shows first.
		if (path.startsWith("/oauth/authorize")) {
			ex.getResponseHeaders().set("Location", q.get("redirect_uri") + "#access_token=" + token("ig"));
			return new byte[0];
		}
		if (path.startsWith("/media/")) {
			return Files.readAllBytes(new File(data, "instagram" + path.substring(6)).toPath());
		}
		String folder = path.equals("/v1/users/self/media/recent") ? "eigene" : path.equals("/v1/media/popular") ? "beliebt" : null;
		if (folder == null) {
			return null;
		}
		if (!tokens.contains(folder.equals("eigene") ? q.get("access_token") : q.get("client_id"))) {
			return error(ex, "The access_token provided is invalid.");
		}
		JSONArray list = new JSONArray();
		File dir = new File(data, "instagram/" + folder);
		for (File photo : dir.isDirectory() ? sorted(dir) : new File[0]) {
			String url = "https://api.instagram.com/media/" + folder + "/" + photo.getName();
			list.put(new JSONObject().put("images", new JSONObject().put("thumbnail", new JSONObject().put("url", url))
					.put("standard_resolution", size(new JSONObject().put("url", url), photo))));
		}
		return json(new JSONObject().put("data", list));
	}

	static String page(String title, String text) {
		return "<html><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
	}

	static byte[] answer(HttpExchange ex, String path, Map<String, String> q, String type, byte[] request) throws Exception {
		String host = "" + ex.getRequestHeaders().getFirst("Host");
		if (host.startsWith("graph.facebook.com")) {
			return facebook(ex, path, q);
		}
		if (host.startsWith("api.instagram.com")) {
			return instagram(ex, path, q);
		}
		if (path.endsWith("/designer/getimage.php")) {
			Map<String, Object> upload = multipart(type, request);
			upload.put("image", java.util.Base64.getDecoder().decode((String) upload.get("image")));
			uploads.add(upload);
			return text("Bild von " + upload.get("name") + " gespeichert");
		}
		if (path.contains("/useraccount/") || path.endsWith("/account.php")) {
			// the account service answers over TLS only
			return ex instanceof com.sun.net.httpserver.HttpsExchange ? account(ex, path, q, type, request) : null;
		}
		if (path.equals("/aufladung.png")) {
			return Files.readAllBytes(new File(data, "aufladung.png").toPath());
		}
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
		if (path.endsWith("/vorlagen-kat.php") || path.endsWith("/effekte-kategorien.php")) {
			JSONArray list = new JSONArray();
			for (File kat : sorted(new File(data, path.endsWith("/vorlagen-kat.php") ? "vorlagen" : "rahmen"))) {
				list.put(new JSONObject().put("kat", kat.getName()).put("bild", VORLAGE + sorted(kat)[0].getName()));
			}
			return json(new JSONObject().put("kategorien", list));
		}
		if (path.endsWith("/vorlagen-uebergeben.php")) {
			JSONArray list = new JSONArray();
			File kat = new File(data, "vorlagen/" + q.get("kat"));
			for (File v : sorted(kat.isDirectory() ? kat : new File(data, "rahmen/" + q.get("kat")))) {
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
			java.util.List<File> kats = new java.util.ArrayList<>(java.util.Arrays.asList(sorted(new File(data, "vorlagen"))));
			kats.addAll(java.util.Arrays.asList(sorted(new File(data, "rahmen"))));
			for (File kat : kats) {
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
