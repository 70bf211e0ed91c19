/*
 * Shows a payment web page in a WebView and reports back to the calling activity how it ended.
 * onCreate builds the page URL from the intent extras, choosing one address when the display
 * language is German and another otherwise, and attaches clients that watch page starts and load
 * progress. When a page start matches the paid confirmation address, or the user confirms leaving
 * after pressing back, ende clears session cookies and returns the aktion extra with RESULT_OK:
 * "ok" after payment, "ende" after leaving.
 */
package de.Selnonia.SundB;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.Selnonia.Note.R;
import de.Selnonia.Slider.MultiDirectionSlidingDrawer;
import de.Selnonia.TypeFace.Change;

import java.util.Locale;

public class Bezahlen extends Activity {
	/**
	 * aktion holds the outcome that ende passes back, "ok" or "ende".
	 */
	String authcode = "", webUrl = "", user = "", pass = "", aktion = "",
			URL = "";
	WebView zahlen;
	TextView seite;
	MultiDirectionSlidingDrawer mDrawer;
	Button mOpenButton, mCloseButton;
	private ProgressBar loadingProgressBar, loadingProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bezahlen);
		Bundle extras = getIntent().getExtras();
		// The starting intent must carry extras; authcode, user and pass go into the German URL,
		// and only authcode into the other one.
		authcode = extras.getString("authcode");
		user = extras.getString("user");
		pass = extras.getString("pass");
		// getDisplayLanguage names the language in the default locale, so it equals "Deutsch" only
		// when that locale is German.
		if (Locale.getDefault().getDisplayLanguage().toString()
				.equals("Deutsch")) {
			// Deutsche Bezahlmoeglichkeit
			URL = "http://www.app-server.example/apps/android/payment.php?authcode="
					+ authcode + "&m=" + user + "&p=" + pass;
		} else {
			// Englische Bezahlmoeglichkeit
			URL = "http://www.app-server.example/apps/android/loveletterpostcards/payment.php?authcode="
					+ authcode;
		}
		seite = (TextView) this.findViewById(R.id.wieheisstdieseite);
		zahlen = (WebView) findViewById(R.id.Zahlseite);
		zahlen.getSettings().setJavaScriptEnabled(true);
		// Webseite zum Zahlen
		zahlen.loadUrl(URL);

		zahlen.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				String url1 = "http://www.app-server.example/apps/android/paid.php?status=paid&authcode="
						+ authcode;
				String url2 = "http://www.app-server.example/apps/android/paid.php?status=paid";
				if (url.equals(url1) || url.equals(url2)) {
					aktion = "ok";
					ende();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		zahlen.requestFocusFromTouch();
		loadingProgressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
		loadingProgress = (ProgressBar) findViewById(R.id.progressBar);
		zahlen.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Shows the current URL in the title view on each progress step, so the user sees
				// which page is loading.
				seite.setText(zahlen.getUrl());
				loadingProgressBar.setProgress(newProgress);
				loadingProgress.setProgress(newProgress);
				// Both bars are hidden when a load reaches 100 and shown again at any lower value,
				// so they reappear for each new page.
				if (newProgress == 100) {
					loadingProgressBar.setVisibility(View.GONE);
					loadingProgress.setVisibility(View.GONE);
				} else {
					loadingProgressBar.setVisibility(View.VISIBLE);
					loadingProgress.setVisibility(View.VISIBLE);
				}
			}
		});

		// mOpenButton and mDrawer are found in onContentChanged, which setContentView triggers, so
		// both are already set here.
		mOpenButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!mDrawer.isOpened()) {
					mDrawer.animateOpen();
				}
			}
		});
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		mOpenButton = (Button) findViewById(R.id.button_open);
		mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not close the page directly; it asks for confirmation in a dialog that cannot
		// be cancelled, and returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final Dialog dialog = new Dialog(Bezahlen.this,
					R.style.MyDialogTheme);
			dialog.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater) this
					.getApplicationContext().getSystemService(
							LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.mydialog,
					(ViewGroup) findViewById(R.id.myDialogLay));
			TextView DialogTitle = (TextView) layout
					.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.app_name));
			DialogTitle.setTypeface(Change
					.getTypeFace(getApplicationContext()));
			TextView DialogText = (TextView) layout
					.findViewById(R.id.myDialogText);
			DialogText
					.setText(getResources().getString(R.string.ende_dialog_bezahlen));
			DialogText
					.setTypeface(Change.getTypeFace(getApplicationContext()));
			Button positiv = (Button) layout.findViewById(R.id.button1);
			positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
			Button neutral = (Button) layout.findViewById(R.id.button2);
			neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
			Button negativ = (Button) layout.findViewById(R.id.button3);
			negativ.setTypeface(Change.getTypeFace(getApplicationContext()));
			// Only two choices are shown: positiv ends the screen with aktion "ende", negativ just
			// closes the dialog, and neutral stays hidden.
			positiv.setVisibility(View.VISIBLE);
			neutral.setVisibility(View.GONE);
			negativ.setVisibility(View.VISIBLE);
			positiv.setText(getResources().getString(R.string.bez_ende));
			neutral.setText("");
			negativ.setText(getResources().getString(R.string.Zuruck));
			dialog.setContentView(layout);
			positiv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					aktion = "ende";
					ende();
				}
			});
			neutral.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			negativ.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Removes session cookies so a later payment page starts without the old session, then returns
	 * aktion to the caller.
	 */
	public void ende() {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
		Intent i = new Intent();
		i.putExtra("aktion", aktion);
		// RESULT_OK is sent for both outcomes, so the caller must read aktion to tell a payment
		// from leaving.
		setResult(RESULT_OK, i);
		super.finish();
	}
}
