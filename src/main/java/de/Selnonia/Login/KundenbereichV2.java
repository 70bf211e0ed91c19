/*
 * Shows the user's account pages in a WebView, starting from an account URL that carries the
 * encoded credentials. A chrome client mirrors load progress into two progress bars and shows the
 * current URL in a text view. When a page finishes loading at the logout URL, the activity closes.
 * The back key reloads the start page instead of leaving, and a button opens a sliding drawer.
 */
package de.Selnonia.Login;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.Selnonia.Note.R;
import de.Selnonia.Slider.MultiDirectionSlidingDrawer;

public class KundenbereichV2 extends Activity {
	
	private ProgressBar loadingProgress,loadingProgressBar;
	WebView zahlen;
	String authcode = "",webUrl ="", user="", pass="",aktion="", URL="";
	Button mOpenButton;
	MultiDirectionSlidingDrawer mDrawer;
	Button mCloseButton;
	TextView seite;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView triggers onContentChanged, which binds mOpenButton and mDrawer before
		// onCreate attaches the click listener to them.
		setContentView(R.layout.bezahlen);

		Bundle extras = getIntent().getExtras();
		authcode = extras.getString("authcode");
    	user = extras.getString("user");
    	pass = extras.getString("pass");
    	// The start URL is kept in a field so the back key can return to it.
    	URL="https://www.greetings-service.example/apps/android/account.php?&m=" + Uri.encode(user) + "&p=" + Uri.encode(pass);
		seite =(TextView)findViewById(R.id.wieheisstdieseite);
			
		    //die webview wird initialisiert "zahlen"
	        zahlen = (WebView)findViewById(R.id.Zahlseite);
	        //erlaube Javascript
	        zahlen.getSettings().setJavaScriptEnabled(true);        
	        //die WebView soll die übergebene URL laden
	        zahlen.loadUrl(URL);
	        // A plain WebViewClient keeps link navigation inside this WebView instead of handing
	        // it to an external browser.
	        zahlen.setWebViewClient(new WebViewClient());
	        zahlen.requestFocusFromTouch();
	        loadingProgressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
	        loadingProgress = (ProgressBar) findViewById(R.id.progressBar);
	        
	        zahlen.setWebChromeClient(new WebChromeClient() {
	       	     public void onProgressChanged(WebView view, int newProgress) {
	       	        super.onProgressChanged(view, newProgress);
	       	      seite.setText(zahlen.getUrl());
	        	 loadingProgressBar.setProgress(newProgress);
	        	 loadingProgress.setProgress(newProgress);
	         	 // At 100 the bars are hidden and the final URL is checked; any lower value shows
	         	 // them again for the next load.
	         	 if(newProgress==100){
	         		loadingProgressBar.setVisibility(View.GONE);
	         		loadingProgress.setVisibility(View.GONE);
	 	         	webUrl=zahlen.getUrl();
	 	         	// This is an exact string comparison, so a logout URL with any other
	 	         	// parameters or spelling does not close the screen.
	 	         	if (webUrl.equals("https://www.greetings-service.example/apps/android/account.php?func=logout")) finish();
	         	}
	         	else{
	         		loadingProgressBar.setVisibility(View.VISIBLE);
	         		loadingProgress.setVisibility(View.VISIBLE);
	         	}
        
	        }
	       	
	       });
		
	        mOpenButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Animates only while the drawer is closed, so repeated taps do not restart
					// the animation.
					if (!mDrawer.isOpened())
						mDrawer.animateOpen();
				}
			});
		}
    @Override
    public void onContentChanged() {
		super.onContentChanged();
		// Android calls this whenever the content view is set, so the drawer fields are bound as
		// soon as the layout exists.
		mOpenButton = (Button) findViewById(R.id.button_open);
		mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
	}
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keycode=false;
		
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Back always reloads the start page and reports the key as handled, so back never
        	// closes the activity.
        	zahlen.loadUrl(URL);
           keycode=true;
        } 
        else 
        	{
            keycode = super.onKeyDown(keyCode, event);
        	}
        return keycode;
    }
	
}
