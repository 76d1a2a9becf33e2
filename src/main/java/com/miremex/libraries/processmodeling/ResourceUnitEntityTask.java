package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

/**
 * A resource unit task that is associated with an entity agent.
 */
public interface ResourceUnitEntityTask {

	/**
	 * Entity this task is associated with.
	 */
	public Agent getEntity();

}
