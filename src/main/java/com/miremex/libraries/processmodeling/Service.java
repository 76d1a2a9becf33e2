package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

/**
 * The Service block, which seizes resources, delays an agent and releases them.
 * This library version does not implement the block: present blocks only recognise it as the
 * owner they may be embedded in.
 */
public abstract class Service<T extends Agent> extends DEBlock
{
	private static final long serialVersionUID = 1L;

	/**
	 * Returns the Assembler that owns this block, or null if the owner is not an Assembler.
	 */
	public Assembler get_Assembler() {
		Agent owner = getOwner();
		return owner instanceof Assembler ? (Assembler) owner : null;
	}
}
