// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** Units of length (the library uses metres only). */
public enum LengthUnits {
	METER;

	/** Converts v from this unit to the unit to (metres to metres). */
	public double convertTo(double v, LengthUnits to) {
		return v;
	}
}
