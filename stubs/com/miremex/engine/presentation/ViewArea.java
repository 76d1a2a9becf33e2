// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;

/** A named view area of an agent's presentation (drawing only). */
public class ViewArea {

	public ViewArea(Agent owner, String name, double x, double y, double width, double height) {
	}
}
