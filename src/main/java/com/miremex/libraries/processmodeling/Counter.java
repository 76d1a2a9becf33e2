package com.miremex.libraries.processmodeling;

/**
 * A mutable int count, used as a map value where counts per key are built up in place.
 */
class Counter {
	int count;

	Counter(int count) {
		this.count = count;
	}
}
