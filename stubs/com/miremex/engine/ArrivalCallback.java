// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** Receives the outcome of a movement started by Agent.moveTo and its variants. */
public interface ArrivalCallback {
	void onArrival(Agent agent);

	void onCancel(Agent agent);

	void onDestroy(Agent agent);
}
