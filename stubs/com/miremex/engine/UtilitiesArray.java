// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** Array helpers. */
public final class UtilitiesArray {
	private UtilitiesArray() {
	}

	public static <T> boolean arrayContains(T[] array, T value) {
		if (array == null)
			return false;
		for (T t : array)
			if (java.util.Objects.equals(t, value))
				return true;
		return false;
	}
}
