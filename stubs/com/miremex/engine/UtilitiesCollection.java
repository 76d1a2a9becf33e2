// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

import java.util.Collection;

/** Collection helpers. */
public final class UtilitiesCollection {
	private UtilitiesCollection() {
	}

	@SafeVarargs
	public static <T> boolean addAll(Collection<? super T> collection, T... items) {
		boolean changed = false;
		for (T t : items)
			changed |= collection.add(t);
		return changed;
	}
}
