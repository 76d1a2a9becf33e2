/*
 * Builds a service task from a satisfied whole-set request, with one subtask per reserved unit in
 * pool order. The array is sized from satisfiedSetIndex, which holds the matched set's unit total
 * and so equals the sum of the trimmed counts. It reads reserved arrays that releaseAllUnits
 * empties, so it must be created before that call. addSubtasksToUnits then hands each subtask to
 * its unit's resource extension.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

@MireMexInternalAPI
public class ResourceEntityServiceTaskWholeSetPolicy extends ResourceEntityServiceTask implements Serializable {

  private static final long serialVersionUID = 1L;

  public ResourceEntityServiceTaskWholeSetPolicy(final ResourceRequestWholeSet req) {
    super(req);

    subtasks = new ResourceUnitEntityServiceSubtask[req.satisfiedSetIndex];
    int subtasksIndex = 0;
    for (int i = 0; i < req.pools.length; i++) {
      final Agent[] resourceSet = req.reservedAgents[i];
      final int resourceSetCount = req.reservedCounts[i];
      for (int j = 0; j < resourceSetCount; j++) {
        subtasks[subtasksIndex++] = new ResourceUnitEntityServiceSubtask(this, resourceSet[j]);
      }
    }
    subtasksCount = subtasks.length;
  }

  void addSubtasksToUnits() {
    for (final ResourceUnitEntityServiceSubtask subtask : subtasks) {
      final ResourceUnitExtension unit = subtask.agent.ext(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
      unit.addTask(subtask);
    }
  }

}
