package de.Selnonia.ConCheck;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.Selnonia.Settings.Settings;

/**
 * Names the network the app would send over: "null" with none, "conmanisnull" without a
 * ConnectivityManager, "kein3g" on mobile data while the WLAN-only option (Data1) is on,
 * "mobil" on mobile data otherwise, and "wlan" on any other network.
 */
public class Connection {

	public static String ConnectionStatus(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan == null) {
			return "conmanisnull";
		}
		NetworkInfo info = conMan.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "null";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return Settings.checkSettings(context, "Data1") ? "kein3g" : "mobil";
		}
		return "wlan";
	}
}
