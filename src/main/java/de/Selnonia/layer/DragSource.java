package de.Selnonia.layer;

import android.view.View;

/**
 * Where a dragged view comes from; it hears when the drop is done.
 */
public interface DragSource {

	void onDropCompleted(View target, boolean success);
}
