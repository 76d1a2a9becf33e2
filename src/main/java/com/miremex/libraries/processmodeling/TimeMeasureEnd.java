package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

/**
 * The TimeMeasureEnd block, which measures the time agents took since their TimeMeasureStart.
 * This library version does not implement the block: present blocks only recognise it as the
 * owner they may be embedded in.
 */
public abstract class TimeMeasureEnd<T extends Agent> extends DEBlock
{
	private static final long serialVersionUID = 1L;
}
