/*
 * Builds a support mail from device details, the app version and a memory figure, hands it to a
 * share chooser, and closes at once without showing a layout. onCreate does it all in one pass: it
 * gathers the values, fills an ACTION_SEND intent, attaches the log when present, records the send
 * with Textfile.logText and calls finish.
 */
package de.Selnonia.Hilfe;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import de.Selnonia.Note.R;
import de.Selnonia.Selnonia;

import java.io.File;

public class Support extends Activity
{
	String serial, locale, clientApiVersion, Brand, Model, AndroidVersion;
    String MEMORY = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);

		// The memory value comes from the launching intent's "MEMORY" extra and appears in the
		// body followed by "MB".
		MEMORY = getIntent().getExtras().getString("MEMORY");
		
		AndroidVersion = android.os.Build.VERSION.RELEASE; 
		Brand = android.os.Build.BRAND; 
		Model = android.os.Build.MODEL; 
		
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
		clientApiVersion = packageInfo.versionName;
	    
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.mailadresse) } );

		
		// The subject is the versionname string directly followed by this package's versionName.
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.versionname) + clientApiVersion);
		sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.text1) + " " + Brand + " - " + Model + 
				", APP-RAM: " + MEMORY + "MB" + getResources().getString(R.string.text2) + AndroidVersion	+ " " + getResources().getString(R.string.text3));

		   File logfile = new File(Selnonia.logpath);
		    // The log file is attached only if it exists at Selnonia.logpath.
		    if (logfile.exists()) {
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Selnonia.logpath));
	    	}
		    
		// finish runs right after the chooser is started, so this activity never stays on screen.
		startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.sendtitle)));
		Textfile.logText("--> Support-Mail an support@mail.example");
        finish();
		
    }
    

}
