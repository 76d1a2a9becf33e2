// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.presentation;

import java.awt.Color;

/** An oval (drawing only). */
public class ShapeOval extends Shape {

	public ShapeOval(ShapeDrawMode drawMode, boolean visible, double x, double y, double z, double rotation,
			Color lineColor, Color fillColor, double radiusX, double radiusY, double zHeight, double lineWidth,
			int lineStyle) {
	}
}
