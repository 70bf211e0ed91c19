package de.Selnonia.layer;

/**
 * Eyedropper for the text: the colour under a touch becomes the text colour.
 */
public class PipetteColorChoice extends Pipette {

	@Override
	void farbe(int color) {
		DragActivity.paint.setColor(color);
	}
}
