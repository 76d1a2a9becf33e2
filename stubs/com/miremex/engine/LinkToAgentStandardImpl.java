// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** The plain link collection of an agent. */
public class LinkToAgentStandardImpl implements LinkToAgentCollection<Agent, Agent> {

	public LinkToAgentStandardImpl(Agent owner, LinkToAgentAnimationSettings animationSettings) {
	}
}
