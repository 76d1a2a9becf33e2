/*
 * Runs a resource unit task whose settings and behaviour come from a DowntimeDescriptor evaluated
 * for the unit agent: priority, preemption, task type and usage state. onStart chooses the start
 * action by task type. A delay is scheduled as a task end on the unit's pool, a flowchart begins
 * at the descriptor's start block, and a callback wait starts nothing. A delay with resources
 * starts the Downtime's own start block. After that the descriptor is notified. Termination and
 * finish both notify the descriptor and then run the optional termination callback.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;

public class ResourceUnitCustomTask extends ResourceUnitBasicTask {

	private final DowntimeDescriptor	descriptor;
	private final double				startTime;
	Runnable	terminationCallback;

	private static final long	serialVersionUID	= 1L;

	/**
	 * @deprecated
	 * @see #ResourceUnitCustomTask(DowntimeDescriptor, Agent, double, Runnable)
	 */
	@Deprecated
	public ResourceUnitCustomTask(final DowntimeDescriptor descriptor, final Agent agent, final double startTime) {
		// Priority, preemption flag and preemption policy are evaluated once here, at
		// construction.
		super(agent, descriptor.priority(agent), descriptor.mayPreempt(agent),
				descriptor.preemptionPolicy(agent).getTaskPreemptionPolicy());
		this.descriptor = descriptor;
		this.startTime = startTime;
	}
	
	/**
	 * For internal use in MireMex engine
	 * 
	 * @param terminationCallback (can be null)
	 */
	@MireMexInternalAPI
	public ResourceUnitCustomTask(final DowntimeDescriptor descriptor, final Agent agent, final double startTime,
			Runnable terminationCallback) {
		this(descriptor, agent, startTime);
		// Set after the delegating constructor; a null callback means nothing extra runs on
		// termination or finish.
		this.terminationCallback = terminationCallback;
	}

	public Downtime taskDescriptor() {
		// Returns null for descriptors that are not a Downtime.
		return descriptor instanceof Downtime ? (Downtime) descriptor : null;
	}

	DowntimeDescriptor getDescriptor() {
		return descriptor;
	}

	@Override
	public ResourceTaskType taskType() {
		return descriptor.taskType_xjal();
	}

	@Override
	public ResourceUsageState usageState() {
		return descriptor.usageState(agent);
	}

	double getStartTime() {
		return startTime;
	}

	@Override
	public void onStart() {
		switch (descriptor.taskType()) {
			case TASK_DELAY:
				double endTime;
				if (descriptor.triggerType() == DowntimeDescriptor.TriggerType.TRIGGER_SCHEDULE) {
					// The end is the next schedule change after the task's start time. For
					// example, start 10 and next change 15 gives an end of 15, but if the time is
					// already 20 the max below moves it to 20.
					endTime = descriptor.schedule(agent).getTimeOfNextValue(startTime);
					// the task does not end before now
					endTime = Math.max(endTime, agent.time());
				} else {
					// The duration is read in the model's time unit and added to the current time.
					endTime = agent.time() + descriptor.taskDuration(agent, ProcessModelingUtilities.getTimeUnit2(agent));
				}
				final ResourceUnitExtension ext = agent.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
				ext.resourcePool().scheduleTaskEnd(this, endTime);
				break;
			case TASK_FLOWCHART:
				final ResourceTaskStart startBlock = descriptor.taskStartBlock(agent);
				if (startBlock == null)
					throw agent.error("Enter block is not specified for task %s (unit %s)", descriptor.getName(), agent);
				startBlock.startTask(agent);
				break;
			case TASK_WAIT_CALLBACK:
				// Nothing is scheduled; the task ends only when other code finishes or terminates
				// it.
				break;
			case TASK_DELAY_WITH_RESOURCES:
				if (descriptor instanceof Downtime) {
					Downtime d = Downtime.class.cast(descriptor);
					// Descriptors that are not a Downtime start nothing for this type.
					d.taskStart.startTask(agent);
				}
				break;
			default:
				final ResourceUnitExtension ext1 = agent.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
				throw ext1.resourcePool().error("Invalid task type: %s for task %s", descriptor.taskType(),
						descriptor.getName());
		}
		// Runs after the type-specific start, so the end or flowchart is already in place; an
		// invalid type throws before reaching this.
		descriptor.onStart(agent, this);

	}

	@Override
	public void onTerminate() {
		descriptor.onTerminate(agent, this);
		runTerminationCallback();
	}

	@Override
	public void finish() {
		descriptor.onFinish(agent, this);
		runTerminationCallback();
		// The descriptor hook and the callback run before the base finish.
		super.finish();
	}
	
	private void runTerminationCallback() {
		if (terminationCallback != null)
			terminationCallback.run();
	}

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(descriptor.getName())).append(" : ").append(super.toString()).toString();
	}
}
