package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

/**
 * The Split block, which lets copies of an agent into a flowchart.
 * This library version does not implement the block: present blocks only recognise it as the
 * owner they may be embedded in.
 */
public abstract class Split<T extends Agent> extends DEBlock
{
	private static final long serialVersionUID = 1L;
}
