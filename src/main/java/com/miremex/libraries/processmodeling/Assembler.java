package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

/**
 * The Assembler block, which assembles an agent from agents of several inputs.
 * This library version does not implement the block: present blocks only recognise it as the
 * owner they may be embedded in.
 */
public abstract class Assembler<T extends Agent> extends DEBlock
{
	private static final long serialVersionUID = 1L;
}
