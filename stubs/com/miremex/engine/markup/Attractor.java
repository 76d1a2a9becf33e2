// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

import com.miremex.engine.Position;

/** A point inside an area node where an agent is placed, facing rotation. */
public class Attractor {
	private final double x, y, rotation;
	private AreaNode owner;

	public Attractor(double x, double y, double rotation) {
		this.x = x;
		this.y = y;
		this.rotation = rotation;
	}

	void setOwner(AreaNode owner) {
		this.owner = owner;
	}

	/** The area node this attractor belongs to. */
	public Object getOwner() {
		return owner;
	}

	/** Writes the attractor's point (at its node's height) into out, or a new Position when out is null. */
	public Position getPosition(Position out) {
		if (out == null) {
			out = new Position();
		}
		out.x = x;
		out.y = y;
		out.z = owner != null ? owner.getZ() : 0;
		out.rotation = rotation;
		return out;
	}
}
