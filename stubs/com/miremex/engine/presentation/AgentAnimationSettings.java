// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine.presentation;

/** Animation settings of an agent or population (drawing only; no members are used). */
public class AgentAnimationSettings {
}
