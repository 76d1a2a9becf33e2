package com.miremex.libraries.processmodeling;

import java.io.Serializable;

/**
 * Reference point of a conveyor node: the head offset along the conveyor (in meters) at a given
 * time (in seconds). The node's offset at a later time follows from its speed since then.
 */
public class TimedOffset implements Serializable {

	/** Time of the reference point, in seconds */
	final double time;

	/** Head offset from the conveyor entrance at that time, in meters */
	final double offset;

	public TimedOffset(double time, double offset) {
		this.time = time;
		this.offset = offset;
	}

	private static final long serialVersionUID = 1L;
}
