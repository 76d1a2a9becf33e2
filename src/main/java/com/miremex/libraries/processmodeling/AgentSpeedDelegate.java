package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.SpeedUnits;

import java.io.Serializable;

/**
 * Gives the speed an agent adds to the conveyor speed while it moves on a conveyor.
 */
public interface AgentSpeedDelegate extends Serializable {

	/**
	 * Returns the agent's own speed on the conveyor, added to the conveyor speed.
	 *
	 * @param agent
	 *            the agent on the conveyor
	 * @param units
	 *            the units of the result
	 * @return the speed adjustment, not negative
	 */
	double getSpeed(Agent agent, SpeedUnits units);
}
