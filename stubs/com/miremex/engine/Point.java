// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** A point in space. */
public class Point implements Cloneable, java.io.Serializable {
	private static final long serialVersionUID = 1L;

	public double x;
	public double y;
	public double z;

	public Point() {
	}

	public Point(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void setLocation(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double distanceSq2D(Point p) {
		double dx = p.x - x;
		double dy = p.y - y;
		return dx * dx + dy * dy;
	}

	@Override
	public Point clone() {
		try {
			return (Point) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
