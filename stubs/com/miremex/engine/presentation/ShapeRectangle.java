// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.presentation;

import java.awt.Color;

/** A rectangle (drawing only). */
public class ShapeRectangle extends Shape {

	public ShapeRectangle(ShapeDrawMode drawMode, boolean visible, double x, double y, double z, double rotation,
			Color lineColor, Color fillColor, double width, double height, double zHeight, double lineWidth, int lineStyle) {
	}

	public void setWidth(double width) {
	}
}
