// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** What an agent is doing inside a flowchart block (used for logging). */
public enum FlowchartActivityType {
	NONE,
	WAIT,
	MOVE
}
