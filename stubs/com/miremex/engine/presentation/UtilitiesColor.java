// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.presentation;

import java.awt.Color;

/** Colour helpers. */
public final class UtilitiesColor {

	private UtilitiesColor() {
	}

	/** Colour number i of n spread evenly over the hue circle. */
	public static Color spectrumColor(int i, int n) {
		float hue = n > 0 ? (float) Math.floorMod(i, n) / n : 0f;
		return Color.getHSBColor(hue, 1f, 1f);
	}

	/** The colour with each RGB component multiplied by fraction (clamped to 0..1); alpha is kept. */
	public static Color darker(Color color, double fraction) {
		double f = Math.max(0.0, Math.min(1.0, fraction));
		return new Color((int) Math.round(color.getRed() * f), (int) Math.round(color.getGreen() * f),
				(int) Math.round(color.getBlue() * f), color.getAlpha());
	}
}
