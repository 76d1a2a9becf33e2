// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.presentation;

import java.awt.Color;

/** A straight line from (x, y, z) to (x+dx, y+dy, z+dz) (drawing only). */
public class ShapeLine extends Shape {

	public ShapeLine(ShapeDrawMode drawMode, boolean visible, double x, double y, double z, Color color,
			double dx, double dy, double dz, double lineWidth, double zHeight, int lineStyle) {
	}
}
