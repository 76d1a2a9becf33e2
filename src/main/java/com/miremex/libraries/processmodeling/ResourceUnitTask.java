package com.miremex.libraries.processmodeling;

public interface ResourceUnitTask extends ResourceTaskPrioritySettings
{
	/**
	 * Returns true if it may be preempted by the specified priority.
	 */
	public boolean mayBePreemptedBy(ResourceTaskPrioritySettings priority);
				
	/**
	 * Returns task type
	 * @return unique ResourceTaskType value
	 */
	 public ResourceTaskType taskType();
				
	/**
	 * Returns assigned agent
	 * @return Agent or null if not assigned yet
	 */
	public com.miremex.engine.Agent unit();
						
	public void setUnit(com.miremex.engine.Agent unit);
						
	/**
	 * Reports how time spent on this task counts toward the unit's utilization: busy, idle, or not
	 * counted.
	 */
	public ResourceUsageState usageState();
		
	public void onStart();
			
	public void onTerminate();
					
	public void finish();		
}
