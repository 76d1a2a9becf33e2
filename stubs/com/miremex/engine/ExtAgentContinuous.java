// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** Extension of agents in continuous space. */
public interface ExtAgentContinuous extends AgentExtension {
	boolean isAutomaticVerticalRotation();
}
