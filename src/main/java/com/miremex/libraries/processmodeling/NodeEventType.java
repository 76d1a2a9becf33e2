package com.miremex.libraries.processmodeling;

/**
 * Kinds of events a conveyor node can reach.
 */
public enum NodeEventType {
	/** The tail of the agent has crossed the conveyor entrance */
	FULL_ENTER,
	/** The head of the agent has reached the conveyor exit */
	EXIT,
	/** The tail of the agent has left the conveyor */
	FULL_EXIT,
	/** The head of the agent has reached the tail of the agent ahead */
	HIT
}
