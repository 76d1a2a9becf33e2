// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.presentation;

import java.awt.Color;

/** A rectangle with rounded corners (drawing only). */
public class ShapeRoundedRectangle extends Shape {

	public ShapeRoundedRectangle(boolean visible, double x, double y, double rotation, Color lineColor, Color fillColor,
			double width, double height, double radius, double lineWidth, int lineStyle) {
	}
}
