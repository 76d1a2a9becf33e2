package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

/**
 * The Unbatch block, which takes the agents of a batch out again.
 * This library version does not implement the block: present blocks only recognise it as the
 * owner they may be embedded in.
 */
public abstract class Unbatch<T extends Agent> extends DEBlock
{
	private static final long serialVersionUID = 1L;
}
