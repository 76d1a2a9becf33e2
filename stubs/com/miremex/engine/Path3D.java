// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** A polyline in space: a Path2D with height getZ() + getZOffset() and point offsets getPointDz(i). */
public interface Path3D extends Path2D {

	double getZ();

	double getZOffset();

	double getPointDz(int i);
}
