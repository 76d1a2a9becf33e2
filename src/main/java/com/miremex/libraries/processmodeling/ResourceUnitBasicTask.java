/*
 * Holds a resource unit task's priority settings, fixed when the task is built: the constructor
 * stores the three values in final fields, and priority(), mayPreempt() and preemptionPolicy()
 * return them unchanged.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.TaskPreemptionPolicy;

/**
 * Resource unit task with fixed priority settings, given at construction.
 */
public abstract class ResourceUnitBasicTask extends AbstractResourceUnitTask {

	private final double				priority;
	private final boolean				mayPreempt;
	private final TaskPreemptionPolicy	preemptionPolicy;

	private static final long	serialVersionUID	= 1L;

	protected ResourceUnitBasicTask(final Agent agent, final double priority, final boolean mayPreempt,
			final TaskPreemptionPolicy preemptionPolicy) {
		super(agent);
		this.priority = priority;
		this.mayPreempt = mayPreempt;
		this.preemptionPolicy = preemptionPolicy;
	}

	@Override
	public double priority() {
		// Used to order this task against waiting requests and other tasks; a larger value goes
		// first.
		return priority;
	}

	@Override
	public boolean mayPreempt() {
		return mayPreempt;
	}

	@Override
	public TaskPreemptionPolicy preemptionPolicy() {
		return preemptionPolicy;
	}
}
