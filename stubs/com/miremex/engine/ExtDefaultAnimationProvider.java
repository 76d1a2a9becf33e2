// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

/** Extension that builds the default animation of an agent. */
public interface ExtDefaultAnimationProvider extends AgentExtension {
	ShapeTopLevelPresentationGroup createDefaultAnimation();
}
