/*
 * Shows a web page for creating a new account in a WebView with JavaScript on, mirroring its
 * loading progress in two progress bars and showing the page's current URL in a text view.
 * onContentChanged runs inside setContentView in onCreate, so the open button and the sliding
 * drawer are already looked up before onCreate wires the button to open the drawer.
 */
package de.Selnonia.Login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.Selnonia.Note.R;
import de.Selnonia.Slider.MultiDirectionSlidingDrawer;

public class RegistrierenV2 extends Activity
{	
	
	Button mOpenButton;
	Button mCloseButton;
	MultiDirectionSlidingDrawer mDrawer;
	String authcode="";
	WebView zahlen;
	String webUrl="";
	String user="";
	String pass="";
	String aktion="";
	TextView seite;
	String URL="";
	private ProgressBar loadingProgressBar;
	private ProgressBar loadingProgress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bezahlen);
		URL="https://www.cardservice.example/apps/android/account.php?func=newaccount";
		
		seite=(TextView)findViewById(R.id.wieheisstdieseite);
		zahlen=(WebView)findViewById(R.id.Zahlseite);
		zahlen.getSettings().setJavaScriptEnabled(true);
		zahlen.loadUrl(URL);
		// With a WebViewClient set, links the page follows load inside this WebView instead of
		// being handed to another app.
		zahlen.setWebViewClient(new WebViewClient()); 
		zahlen.requestFocusFromTouch();
		
		
		loadingProgressBar = (ProgressBar)findViewById(R.id.progressbar_Horizontal);
		loadingProgress = (ProgressBar)findViewById(R.id.progressBar);
		
		zahlen.setWebChromeClient(new WebChromeClient(){

			// Called with values from 0 to 100 while a page loads; both bars stay visible below
			// 100 and are hidden at exactly 100, and the text view is refreshed with the current
			// URL on every call.
			public void onProgressChanged(WebView view, int newProgress){
				super.onProgressChanged(view, newProgress);
				seite.setText(zahlen.getUrl());
				loadingProgressBar.setProgress(newProgress);
				loadingProgress.setProgress(newProgress);
				if(newProgress==100){
					loadingProgressBar.setVisibility(View.GONE);
					loadingProgress.setVisibility(View.GONE);
				}else{
					loadingProgressBar.setVisibility(View.VISIBLE);								
					loadingProgress.setVisibility(View.VISIBLE);								
				}
			}
		});
		
		// mOpenButton is non-null here only because onContentChanged already ran during
		// setContentView; a click does nothing while the drawer is already open.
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
}
