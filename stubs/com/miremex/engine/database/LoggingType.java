// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.database;

/** Kinds of database logging an agent may switch on. */
public enum LoggingType {
	LOGGING,
	LOGGING_FLOWCHART_ENTRIES,
	LOGGING_FLOWCHART_PROCESS_STATES
}
