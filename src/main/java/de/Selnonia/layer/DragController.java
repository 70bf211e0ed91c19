package de.Selnonia.layer;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Runs a drag: once started, the dragged view follows the finger, and on release it is dropped
 * on the targets.
 */
public class DragController {

	public static int DRAG_ACTION_MOVE = 0;

	private final ArrayList<DropTarget> targets = new ArrayList<DropTarget>();
	private float downX, downY;
	private View dragged;
	private DragSource source;
	private Object dragInfo;
	private int xOffset, yOffset;

	public DragController(Context context) {
	}

	public void addDropTarget(DropTarget target) {
		targets.add(target);
	}

	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		dragged = v;
		this.source = source;
		this.dragInfo = dragInfo;
		xOffset = (int) downX - v.getLeft();
		yOffset = (int) downY - v.getTop();
	}

	/** Takes over the touch events while a drag runs; remembers where each touch began. */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		return dragged != null;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (dragged == null) {
			return false;
		}
		int x = (int) ev.getX(), y = (int) ev.getY();
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			dragged.setLayoutParams(new MyAbsoluteLayout.LayoutParams(MyAbsoluteLayout.LayoutParams.WRAP_CONTENT, MyAbsoluteLayout.LayoutParams.WRAP_CONTENT, x - xOffset, y - yOffset));
		}
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			View v = dragged;
			dragged = null;
			for (DropTarget target : targets) {
				target.onDrop(source, x, y, xOffset, yOffset, dragInfo);
				source.onDropCompleted(v, true);
			}
		}
		return true;
	}
}
