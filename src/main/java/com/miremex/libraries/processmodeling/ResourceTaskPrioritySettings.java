package com.miremex.libraries.processmodeling;

import com.miremex.engine.TaskPreemptionPolicy;

/**
 * Priority settings shared by resource requests and resource unit tasks; they order requests and
 * tasks (see ProcessModelingUtilities.comparePriority) and decide preemption.
 */
public interface ResourceTaskPrioritySettings {

  /** Priority: a larger value goes first */
  double priority();

  /** Whether this may preempt tasks of lower priority */
  boolean mayPreempt();

  /** What happens to this when it is preempted */
  TaskPreemptionPolicy preemptionPolicy();

  /** Whether this stands for a suspended (preempted) task */
  boolean isSuspended();

  /**
   * Whether this may preempt the given task or request; by default the same answer for every
   * other one.
   */
  default boolean mayPreempt(ResourceTaskPrioritySettings other) {
    return mayPreempt();
  }
}
