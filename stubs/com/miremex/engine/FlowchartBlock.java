// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/**
 * Base of the flowchart blocks: agents that entities pass through. Blocks that hold entities
 * implement remove, suspend and resume.
 */
public abstract class FlowchartBlock extends Agent {
	private boolean countersVisible = true;

	public FlowchartBlock() {
	}

	public FlowchartBlock(Engine engine, Agent owner, AgentList<? extends Agent> population) {
		super(engine, owner, population);
	}

	/** Takes the agent out of the block; blocks that hold agents implement it. */
	public Agent remove(Agent agent) {
		throw error("remove() is not supported by this block");
	}

	public Agent suspend(Agent agent) {
		throw error("suspend() is not supported by this block");
	}

	public Agent resume(Agent agent) {
		throw error("resume() is not supported by this block");
	}

	/** What agents do in this block (for logging). */
	public FlowchartActivityType defaultAgentActivityType() {
		return FlowchartActivityType.NONE;
	}

	/** The outermost flowchart block containing this one (blocks inside blocks are represented by their owner). */
	public FlowchartBlock getFlowchartBlockRepresentative(Agent entity) {
		return getOwner() instanceof FlowchartBlock ? ((FlowchartBlock) getOwner()).getFlowchartBlockRepresentative(entity) : this;
	}

	public FlowchartBlock getFlowchartBlockRepresentative() {
		return getFlowchartBlockRepresentative(null);
	}

	public boolean isInsideFlowchartBlock() {
		return getOwner() instanceof FlowchartBlock;
	}

	public void setCountersVisible(boolean visible) {
		countersVisible = visible;
	}

	public boolean isCountersVisible() {
		return countersVisible;
	}
}
