// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** Schedules library events (for example zero-delay actions) on the engine's event queue. */
public class LibraryEventHandler {
	private final Engine engine;

	LibraryEventHandler(Engine engine) {
		this.engine = engine;
	}

	/** Schedules event at now + dt; it is active until it fires or is reset. */
	public void addEvent(double dt, Event event) {
		Engine.cancel(event.entry);
		event.entry = engine.schedule(engine.time() + dt, event::fire);
	}

	/** An event run by the handler. */
	public abstract static class Event implements java.io.Serializable {
		private static final long serialVersionUID = 1L;

		private transient Engine.Entry entry;

		public boolean isActive() {
			return entry != null;
		}

		/** Cancels the event if scheduled, so it can be added again. */
		public void reset() {
			Engine.cancel(entry);
			entry = null;
		}

		public abstract void execute();

		private void fire() {
			entry = null;
			execute();
		}
	}
}
