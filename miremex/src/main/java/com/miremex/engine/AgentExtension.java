package com.miremex.engine;

import java.io.Serializable;

/**
 * Each extension points to the next through next_xjal, so an agent's extensions form a singly
 * linked chain. priority() returns one of the P_ constants below.
 */
@MireMexInternalCodegenAPI
public interface AgentExtension extends Serializable {
    //<editor-fold defaultstate="collapsed" desc="ExtensionPriority constants">
    /*
     * Priorities of agent extensions, see priority().
     */

    /**
     * Extension priority of AgentWithSpecificSpace.
     */
    @MireMexInternalAPI int P_AGENT_WITH_SPECIFIC_SPACE = 100;

    /**
     * Extension priority of AgentWithSpecificSpaceDelegate.
     */
    @MireMexInternalAPI int P_AGENT_WITH_SPECIFIC_SPACE_DELEGATE = 110;

    /**
     * Extension priority of AgentWithSpatialMetricsDelegate.
     */
    @MireMexInternalAPI int P_AGENT_WITH_SPATIAL_METRICS_DELEGATE = 120;

    /**
     * Extension priority of interactive agent delegates.
     */
    @MireMexInternalAPI int P_AGENT_INTERACTIVE_DELEGATE = 130;

    /**
     * Extension priority of entities.
     */
    @MireMexInternalAPI int P_ENTITY_DELEGATE = 140;

    /**
     * Extension priority of EnvironmentWithSpecificSpace.
     */
    @MireMexInternalAPI int P_ENV_WITH_SPECIFIC_SPACE = 200;

    /**
     * Extension priority of regular user extensions.
     */
    @MireMexInternalAPI int P_USER_EXT = 300;

    /**
     * Extension priority of the root extension.
     */
    @MireMexInternalAPI int P_ROOT = 400;

    /**
     * Extension priority of the space extension.
     */
    @MireMexInternalAPI int P_SPACE = 500;
    //</editor-fold>

    @MireMexInternalAPI AgentExtension next_xjal();
    @MireMexInternalAPI void setNext_xjal(AgentExtension next);
    Agent getAgent();

    @MireMexInternalAPI void onDestroy();
    @MireMexInternalAPI boolean supportsInterface_xjal(Class<?> intfc);
    @MireMexInternalAPI int priority();
    @MireMexInternalAPI
    void onExtensionRemoved(AgentExtension extension);
}
