package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.Experiment;
import com.miremex.engine.Utilities;

import java.util.Random;

/**
 * Where an agent is placed when it first appears.
 */
public enum InitialLocationType {

    /**
     * Location is not defined
     */
    LOCATION_NOT_SPECIFIED,

    /**
     * Agent is located on the space markup node.
     */
    LOCATION_NODE,

    /**
     * Agent is located at an attractor.
     */
    LOCATION_ATTRACTOR,

    /**
     * Agent is located in the geo place
     */
    LOCATION_GEO_PLACE,

    /**
     * Agent is located at the specified X/Y/Z.
     */
    LOCATION_XYZ,

    /**
     * Agent is located on the specified lat/lon
     */
    LOCATION_LATLON;

    /**
     * Returns a random "initial location type" using the random generator of the given agent
     */
    public static InitialLocationType random(Agent agent) {
         // All three overloads cast the result, because the generic randomFrom returns an untyped
         // value; each picks uniformly from the constants of this enum.
         return (InitialLocationType) agent.randomFrom(InitialLocationType.class);
    }

    /**
     * Returns a random "initial location type" using the random generator of the given experiment
     */
    public static InitialLocationType random(Experiment<?> experiment) {
         return (InitialLocationType) experiment.randomFrom(InitialLocationType.class);
    }

    /**
     * Returns a random "initial location type" using passed as an argument random generator
     */
    public static InitialLocationType random(Random random) {
         return (InitialLocationType) Utilities.randomFrom(InitialLocationType.class, random);
    }
}
