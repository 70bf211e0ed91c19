package com.samsung.sdraw;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the S Pen SDK's settings panel base: the panel kinds and the listener of setting
 * changes.
 */
public abstract class AbstractSettingView extends FrameLayout {

	public static final int PEN_SETTING_VIEW = 1;
	public static final int ERASER_SETTING_VIEW = 2;

	public interface SettingChangeListener {
		void onPenTypeChanged(int type);

		void onColorChanged(int rgb);

		void onPenAlphaChanged(int alpha);

		void onPenWidthChanged(int width);

		void onEraserWidthChanged(int width);

		void onClearAll();
	}

	public AbstractSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
