/*
 * Wrap-up task that a resource unit performs for a Release after a service subtask. Starting and
 * terminating it are reported back to that Release, and the entity it concerns is read through the
 * linked service subtask. It always reports TASK_WRAP_UP and the usage state fixed at
 * construction.
 */
package com.miremex.libraries.processmodeling;

/**
 * Task corresponding to Wrap up in a service.
 */
public class ResourceUnitWrapUpTask extends ResourceUnitBasicTask implements ResourceUnitEntityTask 
{
	private static final long serialVersionUID = 1L;

	private final Release release;
	private final ResourceUnitEntityServiceSubtask serviceSubtask;
	private final ResourceUsageState usageState;

	public ResourceUnitWrapUpTask(Release release, com.miremex.engine.Agent unit, double priority, boolean preemptible, 
			ResourcePreemptionPolicy preemptionPolicy, ResourceUnitEntityServiceSubtask serviceSubtask, ResourceUsageState usageState){
		super(unit, priority, preemptible, preemptionPolicy.getTaskPreemptionPolicy());
		this.release = release;
		this.serviceSubtask = serviceSubtask;
		this.usageState = usageState;
	}

	@Override
	public boolean mayPreempt(ResourceTaskPrioritySettings priority) {
		// Adds an identity check to the base mayPreempt(): the answer is false whenever the given
		// priority is this wrap-up's own service subtask, even when the base rule allows
		// preemption.
		return mayPreempt() && priority!=this.serviceSubtask;
	}

	@Override
	public ResourceTaskType taskType() {
		return ResourceTaskType.TASK_WRAP_UP;
	}

	@Override
	public ResourceUsageState usageState() {
		return usageState;
	}	
	
	@Override
	public void onStart() {
		release.enterWrapUp(this);
	}
	
	@Override
	public void onTerminate() {
		release.handleWrapUpTerminated(this);		
	}
	
	@Override
	public com.miremex.engine.Agent getEntity() {
		// A null service subtask yields a null entity instead of a failed call.
		return serviceSubtask != null ? serviceSubtask.getEntity() : null;
	}
	
	@Override
	public String toString() {
		return super.toString()+":"+release.getFullName();
	}
}
