// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.presentation;

import java.awt.Color;

/** Colour helpers. */
public final class UtilitiesColor {

	private UtilitiesColor() {
	}

	/** Colour number i of n spread evenly over the hue circle. */
	public static Color spectrumColor(int i, int n) {
		return Color.getHSBColor((float) i / n, 1f, 1f);
	}

	/** The colour with each RGB component multiplied by fraction (0..1); alpha is kept. */
	public static Color darker(Color color, double fraction) {
		return new Color((int) Math.round(color.getRed() * fraction), (int) Math.round(color.getGreen() * fraction),
				(int) Math.round(color.getBlue() * fraction), color.getAlpha());
	}
}
