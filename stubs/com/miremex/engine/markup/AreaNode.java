// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

import java.util.List;

/** A rectangular node; in POSITION_CHOICE_BY_ATTRACTORS mode its slots are its attractors. */
public interface AreaNode extends INode {

	PositionChoiceMode getPositionChoiceMode();

	List<Attractor> getAttractors();
}
