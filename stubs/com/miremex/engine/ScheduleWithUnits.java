// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

import java.util.List;

/** A schedule whose values carry units. */
public class ScheduleWithUnits<V> extends Schedule<V> {
	private final Object units;

	public ScheduleWithUnits(double[] times, List<V> values, V defaultValue, double period, Object units) {
		super(times, values, defaultValue, period);
		this.units = units;
	}

	public Object getUnits() {
		return units;
	}
}
