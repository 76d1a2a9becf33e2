// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a field that is saved in a custom way. */
@Retention(RetentionPolicy.RUNTIME)
public @interface MireMexCustomSerialization {
	MireMexCustomSerializationMode value() default MireMexCustomSerializationMode.DEFAULT;
}
