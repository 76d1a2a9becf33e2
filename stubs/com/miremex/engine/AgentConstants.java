// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** Constants visible unqualified in every agent. */
public interface AgentConstants {
	TimeUnits SECOND = TimeUnits.SECOND;
	TimeUnits MINUTE = TimeUnits.MINUTE;

	LengthUnits METER = LengthUnits.METER;

	SpeedUnits MPS = SpeedUnits.MPS;

	EventTimeout.Mode EVENT_TIMEOUT_MODE_USER = EventTimeout.Mode.EVENT_TIMEOUT_MODE_USER;

	Class<ExtEntity> EXT_ENTITY = ExtEntity.class;
	Class<ExtAgentContinuous> EXT_AGENT_CONTINUOUS = ExtAgentContinuous.class;
	Class<ExtAgentGIS> EXT_AGENT_GIS = ExtAgentGIS.class;
}
