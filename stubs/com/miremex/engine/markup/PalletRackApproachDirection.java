// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

/** The aisle(s) from which a cell's agent can be reached. */
public enum PalletRackApproachDirection {
	APPROACH_FROM_LEFT_AISLE,
	APPROACH_FROM_RIGHT_AISLE,
	APPROACH_FROM_BOTH_AISLES
}
