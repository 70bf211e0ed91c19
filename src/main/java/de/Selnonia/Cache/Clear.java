/*
 * Shows the blue layout, then at once returns RESULT_OK with an empty intent and finishes inside
 * onCreate.
 */
package de.Selnonia.Cache;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.Selnonia.Note.R;

public class Clear extends Activity {

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.blue);
		
		Intent i = new Intent();
		setResult(RESULT_OK, i);
		super.finish();
	}

}
