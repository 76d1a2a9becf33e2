// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.database;

import com.miremex.engine.Agent;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;

/** Builds database log entries; the stand-in's entries are plain value arrays (never written anywhere). */
public final class LogEntryFactory {

	private LogEntryFactory() {
	}

	public static Object flowchartEntry(Agent agent, FlowchartBlock block) {
		return new Object[] { agent, block };
	}

	public static Object flowchartProcessStateChangedLogEntry(Agent agent, FlowchartBlock block,
			FlowchartActivityType activityType, long dateInMillis) {
		return new Object[] { agent, block, activityType, dateInMillis };
	}
}
