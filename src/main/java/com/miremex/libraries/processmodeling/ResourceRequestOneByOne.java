/*
 * Request that narrows its candidate resource sets as units arrive. Each reserved unit discards
 * the sets that ask for fewer units of that pool than are now held. It then lowers maxPerPool to
 * what the surviving sets allow, and retires pools that are full or unwanted by removing the
 * request and nulling their slot. Once a set is covered, all units are released and the lazily
 * created one-by-one task is marked staffed.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.Utilities;

@MireMexInternalAPI
public class ResourceRequestOneByOne extends ResourceRequestGeneral {

  private ResourceEntityServiceTaskOneByOnePolicy oneByOnePolicy = null;
  /**
   * Initializers run after the super constructor, so reservedAgents is already sized here.
   */
  private int[] maxPerPool = new int[reservedAgents.length];

  private static final long serialVersionUID = 1L;

  public ResourceRequestOneByOne(final Seize seizeBlock, final Agent agent, final double priority, final boolean mayPreempt, final TaskPreemptionPolicy preemptionPolicy, final ResourcePool[] pools, final int[][] resourceSets) {
    super(seizeBlock, agent, priority, mayPreempt, preemptionPolicy, pools, resourceSets);
    for (int i = 0; i < reservedAgents.length; i++) {
      maxPerPool[i] = reservedAgents[i].length;
    }
  }

  /** Finds the sum of all units for the resource set with maximum of units needed. */
  int maxUnitsInSet() {
    int max = 0;
    for (int[] c : resourceSets) {
      if (c != null) {
        int sum = 0;
        for (int i : c) {
          sum = sum + i;
        }
        max = Math.max(max, sum);
      }
    }
    return max;
  }

  ResourceEntityServiceTaskOneByOnePolicy getOneByOnePolicy() {
    if (oneByOnePolicy == null) {
      oneByOnePolicy = new ResourceEntityServiceTaskOneByOnePolicy(this);
    }
    return oneByOnePolicy;
  }

  @Override
  protected int getMaxRequestedByPool(final int poolIndex) {
    return maxPerPool[poolIndex];
  }

  @Override
  public RequestOutcome onReserve(final ResourcePool pool, final Agent agent) {
    final int poolIndex = indexOfResourcePool(pool);
    // A retired pool's slot is null, so it is no longer found.
    if (poolIndex < 0)
      return RequestOutcome.NO_POOL_DONE;

    reservedAgents[poolIndex][reservedCounts[poolIndex]++] = agent;

    /*
     * Discard sets that can no longer match the reserved units.
     * Also, check if we can release the pool - e.g. some resource types are no longer needed.
     */
    boolean hasNulls = false;
    // Example: sets {2,1} and {1,3} over pools A and B; a second A unit exceeds the second set's
    // 1, so that set is discarded and the maxima become {2,1}.
    for (int i = 0; i < resourceSets.length; i++) {
      if (resourceSets[i] != null && reservedCounts[poolIndex] > resourceSets[i][poolIndex]) {
        resourceSets[i] = null;
        hasNulls = true;
      }
    }
    if (hasNulls) {
      for (int i = 0; i < pools.length; i++) {
        if (pools[i] == null) {
          continue;
        }
        int maxReq = 0;
        for (int k = 0; k < resourceSets.length; k++) {
          if (resourceSets[k] != null) {
            maxReq = Math.max(maxReq, resourceSets[k][i]);
          }
        }
        maxPerPool[i] = maxReq;
        if (maxPerPool[i] == 0) {
          if (reservedCounts[i] != 0) seizeBlock.error("Internal error: there are reserved units in one-by-one request while pool %s is being discarded: %s", Utilities.getFullName(pools[i]), this);
          pools[i].removeRequest(this);
          pools[i] = null;
        }
      }
    }

    seizeBlock.onUnitReserved(this, agent);

    final boolean requestSatisfied = checkSatisfied();

    // Continuing the example, A has reached its lowered maximum of 2 and is retired even though
    // the request is not yet satisfied.
    final RequestOutcome outcome = (requestSatisfied) ? RequestOutcome.YES_CONSUMED_POOL_DONE :
        (reservedCounts[poolIndex] == getMaxRequestedByPool(poolIndex)) ? RequestOutcome.YES_CONSUMED_POOL_DONE : RequestOutcome.YES_CONSUMED;

    if (outcome.isPoolDone()) {
      pool.removeRequest(this);
      pools[poolIndex] = null;
    }

    if (requestSatisfied) {
      releaseAllUnits();
    }

    return outcome;
  }

  @Override
  boolean checkSatisfied() {
    // Skips discarded sets; the first remaining set covered on every pool wins and its unit total
    // is recorded.
    sets:
    for (final int[] set : resourceSets) {
      if (set == null) continue;
      int unitTotal = 0;
      for (int i = 0; i < set.length; i++) {
        if (reservedCounts[i] < set[i])
          continue sets;
        unitTotal += set[i];
      }
      satisfiedSetIndex = unitTotal;
      return isSatisfied();
    }
    return isSatisfied();
  }

  @Override
  void revalidate() {
    // Reserved units are not rechecked; only pools still present and short of their maximum are
    // queued again.
    for (int i = 0; i < pools.length; i++) {
      final ResourcePool pool = pools[i];
      if (pool == null)
        continue;
      if (reservedCounts[i] < getMaxRequestedByPool(i)) {
        pool.addRequest(this);
      }
    }
  }

  @Override
  void releaseAllUnits() {
    super.releaseAllUnits();
    // Runs on every full release, including the one onReserve triggers on satisfaction.
    getOneByOnePolicy().markStaffed();
  }

  @Override
  public boolean isRequestForPreemptedTask() {
    return false;
  }
}
