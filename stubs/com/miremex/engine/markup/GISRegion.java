// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

/** A region on a GIS map used as a node. */
public interface GISRegion extends INode {
}
