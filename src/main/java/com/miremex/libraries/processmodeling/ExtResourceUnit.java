/*
 * Resource-unit extension contract built on IResourceUnit; units are eligible for default
 * release-all unless overridden.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.AgentExtension;
import com.miremex.engine.MireMexInternalAPI;

public interface ExtResourceUnit extends AgentExtension, IResourceUnit
{
	@MireMexInternalAPI
	default boolean isEligibleForDefaultReleaseAll()
	{
		return true;
	}
}
