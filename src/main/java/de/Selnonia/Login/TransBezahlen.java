/*
 * Runs a top-up payment page in a WebView and reports back to the caller how it ended. The amount,
 * user and password from the intent extras go into the page URL. The progress callback hides the
 * bars at 100 and, if the loaded URL is exactly the paid=true page, finishes with "ok"; the cancel
 * button finishes with "abbruch". Both paths go through ende, which clears session cookies before
 * setting the result.
 */
package de.Selnonia.Login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import de.Selnonia.Note.R;
import de.Selnonia.Slider.MultiDirectionSlidingDrawer;

public class TransBezahlen extends Activity
{	
	
	Button mOpenButton;
	Button mCloseButton;
	MultiDirectionSlidingDrawer mDrawer;
	WebView zahlen;
	String webUrl="";
	String user="";
	String pass="";
	String kdnr="";
	String betrag="";
	String aktion="";
	private ProgressBar loadingProgressBar;
	private ProgressBar loadingProgress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.transbezahlen);
		Bundle extras = getIntent().getExtras(); 
		user = extras.getString("user");
		pass = extras.getString("pass");
		betrag = extras.getString("betrag");
		
		// Each value goes through Uri.encode so characters such as a comma or an ampersand cannot
		// break the query string; an amount of "10,50" becomes betrag=10%2C50.
		String URL="https://www.cardservice.example/apps/android/useraccount/guthabenaufladen.php?betrag="+Uri.encode(betrag)+"&m="+Uri.encode(user)+"&p="+Uri.encode(pass);
	
		zahlen=(WebView)findViewById(R.id.Zahlseite);
		zahlen.loadUrl(URL);
		zahlen.setWebViewClient(new MyWebViewClient()); 
		zahlen.getSettings().setJavaScriptEnabled(true);
		zahlen.setWebViewClient(new WebViewClient()); 
		zahlen.requestFocusFromTouch();
		
		Button ende=(Button)findViewById(R.id.KD_ende);
		ende.setText(getResources().getString(R.string.Abbrechen));
		ende.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				ende("abbruch");
			}
		});
		
		loadingProgressBar = (ProgressBar)findViewById(R.id.progressbar_Horizontal);
		loadingProgress = (ProgressBar)findViewById(R.id.progressBar);
		
		zahlen.setWebChromeClient(new WebChromeClient(){

			public void onProgressChanged(WebView view, int newProgress){
				super.onProgressChanged(view, newProgress);
				
				loadingProgressBar.setProgress(newProgress);
				loadingProgress.setProgress(newProgress);
				if(newProgress==100){
					loadingProgressBar.setVisibility(View.GONE);
					loadingProgress.setVisibility(View.GONE);
					webUrl=zahlen.getUrl();
					
					// The comparison is exact, so the same page with any extra or reordered query
					// parameter does not count as paid.
					if(webUrl.equals("https://www.cardservice.example/apps/android/useraccount/guthabenaufladen.php?paid=true")){
						aktion="ok";
						ende(aktion);
					}
				}else{
					loadingProgressBar.setVisibility(View.VISIBLE);								
					loadingProgress.setVisibility(View.VISIBLE);								
				}
			}
		});
		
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
	 /**
	  * Loads each URL the page navigates to in the same view and returns true to mark the
	  * navigation as handled.
	  */
	 private class MyWebViewClient extends WebViewClient {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            view.loadUrl(url);
	            return true;
	        }
	    }
	 /**
	  * Back is swallowed, so the screen can only end through ende, from the cancel button or the
	  * paid page.
	  */
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		public void ende(String info){

			// Removing session cookies before finishing means a later visit to the payment page
			// starts without the session created here.
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeSessionCookie();
			
			Intent i = new Intent();
			i.putExtra("info", info);
			setResult(RESULT_OK, i);
			super.finish();
		}
	
}
