// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.presentation;

import java.awt.Color;

/** A smooth curve through points given relative to (x, y) (drawing only). */
public class ShapeCurve extends Shape {

	public ShapeCurve(boolean visible, double x, double y, Color lineColor, Color fillColor, int nPoints,
			boolean smooth, double[] dx, double[] dy, boolean closed, double lineWidth, int lineStyle) {
	}
}
