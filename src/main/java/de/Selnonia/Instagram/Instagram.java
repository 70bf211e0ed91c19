/*
 * Loads Instagram's OAuth page in a WebView and catches the redirect to REDIRECT. It stores the
 * token from that redirect in the static AccessToken and swaps the web page for the picture
 * choices. Both choices open a picker screen, and whatever that screen returns becomes this
 * screen's result.
 */
package de.Selnonia.Instagram;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.Selnonia.Note.R;

/**
 * Instagram picture source for Bild: signs in on Instagram's page, keeps the token, then offers
 * the user's own and the popular photos and returns the chosen one as "httpBildpath".
 */
public class Instagram extends Activity {

	public static String AccessToken = "";
	static final String CLIENT_ID = "selnonia";
	static final String REDIRECT = "http://localhost/instagram";
	static final int BILDER = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instagram_main);
		final View auswahl = findViewById(R.id.FB_lay);
		auswahl.setVisibility(View.GONE);
		final WebView page = (WebView) findViewById(R.id.Zahlseite);
		page.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other address loads normally in the WebView.
				if (!url.startsWith(REDIRECT)) {
					return false;
				}
				AccessToken = Uri.parse(url.replace('#', '?')).getQueryParameter("access_token");
				view.setVisibility(View.GONE);
				auswahl.setVisibility(View.VISIBLE);
				return true;
			}
		});
		page.loadUrl("https://api.instagram.com/oauth/authorize/?client_id=" + CLIENT_ID + "&redirect_uri=" + REDIRECT
				+ "&response_type=token");
		findViewById(R.id.FB_Bilder).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Instagram.this, Bilder.class), BILDER);
			}
		});
		findViewById(R.id.Btn_mehr).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Instagram.this, BilderMostResent.class), BILDER);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setResult(resultCode, data);
		finish();
	}
}
