// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/**
 * An event of an agent in user mode (the only mode the library uses): it fires only when
 * restarted, restart() taking the timeout from owner.evaluateTimeoutOf. When it fires it becomes
 * inactive, then owner.executeActionOf(this) runs.
 */
public class EventTimeout implements EventOriginator {
	public enum Mode {
		EVENT_TIMEOUT_MODE_USER
	}

	private final Agent owner;
	private Engine.Entry entry;
	private boolean destroyed;

	public EventTimeout(Agent owner) {
		this.owner = owner;
	}

	/** User mode: schedules nothing. */
	public void start() {
	}

	/** Reschedules at now + owner.evaluateTimeoutOf(this). */
	public void restart() {
		restart(owner.evaluateTimeoutOf(this));
	}

	/** Reschedules at now + dt. */
	public void restart(double dt) {
		restartTo(owner.time() + dt);
	}

	/** Reschedules at the absolute model time t. */
	public void restartTo(double t) {
		if (destroyed)
			throw owner.error("The event %s is destroyed", name());
		Engine.cancel(entry);
		entry = null;
		if (t == Double.POSITIVE_INFINITY)
			return;
		if (!(t >= owner.time()))
			throw owner.error("Cannot schedule event %s at %s: the time is %s", name(), t, owner.time());
		entry = owner.getEngine().schedule(t, this::fire);
	}

	/** Cancels the event. */
	public void reset() {
		Engine.cancel(entry);
		entry = null;
	}

	public boolean isActive() {
		return entry != null;
	}

	/** Time left until the event fires, or +infinity when it is not scheduled. */
	public double getRest() {
		return entry == null ? Double.POSITIVE_INFINITY : entry.time - owner.time();
	}

	public void onDestroy() {
		reset();
		destroyed = true;
	}

	private String name() {
		String n = owner.getNameOf(this);
		return n != null ? n : "event";
	}

	private void fire() {
		entry = null;
		owner.executeActionOf(this);
	}
}
