// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.Position;

/** A node that is a single point: every slot is that point. */
public class PointNode extends AbstractMarkup implements INode {
	private final double x, y, z;

	public PointNode(Agent owner, String name, double x, double y, double z) {
		super(owner, name);
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public Position getPosition(double index, double total, Position out) {
		if (out == null) {
			out = new Position();
		}
		out.setLocation(x, y, z);
		return out;
	}
}
