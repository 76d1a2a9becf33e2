/*
 * Shared bookkeeping for requests that need units from several pools and are satisfied by any one
 * of several resource sets, each a per-pool unit count indexed like pools. Reserved units sit
 * packed per pool in reservedAgents, with fill counts in reservedCounts. Subclasses store units in
 * onReserve and decide satisfaction in checkSatisfied. requestFromPools pulls units,
 * enqueueOnPools queues the request where units are still wanted, and releaseAllUnits hands every
 * unit back and leaves all queues.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.Utilities;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@MireMexInternalAPI
public abstract class ResourceRequestGeneral extends ResourceRequest {
  final ResourcePool[] pools;
  final Agent[][] reservedAgents;
  final int[] reservedCounts;
  final int[][] resourceSets;
  /**
   * Stays -1 until the request is satisfied; checkSatisfied then stores the matched set's unit
   * total, and any other value reads as satisfied.
   */
  int satisfiedSetIndex = -1;

  private static final long serialVersionUID = 1L;

  ResourceRequestGeneral(final Seize seizeBlock, final Agent agent, final double priority,
      final boolean mayPreempt, final TaskPreemptionPolicy preemptionPolicy, final ResourcePool[] pools, final int[][] resourceSets) {
    super(seizeBlock, agent, priority, mayPreempt, preemptionPolicy);

    if (pools == null)
      throw seizeBlock.error(Messages.formatMessage(Messages.parameterNotSpecified, "resources"));

    if (resourceSets == null || resourceSets.length == 0)
      throw seizeBlock.error(Messages.formatMessage(Messages.parameterInvalid, "resourceSets", resourceSets));

    this.pools = pools;
    this.resourceSets = resourceSets;

    // Per-pool capacity is the largest count any set asks for, e.g. sets {2,0} and {1,3} give
    // {2,3}; each set needs at least pools.length entries.
    int[] maxReserved;
    if (resourceSets.length == 1) {
      maxReserved = resourceSets[0];
    } else {
      maxReserved = new int[pools.length];
      for (final int[] set : resourceSets) {
        for (int i = 0; i < maxReserved.length; i++) {
          maxReserved[i] = Math.max(maxReserved[i], set[i]);
        }
      }
    }

    reservedCounts = new int[pools.length];
    reservedAgents = new Agent[pools.length][];
    for (int i = 0; i < reservedAgents.length; i++) {
      reservedAgents[i] = new Agent[maxReserved[i]];
    }
  }



  /**
   * Matches by identity, returning -1 for null or for a pool whose slot has been set to null.
   */
  protected int indexOfResourcePool(final ResourcePool pool) {
    if (pool == null)
      return -1;
    for (int i = 0; i < pools.length; i++) {
      if (pools[i] == pool) {
        return i;
      }
    }
    return -1;
  }

  protected int getMaxRequestedByPool(final int poolIndex) {
    return reservedAgents[poolIndex].length;
  }

  @Override
  public final boolean isNeeded(final ResourcePool pool) {
    if (isSatisfied())
      return false;
    final int poolIndex = indexOfResourcePool(pool);
    // Subclasses may lower the maximum, which ends the need for that pool early.
    return poolIndex >= 0 && reservedCounts[poolIndex] < getMaxRequestedByPool(poolIndex);
  }

  @Override
  public void release(final Agent resourceAgent) {
    final ResourceUnitExtension unit = resourceAgent.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
    final ResourcePool pool = unit.resourcePool();

    int poolIndex = 0;
    for (; poolIndex < pools.length && pools[poolIndex] != pool; poolIndex++);
    if (poolIndex == pools.length)
      return;

    final Agent[] reservedResourceUnits = reservedAgents[poolIndex];
    boolean found = false;
    int j;
    // Shifts each entry after the match left by one, e.g. [a,b,c] minus b gives [a,c,null] with
    // count 2; an agent that is not found changes nothing.
    for (j = 0; j < reservedCounts[poolIndex]; j++) {
      if (found) {
        reservedResourceUnits[j - 1] = reservedResourceUnits[j];
      }
      if (reservedResourceUnits[j] == resourceAgent) {
        found = true;
      }
    }

    if (found) {
      reservedCounts[poolIndex]--;
      reservedResourceUnits[j - 1] = null;
    }
  }

  /**
   * Stops as soon as the request is satisfied, so later pools are not asked.
   */
  void requestFromPools() {
    for (final ResourcePool pool : pools) {
      if (pool != null) {
        pool.offerUnits(this);
        if (isSatisfied())
          return;
      }
    }
  }

  /**
   * Checks whether a resource set of this request has been satisfied.
   *
   * @return true if the request is satisfied
   */
  @Override
  boolean isSatisfied() {
    if (satisfiedSetIndex != -1)
      return true;
    return false;
  }

  /**
   * Checks the reserved units against the resource sets and records the result.
   *
   * @return true if the request is satisfied
   */
  abstract boolean checkSatisfied();

  @Override
  void releaseAllUnits() {
    // Walks whole arrays and finds each unit's pool from its own extension, so units are released
    // even if their pools slot was nulled.
    for (final Agent[] units : reservedAgents) {
      for (final Agent unit : units) {
        if (unit != null) {
          ResourcePool pool = unit.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS).resourcePool();
          pool.releaseUnit(unit, this);
        }
      }
      Arrays.fill(units, null);
    }
    // satisfiedSetIndex is left as is, so a satisfied request stays satisfied after its units are
    // handed back.
    Arrays.fill(reservedCounts, 0);

    for (ResourcePool pool : pools) {
      if (pool != null) {
        pool.removeRequest(this);
      }
    }
  }

  @Override
  void enqueueOnPools() {
    // Null slots give index -1 and are skipped.
    if (isSatisfied()) return;

    for (final ResourcePool pool : pools) {
      final int poolIndex = indexOfResourcePool(pool);
      if (poolIndex == -1) continue;
      if (reservedCounts[poolIndex] < getMaxRequestedByPool(poolIndex)) {
        pool.addRequest(this);
      }
    }
  }

  @Override
  Set<ResourcePool> getPools() {
    // Duplicates collapse, and a nulled slot appears as a null element.
    return new HashSet<>(Arrays.asList(pools));
  }

  @Override
  public String toString() {
    return String.format("Request %s from %s (at %s) for resources %s with sets %s",
            ProcessModelingUtilities.describePriority(this), agent.getFullName(), seizeBlock.getFullName(), describeResources(), ProcessModelingUtilities.int2DToString(resourceSets));
  }
  /**
   * Renders each pool's name with its reserved count, e.g. [A:2, B:0].
   */
  private String describeResources() {
    if (pools == null) return "null";
    final int iMax = pools.length - 1;
    if (iMax == -1) return "[]";

    final StringBuilder b = new StringBuilder();
    b.append('[');
    for (int i = 0; ; i++) {
      b.append(Utilities.getName(pools[i])).append(":").append(reservedCounts[i]);
      if (i == iMax)
        return b.append(']').toString();
      b.append(", ");
    }
  }

}
