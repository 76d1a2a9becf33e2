package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

/**
 * The Dropoff block, which takes agents out of the contents of an agent.
 * This library version does not implement the block: present blocks only recognise it as the
 * owner they may be embedded in.
 */
public abstract class Dropoff<T extends Agent> extends DEBlock
{
	private static final long serialVersionUID = 1L;
}
