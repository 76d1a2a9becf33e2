package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.TaskPreemptionPolicy;

import java.io.Serializable;
import java.util.Set;

@MireMexInternalLibraryAPI
public abstract class ResourceRequest implements ResourceTaskPrioritySettings, Serializable, Comparable<ResourceRequest> {

  final Seize seizeBlock;
  final Agent agent;
  double priority;
  final boolean mayPreempt;
  final TaskPreemptionPolicy preemptionPolicy;

  private static final long serialVersionUID = 1L;

  /**
   * Registers the request with the entity's extension before validating, so a request is listed
   * there even when validation then throws.
   */
  protected ResourceRequest(final Seize seizeBlock, final Agent agent, final double priority, final boolean mayPreempt, final TaskPreemptionPolicy preemptionPolicy) {
    this.seizeBlock = seizeBlock;
    this.agent = agent;
    final ExtEntityImpl ext = agent.ext(ProcessModelingUtilities.ENTITY_EXT_CLASS);
    ext.requests.add(this);

    // NaN priority is rejected because it cannot be ordered against other priorities.
    if (Double.isNaN(priority))
      throw seizeBlock.error(Messages.formatMessage(Messages.parameterInvalid, "priority", priority));
    if (preemptionPolicy == null)
      throw seizeBlock.error(Messages.formatMessage(Messages.parameterNotSpecified, "preemptionPolicy"));

    this.priority = priority;
    this.mayPreempt = mayPreempt;
    this.preemptionPolicy = preemptionPolicy;
  }

  public Seize getSeizeBlock() {
    return seizeBlock;
  }

  public Agent getAgent() {
    return agent;
  }

  @Override
  public double priority() {
    return priority;
  }

  @Override
  public boolean mayPreempt() {
    return mayPreempt;
  }

  @Override
  public TaskPreemptionPolicy preemptionPolicy() {
    return preemptionPolicy;
  }

  public abstract boolean isNeeded(ResourcePool pool);

  /** A request is treated as suspended when it is a request for a preempted task. */
  @Override
  public boolean isSuspended() {
    return isRequestForPreemptedTask();
  }

  /** @return true if request contains preempted entity service task */
  public abstract boolean isRequestForPreemptedTask();

  /**
   * Consume a resource from the pool.
   *
   * @param pool Resource pool
   * @param resourceAgent resource agent that should be reserved for this request
   * @return RequestOutcome, indicating if the request has been consumed and what's the result of consumption
   */
  @MireMexInternalAPI
  public abstract RequestOutcome onReserve(final ResourcePool pool, final Agent resourceAgent);

  @MireMexInternalAPI
  public abstract void release(Agent agent);

  abstract boolean isSatisfied();

  /**
   * Revalidates the request: drops reserved units that no longer fit (where applicable)
   * and enqueues the request again on the pools that still have to supply units.
   */
  abstract void revalidate();

  abstract void enqueueOnPools();

  /**
   * The default does nothing; subclasses that hold reservations override it.
   */
  void releaseAllUnits() {}

  abstract Set<ResourcePool> getPools();

  /**
   * Orders requests by priority through the shared comparison, so queues sort consistently.
   */
  @Override
  public int compareTo(final ResourceRequest o) {
    return ProcessModelingUtilities.comparePriority(this, o);
  }

}
