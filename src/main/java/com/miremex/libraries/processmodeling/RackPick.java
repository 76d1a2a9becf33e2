package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

/**
 * The RackPick block, which picks agents from a rack.
 * This library version does not implement the block: present blocks only recognise it as the
 * owner they may be embedded in.
 */
public abstract class RackPick<T extends Agent> extends DEBlock
{
	private static final long serialVersionUID = 1L;
}
