// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;

/** The icon of a block as shown in the editor (drawing only). */
public class ShapeModelElementsGroup extends Shape {

	public ShapeModelElementsGroup(Agent owner, ModelElementDescriptorUtils[] descriptors, Object... shapes) {
	}

	public void setIconOffsets(double dx, double dy) {
	}
}
