// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** Marks members kept for older models. */
public @interface MireMexLegacyAPI {
}
