/*
 * Marks a unit's end of shift as a task that is not counted in usage statistics. When started with
 * deleteAgent set, it takes the unit out of its pool and deletes the agent. When terminated, it
 * reports to the pool.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

public class ResourceUnitEndOfShiftTask extends ResourceUnitBasicTask {

	private final boolean	deleteAgent;

	private static final long	serialVersionUID	= 1L;

	public ResourceUnitEndOfShiftTask(final Agent agent, final double priority, final boolean mayPreempt,
			final ResourcePreemptionPolicy preemptionPolicy, final boolean deleteAgent) {
		super(agent, priority, mayPreempt, preemptionPolicy.getTaskPreemptionPolicy());
		this.deleteAgent = deleteAgent;
	}

	@Override
	public ResourceTaskType taskType() {
		return ResourceTaskType.TASK_END_OF_SHIFT;
	}

	@Override
	public void onStart() {
		// Without deleteAgent, starting does nothing and the task stays until finished or
		// terminated.
		if (deleteAgent) {
			final ResourceUnitExtension ext = agent.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
			// The pool is reached through the agent's extension, so the unit is removed before the
			// agent deletes itself.
			ext.resourcePool().removeUnit(agent);

			agent.deleteSelf();
		}
	}

	@Override
	public void onTerminate() {
		final ResourceUnitExtension ext = agent.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
		// The pool receives both this task and the unit's extension.
		ext.resourcePool().endOfShiftTaskTerminated(this, ext);
	}

	@Override
	public ResourceUsageState usageState() {
		return ResourceUsageState.USAGE_NOT_COUNTED;
	}
}
