// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

import java.awt.Color;

/** Plain holder of link drawing settings. */
public class LinkToAgentAnimationSettingsImpl implements LinkToAgentAnimationSettings {
	final boolean visible;
	final Color color;
	final double width;
	final int lineStyle;
	final int arrowStyle;
	final double arrowSize;

	public LinkToAgentAnimationSettingsImpl(boolean visible, Color color, double width, int lineStyle, int arrowStyle, double arrowSize) {
		this.visible = visible;
		this.color = color;
		this.width = width;
		this.lineStyle = lineStyle;
		this.arrowStyle = arrowStyle;
		this.arrowSize = arrowSize;
	}
}
