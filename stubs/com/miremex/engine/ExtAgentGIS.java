// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

import com.miremex.engine.markup.GISPoint;

import java.util.LinkedHashMap;
import java.util.Map;

/** Extension of agents that live on a map. */
public interface ExtAgentGIS extends AgentExtension {
	GISMap getGISMap();

	/** Named places of a map. */
	class GISMap {
		private final Map<String, GISPoint> places = new LinkedHashMap<>();

		public void add(String name, GISPoint point) {
			places.put(name, point);
		}

		/** The place with this name, or null. */
		public GISPoint searchFirst(String name) {
			return places.get(name);
		}
	}
}
