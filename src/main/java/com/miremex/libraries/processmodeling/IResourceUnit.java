package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.INode;

/**
 * The resource unit represents a single item in the (resource and expert)
 * resource pools.
 *
 */
public interface IResourceUnit
{
	/** @return pool this unit belongs to */
	ResourcePool resourcePool();

	/** @return resource type */
	ResourceType getResourceType();

	/** @return busy flag */
	boolean isBusy();


	/** @return idle flag */
	boolean isIdle();

	/** @return unit utilization factor */
	double getUtilization();

	/**
	 * @return total time this unit spent being in given usage state.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	double timeInState(ResourceUsageState state);

	/**
	 * @return total time this unit spent being in given usage state, in the given units.
	 */
	double timeInState(ResourceUsageState state, TimeUnits units);
	
	/** Reset resource unit statistics */
	void resetStats();

	/** @return Indicates if the unit is reserved for the request (e.g. ResourceTake block).
		But the unit may not be busy if task has not started yet  */
	boolean isReserved();


	/**
	 * @return Reference to the agent that reserved the unit, As can reserve as task in ResourceTake
	 */
	Agent getReservedBy();


	/**
	 * Returns the reference to the Entity that is being serviced by the unit's task.
	 * If the entity is the same as entity returned by getReservedBy(), this could
	 * mean that unit arrived to this entity
	 * @return Entity being serviced
	 */
	Agent getServicedEntity();


	/** @return assigned task type */
	ResourceTaskType currentTaskType();


	/**
	 * May return null when the unit has no task assigned.
	 */
	@MireMexInternalAPI
	ResourceUnitTask currentTask();

	/**
	 * Adds the given task.
	 * @param task the task to add
	 */
	@MireMexInternalAPI
	void addTask( ResourceUnitTask task);

	/**
	 * Removes the given task.
	 * @param task the task to remove
	 */
	@MireMexInternalAPI
	void removeTask( ResourceUnitTask task);

	/**
	 * Sets the home location of this resource unit.
	 * @param location node object to set
	 */
	void setHomeLocation(INode location);
	/**
	 * Used to get associated node object
	 * @return associated node object
	 */
	INode getHomeLocation();

	/**
	 * Allows to set the home position of this resource unit.
	 * @param x home x position
	 * @param y home y position
	 */
	void setHomePosition(double x, double y);

	/**
	 * Allows to set the home position of this resource unit.
	 * @param x home x position
	 * @param y home y position
	 * @param z home z position
	 */
	void setHomePosition(double x, double y, double z);               
	/**
	 * @return x position of home location
	 */
	double getHomeX();
	/**
	 * @return y position of home location
	 */
	double getHomeY();
	/**
	 * @return z position of home location
	 */
	double getHomeZ();
	/**
	 * @return rotation of home location
	 */
	double getHomeRotation();


	// === Enclosed units API
	@MireMexInternalAPI
	void setAttached(boolean v);

	@MireMexInternalAPI
	boolean isAttached();
	
	// === StatsProvider
	/** @return total value of agent's downtime */
	double totalDowntime();
	/** @return total value of agent's repair time */
	double totalRepairTime();
	/** @return total value of agent's maintenance time */
	double totalMaintenanceTime();
	/** @return total value of agent's breaks time */
	double totalBreaksTime();
	/** @return total value of agent's custom tasks time */
	double totalCustomTasksTime();

	/** @return total value of agent's downtime */
	double totalDowntime(TimeUnits timeUnit);
	/** @return total value of agent's repair time */
	double totalRepairTime(TimeUnits timeUnit);
	/** @return total value of agent's maintenance time */
	double totalMaintenanceTime(TimeUnits timeUnit);
	/** @return total value of agent's breaks time */
	double totalBreaksTime(TimeUnits timeUnit);
	/** @return total value of agent's custom tasks time */
	double totalCustomTasksTime(TimeUnits timeUnit);

}
