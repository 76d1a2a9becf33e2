// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

import java.util.Random;

/** An experiment that runs models; R is the type of its root agent. */
public class Experiment<R extends Agent> {
	private final Random random = new Random();

	public <E extends Enum<E>> E randomFrom(Class<E> enumClass) {
		return Utilities.randomFrom(enumClass, random);
	}
}
