package com.facebook.android;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the Facebook Android SDK's request runner: a Graph request is a GET of
 * https://graph.facebook.com/<path> with the parameters and the session's token, run in the
 * background; the reply (also an error reply) goes to the listener.
 */
public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final Bundle params, final RequestListener listener) {
		new Thread() {
			public void run() {
				try {
					StringBuilder url = new StringBuilder("https://graph.facebook.com/" + graphPath + "?");
					for (String key : params.keySet()) {
						url.append(key).append('=').append(URLEncoder.encode(params.getString(key), "UTF-8")).append('&');
					}
					url.append("access_token=").append(facebook.getAccessToken());
					HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
					InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					in.close();
					listener.onComplete(out.toString("UTF-8"), null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				}
			}
		}.start();
	}
}
