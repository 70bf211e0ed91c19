/*
 * Asks the user in a custom dialog whether to send a support mail, then either sends it or closes.
 * onCreate fills the Build fields and shows the dialog over the blue layout. The yes button calls
 * send, which reads the package version, builds an ACTION_SEND intent with device details and the
 * log file URI, starts a chooser, logs the send and ends through ende. The end button calls ende
 * directly.
 */
package de.Selnonia.Hilfe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.Selnonia.Note.R;
import de.Selnonia.Selnonia;
import de.Selnonia.TypeFace.Change;

public class SupportLog extends Activity
{
	String serial, locale, clientApiVersion, Brand, Model, AndroidVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.blue);
    	
		AndroidVersion = android.os.Build.VERSION.RELEASE; 
		Brand = android.os.Build.BRAND; 
		Model = android.os.Build.MODEL; 
		
    	
		    final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
			// The dialog cannot be dismissed by back or by touching outside it, so one of its
			// buttons must be pressed.
			dialog.setCancelable(false);
			
			LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.mydialog, (ViewGroup) findViewById(R.id.myDialogLay));
	
	    	TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
	    	DialogTitle.setText(getResources().getString(R.string.supptitel));
	    	DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
	    	TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
	    	DialogText.setText(Html.fromHtml(getResources().getString(R.string.suppsenden)));
	    	DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
		       	
	    	Button positiv = (Button) layout.findViewById(R.id.button1);
	    	positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
	    	Button neutral = (Button) layout.findViewById(R.id.button2);
	    	neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
	    	Button negativ = (Button) layout.findViewById(R.id.button3);
	    	negativ.setTypeface(Change.getTypeFace(getApplicationContext()));
	
	    	positiv.setVisibility(View.VISIBLE);
	    	// Only yes and end are visible; the neutral button is hidden with empty text, so its
	    	// listener cannot fire while it stays GONE.
	    	neutral.setVisibility(View.GONE);
	    	negativ.setVisibility(View.VISIBLE);
	    	
	    	positiv.setText(getResources().getString(R.string.ja));
	    	neutral.setText("");
	    	negativ.setText(getResources().getString(R.string.bez_ende));
	    	
			dialog.setContentView(layout);
	    	
	    	positiv.setOnClickListener(new View.OnClickListener()
	    	{
				public void onClick(View v)
				{
					dialog.dismiss();
					send();
				}
	    	});
	
	    	neutral.setOnClickListener(new View.OnClickListener()
	    	{
				public void onClick(View v)
				{
					dialog.dismiss();
				}
	    	});
	    	
	    	negativ.setOnClickListener(new View.OnClickListener()
	    	{
				public void onClick(View v)
				{
					dialog.dismiss();
					ende();
				}
			});
	    	
			dialog.show();
	  }
    
    /**
     * Closes the activity; used both by the end button and as the last step of send.
     */
    public void ende()
    {
        finish();
    	super.finish();
    }
    
    /**
     * Unlike Support, this reads the memory value from Selnonia.MEMORY and not from an intent
     * extra. The log URI is attached whether or not the file exists.
     */
    public void send()
    {

   		PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;
		try
		{
			packageInfo = pm.getPackageInfo(getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// versionName ends up in the subject after the versionname string; the package looked up
		// is this app's own.
		clientApiVersion = packageInfo.versionName;
       	
   		Intent sendIntent = new Intent(Intent.ACTION_SEND);
   		// The MIME type set here decides which apps the chooser lists; Support uses text/plain
   		// instead.
   		sendIntent.setType("plain/text");
   		sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.mailadresse) } );
   	
   		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.versionname) + clientApiVersion);
   		
   		// Brand, Model and AndroidVersion were filled in onCreate, which always runs before the
   		// dialog can call send.
   		sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.text1) + " " + Brand + " - " + Model + 
   				", APP-RAM: " + Selnonia.MEMORY + "MB" + 
   				getResources().getString(R.string.text2) + AndroidVersion	+ " " + getResources().getString(R.string.text3));
    	
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Selnonia.logpath));
	        
        // The chooser is launched before ende, so it is started from this activity before it
        // closes.
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.sendtitle)));
        Textfile.logText("--> Support-Mail an support@mail.example");
		ende();
	
    }
    
}
