package com.miremex.libraries.processmodeling;

/**
 * How the wrap-up task of a released unit competes with the unit's other tasks.
 */
public enum WrapUpPolicy {
  /** Highest priority, may preempt other tasks and cannot be preempted */
  WRAP_UP_ALWAYS,
  /** Lowest priority, never preempts and is terminated when preempted */
  WRAP_UP_IF_NO_TASKS,
  /** Priority and preemption are given by the Release block's functions */
  WRAP_UP_PRIORITY_BASED
}
