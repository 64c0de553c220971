/*
 * Moves all line-guided vehicles attached to one level in each step. processAll gathers the active
 * motions into pendingAgents, then runs three phases over them in order: advanceAgent prepares
 * each motion and updates its route, moveAgent runs vision and motion planning (split across
 * threads when there are enough agents), and finishAgent applies actions and commits; the list is
 * then cleared. processAgent runs the same three phases for a single agent. Each agent's
 * LineGuidedMotion is stored in its binding on attach and cleared on detach, and phase failures
 * are logged and rethrown tied to the agent.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Line-guided pathway network controller responsible for
 * motion of line-guided vehicles within markup networks
 */
class LineGuidedMovementController implements MovementController {

  private static final long serialVersionUID = 1L;

  @MireMexCustomSerialization
  private final transient LevelSystem level;

  /**
   * Each helper is built with this controller, which gives it the clock and settings.
   */
  private final LineGuidedRouteProcessor routeProcessor = new LineGuidedRouteProcessor(this);
  private final MovementUtil actionProcessor = new MovementUtil(this);
  private final LineGuidedMotionProcessor motionProcessor = new LineGuidedMotionProcessor(this);
  private final LineGuidedVisionProcessor visionProcessor = new LineGuidedVisionProcessor(this);

  /**
   * Every attached agent; calls for agents not in it are ignored.
   */
  @MireMexCustomSerialization
  private transient Set<Agent> agents = new LinkedHashSet<>();

  /**
   * Motions considered each step, in insertion order; collectActive drops inactive ones until
   * reenterAgent adds them back.
   */
  @MireMexCustomSerialization
  private transient Set<LineGuidedMotion> activeAgents = new LinkedHashSet<>();

  /**
   * Filled by collectActive and emptied at the end of processAll; the thread partitions read it
   * through a supplier.
   */
  @MireMexCustomSerialization
  private transient List<LineGuidedMotion> pendingAgents = new ArrayList<>();
  private transient List<AgentTaskPartitioner<LineGuidedMotion>> threadProcessor;

  LineGuidedMovementController(LevelSystem level) {
    this.level = level;
  }

  /**
   * Built on the first threaded step only; partitions get the list through the supplier and run
   * moveAgent on their share.
   */
  private void initThreadProcessor() {
    if (threadProcessor == null) {
      threadProcessor = AgentTaskPartitioner.partition(
          getSettings().getThreadCount(),
          getSettings().LINE_GUIDED_MIN_AGENTS_FOR_THREAD,
          () -> pendingAgents,
          this::moveAgent
      );
    }
  }

  @Override
  public void attach(Agent agent) {
    onAgentAdded(agent);
  }

  @Override
  public void detach(Agent agent) {
    onAgentRemoved(agent);
  }

  public void onAgentAdded(Agent agent) {
    agents.add(agent);
    LineGuidedMotion motion = new LineGuidedMotion(this, agent);
    AgentBinding.of(agent).setMovementData(motion);

    activeAgents.add(motion);
  }

  /**
   * Reads the motion from the binding before clearing it; the cast expects a LineGuidedMotion
   * there.
   */
  public void onAgentRemoved(Agent agent) {
    agents.remove(agent);
    AgentBinding agentData = AgentBinding.of(agent);
    LineGuidedMotion motion = (LineGuidedMotion) agentData.getMovementData();
    activeAgents.remove(motion);
    agentData.setMovementData((MovementData) null);
  }

  public void processAll() {
    collectActive();
    if (pendingAgents.isEmpty()) {
      return;
    }

    // 1. Each agent is prepared and its route is updated
    pendingAgents.forEach(this::advanceAgent);
    // Threads are used only when enabled and the pending count exceeds 1.5 times the per-thread
    // minimum; for example, a minimum of 20 needs more than 30 agents.
    if (getSettings().useThreads() && pendingAgents.size() > getSettings().LINE_GUIDED_MIN_AGENTS_FOR_THREAD * 1.5) {
      // 2. All the agents' new positions are computed (in parallel if it is beneficial).
      initThreadProcessor();
      // The predicate picks out partitions not yet done.
      getSettings().runTasks(this, threadProcessor, partitioner -> !partitioner.isDone());
    } else {
      // 2. All the agents' new positions are computed serially.
      pendingAgents.forEach(this::moveAgent);
    }

    // 3. Agents' changes are applied to the fleet (serial)
    pendingAgents.forEach(this::finishAgent);

    // 4. Reset the pending agents collection
    clearPending();
  }

