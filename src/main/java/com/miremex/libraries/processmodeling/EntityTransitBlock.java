/*
 * Contract for blocks that report a count of entities.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

/**
 * Implemented by blocks that entities pass through.
 */
public interface EntityTransitBlock< T extends Agent > {
	public int count();
}
