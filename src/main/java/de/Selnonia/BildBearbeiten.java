/*
 * Shows a full-screen view that paints the image file whose path comes in the starting intent,
 * then draws a fixed green square outline over its top-left corner. onCreate reads the three
 * extras before it builds the view, because onDraw reads bildpfad from the outer activity each
 * time it paints. A Bildinfo value of 1 to 4 shows one of four toasts; any other value shows none.
 */
package de.Selnonia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

public class BildBearbeiten extends Activity {

	String datum = "";
	String bildpfad = "";
	int Bildinfo = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The reads below expect the starting intent to carry extras; a missing int key gives 0,
		// which matches no toast.
		Bundle extras = getIntent().getExtras();
		bildpfad = extras.getString("bildpfad");
		datum = extras.getString("datum");
		Bildinfo = extras.getInt("Bildinfo");
		
		if(Bildinfo==1){
			Toast.makeText(getApplicationContext(), "Sehr gut Quali",Toast.LENGTH_SHORT).show();
		}
		if(Bildinfo==2){
			Toast.makeText(getApplicationContext(), "Quali OK",Toast.LENGTH_SHORT).show();
		}
		if(Bildinfo==3){
			Toast.makeText(getApplicationContext(), "Könnte besser sein",Toast.LENGTH_SHORT).show();
		}
		if(Bildinfo==4){
			Toast.makeText(getApplicationContext(), "Qualität ist total scheiße alter!",Toast.LENGTH_SHORT).show();
		}
		
		
setContentView(new myView(this));
	}

	private class myView extends View {
public myView(Context context) {
	super(context);
}
	@Override
	protected void onDraw(Canvas canvas) {
		// Decodes the file on every redraw. A null result, such as from a missing or unreadable
		// file, skips the image, but the rectangle is still drawn.
		Bitmap bitmap = BitmapFactory.decodeFile(bildpfad);
		if (bitmap != null) canvas.drawBitmap(bitmap, 0, 0, null);
		
		Paint myPaint = new Paint();
		myPaint.setColor(Color.GREEN);
		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setStrokeWidth(3f);
		// Coordinates are canvas pixels and do not depend on image size: a 90x90 square from
		// (10,10) to (100,100) with a 3-pixel green stroke.
		float left = 10f;
		float top = 10f;
		float right = 100f;
		float bottom = 100f;
		canvas.drawRect(left, top, right, bottom, myPaint);
	}
	
		
	}
}
