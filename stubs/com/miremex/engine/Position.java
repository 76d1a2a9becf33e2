// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** A point with a horizontal and a vertical rotation (radians). */
public class Position extends Point {
	private static final long serialVersionUID = 1L;

	public double rotation;
	public double verticalRotation;

	public Position() {
	}

	public Position(double x, double y, double z, double rotation, double verticalRotation) {
		super(x, y, z);
		this.rotation = rotation;
		this.verticalRotation = verticalRotation;
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

	public void setVerticalRotation(double verticalRotation) {
		this.verticalRotation = verticalRotation;
	}

	/** Copies this position into out (a new one when out is null) and returns it. */
	public Position clone(Position out) {
		if (out == null)
			out = new Position();
		out.x = x;
		out.y = y;
		out.z = z;
		out.rotation = rotation;
		out.verticalRotation = verticalRotation;
		return out;
	}
}
