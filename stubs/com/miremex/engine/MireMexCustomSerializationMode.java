// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** How a field is written when a model is saved. */
public enum MireMexCustomSerializationMode {
	DEFAULT,
	REFERENCE
}
