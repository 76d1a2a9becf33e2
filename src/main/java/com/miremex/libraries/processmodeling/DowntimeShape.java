/*
 * Draws an oval marker whose fill follows the agent's entity colour, and hides it (null fill) for
 * a static pool unit without default static animation or during an end-of-shift task.
 * updateDynamicProperties sets fill and Z scale each update, then calls the shape's own update.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.Presentable;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeOval;

import java.awt.Color;

@MireMexInternalAPI
class DowntimeShape extends ShapeOval {
  private final Agent agent;

  @MireMexInternalAPI
  DowntimeShape(Agent agent) {
    super(ShapeDrawMode.SHAPE_DRAW_2D3D, true, 0, 0, 0, 0, null, null, 3.0, 3.0, 2.0, 0, Presentable.LINE_STYLE_SOLID);
    this.agent = agent;
  }

  @MireMexInternalCodegenAPI
  public Agent getAgent() {
    return agent;
  }

  @Override
  @MireMexCustomProposalPriority(-2)
  public void updateDynamicProperties() {
    Color color = ((ExtEntity) agent.ext(AgentConstants.EXT_ENTITY)).getColor();
    if (color != null) {
      ResourceUnitExtension ext = agent.tryExt(ProcessModelingUtilities.RESOURCE_UNIT_EXT_CLASS);
      if (ext != null) {
        ResourcePool pool = ext.resourcePool();
        // && binds tighter than ||, so end-of-shift hides the marker whatever the pool type.
        if (pool.type == ResourceType.RESOURCE_STATIC && !pool.showDefaultAnimationStatic || ext.currentTaskType() == ResourceTaskType.TASK_END_OF_SHIFT) {
          color = null;
        }
      }
    }

    setFillColor(color);
    // Java's % keeps the dividend's sign, hence abs; the height factor lies between 1.0 and 1.0 +
    // 100/1024 (about 1.098) and depends on the colour's RGB value, for example a remainder of 53
    // gives about 1.052.
    setScaleZ(color != null ? 1.0 + Math.abs(color.getRGB() % 101) / 1024.0 : 1.0);

    super.updateDynamicProperties();
  }
}
