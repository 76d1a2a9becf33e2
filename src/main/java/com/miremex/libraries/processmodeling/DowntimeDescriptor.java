/*
 * Describes one kind of resource downtime: its priority, whether and how it preempts tasks, what
 * triggers it, which task runs during it, and callbacks at its start, finish and termination. Most
 * methods get the resource agent as owner, so answers can differ per unit. Default methods return
 * zero, null or true, so an implementation only has to supply the values that its trigger and task
 * types use.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Schedule;
import com.miremex.engine.TimeUnits;

import java.io.Serializable;

public interface DowntimeDescriptor<T extends Agent> extends Serializable{
	
	/**
	 * Name of the downtime
	 */
	public String getName();

	/**
	 * Priority of the downtime over other ones
	 * 
	 * @param owner
	 */
	public double priority(T owner);

	/**
	 * Tells whether this downtime may interrupt some tasks with lower priority
	 * 
	 * @param owner
	 */
	public boolean mayPreempt(T owner);

	/**
	 * Tells what happens to a preempted seize, if {@link #mayPreempt} returns
	 * true. This value is not considered if it returns false.
	 * 
	 * @param owner
	 */
	public ResourcePreemptionPolicy preemptionPolicy(T owner);
	
	//internal API
	@MireMexInternalAPI
	ResourceTaskType taskType_xjal();

	
	/**
	 * Returns false by default
	 */
    @MireMexInternalAPI
    public default boolean resetAllFailures_xjal(){
    	// Default false means this downtime does not reset all failures.
    	return false;
    }
	
	@MireMexInternalAPI
    public default Downtime[] resetSpecificFailures_xjal(){
		// Null by default, meaning no specific failures are listed for reset.
		return null;
	}

	/**
	 * Chooses how occurrences are triggered: cyclic uses the time and cycle counts below, schedule
	 * uses schedule().
	 */
	public static enum TriggerType{
		TRIGGER_CYCLIC,
		TRIGGER_SCHEDULE;
	}	
	public TriggerType triggerType();
    
	public default boolean customFirstOccurrence(T owner){
		// Defaults to true, so the first occurrence uses its own time or cycle values.
		return true;
	}
	
	public default double totalTimeToFirstOccurrence(T owner, TimeUnits units){
		return 0;
	}
	
	public default double totalTimeToOccurrence(T owner, TimeUnits units){
		return 0;
	}
	
	/**
	 * Tells whether the time to the next occurrence is counted only after the downtime task ends.
	 */
	public boolean timeStartsAfterTaskEnd();
	
	public default double workingTimeToFirstOccurrence(T owner, TimeUnits units){
		return 0;
	}

	public default double workingTimeToOccurrence(T owner, TimeUnits units){
		return 0;
	}
	
	public default int cyclesToFirstOccurrence(T owner){
		return 0;
	}
	
	public default int cyclesToOccurrence(T owner){
		return 0;
	}

	public default Schedule<Boolean> schedule(T owner){
		return null;
	}

	/**
	 * Chooses what runs while the downtime is active; taskDuration and taskStartBlock give its
	 * details.
	 */
	public static enum TaskType{
		TASK_DELAY,
		TASK_FLOWCHART,
		TASK_WAIT_CALLBACK,
		TASK_DELAY_WITH_RESOURCES;
	}	
	public TaskType taskType();

	public double taskDuration(T owner, TimeUnits units);
	
	public ResourceTaskStart<?> taskStartBlock(T owner);
	
 
    /**
	 * Tells which usage state should be set while downtime is active
	 * @param owner
	 */
	public ResourceUsageState usageState( T owner );
	
	/**
	 * Notifies when downtime is started
	 * @param owner
	 * @param task
	 */
	default public void onStart( T owner, ResourceUnitTask task )
	{
	}

	/**
	 * Notifies when downtime is ended
	 * @param owner
	 * @param task
	 */
	default public void onFinish( T owner, ResourceUnitTask task )
	{
	}	
	
	/**
	 * Notifies when downtime is terminated
	 * @param owner
	 * @param task
	 */
	default public void onTerminate( T owner, ResourceUnitTask task )
	{
	}
	
	@MireMexInternalAPI
	default public void setHandler_xjal( T owner, DowntimeTaskHandler handler )
	{
	}		
		
}
