// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

import java.awt.Color;

/** Plain holder of link drawing settings. */
public class LinkToAgentAnimationSettingsImpl implements LinkToAgentAnimationSettings {

	public LinkToAgentAnimationSettingsImpl(boolean visible, Color color, double width, int lineStyle, int arrowStyle, double arrowSize) {
	}
}
