// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

/** A network node; getPosition(i, n, out) gives slot i of n inside the node. */
public interface INode extends AnimationStaticLocationProvider {

	String getName();
}
