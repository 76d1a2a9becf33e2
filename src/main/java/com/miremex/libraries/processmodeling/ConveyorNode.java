package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.DynamicEvent;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The part of an agent that lies on a conveyor. Its head offset from the conveyor entrance grows
 * at the node speed from a reference point: offset(t) = reference offset + speed * (t - reference
 * time). Offsets are in meters, speeds in meters per second and times in seconds. A speed change
 * is passed to the owning conveyor, and the node's next event is scheduled by it.
 */
public class ConveyorNode<T extends Agent> implements Serializable {

	private final T agent;

	/** Conveyor this node lies on */
	private final Conveyor<T> conveyor;

	/** Length of the agent on the conveyor */
	private final double length;

	/** Speed the agent adds to the conveyor speed */
	private double agentSpeed;

	private double speed;

	private TimedOffset referencePoint;

	/** Whether the node moves in contact with the node ahead, at its speed */
	private boolean speedRestricted;

	private boolean atExit;

	private boolean fullyEntered;

	/** Whether the node drives the position of its agent */
	private boolean active = true;

	/** Node ahead (nearer the exit) and behind, kept by NodeQueue */
	ConveyorNode<T> next;
	ConveyorNode<T> previous;

	/** Node of the same agent on the previous conveyor */
	private ConveyorNode<?> trailingNode;

	/** Scheduled events of this node; several when they share the earliest time */
	private final ArrayList<NodeEvent> events = new ArrayList<NodeEvent>();

	public ConveyorNode(T agent, Conveyor<T> conveyor, double length, double agentSpeed) {
		this.agent = agent;
		this.conveyor = conveyor;
		this.length = length;
		this.agentSpeed = agentSpeed;
	}

	public T getAgent() {
		return agent;
	}

	public double getLength() {
		return length;
	}

	/**
	 * @param time
	 *            time in seconds
	 * @return the head offset from the conveyor entrance at that time
	 */
	public double getOffset(double time) {
		return referencePoint.offset + speed * (time - referencePoint.time);
	}

	public double getDistanceFromExit(double time) {
		return conveyor.currentLength - getOffset(time);
	}

	/**
	 * @return the free space between the head of this node and the tail of the node ahead, or
	 *         the conveyor exit when there is no node ahead
	 */
	public double getSpaceAhead(double time) {
		if (next == null) {
			return getDistanceFromExit(time);
		}
		return next.getOffset(time) - next.getLength() - getOffset(time);
	}

	public void setReferencePoint(TimedOffset referencePoint) {
		this.referencePoint = referencePoint;
	}

	/**
	 * Makes the current position the reference point.
	 */
	public void savePosition() {
		conveyor.markNodeTime(this);
	}

	public double getSpeed() {
		return speed;
	}

	/**
	 * Sets the node speed and lets the conveyor adjust the nodes that depend on it.
	 */
	public void setSpeed(double speed) {
		double oldSpeed = this.speed;
		this.speed = speed;
		conveyor.applyNodeSpeedChange(this, oldSpeed, speed);
	}

	public void setSpeedAndRestriction(double speed, boolean speedRestricted) {
		this.speedRestricted = speedRestricted;
		setSpeed(speed);
	}

	public double getAgentSpeed() {
		return agentSpeed;
	}

	/**
	 * Sets the agent's own speed. A node that is not held back by the node ahead and not standing
	 * at the exit takes its new free speed at once.
	 */
	public void setAgentSpeed(double agentSpeed) {
		if (this.agentSpeed == agentSpeed) {
			return;
		}
		this.agentSpeed = agentSpeed;
		if (atExit) {
			return;
		}
		double freeSpeed = conveyor.currentSpeed + agentSpeed;
		if (speedRestricted && freeSpeed >= speed) {
			return;
		}
		speedRestricted = false;
		savePosition();
		setSpeed(freeSpeed);
		cancelEvent();
		reschedule();
	}

	public boolean isSpeedRestricted() {
		return speedRestricted;
	}

	public void setSpeedRestricted(boolean speedRestricted) {
		this.speedRestricted = speedRestricted;
	}

	public boolean isAtExit() {
		return atExit;
	}

	public void setAtExit(boolean atExit) {
		this.atExit = atExit;
	}

	public boolean isFullyEntered() {
		return fullyEntered;
	}

	public void setFullyEntered(boolean fullyEntered) {
		this.fullyEntered = fullyEntered;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * @return whether this node drives the position of its agent
	 */
	public boolean isPositionable() {
		return active;
	}

	/**
	 * Told when the agent's node on the next conveyor takes this node over; nothing reads a mark,
	 * so none is kept.
	 */
	public void markGrabbed() {
	}

	/**
	 * @return the node ahead, nearer the exit
	 */
	public ConveyorNode<T> getNext() {
		return next;
	}

	/**
	 * @return the node behind, nearer the entrance
	 */
	public ConveyorNode<T> getPrevious() {
		return previous;
	}

	public ConveyorNode<?> getTrailingNode() {
		return trailingNode;
	}

	public void setTrailingNode(ConveyorNode<?> trailingNode) {
		this.trailingNode = trailingNode;
	}

	/**
	 * Lets the conveyor schedule the next event of this node.
	 */
	public void reschedule() {
		conveyor.scheduleEvents(this);
	}

	/**
	 * Cancels all scheduled events of this node.
	 */
	public void cancelEvent() {
		for (NodeEvent e : events) {
			if (e.event != null) {
				e.event.reset();
			}
		}
		events.clear();
	}

	public boolean hasNoEvent() {
		return events.isEmpty();
	}

	/**
	 * @return the engine event of the first scheduled event, or null
	 */
	public DynamicEvent getEvent() {
		return events.isEmpty() ? null : events.get(0).event;
	}

	public void setEvent(NodeEvent event) {
		events.add(event);
	}

	private static final long serialVersionUID = 1L;
}
