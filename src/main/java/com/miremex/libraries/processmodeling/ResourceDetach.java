package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

/**
 * The ResourceDetach block, which detaches resource units from an agent.
 * This library version does not implement the block: present blocks only recognise it as the
 * owner they may be embedded in.
 */
public abstract class ResourceDetach<T extends Agent> extends DEBlock
{
	private static final long serialVersionUID = 1L;

	/**
	 * Returns the RackStore that owns this block, or null if the owner is not a RackStore.
	 */
	public RackStore get_RackStore() {
		Agent owner = getOwner();
		return owner instanceof RackStore ? (RackStore) owner : null;
	}
}
