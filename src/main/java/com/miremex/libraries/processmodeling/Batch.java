package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

/**
 * The Batch block, which collects agents into batches.
 * This library version does not implement the block: present blocks only recognise it as the
 * owner they may be embedded in.
 */
public abstract class Batch<T extends Agent> extends DEBlock
{
	private static final long serialVersionUID = 1L;
}
