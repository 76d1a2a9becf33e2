// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.presentation;

import java.awt.Color;

/** An arc of an oval (drawing only). */
public class ShapeArc extends Shape {

	public ShapeArc(ShapeDrawMode drawMode, boolean visible, double x, double y, double z, double rotation,
			Color lineColor, Color fillColor, double radiusX, double radiusY, double zHeight, double startZ,
			double startAngle, double angle, double lineWidth, int lineStyle) {
	}
}
