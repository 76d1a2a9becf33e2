// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.presentation.ShapeDrawMode;

/** A level of an agent's space: a container of markup and shapes at height z (drawing only). */
public class Level {

	public Level(Agent owner, String name, ShapeDrawMode drawMode, double z, boolean visible, boolean animated) {
	}

	/** Prepares the level's elements for drawing; nothing to prepare without drawing. */
	public void initialize() {
	}

	public void addAll(LevelElement<?>... elements) {
	}
}
