package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * The nodes on a conveyor, ordered from the exit (head) to the entrance (tail), and indexed by
 * agent. Adding and removing a node keeps the next / previous links of the nodes up to date.
 */
public class NodeQueue<T extends Agent> implements Iterable<ConveyorNode<T>>, Serializable {

	/** Nodes from the head (nearest the exit) to the tail (nearest the entrance) */
	private final LinkedList<ConveyorNode<T>> nodes = new LinkedList<ConveyorNode<T>>();

	/** Nodes of each agent, oldest first */
	private final Map<Agent, LinkedList<ConveyorNode<T>>> agentNodes = new HashMap<Agent, LinkedList<ConveyorNode<T>>>();

	/**
	 * Appends the node at the entrance end, behind the last node.
	 */
	public void add(ConveyorNode<T> node) {
		ConveyorNode<T> last = nodes.peekLast();
		node.next = last;
		node.previous = null;
		if (last != null) {
			last.previous = node;
		}
		nodes.addLast(node);
		LinkedList<ConveyorNode<T>> list = agentNodes.get(node.getAgent());
		if (list == null) {
			list = new LinkedList<ConveyorNode<T>>();
			agentNodes.put(node.getAgent(), list);
		}
		list.addLast(node);
	}

	/**
	 * Removes the node and links its neighbours to each other.
	 */
	public void remove(ConveyorNode<T> node) {
		if (!nodes.remove(node)) {
			return;
		}
		ConveyorNode<T> next = node.next;
		ConveyorNode<T> previous = node.previous;
		if (next != null) {
			next.previous = previous;
		}
		if (previous != null) {
			previous.next = next;
		}
		node.next = null;
		node.previous = null;
		LinkedList<ConveyorNode<T>> list = agentNodes.get(node.getAgent());
		if (list != null) {
			list.remove(node);
			if (list.isEmpty()) {
				agentNodes.remove(node.getAgent());
			}
		}
	}

	/**
	 * Returns a copy of the list of the agent's nodes on this conveyor, oldest first, or null
	 * when the agent has none.
	 */
	public LinkedList<ConveyorNode<T>> nodesOf(Agent agent) {
		LinkedList<ConveyorNode<T>> list = agentNodes.get(agent);
		return list == null ? null : new LinkedList<ConveyorNode<T>>(list);
	}

	/**
	 * @return the node nearest the exit, or null when there are no nodes
	 */
	public ConveyorNode<T> getHead() {
		return nodes.peekFirst();
	}

	/**
	 * Iterates from the head to the tail.
	 */
	@Override
	public Iterator<ConveyorNode<T>> iterator() {
		return Collections.unmodifiableList(nodes).iterator();
	}

	private static final long serialVersionUID = 1L;
}
