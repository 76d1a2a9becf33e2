// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** Units of speed. */
public enum SpeedUnits {
	MPS(1),
	KPH(1000.0 / 3600),
	FPS(0.3048);

	private final double metersPerSecond;

	SpeedUnits(double metersPerSecond) {
		this.metersPerSecond = metersPerSecond;
	}

	/** Converts v from this unit to the unit to. */
	public double convertTo(double v, SpeedUnits to) {
		return this == to ? v : v * metersPerSecond / to.metersPerSecond;
	}
}
