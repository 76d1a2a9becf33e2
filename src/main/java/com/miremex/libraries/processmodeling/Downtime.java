package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;

/**
 * The Downtime block, a DowntimeDescriptor placed in a model: it describes a downtime of
 * resource units, and a TASK_DELAY_WITH_RESOURCES downtime starts its task through taskStart.
 * This library version does not implement the block: present code only recognises it as an owner
 * and as a kind of DowntimeDescriptor.
 */
public abstract class Downtime<T extends Agent> extends DEBlock implements DowntimeDescriptor<T>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Start block of the flowchart in which the units perform the downtime task.
	 */
	@MireMexInternalAPI
	public ResourceTaskStart<T> taskStart;
}
