// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** How links to agents are drawn. */
public interface LinkToAgentAnimationSettings {
}
