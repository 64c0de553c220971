/*
 * Lists the activity kinds an entity can be in within a flowchart; the default for flowchart
 * blocks is WORK.
 */
package com.miremex.engine;

import java.util.Random;

@MireMexInternalAPI
public enum FlowchartActivityType {
    NONE,
    WORK,
    WAIT,
    MOVE;

    /**
     * The three overloads pick a random constant from the agent's, the experiment's or the given
     * Random source.
     */
    public static FlowchartActivityType random(Agent agent) {
        return agent. <FlowchartActivityType>randomFrom( FlowchartActivityType.class );
    }

    public static FlowchartActivityType random(Experiment<?> experiment) {
        return experiment. <FlowchartActivityType> randomFrom( FlowchartActivityType.class );
    }

    public static FlowchartActivityType random(Random random) {
        return UtilitiesRandom.randomFrom( FlowchartActivityType.class, random);
    }

}
