// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.database;

/** A database table used as a parameter source (only passed around, always null in the library). */
public class TableInput {
}
