// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.presentation;

/**
 * Base of the drawn shapes. Drawing belongs to the absent engine: here the dynamic-property
 * refresh, click handling and the setters are no-ops that never throw. Subclasses (also anonymous
 * ones in the library) override updateDynamicProperties() and onClick(double,double).
 * No other member names are declared here, so that anonymous shape bodies still reach their
 * enclosing block's helpers.
 */
public abstract class Shape {

	/** Refreshes the shape's dynamic properties before it is drawn. Nothing is drawn here. */
	public void updateDynamicProperties() {
	}

	/** Called when the shape is clicked; returns true when the click is consumed. */
	public boolean onClick(double clickX, double clickY) {
		return false;
	}

	public void setVisible(boolean visible) {
	}

	public void setX(double x) {
	}

	public void setY(double y) {
	}

	public void setScaleZ(double scaleZ) {
	}

	public void setFillColor(java.awt.Color fillColor) {
	}

	public void setLineColor(java.awt.Color lineColor) {
	}

	public void setColor(java.awt.Color color) {
	}
}
