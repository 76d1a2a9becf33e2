/*
 * Ties one unit to a shared ResourceEntityServiceTask, from which priority, preemption right,
 * policy, entity and suspension all come. Starting unstaffs the unit from the service task, and
 * suspension clears prepared and staffs it again. Termination is handled as preemption.
 * onPreparedUnit marks the unit ready and finishes it in the service task. Separately, the subtask
 * records the entity the unit is attached to and the unit's slot index in that entity.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.TaskPreemptionPolicy;

/**
 * This class represents the resource's task of serving a specific entity.
 * 
 * The task keeps track of the slot index of its entity
 */
public class ResourceUnitEntityServiceSubtask extends AbstractResourceUnitTask implements ResourceUnitEntityTask {

	final ResourceEntityServiceTask	serviceTask;
	private Agent					attachedEntity;
	/**
	 * -1 means the unit holds no slot yet.
	 */
	private int						slotIndex	= -1;

	/**
	 * True after onPreparedUnit() until the task is suspended.
	 */
	boolean							prepared	= false;

	private static final long	serialVersionUID	= 1L;

	public ResourceUnitEntityServiceSubtask(final ResourceEntityServiceTask serviceTask, final Agent agent) {
		super(agent);
		this.serviceTask = serviceTask;
	}

	@Override
	public boolean isSuspended() {
		// Suspension follows the shared task's seized flag, not any state of this subtask.
		return serviceTask.seized;
	}

	@Override
	public ResourceTaskType taskType() {
		return ResourceTaskType.TASK_ENTITY;
	}

	public void onPreparedUnit() {
		prepared = true;
		serviceTask.finish(agent);

	}
	
	@Override
	public void onStart() {
		serviceTask.unstaff(this);
	}

	public void onSuspend() {
		prepared = false;
		serviceTask.staff(this);
	}

	@Override
	public void onTerminate() {
		serviceTask.handlePreemption(this);
	}

	@Override
	public double priority() {
		return serviceTask.priority;
	}

	@Override
	public boolean mayPreempt() {
		// Only units of a service task that owns the resource may preempt.
		return serviceTask.ownsResource;
	}

	@Override
	public TaskPreemptionPolicy preemptionPolicy() {
		return serviceTask.preemptionPolicy;
	}

	@Override
	public Agent getEntity() {
		return serviceTask.entity;
	}

	int getSlotIndex() {
		return slotIndex;
	}

	void checkSlot(final int removedIndex) {
		// Shifts down when a lower slot is removed. For example, slotIndex 3 and removedIndex 1
		// give 2; removedIndex 3 or higher leaves 3.
		if (slotIndex > removedIndex) {
			--slotIndex;
		}
	}

	void attachTo(final Agent entity) {
		// Reattaching to the same entity, including null to null, changes nothing.
		if (entity == getAttachedTo())
			return;

		if (attachedEntity != null) {
			ExtEntityImpl entityExt = attachedEntity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
			// The old entity is updated first with the current index, and the index it returns is
			// then passed to the new entity.
			slotIndex = entityExt.updateUnitSlot(agent, slotIndex);
		}
		attachedEntity = entity;
		if (entity != null) {
			ExtEntityImpl entityExt = entity.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
			slotIndex = entityExt.updateUnitSlot(agent, slotIndex);
		}
	}

	public Agent getAttachedTo() {
		return attachedEntity;
	}

	@Override
	public String toString() {
		return new StringBuilder().append(super.toString()).append(":")
				.append(serviceTask.seize.getFullName()).append(":").append(getEntity().getFullName()).toString();
	}

}
