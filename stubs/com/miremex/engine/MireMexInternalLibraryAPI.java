// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** Marks members meant for libraries. */
public @interface MireMexInternalLibraryAPI {
}
