// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** Marks members used by generated code. */
public @interface MireMexInternalCodegenAPI {
}
