// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Path3D;
import com.miremex.engine.Position;

/**
 * A polyline path through the points (x + dx[i], y + dy[i], z + dz[i]), coordinates in metres.
 * Its length is the sum of its segment lengths.
 */
public class Path extends AbstractMarkup implements AnimationMovingLocationProvider, Path3D {
	private final double x, y, z;
	private final double[] dx, dy, dz;
	private final double length;

	/** dz may be null (a flat path). At least one point is needed. */
	public Path(Agent owner, String name, double x, double y, double z, double[] dx, double[] dy, double[] dz) {
		super(owner, name);
		this.x = x;
		this.y = y;
		this.z = z;
		this.dx = dx.clone();
		this.dy = dy.clone();
		this.dz = dz != null ? dz.clone() : new double[dx.length];
		double len = 0;
		for (int i = 1; i < dx.length; i++) {
			len += segmentLength(i);
		}
		this.length = len;
	}

	private double segmentLength(int i) {
		double a = dx[i] - dx[i - 1], b = dy[i] - dy[i - 1], c = dz[i] - dz[i - 1];
		return Math.sqrt(a * a + b * b + c * c);
	}

	@Override
	public double length() {
		return length;
	}

	public double length(LengthUnits units) {
		return LengthUnits.METER.convertTo(length, units);
	}

	/** Writes the point at the given distance from the start (clamped to the path) into out. */
	public Position getPositionAtOffset(double offset, LengthUnits units, Position out) {
		return pointAt(units.convertTo(offset, LengthUnits.METER), out);
	}

	/** The point at fraction offset/total of the length; the start when total is not positive and finite. */
	@Override
	public Position getPosition(double offset, double total, Position out) {
		double f = total > 0 && total < Double.POSITIVE_INFINITY ? offset / total : 0;
		return pointAt(f * length, out);
	}

	private Position pointAt(double distance, Position out) {
		if (out == null) {
			out = new Position();
		}
		double d = Math.max(0, Math.min(length, distance));
		int i = 1;
		double seg = 0;
		for (; i < dx.length; i++) {
			seg = segmentLength(i);
			if (d <= seg || i == dx.length - 1) {
				break;
			}
			d -= seg;
		}
		if (i >= dx.length) {
			// a single point
			out.setLocation(x + dx[0], y + dy[0], z + dz[0]);
			return out;
		}
		double f = seg > 0 ? Math.min(1, d / seg) : 0;
		double ex = dx[i] - dx[i - 1], ey = dy[i] - dy[i - 1], ez = dz[i] - dz[i - 1];
		out.setLocation(x + dx[i - 1] + f * ex, y + dy[i - 1] + f * ey, z + dz[i - 1] + f * ez);
		out.rotation = Math.atan2(ey, ex);
		out.verticalRotation = Math.atan2(ez, Math.sqrt(ex * ex + ey * ey));
		return out;
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public double getZ() {
		return z;
	}

	/** Height of the path's level; the stand-in's paths lie on a level at height 0. */
	@Override
	public double getZOffset() {
		return 0;
	}

	@Override
	public int getNPoints() {
		return dx.length;
	}

	@Override
	public double getPointDx(int i) {
		return dx[i];
	}

	@Override
	public double getPointDy(int i) {
		return dy[i];
	}

	@Override
	public double getPointDz(int i) {
		return dz[i];
	}
}
