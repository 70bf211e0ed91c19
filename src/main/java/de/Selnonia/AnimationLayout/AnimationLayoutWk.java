/*
 * Shows or hides a sidebar beside its content, using the sidebar's visibility as the only open
 * state. Opening and closing report to an optional Listener. While the sidebar shows, a press on
 * the content is offered to that listener before the children see it.
 */
package de.Selnonia.AnimationLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import de.Selnonia.Note.R;

/**
 * The cart's layout with a sidebar menu beside its content: the sidebar shows while open; a
 * touch on the content while it is open goes to the listener first.
 */
public class AnimationLayoutWk extends LinearLayout {

	public interface Listener {
		void onSidebarOpened();

		void onSidebarClosed();

		boolean onContentTouchedWhenOpening();
	}

	/**
	 * Package-private so a subclass constructor can swap them; onFinishInflate runs after
	 * construction, so it already looks up the swapped ids.
	 */
	int sidebarId = R.id.animation_layout_sidebar_wk;
	int contentId = R.id.animation_layout_content_wk;
	private Listener listener;

	public AnimationLayoutWk(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViewById(sidebarId).setVisibility(GONE);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public boolean isOpening() {
		return findViewById(sidebarId).getVisibility() == VISIBLE;
	}

	public void openSidebar() {
		findViewById(sidebarId).setVisibility(VISIBLE);
		if (listener != null) {
			listener.onSidebarOpened();
		}
	}

	public void closeSidebar() {
		findViewById(sidebarId).setVisibility(GONE);
		if (listener != null) {
			listener.onSidebarClosed();
		}
	}

	public void toggleSidebar() {
		if (isOpening()) {
			closeSidebar();
		} else {
			openSidebar();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View content = findViewById(contentId);
		// Only the first press at or right of the content's left edge counts; if the listener
		// returns true, the whole gesture is intercepted.
		if (isOpening() && listener != null && ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getX() >= content.getLeft()) {
			return listener.onContentTouchedWhenOpening();
		}
		return super.onInterceptTouchEvent(ev);
	}
}
