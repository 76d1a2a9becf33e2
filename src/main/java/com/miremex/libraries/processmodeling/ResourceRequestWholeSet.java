/*
 * Request that gathers units until one resource set is fully covered. onReserve stores each unit
 * and reports whether this pool wants more, and it never clears pool slots. checkSatisfied takes
 * the first set, in array order, that the counts cover; it returns surplus units to their pools
 * and notifies the seize block, after which onReserve releases everything. revalidate drops units
 * the seize block finds unsuitable and requeues the request on short pools.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.TaskPreemptionPolicy;

@MireMexInternalAPI
public class ResourceRequestWholeSet extends ResourceRequestGeneral {

  private static final long serialVersionUID = 1L;

  public ResourceRequestWholeSet(final Seize seizeBlock, final Agent agent, final double priority, final boolean mayPreempt, final TaskPreemptionPolicy preemptionPolicy, final ResourcePool[] pools, final int[][] resourceSets) {
    super(seizeBlock, agent, priority, mayPreempt, preemptionPolicy, pools, resourceSets);
  }

  @Override
  public RequestOutcome onReserve(final ResourcePool pool, final Agent agent) {
    final int poolIndex = indexOfResourcePool(pool);
    if (poolIndex < 0)
      return RequestOutcome.NO_POOL_DONE;

    reservedAgents[poolIndex][reservedCounts[poolIndex]++] = agent;

    final boolean requestSatisfied = checkSatisfied();

    final RequestOutcome outcome = (requestSatisfied) ? RequestOutcome.YES_CONSUMED_POOL_DONE :
        (reservedCounts[poolIndex] == getMaxRequestedByPool(poolIndex)) ? RequestOutcome.YES_POOL_DONE : RequestOutcome.YES;

    if (requestSatisfied) {
      releaseAllUnits();
    }

    return outcome;
  }

  @Override
  boolean checkSatisfied() {


    // Example: sets {1,1} and {2,0} with counts A=2, B=1; the first set matches, A's second unit
    // is released, counts become {1,1} and total 2 is recorded.
    sets:
    for (final int[] set : resourceSets) {
      int unitTotal = 0;
      for (int i = 0; i < set.length; i++) {
        if (reservedCounts[i] < set[i])
          continue sets;
        unitTotal += set[i];
      }
      satisfiedSetIndex = unitTotal;

      // release the units reserved beyond the satisfied set
      for (int i = 0; i < set.length; i++) {
        for (int k = set[i]; k < reservedCounts[i]; k++) {
          pools[i].releaseUnit(reservedAgents[i][k], this);
          reservedAgents[i][k] = null;
        }
        reservedCounts[i] = set[i];
      }
      // Runs while the trimmed units are still held; onReserve clears them right after.
      seizeBlock.onRequestSatisfied(this);
      return isSatisfied();
    }

    return isSatisfied();
  }

  @Override
  void revalidate() {

    for (int i = 0; i < pools.length; i++) {
      final ResourcePool pool = pools[i];
      // Scanning backwards means the left shift after a removal only moves entries already
      // checked.
      for (int k = reservedCounts[i] - 1; k >= 0; k--) {
        final Agent unit = reservedAgents[i][k];
        if (!seizeBlock.isUnitSuitable(agent, unit, pool)) {

          pools[i].releaseUnit(unit, this);
          int j = k + 1;
          for (; j < reservedCounts[i]; j++) {
            reservedAgents[i][j - 1] = reservedAgents[i][j];
          }
          reservedAgents[i][j - 1] = null;
          reservedCounts[i]--;

        }
      }
      if (reservedCounts[i] < getMaxRequestedByPool(i)) {
        pool.addRequest(this);
      }
    }
  }

  @Override
  public boolean isRequestForPreemptedTask() {
    return false;
  }
}
