package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

/**
 * The ResourceAttach block, which attaches seized resource units to an agent.
 * This library version does not implement the block: present blocks only recognise it as the
 * owner they may be embedded in.
 */
public abstract class ResourceAttach<T extends Agent> extends DEBlock
{
	private static final long serialVersionUID = 1L;

	/**
	 * Returns the RackPick that owns this block, or null if the owner is not a RackPick.
	 */
	public RackPick get_RackPick() {
		Agent owner = getOwner();
		return owner instanceof RackPick ? (RackPick) owner : null;
	}
}
