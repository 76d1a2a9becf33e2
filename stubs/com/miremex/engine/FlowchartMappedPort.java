// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** A block port that stands for inner ports: map(inner) binds it to them. */
public class FlowchartMappedPort<I, O> extends FlowchartPort<I, O> {
	public FlowchartMappedPort(FlowchartBlock owner) {
		super(owner);
	}

	/** Binds this port onto the inner port (this port becomes one of its up-links). */
	public void map(Port<?, ?> inner) {
		if (inner == this)
			throw getAgent().error("A port cannot be mapped onto itself: %s", getFullName());
		if (!mapTargets.contains(inner)) {
			mapTargets.add(inner);
			inner.upLinks.add(this);
		}
	}

	/** The entities that passed the inner ports this port is mapped onto. */
	@Override
	public long count() {
		long n = 0;
		for (Port<?, ?> t : mapTargets)
			if (t instanceof FlowchartPort)
				n += ((FlowchartPort<?, ?>) t).count();
		return n;
	}
}
