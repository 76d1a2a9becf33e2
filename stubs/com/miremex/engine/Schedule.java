// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * A step function of model time: value i holds from times[i] (inclusive) to times[i+1]; before
 * the first time the default value holds. With a period &gt; 0 the pattern repeats every period
 * (times then lie in [0, period)).
 */
public class Schedule<V> {
	private final double[] times;
	private final List<V> values;
	private final V defaultValue;
	private final double period;

	public Schedule(double[] times, List<V> values, V defaultValue, double period) {
		this.times = times.clone();
		this.values = new ArrayList<>(values);
		this.defaultValue = defaultValue;
		this.period = period;
	}

	/** The value at model time t. */
	public V getValue(double t) {
		int i = indexAt(local(t));
		if (i >= 0)
			return values.get(i);
		return period > 0 && times.length > 0 ? values.get(times.length - 1) : defaultValue;
	}

	/** The start of the interval that holds t (-infinity before the first change of a one-off schedule). */
	public double getTimeOfValue(double t) {
		double base = base(t);
		int i = indexAt(t - base);
		if (i >= 0)
			return base + times[i];
		if (period > 0 && times.length > 0)
			return base - period + times[times.length - 1];
		return Double.NEGATIVE_INFINITY;
	}

	/** The time of the next change after t, or +infinity when there is none. */
	public double getTimeOfNextValue(double t) {
		double base = base(t);
		double lt = t - base;
		for (double time : times)
			if (time > lt)
				return base + time;
		if (period > 0 && times.length > 0)
			return base + period + times[0];
		return Double.POSITIVE_INFINITY;
	}

	private double base(double t) {
		return period > 0 ? Math.floor(t / period) * period : 0;
	}

	private double local(double t) {
		return t - base(t);
	}

	private int indexAt(double lt) {
		int found = -1;
		for (int i = 0; i < times.length && times[i] <= lt; i++)
			found = i;
		return found;
	}
}
