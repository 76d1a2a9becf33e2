// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

import com.miremex.engine.Position;

/** A place where agents are shown: slot index out of total. */
public interface AnimationStaticLocationProvider {

	/**
	 * Writes the position of slot index of total into out (a new Position when out is null) and
	 * returns it. A moving provider (a path) reads index/total as the fraction of its length.
	 */
	Position getPosition(double index, double total, Position out);
}
