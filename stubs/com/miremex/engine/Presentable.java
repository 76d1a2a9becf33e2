// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

import com.miremex.engine.presentation.ShapeDrawMode;

/** Drawing constants visible unqualified in every agent. */
public interface Presentable {
	ShapeDrawMode SHAPE_DRAW_2D = ShapeDrawMode.SHAPE_DRAW_2D;
	ShapeDrawMode SHAPE_DRAW_2D3D = ShapeDrawMode.SHAPE_DRAW_2D3D;

	int LINE_STYLE_SOLID = 0;

	int ALIGNMENT_LEFT = 0;
	int ALIGNMENT_RIGHT = 1;
	int ALIGNMENT_CENTER = 2;

	int ARROW_NONE = 0;
}
