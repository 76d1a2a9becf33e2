// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.miremex.engine.Agent;
import com.miremex.engine.Position;

/**
 * A rectangular node with corner (x, y), at height z. With attractors its slots are the attractors
 * (slot i is attractor i modulo their count); without, slot i of n is the centre of cell i of a grid
 * of n cells laid over the rectangle row by row.
 */
public class AreaNode extends AbstractMarkup implements INode {
	private final double x, y, z, width, height;
	private final List<Attractor> attractors;

	public AreaNode(Agent owner, String name, double x, double y, double z, double width, double height,
			Attractor... attractors) {
		super(owner, name);
		this.x = x;
		this.y = y;
		this.z = z;
		this.width = width;
		this.height = height;
		this.attractors = Collections.unmodifiableList(Arrays.asList(attractors.clone()));
		for (Attractor a : attractors) {
			a.setOwner(this);
		}
	}

	double getZ() {
		return z;
	}

	public PositionChoiceMode getPositionChoiceMode() {
		return attractors.isEmpty() ? PositionChoiceMode.POSITION_CHOICE_ARRANGED
				: PositionChoiceMode.POSITION_CHOICE_BY_ATTRACTORS;
	}

	public List<Attractor> getAttractors() {
		return attractors;
	}

	@Override
	public Position getPosition(double index, double total, Position out) {
		long n = Math.max(1, (long) total);
		long i = Math.floorMod((long) index, n);
		if (!attractors.isEmpty()) {
			return attractors.get((int) (i % attractors.size())).getPosition(out);
		}
		if (out == null) {
			out = new Position();
		}
		long cols = (long) Math.ceil(Math.sqrt(n));
		long rows = (n + cols - 1) / cols;
		out.x = x + width * ((i % cols) + 0.5) / cols;
		out.y = y + height * ((i / cols) + 0.5) / rows;
		out.z = z;
		return out;
	}
}
