package de.Selnonia.layer;

/**
 * Where a dragged view can be dropped: at (x, y) in the target, with the offset of the touch
 * inside the dragged view.
 */
public interface DropTarget {

	void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
}
