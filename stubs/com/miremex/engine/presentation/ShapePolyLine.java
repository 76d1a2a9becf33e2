// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.presentation;

import java.awt.Color;

/** A polyline or polygon through points given relative to (x, y, z) (drawing only). */
public class ShapePolyLine extends Shape {

	public ShapePolyLine(ShapeDrawMode drawMode, boolean visible, double x, double y, double z, Color lineColor,
			Color fillColor, int nPoints, double[] dx, double[] dy, double[] dz, boolean closed, double zHeight,
			double lineWidth, int lineStyle) {
	}
}
