// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** Units of model time. */
public enum TimeUnits {
	SECOND(1),
	MINUTE(60);

	private final double seconds;

	TimeUnits(double seconds) {
		this.seconds = seconds;
	}

	/** Converts v from this unit to the unit to. */
	public double convertTo(double v, TimeUnits to) {
		return this == to ? v : v * seconds / to.seconds;
	}
}
