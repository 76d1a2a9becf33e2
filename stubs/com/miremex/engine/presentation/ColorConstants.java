// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.presentation;

import java.awt.Color;

/** Named colours. */
public final class ColorConstants {
	public static final Color black = new Color(0x000000);
	public static final Color blue = new Color(0x0000FF);
	public static final Color dodgerBlue = new Color(0x1E90FF);
	public static final Color gold = new Color(0xFFD700);
	public static final Color green = new Color(0x008000);
	public static final Color lightSteelBlue = new Color(0xB0C4DE);
	public static final Color limeGreen = new Color(0x32CD32);
	public static final Color magenta = new Color(0xFF00FF);
	public static final Color orange = new Color(0xFFA500);
	public static final Color peru = new Color(0xCD853F);
	public static final Color red = new Color(0xFF0000);
	public static final Color royalBlue = new Color(0x4169E1);
	public static final Color saddleBrown = new Color(0x8B4513);
	public static final Color silver = new Color(0xC0C0C0);
	public static final Color tomato = new Color(0xFF6347);
	public static final Color white = new Color(0xFFFFFF);

	private ColorConstants() {
	}
}
