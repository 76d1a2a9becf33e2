// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** Pixels per length unit of an agent's space. */
public class Scale {

	public Scale(double pixelsPerMeter) {
	}
}
