package com.miremex.libraries.processmodeling;

/**
 * Kind of a task performed by a resource unit; the unit keeps its time per kind.
 */
public enum ResourceTaskType {
  /** Serving an entity seized by a Seize block */
  TASK_ENTITY,
  /** Wrap-up after an entity was released */
  TASK_WRAP_UP,
  /** Unit is out of service at the end of its shift */
  TASK_END_OF_SHIFT,
  TASK_MAINTENANCE,
  TASK_REPAIR,
  TASK_BREAK,
  TASK_CUSTOM
}
