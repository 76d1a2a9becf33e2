// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Spatial extension that keeps its state in the agent: every method forwards to the agent's own
 * position, speed, space and movement.
 */
public abstract class ExtAgentWithSpatialMetricsDelegate<E extends ExtAgentWithSpatialMetrics> implements ExtAgentWithSpatialMetrics, Serializable {
	private static final long serialVersionUID = 1L;

	private final Agent agent;

	protected ExtAgentWithSpatialMetricsDelegate(Agent agent) {
		this.agent = agent;
	}

	public Agent getAgent() {
		return agent;
	}

	/** Throws like agent.error(). */
	public RuntimeException error(String format, Object... args) {
		return agent.error(format, args);
	}

	/** c and all interfaces it implements, transitively. */
	protected static Set<Class<?>> getSupportedInterfaces_xjal(Class<?> c) {
		Set<Class<?>> result = new LinkedHashSet<>();
		result.add(c);
		for (Class<?> k = c; k != null; k = k.getSuperclass())
			addInterfaces(k, result);
		return result;
	}

	private static void addInterfaces(Class<?> c, Set<Class<?>> out) {
		for (Class<?> i : c.getInterfaces())
			if (out.add(i))
				addInterfaces(i, out);
	}

	// ---- space ----

	public Agent getSpace() {
		return agent.getSpace();
	}

	public Level getLevel() {
		return agent.getLevel();
	}

	public void setLevel(Level level) {
		agent.setLevel(level);
	}

	public INetwork getNetwork() {
		return agent.getNetwork();
	}

	@Override
	public void setNetwork(INetwork network) {
		agent.setNetwork(network);
	}

	@Override
	public INode getNetworkNode() {
		return agent.getNetworkNode();
	}

	@Override
	public void setNetworkNode(INode node) {
		agent.setNetworkNode(node);
	}

	/** Places the agent at point on node. */
	@Override
	public void setNetworkNode(INode node, Point point) {
		agent.jumpTo(node, point);
	}

	@Override
	public void setSpeed(double speed, SpeedUnits units) {
		agent.setSpeed(speed, units);
	}

	public boolean isAutomaticHorizontalRotation() {
		return agent.isAutomaticHorizontalRotation();
	}

	public boolean isAutomaticVerticalRotation() {
		return agent.isAutomaticVerticalRotation();
	}

	public double getRotation() {
		return agent.getRotation();
	}

	public double getVerticalRotation() {
		return agent.getVerticalRotation();
	}

	public void setPositionAndRotation(double x, double y, double z, double rotation, double verticalRotation) {
		agent.setPosition(new Position(x, y, z, rotation, verticalRotation));
	}

	// ---- animation ----

	/** The position is kept up to date by the agent itself. */
	@Override
	public void updatePosition() {
	}

	@Override
	public double getAnimationX() {
		return agent.getX();
	}

	@Override
	public double getAnimationY() {
		return agent.getY();
	}

	@Override
	public double getAnimationZ() {
		return agent.getZ();
	}

	@Override
	public Position getAnimationPosition(Position out) {
		return agent.getPosition(out);
	}

	@Override
	public boolean isAnimationVisible_xjal() {
		return !agent.isDestroyed();
	}

	// ---- movement ----

	public void setArrivalCallback(ArrivalCallback callback) {
		agent.setArrivalCallback(callback);
	}

	public void jumpTo(Point p) {
		agent.jumpTo(p);
	}

	public void jumpTo(INode node, Point p) {
		agent.jumpTo(node, p);
	}

	public void moveTo(Point p) {
		agent.moveTo(p);
	}

	public void moveTo(INode node, Point p) {
		agent.moveTo(node, p);
	}

	public void moveToStraight(Point p) {
		agent.moveTo(p);
	}

	public void moveToInTime(Point p, double tripTime) {
		agent.moveToInTime(p, tripTime);
	}

	public void moveToInTime(INode node, Point p, double tripTime) {
		agent.moveToInTime(node, p, tripTime);
	}

	public void moveToStraightInTime(Point p, double tripTime) {
		agent.moveToInTime(p, tripTime);
	}
}
