package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Stand-in for the S Pen SDK's settings panel: the pen panel offers colours and widths, the
 * eraser panel widths and clearing all; each choice applies to the linked canvas and goes to
 * the listener.
 */
public class SettingView extends AbstractSettingView {

	CanvasView canvasView;
	private SettingChangeListener listener;
	private int shown = 0;

	public SettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSettingChangeListener(SettingChangeListener listener) {
		this.listener = listener;
	}

	public boolean isShown(int which) {
		return shown == which;
	}

	private Button button(LinearLayout panel, String text, View.OnClickListener click) {
		Button b = new Button(getContext());
		b.setText(text);
		b.setOnClickListener(click);
		panel.addView(b);
		return b;
	}

	public void showView(final int which) {
		removeAllViews();
		shown = which;
		LinearLayout panel = new LinearLayout(getContext());
		addView(panel);
		for (final int width : new int[] { 2, 6, 12 }) {
			button(panel, width + " px", new View.OnClickListener() {
				public void onClick(View v) {
					if (which == PEN_SETTING_VIEW) {
						canvasView.pen.setStrokeWidth(width);
						listener.onPenWidthChanged(width);
					} else {
						canvasView.eraser.setStrokeWidth(width * 3);
						listener.onEraserWidthChanged(width * 3);
					}
				}
			});
		}
		if (which == PEN_SETTING_VIEW) {
			String[] names = { "Schwarz", "Blau", "Rot" };
			int[] colors = { Color.BLACK, Color.BLUE, Color.RED };
			for (int i = 0; i < colors.length; i++) {
				final int color = colors[i];
				button(panel, names[i], new View.OnClickListener() {
					public void onClick(View v) {
						canvasView.pen.setColor(color);
						listener.onColorChanged(color);
					}
				}).setTextColor(color);
			}
		} else {
			button(panel, "Alles löschen", new View.OnClickListener() {
				public void onClick(View v) {
					canvasView.clear();
					listener.onClearAll();
				}
			});
		}
	}

	public void closeView() {
		removeAllViews();
		shown = 0;
	}
}
