package de.Selnonia;

import android.graphics.Canvas;

//Interface für Command-Objekte
public interface ICanvasCommand {
	/**
	 * undo takes no canvas, so reverting must change state that later drawing reads.
	 */
	public abstract void draw(Canvas dr);     //zeichnet den Befehl auf die Canvas
	public abstract void undo();                    //macht den Befehl rückgängig
}
