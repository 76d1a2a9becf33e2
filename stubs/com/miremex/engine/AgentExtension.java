// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** An extension attached to an agent (see Agent.ext). */
public interface AgentExtension {
	/** Called when the agent the extension belongs to is destroyed. */
	default void onDestroy() {
	}
}
