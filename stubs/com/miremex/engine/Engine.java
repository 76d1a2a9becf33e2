// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Set;

/**
 * Model time and one event queue. Events run in time order, and in scheduling order (FIFO) among
 * equal times. EventTimeout, DynamicEvent and LibraryEventHandler events all use this queue.
 * <p>
 * Use: {@code Engine e = new Engine(); Model root = new Model(e, null, null); e.start(root);
 * e.runFast(100); e.time();}
 */
public class Engine {
	/** The engine that agents created with the no-argument constructor are bound to. */
	static Engine current;

	private double time;
	private final PriorityQueue<Entry> queue = new PriorityQueue<>();
	private long sequence;
	private final Random random;
	private final LibraryEventHandler eventHandler = new LibraryEventHandler(this);
	private final Set<String> disabledWarnings = new HashSet<>();
	private Agent root;
	private boolean started;

	public Engine() {
		this(1L);
	}

	public Engine(long seed) {
		random = new Random(seed);
		current = this;
	}

	// ---- time ----

	/** Current model time, in seconds. */
	public double time() {
		return time;
	}

	public TimeUnits getTimeUnit() {
		return TimeUnits.SECOND;
	}

	/** Model time 0 is the date 1970-01-01 00:00 UTC. */
	public long timeToDateInMillis(double t) {
		return Math.round(t * 1000);
	}

	/** Model time per real second; this stand-in has no real-time mode. */
	public double getRealTimeScale() {
		return 1;
	}

	public Random getDefaultRandomGenerator() {
		return random;
	}

	/** The handler for zero-delay library events (reached through Agent.getEventContext()). */
	public LibraryEventHandler getEventHandler() {
		return eventHandler;
	}

	// ---- warnings ----

	public void disableWarning(String message) {
		disabledWarnings.add(message);
	}

	boolean isWarningDisabled(String message) {
		return disabledWarnings.contains(message);
	}

	// ---- run ----

	/** The top-level agent given to start(). */
	public Agent getRoot() {
		return root;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Creates and starts the top-level agent: createAsEmbedded() then startAsEmbedded() on it (and on
	 * every agent below it that no block creates and starts), then onStartup() on every agent of the
	 * tree. Events scheduled so far run in the following runFast calls.
	 */
	public void start(Agent root) {
		if (started)
			throw new IllegalStateException("The engine is already started");
		current = this;
		this.root = root;
		createTree(root);
		startTree(root);
		started = true;
		startupTree(root);
	}

	// Blocks create and start their embedded agents themselves; below other agents (the model's
	// own agents) the engine does it for those not done yet.
	private static void createTree(Agent a) {
		a.createAsEmbedded();
		if (!(a instanceof FlowchartBlock))
			for (Agent c : new ArrayList<>(a.children))
				createTree(c);
	}

	private static void startTree(Agent a) {
		a.startAsEmbedded();
		if (!(a instanceof FlowchartBlock))
			for (Agent c : new ArrayList<>(a.children))
				startTree(c);
	}

	/** Runs onStartup() on a and on every agent below it. */
	static void startupTree(Agent a) {
		List<Agent> all = new ArrayList<>();
		collect(a, all);
		for (Agent x : all)
			x.runStartup();
	}

	private static void collect(Agent a, List<Agent> out) {
		out.add(a);
		for (Agent c : a.children)
			collect(c, out);
	}

	/**
	 * Executes the events whose time is at most stopTime, in (time, scheduling order) order, then sets
	 * the model time to stopTime (when finite). Returns true if events remain scheduled.
	 */
	public boolean runFast(double stopTime) {
		if (!started)
			throw new IllegalStateException("Call start(root) before runFast");
		current = this;
		while (!queue.isEmpty()) {
			Entry e = queue.peek();
			if (e.canceled) {
				queue.poll();
				continue;
			}
			if (e.time > stopTime)
				break;
			queue.poll();
			time = e.time;
			e.action.run();
		}
		if (stopTime > time && stopTime != Double.POSITIVE_INFINITY)
			time = stopTime;
		return hasEvents();
	}

	/** True if some event is still scheduled. */
	public boolean hasEvents() {
		for (Entry e : queue)
			if (!e.canceled)
				return true;
		return false;
	}

	// ---- scheduling (used by the event classes) ----

	/** One scheduled action. */
	static final class Entry implements Comparable<Entry> {
		final double time;
		final long seq;
		final Runnable action;
		boolean canceled;

		Entry(double time, long seq, Runnable action) {
			this.time = time;
			this.seq = seq;
			this.action = action;
		}

		@Override
		public int compareTo(Entry o) {
			int c = Double.compare(time, o.time);
			return c != 0 ? c : Long.compare(seq, o.seq);
		}
	}

	Entry schedule(double absoluteTime, Runnable action) {
		if (Double.isNaN(absoluteTime) || absoluteTime < time)
			throw new IllegalArgumentException("Cannot schedule an event at " + absoluteTime + ", the time is " + time);
		Entry e = new Entry(absoluteTime, sequence++, action);
		queue.add(e);
		return e;
	}

	static void cancel(Entry e) {
		if (e != null)
			e.canceled = true;
	}
}
