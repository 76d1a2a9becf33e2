/*
 * Declares a serializable callback that settles preemption between a resource unit's current task
 * and an incoming one.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.TaskPreemptionPolicy;

import java.io.Serializable;

/**
 * Handles preemption between {@link ResourceUnitTask}s.
 */
interface PreemptionHandler extends Serializable {
  
  /**
   * Receives the hosting agent, both tasks and the preemption policy that applies.
   */
  void preempt(Agent host, ResourceUnitTask currentTask, ResourceUnitTask incomingTask, 
      TaskPreemptionPolicy preemptionPolicy);

}
