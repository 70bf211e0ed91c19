package de.Selnonia.Facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class Util {

	/** The bundle's strings as a query: key=value&... */
	public static String encodeUrl(Bundle parameters) {
		StringBuilder sb = new StringBuilder();
		for (String key : parameters.keySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(key)).append('=').append(URLEncoder.encode(parameters.getString(key)));
		}
		return sb.toString();
	}

	/** A Graph reply as JSON; "false" or an "error" object is a FacebookError. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		if (response.equals("false")) {
			throw new FacebookError("request failed");
		}
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").optString("message"));
		}
		return json;
	}
}
