// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

/** A location along which agents move; getPosition(offset, length, out) is the point at offset/length. */
public interface AnimationMovingLocationProvider extends AnimationStaticLocationProvider {

	/** Length in space units (metres). */
	double length();
}
