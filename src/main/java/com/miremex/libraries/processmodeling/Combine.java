package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

/**
 * The Combine block, which combines two agents into one.
 * This library version does not implement the block: present blocks only recognise it as the
 * owner they may be embedded in.
 */
public abstract class Combine<T extends Agent> extends DEBlock
{
	private static final long serialVersionUID = 1L;
}
