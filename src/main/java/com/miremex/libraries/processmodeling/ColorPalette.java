/*
 * Supplies static color and scaling helpers for drawing resource states. Shared color constants
 * feed three idle selectors that return a blue when idle and silver otherwise. The other helpers
 * give a banded color for a utilization level, a ramp that turns a count into a share of a maximum
 * size, and a cyclic phase for animation.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.presentation.ColorConstants;

import java.awt.Color;
import java.io.Serializable;

/**
 * Class that contains functions that compute the color for various resource states.
 */
abstract class ColorPalette implements Serializable {

  static final Color LIGHT_BLUE         = new Color(122, 161, 217);
  static final Color DEEP_BLUE          = new Color( 53, 107, 186);
  static final Color SKY_BLUE           = new Color(116, 172, 201);
  static final Color STEEL_BLUE         = new Color( 64, 124, 165);
  static final Color OCEAN_BLUE         = new Color( 82, 159, 211);
  static final Color PALE_BLUE          = new Color(175, 212, 234);
  static final Color TOMATO             = ColorConstants.tomato;
  static final Color LIME               = ColorConstants.limeGreen;
  static final Color SILVER             = ColorConstants.silver;
  static final Color ROYAL_BLUE         = ColorConstants.royalBlue;
  static final Color ORANGE             = ColorConstants.orange;
  static final Color ACCENT_ORANGE      = ColorConstants.orange;
  static final Color RED                = ColorConstants.red;

  static Color selectLightColor(boolean idle) {
    return idle ? LIGHT_BLUE : SILVER;
  }

  static Color selectSkyColor(boolean idle) {
    return idle ? SKY_BLUE : SILVER;
  }

  static Color selectOceanColor(boolean idle) {
    return idle ? OCEAN_BLUE : SILVER;
  }

  /** Assigns the utilization color based on the given utilization */
  static Color utilizationColor(double utilization) {
    // Each band includes its upper bound, so 0.2 gives light blue and 0.5 gives gold. Anything
    // above 0.8, including values over 1, gives red, and zero or negative gives silver.
    if (utilization <= 0) {
      return SILVER;
    }
    else if (utilization <= 0.2) {
      return LIGHT_BLUE;
    }
    else if (utilization <= 0.4) {
      return ColorConstants.limeGreen;
    }
    else if (utilization <= 0.6) {
      return ColorConstants.gold;
    }
    else if (utilization <= 0.8) {
      return ColorConstants.orange;
    }
    return ColorConstants.red;
  }

  /** Scales {@code maxValue} by the share of {@code value} in {@code max}, with a minimum share for small values. */
  static double rampedValue(final int value, int max, boolean unlimited, double maxValue) {
    if (value == 0) {
      return 0;
    }
    // With no limit, max becomes Integer.MAX_VALUE, so counts above 3 stay close to the 0.25
    // floor.
    if (unlimited) {
      max = Integer.MAX_VALUE;
    }
    if (value == max) {
      return maxValue;
    }
    // A small limit gives a linear share: value 3 of max 5 yields 0.6 of maxValue.
    if (max <= 10) {
      return maxValue * Math.min(1.0, (double) value / max);
    }
    // Counts 1 to 3 get fixed floors of 0.1, 0.2 and 0.25 of maxValue. From 4 on, the 0.25 floor
    // is added to the linear share of the remaining 0.75: value 5 of max 20 with maxValue 10 gives
    // 2.5 + 7.5 * 0.25 = 4.375.
    final double minValue;
    switch (value) {
      case 1:
        minValue = 0.1 * maxValue;
        break;
      case 2:
        minValue = 0.2 * maxValue;
        break;
      case 3:
        minValue = 0.25 * maxValue;
        break;
      default:
        minValue = 0.25 * maxValue;
        maxValue -= minValue;
        return minValue + maxValue * Math.min(1.0, (double) value / max);
    }
    return minValue;
  }

  static double cyclicPhase(Agent host, boolean cycle, double period) {
    if (cycle) {
      // Scales model time by 8 over the engine's real time scale and wraps it by period; a
      // non-cycling host always gets 0.
      return (8 * host.time() / host.getEngine().getRealTimeScale()) % period;
    }
    else {
      return 0.0;
    }
  }

  private static final long serialVersionUID = 1L;
}
