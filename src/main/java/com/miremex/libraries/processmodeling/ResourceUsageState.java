/*
 * Three usage categories a resource task can report, with helpers that draw one of them at random
 * from an agent, an experiment or a given java.util.Random.
 */
package com.miremex.libraries.processmodeling;

public enum ResourceUsageState{
	USAGE_BUSY, USAGE_IDLE, USAGE_NOT_COUNTED;
	
	/**
	 * Random enum value ResourceUsageState
	 */
	public static ResourceUsageState random(com.miremex.engine.Agent agent) {
		return agent.randomFrom(ResourceUsageState.class);
	}	
	
	/**
	 * Random enum value ResourceUsageState
	 */
	public static ResourceUsageState random(com.miremex.engine.Experiment<?> experiment) {
		return experiment.randomFrom(ResourceUsageState.class);
	}		

	/**
	 * Random enum value ResourceUsageState
	 */
	public static ResourceUsageState random(java.util.Random random) {
		return com.miremex.engine.Utilities.randomFrom(ResourceUsageState.class,random);
	}	
};
