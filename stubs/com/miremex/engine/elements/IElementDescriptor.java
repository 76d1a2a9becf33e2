// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.elements;

/** Describes an element (parameter, port, ...) of a block class to the editor; no members are used. */
public interface IElementDescriptor {
}
