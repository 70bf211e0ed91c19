/*
 * Builds a colour picker dialog in code from a drawn HSV field, a preview strip and OK and Cancel
 * buttons. A touch on the field computes a colour from the touch point and reports it through the
 * view's listener, which updates the dialog's current colour and preview. Only OK passes that
 * colour on to the caller's listener, as a new Paint.
 */
package de.Selnonia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import de.Selnonia.Note.R;

/**
 * Colour picker: the field shows every hue from left to right, light at the top and dark at the
 * bottom; a touch picks the colour under the finger, the preview shows it, and OK hands it to
 * the listener as an opaque Paint.
 */
public class PickerDialog extends Dialog {

	private final Picker.OnColorChangedListener listener;
	private int color;

	public PickerDialog(Context context, Picker.OnColorChangedListener listener, Paint initial) {
		super(context);
		this.listener = listener;
		// Alpha is forced to full so the preview starts opaque, like the colours the field
		// produces.
		this.color = initial.getColor() | 0xFF000000;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.pick_a_color);
		final View preview = new View(getContext());
		preview.setId(R.id.preview_new);
		preview.setBackgroundColor(color);
		PickerView picker = new PickerView(getContext());
		picker.setId(R.id.hue_picker);
		picker.setColor(color);
		picker.setOnColorChangedListener(new Picker.OnColorChangedListener() {
			public void colorChanged(Paint paint) {
				// Only the dialog's own copy changes here; the caller hears nothing until OK.
				color = paint.getColor();
				preview.setBackgroundColor(color);
			}
		});
		Button ok = new Button(getContext());
		ok.setId(R.id.picker_button_accept);
		ok.setText(R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Paint paint = new Paint();
				paint.setColor(color);
				listener.colorChanged(paint);
				dismiss();
			}
		});
		Button cancel = new Button(getContext());
		cancel.setId(R.id.picker_button_cancel);
		cancel.setText(R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(picker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
		layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 60));
		layout.addView(ok);
		layout.addView(cancel);
		setContentView(layout);
	}

	/** The colour field. */
	public static class PickerView extends View implements Picker {
		private OnColorChangedListener listener;
		private int color;

		public PickerView(Context context) {
			super(context);
		}

		/** The colour at a point of a field of that size. */
		static int colorAt(float x, float y, int width, int height) {
			float hue = Math.max(0, Math.min(359, 360 * x / width));
			float v = Math.max(0, Math.min(1, y / height));
			// The top half raises saturation from 0 at full value, and the bottom half lowers
			// value at full saturation. So y = 0 is white, half height is the pure hue and the
			// bottom is black. For example, x = width/2 and y = height/4 give hue 180, saturation
			// 0.5 and value 1, a light cyan.
			return Color.HSVToColor(new float[] { hue, Math.min(1, 2 * v), Math.min(1, 2 - 2 * v) });
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Paint p = new Paint();
			// Painted in 4x4 pixel blocks, each coloured from its top-left corner.
			for (int x = 0; x < getWidth(); x += 4) {
				for (int y = 0; y < getHeight(); y += 4) {
					p.setColor(colorAt(x, y, getWidth(), getHeight()));
					canvas.drawRect(x, y, x + 4, y + 4, p);
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Every touch event, including moves, picks a colour, and returning true keeps the
			// rest of the gesture coming here.
			setColor(colorAt(event.getX(), event.getY(), getWidth(), getHeight()));
			if (listener != null) {
				Paint paint = new Paint();
				paint.setColor(color);
				listener.colorChanged(paint);
			}
			return true;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public void setOnColorChangedListener(OnColorChangedListener listener) {
			this.listener = listener;
		}
	}
}
