/*
 * A layer that hands its touch events first to the DragController set through setDragController,
 * and falls back to the absolute layout only when the controller doesn't take them. As a drop
 * target it moves the dropped view to the drop point, and as a drag source it redraws once a drop
 * completes. setDragController must run before the first touch, since both touch methods call the
 * controller.
 */
package de.Selnonia.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The card's layer: its children can be dragged by the DragController and dropped where the
 * finger lets go.
 */
public class DragLayer extends MyAbsoluteLayout implements DragSource, DropTarget {

	private DragController controller;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragController(DragController controller) {
		this.controller = controller;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return controller.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return controller.onTouchEvent(ev) || super.onTouchEvent(ev);
	}

	/**
	 * Subtracting the offset keeps the finger over the same spot of the view: a drop at (300, 200)
	 * with the touch 40, 10 inside the view puts its top-left at (260, 190). dragInfo must be a
	 * View, or the cast fails.
	 */
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		((View) dragInfo).setLayoutParams(new MyAbsoluteLayout.LayoutParams(MyAbsoluteLayout.LayoutParams.WRAP_CONTENT, MyAbsoluteLayout.LayoutParams.WRAP_CONTENT, x - xOffset, y - yOffset));
	}

	public void onDropCompleted(View target, boolean success) {
		invalidate();
	}
}
