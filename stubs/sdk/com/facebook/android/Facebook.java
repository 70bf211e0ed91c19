package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Stand-in for the Facebook Android SDK's session (Facebook's sign-in can't be had here):
 * authorize asks the stand-in server's graph host for an access token and reports the sign-in
 * to the listener.
 */
public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onError(Exception e);
	}

	private final String appId;
	private String accessToken;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(final Activity activity, String[] permissions, final DialogListener listener) {
		new Thread() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(
							new URL("https://graph.facebook.com/oauth/access_token?client_id=" + appId).openStream()));
					accessToken = in.readLine().replace("access_token=", "");
					in.close();
					final Bundle values = new Bundle();
					values.putString("access_token", accessToken);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							listener.onComplete(values);
						}
					});
				} catch (final Exception e) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							listener.onError(e);
						}
					});
				}
			}
		}.start();
	}

	/** The stand-in signs in without an activity of its own, so no result is the session's. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String getAccessToken() {
		return accessToken;
	}
}
