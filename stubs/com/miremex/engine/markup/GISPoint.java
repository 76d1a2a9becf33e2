// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

import com.miremex.engine.Position;

/** A point on a GIS map. */
public class GISPoint {
	private final double latitude, longitude;

	public GISPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** Writes latitude into out.x and longitude into out.y (z = 0) and returns out. */
	public Position getLocation(Position out) {
		if (out == null) {
			out = new Position();
		}
		out.x = latitude;
		out.y = longitude;
		out.z = 0;
		return out;
	}
}
