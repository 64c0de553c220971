/*
 * Enumerates fifteen logging categories: LOGGING plus one each for kinds of model data such as
 * events, statecharts, resource states, statistics and histograms.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public enum LoggingType {
    LOGGING,
    LOGGING_AGENT_PARAMETERS,
    LOGGING_EVENTS,
    LOGGING_STATECHARTS,
    LOGGING_FLOWCHART_ENTRIES,
    LOGGING_FLOWCHART_PROCESS_STATES,
    LOGGING_RESOURCE_UNIT_STATES,
    LOGGING_RESOURCE_UTILIZATION,
    LOGGING_FLUID_STATISTICS,
    LOGGING_AGENT_MOVEMENT,
    LOGGING_AGENT_MESSAGES,
    LOGGING_TRACE,
    LOGGING_STATISTICS,
    LOGGING_DATASETS,
    LOGGING_HISTOGRAMS,
}
