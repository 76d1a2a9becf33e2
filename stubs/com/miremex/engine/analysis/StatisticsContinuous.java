// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.analysis;

/**
 * Time-persistent statistics: a value given to add(value, time) holds until the next add.
 * mean() is the time-weighted mean from the first add to the last one (the last value when no time
 * has passed yet); min() and max() are the extreme values held. reset() forgets the history but
 * keeps the current value, which then counts from the time of the next add.
 */
public class StatisticsContinuous {
	private boolean hasValue;
	private double lastValue;
	private double lastTime = Double.NaN;
	private double integral;
	private double duration;
	private double min = Double.POSITIVE_INFINITY;
	private double max = Double.NEGATIVE_INFINITY;

	public void add(double value, double time) {
		if (!Double.isNaN(lastTime) && time > lastTime) {
			integral += lastValue * (time - lastTime);
			duration += time - lastTime;
		}
		hasValue = true;
		lastValue = value;
		lastTime = time;
		min = Math.min(min, value);
		max = Math.max(max, value);
	}

	public double mean() {
		if (duration > 0) {
			return integral / duration;
		}
		return hasValue ? lastValue : 0;
	}

	/** The smallest value held, or +infinity before the first add. */
	public double min() {
		return min;
	}

	/** The largest value held, or -infinity before the first add. */
	public double max() {
		return max;
	}

	public void reset() {
		integral = 0;
		duration = 0;
		lastTime = Double.NaN;
		min = hasValue ? lastValue : Double.POSITIVE_INFINITY;
		max = hasValue ? lastValue : Double.NEGATIVE_INFINITY;
	}

	/** Stops the engine's periodic update of this statistics; the stand-in has none. */
	public void destroyUpdater_xjal() {
	}
}
