// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.database;

import java.util.function.Supplier;

import com.miremex.engine.Agent;

/** Database logging helpers. The stand-in has no database: nothing is logged. */
public final class UtilitiesDatabase {

	private UtilitiesDatabase() {
	}

	/** Would log the entry built by entry when logging of the given type is on; no database here. */
	public static void logIfNeeded(Agent agent, LoggingType type, Supplier<?> entry) {
	}
}
