/*
 * Final screen that shows an HTML-formatted string resource and can be left only through its OK
 * button, which returns RESULT_OK with an empty intent to the caller. The back key is swallowed.
 */
package de.Selnonia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.Selnonia.Note.R;

public class Fertig extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fertig);

		final TextView txt = (TextView) findViewById(R.id.textView1);
		txt.setText(Html.fromHtml(getResources().getString(R.string.ganzamende)));

		final Button ende = (Button) findViewById(R.id.EndeOk);
		ende.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ende();
			}
		});

	}

	/**
	 * The result is set before finish so that the calling activity receives RESULT_OK in its
	 * result callback.
	 */
	public void ende() {
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	
	}

	// Zurück-Taste wird abgefangen, damit der Bildschirm nur über den Button verlassen wird
	public boolean onKeyDown(int key, KeyEvent event) {

		// Returning true marks the back press as handled, so the activity stays open.
		if (key == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(key, event);
	}
	
}
