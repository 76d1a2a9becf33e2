// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

/** A network of nodes and paths that agents move in. */
public interface INetwork {
}
