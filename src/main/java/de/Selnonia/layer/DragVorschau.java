/*
 * Shows the picture named by the "httpBildpath" extra through ImageLoader and waits for one of two
 * buttons. Save ends the screen with RESULT_OK and cancel with RESULT_CANCELED, and neither result
 * carries an intent.
 */
package de.Selnonia.layer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import de.Selnonia.ImageLoader;
import de.Selnonia.Note.R;

/**
 * Preview of the picture at the "httpBildpath" extra: save answers OK, cancel answers
 * CANCELED.
 */
public class DragVorschau extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dragfrontseitevorschau);
		new ImageLoader().DisplayImage(getIntent().getStringExtra("httpBildpath"), (ImageView) findViewById(R.id.Drag_Vorschau1));
		// Each button sets its result before finish(), so the code reaches the caller when this
		// screen closes.
		findViewById(R.id.Drag_V_Speichern).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.Drag_V_Abbruch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
