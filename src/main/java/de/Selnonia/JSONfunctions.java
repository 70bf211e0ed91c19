package de.Selnonia;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches a URL and reads its body as one JSON object.
 */
public class JSONfunctions {

	/** Returns null when the fetch or the parse fails. */
	public static JSONObject getJSONfromURL(String url) {
		try {
			InputStream is = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Utils.CopyStream(is, out);
			is.close();
			return new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}
}
