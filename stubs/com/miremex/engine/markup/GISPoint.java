// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

import com.miremex.engine.Position;

/** A point on a GIS map. */
public interface GISPoint {

	/** Writes latitude into out.x and longitude into out.y (z = 0), or into a new Position when out is null, and returns it. */
	Position getLocation(Position out);
}
