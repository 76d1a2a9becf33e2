/*
 * Single-unit request on one pool, built from a service subtask whose seize block, entity,
 * priority and preemption settings it copies. It reports itself as a request for a preempted task,
 * so isSuspended is true. Only its own pool needs it, and only until a unit is reserved. onReserve
 * stores the unit, notifies the seize block, hands the unit to pool.releaseUnit, leaves the pool
 * queue and always ends the pool's role.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Utilities;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

@MireMexInternalAPI
public class ResourceRequestOneUnit extends ResourceRequest implements Serializable {

  private final ResourceUnitEntityServiceSubtask subtask;
  private final ResourcePool pool;
  private Agent reservedAgent = null;

  private static final long serialVersionUID = 1L;

  public ResourceRequestOneUnit(final ResourceUnitEntityServiceSubtask subtask, final ResourcePool pool) {
    super(subtask.serviceTask.seize, subtask.getEntity(), subtask.priority(), subtask.mayPreempt(), subtask.preemptionPolicy());

    this.subtask = subtask;

    if (pool == null) {
      seizeBlock.error(Messages.formatMessage(Messages.parameterNotSpecified, "pool"));
    }
    this.pool = pool;
  }

  ResourceUnitEntityServiceSubtask getSubtask() {
    return subtask;
  }

  @Override
  public boolean isNeeded(final ResourcePool pool) {
    if (pool != this.pool || reservedAgent != null)
      return false;
    return true;
  }

  @Override
  public RequestOutcome onReserve(final ResourcePool pool, final Agent agent) {
    reservedAgent = agent;
    seizeBlock.onUnitReserved(this, agent);
    releaseAllUnits();
    return RequestOutcome.YES_CONSUMED_POOL_DONE;
  }

  @Override
  public void release(final Agent agent) {
    // Any agent other than the reserved one is ignored, so releasing another agent changes
    // nothing.
    if (agent != reservedAgent)
      return;
    reservedAgent = null;
  }

  @Override
  boolean isSatisfied() {
    if (reservedAgent != null)
      return true;
    return false;
  }

  @Override
  void releaseAllUnits() {
    pool.releaseUnit(reservedAgent, this);
    pool.removeRequest(this);
  }

  @Override
  void revalidate() {
    pool.addRequest(this);
  }

  @Override
  public String toString() {
    return String.format("Request %s from %s (at %s) for resource %s",
            ProcessModelingUtilities.describePriority(this), agent.getFullName(), seizeBlock.getFullName(),
            Utilities.getName(pool));
  }

  @Override
  void enqueueOnPools() {
    // Queues only while no unit is held, matching isNeeded.
    if (!isSatisfied())
      pool.addRequest(this);
  }

  @Override
  Set<ResourcePool> getPools() {
    return Collections.singleton(pool);
  }

  @Override
  public boolean isRequestForPreemptedTask() {
    return true;
  }
}
