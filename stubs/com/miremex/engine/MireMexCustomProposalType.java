// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** The kind of value an editor proposes for a parameter. */
public @interface MireMexCustomProposalType {
	Label value();

	enum Label {
		SECOND, MTU, METER, MPS
	}
}
