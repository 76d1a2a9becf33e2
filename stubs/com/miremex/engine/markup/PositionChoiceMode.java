// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

/** How an area node chooses the positions of the agents in it. */
public enum PositionChoiceMode {
	/** Slot i is the node's attractor i. */
	POSITION_CHOICE_BY_ATTRACTORS
}
