// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;

/** A group of shapes drawn together (drawing only). */
public class ShapeGroup extends Shape {

	public ShapeGroup(Agent owner, ShapeDrawMode drawMode, boolean visible, double x, double y, double z,
			double rotation, Object... shapes) {
	}
}
