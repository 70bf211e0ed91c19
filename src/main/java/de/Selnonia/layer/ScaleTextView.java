package de.Selnonia.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * The card's text, drawn into a bitmap by DragActivity.
 */
public class ScaleTextView extends ImageView {

	public ScaleTextView(Context context) {
		super(context);
	}

	public void setTheImageBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}
}
