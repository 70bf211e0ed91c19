package de.Selnonia.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The card's photo: placed in the frame by DragActivity's factors, zoomed by pinch or by
 * updateScale, moved by one finger; getMatrixBitmap renders the card as the layer shows it at
 * 1200x800.
 */
public class ScaleImageView extends ImageView {

	/** The photo's zoom, 1 = as placed. */
	public static float saveScale = 1f;
	private final PointF last = new PointF();
	private final ScaleGestureDetector pinch;

	public ScaleImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				updateScale(Math.max(0.5f, Math.min(1.5f, saveScale * detector.getScaleFactor())));
				DragActivity.setSeekerProgress();
				DragActivity.hilfecenter(getContext());
				return true;
			}
		});
	}

	/** Shows the photo at the frame's scale, centred. */
	public void setTheImageBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
		saveScale = 1f;
		updateScale(1f);
		setCenter();
	}

	/** Moves the photo so that its middle is the frame's middle. */
	public void setCenter() {
		Matrix m = new Matrix(getImageMatrix());
		float[] v = new float[9];
		m.getValues(v);
		Bitmap b = shown(this);
		v[Matrix.MTRANS_X] = (DragActivity.absolute_width - b.getWidth() * v[Matrix.MSCALE_X]) / 2;
		v[Matrix.MTRANS_Y] = (DragActivity.absolute_height - b.getHeight() * v[Matrix.MSCALE_Y]) / 2;
		m.setValues(v);
		setImageMatrix(m);
	}

	/** Sets the zoom, keeping the point at the frame's middle in place. */
	public void updateScale(float scale) {
		Matrix m = new Matrix(getImageMatrix());
		float[] v = new float[9];
		m.getValues(v);
		float current = v[Matrix.MSCALE_X] == 0 ? 1 : v[Matrix.MSCALE_X];
		float target = scale * DragActivity.view_w_in_p;
		m.postScale(target / current, target / current, DragActivity.absolute_width / 2f, DragActivity.absolute_height / 2f);
		setImageMatrix(m);
		saveScale = scale;
	}

	public void SaveMatrix() {
		DragActivity.mSaveMatrix.set(getImageMatrix());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		pinch.onTouchEvent(event);
		if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_MOVE && !pinch.isInProgress()) {
			Matrix m = new Matrix(getImageMatrix());
			m.postTranslate(event.getX() - last.x, event.getY() - last.y);
			setImageMatrix(m);
		}
		last.set(event.getX(), event.getY());
		return true;
	}

	private static void draw(Canvas c, Bitmap b) {
		if (b != null) {
			c.drawBitmap(b, null, new Rect(0, 0, 1200, 800), null);
		}
	}

	/** The picture an ImageView of the layer shows, if any. */
	private static Bitmap shown(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	/**
	 * The card at 1200x800: background colour and picture, the photo as placed, the frame, the
	 * text where it stands and the pen drawing.
	 */
	public Bitmap getMatrixBitmap() {
		Bitmap card = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(card);
		c.drawColor(DragActivity.backpaint.getColor());
		draw(c, shown(DragActivity.BackgroundImage));
		float k = 1 / DragActivity.view_w_in_p;
		Matrix m = new Matrix(getImageMatrix());
		m.postScale(k, k);
		c.drawBitmap(shown(this), m, null);
		draw(c, shown(DragActivity.FrameImage));
		if (DragActivity.mText != null && DragActivity.ScaleText.getParent() != null) {
			Matrix t = new Matrix();
			t.postTranslate(DragActivity.TextTop, DragActivity.TextLeft);
			t.postScale(k, k);
			c.drawBitmap(DragActivity.mText, t, null);
		}
		if (DragActivity.SPenMode == 1) {
			draw(c, BitmapFactory.decodeFile(DragActivity.SPenbildFilePath));
		}
		return card;
	}
}
