/*
 * Tracks one entity's service task across the resource units held as subtasks. The constructor
 * copies the request and registers the task with the entity's extension. staff and unstaff move a
 * unit out of and back into the entity's resource units. The flags seized and releasePending
 * record a suspension. checkCompletion resumes the task in the Seize block once every subtask has
 * a unit again, and it reports readiness once all subtasks are prepared. handlePreemption applies
 * the request's preemption policy.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.TaskPreemptionPolicy;

import java.io.Serializable;

@MireMexInternalAPI
public class ResourceEntityServiceTask implements Serializable {

	@MireMexCustomSerialization
	final transient Agent        entity;

    @MireMexCustomSerialization
	final transient Seize        seize;

	double               priority;

    final boolean ownsResource;

    final TaskPreemptionPolicy preemptionPolicy;

	boolean              seized          = false;

	boolean              releasePending  = false;

	protected ResourceUnitEntityServiceSubtask[] subtasks;

	protected int subtasksCount = 0;

	private static final long serialVersionUID = 1L;

	/**
	 * The entity must carry the entity extension, since the task adds itself to that extension's
	 * serviceTasks.
	 */
	public ResourceEntityServiceTask(ResourceRequest request) {
		// Note that ownsResource is taken from the request's mayPreempt.
		this.entity = request.agent;
		this.seize = request.seizeBlock;
		this.priority = request.priority;
		this.ownsResource = request.mayPreempt;
		this.preemptionPolicy = request.preemptionPolicy;
		ExtEntityImpl entityExt = entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
		entityExt.serviceTasks.add(this);
	}

	/**
	 * Returns false while any subtask is unprepared. Otherwise it notifies the Seize block, and it
	 * runs checkCompletion only if releasePending was set before that notification.
	 */
	boolean finish(Agent main) {
		for (int i = 0; i < subtasksCount; i++) { // check if prepared
			ResourceUnitEntityServiceSubtask subtask = subtasks[i];
			if (!subtask.prepared) {
				return false;
			}
		}
		boolean wasReleasePending = releasePending;
		seize.onTaskPrepared(this);
		if (wasReleasePending) {
			checkCompletion(main);
		}
		return true;
	}

	/**
	 * Removes the unit from the entity. Only the first call while not seized sets both flags and
	 * asks the Seize block to suspend the task.
	 */
	void staff(ResourceUnitEntityServiceSubtask subtask) {
		ExtEntityImpl entityExt = entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
		Agent resUnit = subtask.agent;
		entityExt.removeResourceUnit(resUnit);
		if (!seized) {
			seized = true;
			releasePending = true;
			seize.suspendTask(entity, resUnit);
		}
	}

	/**
	 * Returns the unit to the subtask's entity. If the task is not seized, the Seize block treats
	 * this as a unit seized; otherwise the unit is restarted and completion is rechecked.
	 */
	void unstaff(ResourceUnitEntityServiceSubtask subtask) {
		Agent resUnit = subtask.agent;
		ExtEntityImpl entityExt = subtask.getEntity().ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
		entityExt.addResourceUnit(resUnit);
		if (!seized) {
			seize.onUnitSeized(subtask);
		} else {
			seize.startUnitIfNotPrepared(subtask);
			checkCompletion(resUnit);
		}
	}

	/**
	 * An unseized task counts as fully staffed; a seized one needs a unit on every subtask.
	 */
	boolean isFullyStaffed() {
		if (!seized) {
			return true;
		}
		for (int i = 0; i < subtasksCount; i++) {
			ResourceUnitEntityServiceSubtask subtask = subtasks[i];
			if (subtask.unit() == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True only when the task is not seized and no subtask has a unit.
	 */
	boolean isUnstaffed() {
		if (seized) {
			return false;
		}
		for (int i = 0; i < subtasksCount; i++) {
			ResourceUnitEntityServiceSubtask subtask = subtasks[i];
			if (subtask.unit() != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when no release is pending, or when every subtask is prepared.
	 */
	boolean isPrepared() {
		if (!releasePending) {
			return true;
		}
		for (int i = 0; i < subtasksCount; i++) {
			ResourceUnitEntityServiceSubtask subtask = subtasks[i];
			if (!subtask.prepared) {
				return false;
			}
		}
		return true;
	}

	private void checkCompletion(Agent main) {
		// Both steps can fire in one call: the task resumes first, then readiness is reported.
		if (seized && isFullyStaffed()) {
			seized = false;
			seize.resumeTask(entity, main);
		}
		if (releasePending && isPrepared()) {
			releasePending = false;
			seize.onFullyPrepared(entity);
		}
	}

	void handlePreemption(ResourceUnitEntityServiceSubtask subtask) {
		ExtEntityImpl entityExt = entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
		TaskPreemptionPolicy preemptionPolicy = this.preemptionPolicy;
		switch (preemptionPolicy) {
			case PP_TERMINATE_SERVING:
				Agent caller = subtask.agent;
				for (int i = 0; i < subtasksCount; i++) {
					ResourceUnitEntityServiceSubtask subtask1 = this.subtasks[i];
					Agent ru_agent = subtask1.agent;
					entityExt.removeResourceUnit(ru_agent);
					// The preempted subtask keeps its unit link, while every other subtask is
					// detached from its unit.
					if (subtask1 != subtask) { // the other units drop their subtasks
						ru_agent.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).removeTask(subtask1);
						subtask1.setUnit(null);
					}
				}
				entityExt.removeServiceTask(this);
				seize.onServingTerminated(entity, caller);
				break;
			case PP_CONTINUE_WITHOUT_RESOURCE:
				Agent resUnit = subtask.agent;
				entityExt.removeResourceUnit(resUnit);
				ResourceUnitEntityServiceSubtask[] newSubtasks = ProcessModelingUtilities.removeElement(this.subtasks, subtask);
				if (newSubtasks != this.subtasks) {
					// removeElement returns the same array when the subtask is absent, so the
					// count changes only when the subtask is removed; for example, 3 subtasks
					// become 3 + (2 − 3) = 2.
					this.subtasksCount += newSubtasks.length - this.subtasks.length;
					this.subtasks = newSubtasks;
				}
				if (this.subtasksCount == 0) {
					entityExt.removeServiceTask(this);
				}
				break;
			default:
				// Any other policy throws.
				throw new IllegalStateException();
		}
	}
}
