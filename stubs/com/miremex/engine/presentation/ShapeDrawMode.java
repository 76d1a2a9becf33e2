// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.presentation;

/** Where a shape is drawn: in 2D only, or in 2D and 3D. */
public enum ShapeDrawMode {
	SHAPE_DRAW_2D,
	SHAPE_DRAW_2D3D
}
