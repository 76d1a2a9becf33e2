// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** Order of a member in editor proposals. */
public @interface MireMexCustomProposalPriority {
	int value() default 0;

	Type type() default Type.DEFAULT;

	enum Type {
		DEFAULT, STATIC_ELEMENT
	}
}
