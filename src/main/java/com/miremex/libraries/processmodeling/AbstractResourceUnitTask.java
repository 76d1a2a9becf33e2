package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.TaskPreemptionPolicy;

import java.io.Serializable;

/**
 * Base of resource unit tasks: keeps the unit the task belongs to and the unit currently running
 * it, and decides preemption from the task's priority settings.
 */
public abstract class AbstractResourceUnitTask implements ResourceUnitTask, Serializable {

	/**
	 * The unit this task belongs to; it stays set while the task waits in the unit's queue and
	 * follows the task when another unit starts running it.
	 */
	Agent agent;

	/**
	 * The unit currently running this task, or null while the task is not running.
	 */
	private Agent unit;

	private static final long serialVersionUID = 1L;

	protected AbstractResourceUnitTask(final Agent agent) {
		this.agent = agent;
	}

	@Override
	public Agent unit() {
		return unit;
	}

	@Override
	public void setUnit(final Agent unit) {
		this.unit = unit;
		if (unit != null)
			agent = unit;
	}

	@Override
	public boolean isSuspended() {
		return false;
	}

	@Override
	public ResourceUsageState usageState() {
		return ResourceUsageState.USAGE_BUSY;
	}

	/**
	 * A task with PP_NO_PREEMPTION is never preempted; otherwise only by a strictly higher priority
	 * that may preempt this task.
	 */
	@Override
	public boolean mayBePreemptedBy(final ResourceTaskPrioritySettings priority) {
		return preemptionPolicy() != TaskPreemptionPolicy.PP_NO_PREEMPTION
				&& priority.priority() > priority()
				&& priority.mayPreempt(this);
	}

	/**
	 * Ends the task normally: it is removed from its unit, which becomes idle if the task was
	 * running.
	 */
	@Override
	public void finish() {
		final Agent u = unit != null ? unit : agent;
		final ResourceUnitExtension ext = u.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
		ext.removeTask(this);
	}

	@Override
	public String toString() {
		return taskType() + "(" + ProcessModelingUtilities.describePriority(this) + ")";
	}
}
