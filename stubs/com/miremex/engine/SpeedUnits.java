// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** Units of speed (the library uses metres per second only). */
public enum SpeedUnits {
	MPS;

	/** Converts v from this unit to the unit to (metres per second to metres per second). */
	public double convertTo(double v, SpeedUnits to) {
		return v;
	}
}
