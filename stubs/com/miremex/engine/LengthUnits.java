// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** Units of length. */
public enum LengthUnits {
	MILLIMETER(0.001),
	CENTIMETER(0.01),
	METER(1),
	KILOMETER(1000),
	FOOT(0.3048);

	private final double meters;

	LengthUnits(double meters) {
		this.meters = meters;
	}

	/** Converts v from this unit to the unit to. */
	public double convertTo(double v, LengthUnits to) {
		return this == to ? v : v * meters / to.meters;
	}
}
