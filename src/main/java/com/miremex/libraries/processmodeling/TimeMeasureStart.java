package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

/**
 * The TimeMeasureStart block, which marks the start of a measured flowchart fragment.
 * This library version does not implement the block: present blocks only recognise it as the
 * owner they may be embedded in.
 */
public abstract class TimeMeasureStart<T extends Agent> extends DEBlock
{
	private static final long serialVersionUID = 1L;
}
