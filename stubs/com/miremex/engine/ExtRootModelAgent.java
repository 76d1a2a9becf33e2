// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** Extension of the root agent of a model: holds per-model objects by key. */
public interface ExtRootModelAgent extends AgentExtension {
	Object getCustomObject(Object key);

	void setCustomObject(Object key, Object value);
}
