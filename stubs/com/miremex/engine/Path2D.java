// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** A polyline in the plane: start (getX(), getY()) plus point offsets getPointDx/Dy(i), i < getNPoints(). */
public interface Path2D {

	double getX();

	double getY();

	int getNPoints();

	double getPointDx(int i);

	double getPointDy(int i);
}
