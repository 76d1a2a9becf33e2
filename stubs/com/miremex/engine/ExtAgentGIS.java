// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

import com.miremex.engine.markup.GISPoint;

/** Extension of agents that live on a map. */
public interface ExtAgentGIS extends AgentExtension {
	GISMap getGISMap();

	/** A map; this stand-in has no map data, so it has no named places. */
	class GISMap {
		/** The place with this name, or null: there are none. */
		public GISPoint searchFirst(String name) {
			return null;
		}
	}
}
