// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** Marks a spatial extension that has its own space type. */
public interface ExtWithSpaceType extends AgentExtension {
}
