// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

/** An element placed on a level. */
public interface LevelElement<T> {
}
