/*
 * Maps each resource-level preemption choice to the engine's TaskPreemptionPolicy: no preemption
 * to no preemption, and terminate to terminating the serving task.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.TaskPreemptionPolicy;

public enum ResourcePreemptionPolicy {
  PP_NO_PREEMPTION(TaskPreemptionPolicy.PP_NO_PREEMPTION),
  PP_TERMINATE(TaskPreemptionPolicy.PP_TERMINATE_SERVING);

  private final TaskPreemptionPolicy taskPreemptionPolicy;

  ResourcePreemptionPolicy(final TaskPreemptionPolicy taskPreemptionPolicy) {
    this.taskPreemptionPolicy = taskPreemptionPolicy;
  }

  public TaskPreemptionPolicy getTaskPreemptionPolicy() {
    return taskPreemptionPolicy;
  }
}
