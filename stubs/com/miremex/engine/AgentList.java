// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

import java.util.ArrayList;

/** A population: a list of agents of one kind. */
public class AgentList<A extends Agent> extends ArrayList<A> {
	private static final long serialVersionUID = 1L;
}
