// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** Marks a field that is saved in a custom way. */
public @interface MireMexCustomSerialization {
	MireMexCustomSerializationMode value() default MireMexCustomSerializationMode.DEFAULT;
}
