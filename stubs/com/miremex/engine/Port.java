// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A port of an agent. Ports are joined by connect() (peers) and map() (an outer mapped port onto an
 * inner port). send(msg) delivers msg to receive(msg) of every leaf port reachable by going up the
 * up-links, across exactly one connection, and down the map targets.
 */
public class Port<I, O> {
	private final Agent agent;
	final List<Port<?, ?>> upLinks = new ArrayList<>();
	final List<Port<?, ?>> mapTargets = new ArrayList<>();
	final List<Port<?, ?>> connections = new ArrayList<>();

	public Port(Agent owner) {
		this.agent = owner;
	}

	public Agent getAgent() {
		return agent;
	}

	public String getFullName() {
		String n = agent.getNameOf(this);
		return agent.getFullName() + "." + (n != null ? n : "port");
	}

	@Override
	public String toString() {
		return getFullName();
	}

	/** The mapped ports that were map()ped onto this port, in mapping order. */
	public List<? extends Port<?, ?>> getUpLinks() {
		return Collections.unmodifiableList(upLinks);
	}

	/** Connects this port and other (both ways). */
	public void connect(Port<?, ?> other) {
		if (other == this)
			throw agent.error("A port cannot be connected to itself: %s", getFullName());
		if (!connections.contains(other))
			connections.add(other);
		if (!other.connections.contains(this))
			other.connections.add(this);
	}

	void disconnect(Port<?, ?> other) {
		connections.remove(other);
		other.connections.remove(this);
	}

	/** Delivers msg to the leaf ports across one connection (see the class comment). */
	public void send(Object msg) {
		List<Port<?, ?>> ups = new ArrayList<>();
		collectUp(this, ups);
		Map<Port<?, ?>, Boolean> delivered = new IdentityHashMap<>();
		for (Port<?, ?> p : ups)
			for (Port<?, ?> c : new ArrayList<>(p.connections))
				deliverDown(c, msg, delivered);
	}

	private static void collectUp(Port<?, ?> p, List<Port<?, ?>> out) {
		if (out.contains(p))
			return;
		out.add(p);
		for (Port<?, ?> u : p.upLinks)
			collectUp(u, out);
	}

	private void deliverDown(Port<?, ?> p, Object msg, Map<Port<?, ?>, Boolean> delivered) {
		if (p == this || delivered.put(p, Boolean.TRUE) != null)
			return;
		if (p.mapTargets.isEmpty())
			p.receive(msg);
		else
			for (Port<?, ?> t : new ArrayList<>(p.mapTargets))
				deliverDown(t, msg, delivered);
	}

	/** Called by send() on leaf ports; the base ignores the message. */
	public void receive(Object msg) {
	}

	/** Drops the connections and mappings of this port. */
	public void onDestroy() {
		for (Port<?, ?> c : new ArrayList<>(connections))
			disconnect(c);
		for (Port<?, ?> u : upLinks)
			u.mapTargets.remove(this);
		upLinks.clear();
		for (Port<?, ?> t : mapTargets)
			t.upLinks.remove(this);
		mapTargets.clear();
	}
}
