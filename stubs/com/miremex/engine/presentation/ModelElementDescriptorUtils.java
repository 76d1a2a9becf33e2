// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.presentation;

/** Descriptor of a model element's icon (only used as an array type). */
public class ModelElementDescriptorUtils {
}
