/*
 * Lists the kinds of space an agent can live in. Each kind pairs a display label with the
 * agent-side and environment-side extension classes. The three real kinds return class literals;
 * SPACE_UNDEFINED carries nulls and overrides both getters to throw, so neither getter ever
 * returns null.
 */
package com.miremex.engine;

import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;

public enum SpaceType {
    SPACE_CONTINUOUS(ErrorMessages.spaceContinuousName, ExtAgentContinuous.class, ExtEnvironmentContinuous.class),
    SPACE_DISCRETE(ErrorMessages.spaceDiscreteName, ExtAgentDiscrete.class, ExtEnvironmentDiscrete.class),
    SPACE_GIS(ErrorMessages.spaceGisName, ExtAgentGIS.class, ExtEnvironmentGIS.class),
    /**
     * Its label is a fixed literal rather than a message entry, and formatName still returns it
     * for use in the thrown message.
     */
    SPACE_UNDEFINED("undefined", null, null) {
        @Override
        public Class<? extends ExtAgentInteractive> getAgentExtClass() {
            throw ExceptionFactory.createException("Invalid space type value: %s", new Object[]{formatName()});
        }

        @Override
        public Class<? extends ExtEnvironmentInteractive> getEnvironmentExtClass() {
            throw ExceptionFactory.createException("Invalid space type value: %s", new Object[]{formatName()});
        }
    };

    private final String formatLabel;
    private final Class<? extends ExtAgentInteractive> agentExtClass;
    private final Class<? extends ExtEnvironmentInteractive> environmentExtClass;

    SpaceType(String formatLabel, Class<? extends ExtAgentInteractive> agentExtClass, Class<? extends ExtEnvironmentInteractive> environmentExtClass) {
        this.formatLabel = formatLabel;
        this.agentExtClass = agentExtClass;
        this.environmentExtClass = environmentExtClass;
    }

    public String formatName() {
        return formatLabel;
    }

    @MireMexInternalAPI
    public Class<? extends ExtAgentInteractive> getAgentExtClass() {
        return agentExtClass;
    }

    @MireMexInternalAPI
    public Class<? extends ExtEnvironmentInteractive> getEnvironmentExtClass() {
        return environmentExtClass;
    }
}