  /**
   * Also updates each active agent's place in the level grid before its phases run.
   */
  private void collectActive() {
    Iterator<LineGuidedMotion> iterator = activeAgents.iterator();
    while (iterator.hasNext()) {
      LineGuidedMotion agent = iterator.next();
      if (!isActive(agent)) {
        iterator.remove();
      } else {
        pendingAgents.add(agent);
        getLevelSystem().getLevelGrid().updateAgentPosition(agent.getAgent());
      }
    }
  }

  private void clearPending() {
    pendingAgents.clear();
  }

  /**
   * Runs the same three phases as processAll, for one attached agent only.
   */
  void processAgent(Agent agent) {
    if (!agents.contains(agent)) {
      return;
    }

    LineGuidedMotion motion = (LineGuidedMotion) AgentBinding.of(agent).getMovementData();

    advanceAgent(motion);
    moveAgent(motion);
    finishAgent(motion);
  }

  private void advanceAgent(LineGuidedMotion agent) {
    try {
      agent.prepare();

      AgentBinding.of(agent.getAgent()).updatePosition();

      routeProcessor.update(agent);

    } catch (Throwable e) {
      ConveyUtils.logError(e);
      throw new TransporterFleet.TransporterFleetException(e, agent.getAgent());
    }
  }

  /**
   * Vision processing precedes motion planning for the same agent.
   */
  private void moveAgent(LineGuidedMotion agent) {
    try {
      visionProcessor.process(agent);
      motionProcessor.advance(agent);

    } catch (Throwable e) {
      ConveyUtils.logError(e);
      throw new TransporterFleet.TransporterFleetException(e, agent.getAgent());
    }
  }

  private void finishAgent(LineGuidedMotion agent) {
    try {
      actionProcessor.apply(agent);
      agent.commit();

    } catch (Throwable e) {
      ConveyUtils.logError(e);
      throw new TransporterFleet.TransporterFleetException(e, agent.getAgent());
    }
  }

  /**
   * Hooks with empty bodies; calls to them have no effect here.
   */
  void onSpeedChanged(LineGuidedMotion lineGuidedMotion, double speed, SpeedUnits speedUnits) {
  }

  void onAgentStart(LineGuidedMotion lineGuidedMotion) {
  }

  void onAgentStop(LineGuidedMotion lineGuidedMotion) {
  }

  void onAgentUpdate(LineGuidedMotion lineGuidedMotion) {

  }

  /**
   * The agent has come onto this level moving: how long it waits before it may move again is
   * brought up to date with what it sees here.
   */
  void updateResumeDelay(Agent agent) {
    if (agents.contains(agent)) {
      // The cast expects a LineGuidedMotion in the agent's binding.
      motionProcessor.updateResumeDelay((LineGuidedMotion) AgentBinding.of(agent).getMovementData());
    }
  }

  /**
   * A processing transporter restarts its motion first; it rejoins activeAgents only if isActive
   * holds.
   */
  void reenterAgent(LineGuidedMotion agent) {
    if (TransporterExtension.ext(agent.getAgent()).getState() == TransporterState.PROCESSING) {
      agent.restartMotion();
    }
    if (isActive(agent)) {
      activeAgents.add(agent);
    }
  }

  /**
   * True when fleet-blocked, when the state is neither IDLE nor PROCESSING, or when the state
   * differs from the motion's last state; an unblocked agent staying IDLE or PROCESSING is
   * inactive.
   */
  boolean isActive(LineGuidedMotion motion) {
    TransporterExtension stateHolder = TransporterExtension.ext(motion.getAgent());
    TransporterState state = stateHolder.getState();
    if (stateHolder.isFleetBlocked() || state != TransporterState.IDLE && state != TransporterState.PROCESSING || state != motion.getLastState()) {
      return true;
    }
    return false;
  }

  /**
   * Engine time from the level settings, in the requested units.
   */
  double getElapsed(TimeUnits timeUnits) {
    return getSettings().time(timeUnits);
  }

  MHLSettings getSettings() {
    return level.getSettings();
  }

  LevelSystem getLevelSystem() {
    return level;
  }
}
