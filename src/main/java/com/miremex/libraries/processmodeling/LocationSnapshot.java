package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.Position;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;

/**
 * An entity's location saved by ExtEntityImpl.updateSnapshot(true) and put back by
 * restoreSnapshot(): the position (inherited), and the space, network, level and network
 * node it was in.
 */
class LocationSnapshot extends Position {
	private static final long serialVersionUID = 1L;

	/**
	 * NONE: nothing to restore; IN_PROGRESS: being saved; VALID: saved and not yet restored.
	 */
	enum State {
		NONE, IN_PROGRESS, VALID
	}

	State state = State.NONE;
	Agent space;
	INetwork network;
	Level level;
	INode networkNode;
}
