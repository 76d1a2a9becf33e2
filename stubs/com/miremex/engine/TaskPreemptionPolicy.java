// Stand-in for the absent simulation engine: only what the process-modeling library uses.
package com.miremex.engine;

/** What happens to a task whose resource is taken by a task of higher priority. */
public enum TaskPreemptionPolicy {
	PP_NO_PREEMPTION,
	PP_WAIT_FOR_ORIGINAL_RESOURCE,
	PP_TERMINATE_SERVING,
	PP_SEIZE_ANY_RESOURCE,
	PP_CONTINUE_WITHOUT_RESOURCE
}
