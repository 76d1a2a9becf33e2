// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** Something that causes events: an agent or an event object. */
public interface EventOriginator {
}
