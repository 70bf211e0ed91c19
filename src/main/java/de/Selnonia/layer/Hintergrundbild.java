package de.Selnonia.layer;

/**
 * Preview of a background picture, as DragVorschau.
 */
public class Hintergrundbild extends DragVorschau {
}
