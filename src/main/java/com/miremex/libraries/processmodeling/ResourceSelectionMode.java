package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.Experiment;
import com.miremex.engine.Utilities;

import java.util.Random;

/**
 * The method of resource selection used.
 */
public enum ResourceSelectionMode {

  /** Some available unit is selected. */
  RESOURCE_SELECTION_SOME_UNIT,

  /** The nearest unit is selected. */
  RESOURCE_SELECTION_NEAREST,

  /** The nearest unit by route is selected. */
  RESOURCE_SELECTION_NEAREST_BY_ROUTE,

  /** Resource selection based on comparison of units. */
  RESOURCE_SELECTION_BASED_ON_COMPARISON,

  /** Resource selection based on comparison of rating value. */
  RESOURCE_SELECTION_BASED_ON_RATING_VALUE;

  /**
   * Picks a mode using the agent's random generator.
   */
  public static ResourceSelectionMode random(final Agent self) {
    return self.randomFrom(ResourceSelectionMode.class);
  }
  public static ResourceSelectionMode random(final Experiment<?> self) {
    return self.randomFrom(ResourceSelectionMode.class);
  }
  /**
   * Picks a mode with the given generator, for reproducible choices.
   */
  public static ResourceSelectionMode random(final Random rnd) {
    return Utilities.randomFrom(ResourceSelectionMode.class, rnd);
  }
}
