// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

import com.miremex.engine.Agent;

/** A space markup element, owned by the agent whose space it belongs to. */
public abstract class AbstractMarkup {
	private final Agent owner;
	private final String name;

	protected AbstractMarkup(Agent owner, String name) {
		this.owner = owner;
		this.name = name;
	}

	/** The space (owner agent) this markup lives in. */
	public Agent getSpace() {
		return owner;
	}

	public String getName() {
		return name;
	}
}
