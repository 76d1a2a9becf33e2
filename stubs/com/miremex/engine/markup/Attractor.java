// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

import com.miremex.engine.Position;

/** A point inside an area node where an agent is placed. */
public interface Attractor {

	/** The area node this attractor belongs to. */
	Object getOwner();

	/** Writes the attractor's point into out, or a new Position when out is null, and returns it. */
	Position getPosition(Position out);
}
