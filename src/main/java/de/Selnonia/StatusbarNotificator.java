/*
 * Posts or removes a status-bar notification, then finishes at once. onCreate reads title, text,
 * detail, the action and the id from the launching intent's extras; action "go" posts a
 * notification that opens the Selnonia activity with the title and text attached, and "clear"
 * cancels the notification with that id. Both paths end in ende, which returns RESULT_OK.
 */
package de.Selnonia;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import de.Selnonia.Note.R;

public class StatusbarNotificator extends Activity {

	int NOTIFICATION_ID=0;
	NotificationManager nm = null;
	String title = "";
	String text = "";
	String detail = "";
	String aktion = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		title = extras.getString("title");
		text = extras.getString("text");
		detail = extras.getString("detail");
		aktion = extras.getString("aktion");
		// The extra is read under the key "NOTFICATION_ID"; if it is absent, Bundle.getInt yields
		// 0, so the default notification id 0 is used.
		NOTIFICATION_ID= extras.getInt("NOTFICATION_ID");
		
		if (aktion.equals("go")){
			go();
		}
		if (aktion.equals("clear")){
			clear();
		}
	}
	
	public void go(){
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// detail becomes the ticker text shown briefly in the status bar when the notification
		// arrives.
		Notification mNotification = new Notification(R.drawable.icon, detail,System.currentTimeMillis());
				
		// The OR adds the default sound without clearing any other default flags already set.
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		
		Intent MyIntent = new Intent(getApplicationContext(), de.Selnonia.Selnonia.class);
		MyIntent.putExtra("extendedTitle", title);
		MyIntent.putExtra("extendedText", text);
			
		// An intent that differs only in its extras matches an existing PendingIntent;
		// FLAG_UPDATE_CURRENT gives that one this title and text.
		PendingIntent StartIntent = PendingIntent.getActivity(getApplicationContext(), 0, MyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(getApplicationContext(), title, text, StartIntent);
			
		// Posting with an id already in use replaces that notification instead of adding a second
		// one, and clear uses the same id to remove it.
		nm.notify(NOTIFICATION_ID, mNotification);
		ende();
	}
	
	public void clear(){
		// in a fresh activity the manager has not been fetched yet
		if (nm == null){
			nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		if (nm !=null){
			nm.cancel(NOTIFICATION_ID);
			ende();
		}
	}
	
	public void ende() {
		// zurückgehen
		Intent i = new Intent();
		setResult(RESULT_OK, i);
		super.finish();
	}
}
