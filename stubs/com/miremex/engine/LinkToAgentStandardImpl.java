// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** The plain link collection of an agent. */
public class LinkToAgentStandardImpl implements LinkToAgentCollection<Agent, Agent> {
	final Agent owner;
	final LinkToAgentAnimationSettings animationSettings;

	public LinkToAgentStandardImpl(Agent owner, LinkToAgentAnimationSettings animationSettings) {
		this.owner = owner;
		this.animationSettings = animationSettings;
	}
}
