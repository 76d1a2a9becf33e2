package com.miremex.libraries.processmodeling;

import com.miremex.engine.DynamicEvent;

import java.io.Serializable;

/**
 * A possible next event of a conveyor node, worked out at a given time. Times are in seconds.
 */
public class NodeEvent implements Serializable {

	/** Time (in seconds) at which the event was worked out */
	final double time;

	/** Delay (in seconds) from that time to the event */
	final double delay;

	final NodeEventType type;

	/** The engine event scheduled for this node event, once it is scheduled */
	DynamicEvent event;

	public NodeEvent(double time, double delay, NodeEventType type) {
		this.time = time;
		this.delay = delay;
		this.type = type;
	}

	/**
	 * @return the absolute time of the event, in seconds
	 */
	public double getTime() {
		return time + delay;
	}

	private static final long serialVersionUID = 1L;
}
