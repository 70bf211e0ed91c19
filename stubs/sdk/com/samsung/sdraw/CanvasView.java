package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Stand-in for the Samsung S Pen SDK's drawing canvas (the SDK can't be had here): touch strokes
 * with the pen or the eraser over an optional background image, undo and redo, and getData() as
 * a PNG of background and strokes, transparent where nothing is.
 */
public class CanvasView extends View {

	public static final int PEN_MODE = 1;
	public static final int ERASER_MODE = 2;

	public interface OnHistoryChangeListener {
		void onHistoryChanged(boolean undoable, boolean redoable);
	}

	public interface InitializeFinishListener {
		void onFinish();
	}

	private Bitmap strokes;
	private Canvas canvas;
	private Bitmap background;
	private int mode = PEN_MODE;
	private float lastX, lastY;
	private final ArrayList<Bitmap> undo = new ArrayList<Bitmap>();
	private final ArrayList<Bitmap> redo = new ArrayList<Bitmap>();
	private OnHistoryChangeListener historyListener;
	private InitializeFinishListener initializeListener;
	final Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pen.setColor(Color.BLACK);
		pen.setStrokeWidth(4);
		pen.setStrokeCap(Paint.Cap.ROUND);
		eraser.setStrokeWidth(20);
		eraser.setStrokeCap(Paint.Cap.ROUND);
		eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public void setSettingView(SettingView settingView) {
		settingView.canvasView = this;
	}

	public void setOnHistoryChangeListener(OnHistoryChangeListener listener) {
		historyListener = listener;
	}

	/** The listener hears once the canvas has its size. */
	public void setInitializeFinishListener(InitializeFinishListener listener) {
		initializeListener = listener;
		if (strokes != null) {
			listener.onFinish();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		strokes = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(strokes);
		if (initializeListener != null) {
			initializeListener.onFinish();
		}
	}

	public void changeModeTo(int mode) {
		this.mode = mode;
	}

	public boolean isUndoable() {
		return !undo.isEmpty();
	}

	public boolean isRedoable() {
		return !redo.isEmpty();
	}

	private void step(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
		if (!from.isEmpty()) {
			to.add(strokes.copy(Bitmap.Config.ARGB_8888, true));
			strokes = from.remove(from.size() - 1);
			canvas = new Canvas(strokes);
			changed();
		}
	}

	public void undo() {
		step(undo, redo);
	}

	public void redo() {
		step(redo, undo);
	}

	void clear() {
		undo.add(strokes.copy(Bitmap.Config.ARGB_8888, true));
		redo.clear();
		strokes.eraseColor(Color.TRANSPARENT);
		changed();
	}

	private void changed() {
		invalidate();
		if (historyListener != null) {
			historyListener.onHistoryChanged(isUndoable(), isRedoable());
		}
	}

	/** Shows the picture under the strokes; null takes it away. */
	public void setBackgroundImage(Bitmap bitmap) {
		background = bitmap;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (canvas == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			undo.add(strokes.copy(Bitmap.Config.ARGB_8888, true));
			redo.clear();
			lastX = event.getX();
			lastY = event.getY();
		}
		canvas.drawLine(lastX, lastY, event.getX(), event.getY(), mode == ERASER_MODE ? eraser : pen);
		lastX = event.getX();
		lastY = event.getY();
		changed();
		return true;
	}

	private Bitmap picture() {
		Bitmap picture = Bitmap.createBitmap(strokes.getWidth(), strokes.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(picture);
		if (background != null) {
			c.drawBitmap(background, null, new Rect(0, 0, picture.getWidth(), picture.getHeight()), null);
		}
		c.drawBitmap(strokes, 0, 0, null);
		return picture;
	}

	@Override
	protected void onDraw(Canvas c) {
		if (strokes != null) {
			c.drawBitmap(picture(), 0, 0, null);
		}
	}

	/** The canvas as PNG: the background image with the strokes on it. */
	public byte[] getData() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture().compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
