/*
 * Builds a popup whose LinearLayout holds one button per added ActionItem and shows it as a
 * drop-down below an anchor view. A click reports the item's position and id to the current
 * listener, then dismisses the popup, which also fires any dismiss listener.
 */
package de.Selnonia.QuickAction;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A popup of action items beside a view; choosing one tells the listener its position and id
 * and closes the popup.
 */
public class QuickAction {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context context;
	private final LinearLayout items;
	private final PopupWindow window;
	private OnActionItemClickListener itemClickListener;

	public QuickAction(Context context, int orientation) {
		this.context = context;
		items = new LinearLayout(context);
		// Any orientation other than VERTICAL lays the items out horizontally.
		items.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		window = new PopupWindow(items, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public void addActionItem(final ActionItem action) {
		// The position is the child count at add time, so items are numbered 0, 1, 2 in the order
		// they were added.
		final int pos = items.getChildCount();
		Button item = new Button(context);
		item.setText(action.title);
		item.setCompoundDrawablesWithIntrinsicBounds(action.icon, null, null, null);
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener is read at click time, so it may be set after the items are added.
				if (itemClickListener != null) {
					itemClickListener.onItemClick(QuickAction.this, pos, action.actionId);
				}
				window.dismiss();
			}
		});
		items.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(final OnDismissListener listener) {
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				listener.onDismiss();
			}
		});
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}
}
