// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;

/** The top-level presentation of an agent: its levels or shapes (drawing only). */
public class ShapeTopLevelPresentationGroup extends Shape {

	public ShapeTopLevelPresentationGroup(Agent owner, boolean visible, double x, double y, double z,
			double rotation, Object... contents) {
	}
}
