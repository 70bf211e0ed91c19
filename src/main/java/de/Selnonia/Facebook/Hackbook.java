package de.Selnonia.Facebook;

import android.app.Activity;
import android.os.Bundle;

/**
 * Facebook picture source for Bild; the hub does not offer it yet, so it only cancels.
 */
public class Hackbook extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
