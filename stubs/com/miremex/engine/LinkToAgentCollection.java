// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** A collection of links from one agent (A) to other agents (B). */
public interface LinkToAgentCollection<A extends Agent, B extends Agent> {
}
