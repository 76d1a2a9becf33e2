/*
 * Contract for updating an entity's coordinates, told whether the entity has a queue place, with a
 * boolean result.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public interface EntityLocationUpdater{
	@MireMexInternalAPI
	public boolean updateCoordinates( Agent entity, boolean hasQueuePlace );
}
