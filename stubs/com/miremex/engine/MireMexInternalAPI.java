// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** Marks engine API for internal use. */
public @interface MireMexInternalAPI {
}
