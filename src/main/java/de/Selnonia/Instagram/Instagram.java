package de.Selnonia.Instagram;

import android.app.Activity;
import android.os.Bundle;

/**
 * Instagram picture source for Bild; the hub does not offer it yet, so it only cancels.
 */
public class Instagram extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
