/*
 * Detects a downward pull on a list scrolled to its top and calls the listener once. The
 * refreshing flag blocks further calls until onRefreshComplete.
 */
package de.Selnonia.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that asks its listener to refresh when it is pulled down from its top.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener listener;
	private float downY;
	private boolean refreshing;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		// The finger must lift more than a quarter of the view's height below where it went down,
		// e.g. over 200 px on an 800 px list.
		if (ev.getAction() == MotionEvent.ACTION_UP && !refreshing && getFirstVisiblePosition() == 0
				&& ev.getY() - downY > getHeight() / 4 && listener != null) {
			refreshing = true;
			listener.onRefresh();
		}
		return super.onTouchEvent(ev);
	}
}
