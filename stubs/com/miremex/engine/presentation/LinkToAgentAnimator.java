// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.LinkToAgentCollection;

/** Draws the links of an agent to other agents (drawing only: a no-op). */
public class LinkToAgentAnimator {

	public void drawLink(Agent agent, LinkToAgentCollection<?, ?> links, boolean bidirectional, boolean draw) {
	}
}
