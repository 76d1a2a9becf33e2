// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.presentation;

import java.awt.Color;
import java.awt.Font;

/** A text label (drawing only). */
public class ShapeText extends Shape {
	public static final int ALIGNMENT_LEFT = com.miremex.engine.Presentable.ALIGNMENT_LEFT;
	public static final int ALIGNMENT_RIGHT = com.miremex.engine.Presentable.ALIGNMENT_RIGHT;
	public static final int ALIGNMENT_CENTER = com.miremex.engine.Presentable.ALIGNMENT_CENTER;

	public ShapeText(ShapeDrawMode drawMode, boolean visible, double x, double y, double z, double rotation,
			Color color, String text, Font font, int alignment) {
	}

	public void setText(Object text) {
	}
}
