package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

/**
 * The Source block, which creates agents and lets them into a flowchart (through an Enter).
 * This library version does not implement the block: present blocks only recognise it as the
 * owner they may be embedded in.
 */
public abstract class Source<T extends Agent> extends DEBlock
{
	private static final long serialVersionUID = 1L;
}
