// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** A port of a flowchart block, counting the entities that passed it. */
public class FlowchartPort<I, O> extends Port<I, O> {
	/** Entities that passed this port (the library's leaf ports increment it). */
	protected long entitiesPassed;

	public FlowchartPort(FlowchartBlock owner) {
		super(owner);
	}

	/** Number of entities that passed this port. */
	public long count() {
		return entitiesPassed;
	}

	public FlowchartBlock getFlowchartBlockRepresentative() {
		return ((FlowchartBlock) getAgent()).getFlowchartBlockRepresentative();
	}

	public FlowchartBlock getFlowchartBlockRepresentative(Agent entity) {
		return ((FlowchartBlock) getAgent()).getFlowchartBlockRepresentative(entity);
	}

	public boolean isCannotAccept() {
		return false;
	}

	public boolean isReadyToExit() {
		return false;
	}
}
