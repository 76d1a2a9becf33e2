// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

import java.awt.Color;
import java.util.List;

/**
 * An extension that acts as an entity by forwarding every ExtEntity method to the agent's own
 * entity extension, getAgent().ext(ExtEntity.class).
 */
public abstract class ExtEntityDelegate<E extends ExtEntity> extends ExtAgentWithSpatialMetricsDelegate<E> implements ExtEntity {
	private static final long serialVersionUID = 1L;

	protected ExtEntityDelegate(Agent agent) {
		super(agent);
	}

	private ExtEntity entity() {
		return getAgent().ext(ExtEntity.class);
	}

	@Override
	public void destroyEntity() {
		entity().destroyEntity();
	}

	@Override
	public Color getColor() {
		return entity().getColor();
	}

	@Override
	public double getLength() {
		return entity().getLength();
	}

	@Override
	public List<Agent> resourceUnits() {
		return entity().resourceUnits();
	}

	@Override
	public List<Agent> resourceUnitsOfSeize(Agent seize) {
		return entity().resourceUnitsOfSeize(seize);
	}

	@Override
	public List<Agent> resourceUnitsOfPool(Agent pool) {
		return entity().resourceUnitsOfPool(pool);
	}

	@Override
	public Agent resourceUnitOfPool(Agent pool) {
		return entity().resourceUnitOfPool(pool);
	}

	@Override
	public FlowchartBlock currentBlock() {
		return entity().currentBlock();
	}
}
