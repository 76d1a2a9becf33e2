// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/**
 * A one-off event of an agent, scheduled when constructed; execute() runs when it fires.
 */
public class DynamicEvent implements EventOriginator {
	private final Agent owner;
	private Engine.Entry entry;
	private final double time;

	/** time is absolute when absolute is true, else relative to now (model time units). */
	public DynamicEvent(Agent owner, double time, boolean absolute) {
		this.owner = owner;
		this.time = absolute ? time : owner.time() + time;
		entry = owner.getEngine().schedule(this.time, this::fire);
		owner.dynamicEvents.add(this);
	}

	/** As above, with time given in units. */
	public DynamicEvent(Agent owner, double time, TimeUnits units, boolean absolute) {
		this(owner, owner.toModelTime(time, units), absolute);
	}

	public Agent getAgent() {
		return owner;
	}

	/** The model time the event is (or was) scheduled at. */
	public double getTime() {
		return time;
	}

	/** The action; subclasses override it. */
	public void execute() {
	}

	/** Cancels the event. */
	public void reset() {
		Engine.cancel(entry);
		entry = null;
		owner.dynamicEvents.remove(this);
	}

	private void fire() {
		entry = null;
		owner.dynamicEvents.remove(this);
		execute();
	}
}
