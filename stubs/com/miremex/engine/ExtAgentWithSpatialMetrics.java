// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;

/** Extension giving an agent its place and animation in space. */
public interface ExtAgentWithSpatialMetrics extends AgentExtension {
	void setSpeed(double speed, SpeedUnits units);

	void updatePosition();

	double getAnimationX();

	double getAnimationY();

	double getAnimationZ();

	Position getAnimationPosition(Position out);

	boolean isAnimationVisible_xjal();

	INode getNetworkNode();

	void setNetworkNode(INode node);

	void setNetworkNode(INode node, Point point);

	void setNetwork(INetwork network);
}
