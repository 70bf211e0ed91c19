package de.Selnonia.Hilfe;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.Selnonia.TypeFace.Change;

/**
 * Help bubbles: a text under a view for the given time; when asked, a second one under another
 * view follows for the same time.
 */
public class HelpAction {

	public static void HelpActionShow(final Context context, String text, final View anchor, final int duration,
			final boolean second, final String text2, final View anchor2) {
		TextView tip = new TextView(context);
		tip.setText(text);
		tip.setTypeface(Change.getTypeFace(context));
		tip.setTextColor(Color.WHITE);
		tip.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
		tip.setPadding(12, 8, 12, 8);
		final PopupWindow popup = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		anchor.post(new Runnable() {
			public void run() {
				popup.showAsDropDown(anchor);
				anchor.postDelayed(new Runnable() {
					public void run() {
						popup.dismiss();
						if (second) {
							HelpActionShow(context, text2, anchor2, duration, false, null, null);
						}
					}
				}, duration);
			}
		});
	}
}
