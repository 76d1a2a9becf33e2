package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

/**
 * The Pickup block, which lets an agent pick up waiting agents as its contents.
 * This library version does not implement the block: present blocks only recognise it as the
 * owner they may be embedded in.
 */
public abstract class Pickup<T extends Agent> extends DEBlock
{
	private static final long serialVersionUID = 1L;
}
