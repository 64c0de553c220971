package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LinkToAgent;
import com.miremex.engine.LinkToAgentCollection;

/**
 * Methods to draw links between agent.
 */
@MireMexInternalCodegenAPI
public interface LinkToAgentAnimator
{
  /**
   * Draws link from agent to agent.
   *
   * @param agent - the agent for what to execute an animation
   * @param link - the link to draw
   * @param drawFrom true if need draw link from agent
   * @param drawTo true if need draw link to agent
   */
  @MireMexInternalCodegenAPI
  void drawLink(Agent agent, LinkToAgent<? extends Agent, ? extends Agent> link, boolean drawFrom, boolean drawTo);

  /**
   * Draws link from agent to collection of agents.
   *
   * @param agent - the agent for what to execute an animation
   * @param link - the link to draw
   * @param drawFrom true if need draw link from agent
   * @param drawTo true if need draw link to agents
   */
  @MireMexInternalCodegenAPI
  void drawLink(Agent agent, LinkToAgentCollection<? extends Agent, ? extends Agent> link, boolean drawFrom, boolean drawTo);
}
