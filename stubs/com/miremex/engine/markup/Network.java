// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

import com.miremex.engine.Agent;

/** A network markup element. */
public class Network extends AbstractMarkup implements INetwork {

	public Network(Agent owner, String name) {
		super(owner, name);
	}
}
