// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

import java.awt.Color;
import java.util.List;

/** Extension of agents that pass through flowcharts (entities). */
public interface ExtEntity extends ExtAgentWithSpatialMetrics {
	void destroyEntity();

	Color getColor();

	/** Length of the entity in metres. */
	double getLength();

	List<Agent> resourceUnits();

	List<Agent> resourceUnitsOfSeize(Agent seize);

	List<Agent> resourceUnitsOfPool(Agent pool);

	Agent resourceUnitOfPool(Agent pool);

	FlowchartBlock currentBlock();
}
