// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/** Static helpers. */
public final class Utilities {
	private Utilities() {
	}

	public static String format(double v) {
		if (v == Math.rint(v) && !Double.isInfinite(v) && Math.abs(v) < 1e15)
			return Long.toString((long) v);
		return Double.toString(v);
	}

	public static String format(Date date) {
		return date == null ? "null" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** The name of an agent, or String.valueOf(o) for other objects. */
	public static String getName(Object o) {
		return o instanceof Agent ? ((Agent) o).getName() : String.valueOf(o);
	}

	/** The full name of an agent, or String.valueOf(o) for other objects. */
	public static String getFullName(Object o) {
		return o instanceof Agent ? ((Agent) o).getFullName() : String.valueOf(o);
	}

	/** a / b, or 0 when b is 0. */
	public static double zidz(double a, double b) {
		return b == 0 ? 0 : a / b;
	}

	public static double getLength(double dx, double dy) {
		return Math.sqrt(dx * dx + dy * dy);
	}

	public static double getDistance(double x1, double y1, double x2, double y2) {
		return getLength(x2 - x1, y2 - y1);
	}

	public static <E extends Enum<E>> E randomFrom(Class<E> enumClass, Random random) {
		E[] constants = enumClass.getEnumConstants();
		return constants[random.nextInt(constants.length)];
	}
}
