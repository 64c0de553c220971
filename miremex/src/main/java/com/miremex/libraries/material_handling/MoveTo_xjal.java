/*
 * Drives each agent entering the block along a route from its current offset, starting at zero, to
 * the route's end, limited by maxSpeed and ramping by acceleration and deceleration. Agents pass
 * from the in port into an embedded Delay. The delay's enter callback starts the movement: it
 * creates a MoveToInfo in movementInfos and attaches a RouteMovement through the attacher. Each
 * speed change freezes the travelled offset and starts a new ConveyorMotion profile, then
 * reschedules a cruise-speed event and a reach-target event. Reaching the end calls onTargetReach,
 * stops the agent and ends its delay stay; the exit callback removes its entry and detaches it.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.IRouteLocation;
import com.miremex.libraries.processmodeling.Delay;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Moves agents along the specified movement
 * 
 */
public class MoveTo_xjal<T extends Agent> extends MHLBlock_xjal
{

  @Override
  public String getNameOf(Agent a)
  {
    // Gives the embedded delay block its field name; any other agent is resolved by the
    // superclass.
    if (a == delay) return "delay"; 
    return super.getNameOf(a);
  }

  /**
   * Movement data attached to an agent's binding while it is on this block's route. Each call
   * reads or re-plans the agent's MoveToInfo, so it must only be used while that entry exists in
   * movementInfos.
   */
  class RouteMovement implements MovementData {
    private static final long serialVersionUID = 1L;

    /**
     * Kept out of default serialization, so the agent reference is restored through the engine's
     * custom serialization.
     */
    @MireMexCustomSerialization
    private final transient Agent agent;

    RouteMovement(Agent a) {
      agent = a;
    }

    @Override
    public MovementController getController() {
      return attacher;
    }

    @Override
    public double getSpeed(SpeedUnits units) {
      // Reads the live profile speed in metres per second and converts it to the requested units,
      // not the speed stored on the binding.
      return MPS.convertTo(movementInfos.get(agent).currentVelocity(), units);
    }

    @Override
    public void setSpeed(double newSpeed, SpeedUnits units) {
      // Stores the new speed in metres per second first, because adjustToAgentSpeed reads it back
      // from the agent as the starting speed of the new profile.
      AgentBinding.of(agent).setSpeed(units.convertTo(newSpeed, MPS));
      movementInfos.get(agent).adjustToAgentSpeed();
    }

    @Override
    public void updatePosition() {
      movementInfos.get(agent).updatePosition2();
      // Recomputes the route offset before publishing the route location, so the binding gets the
      // location for the current simulation time.
      AgentBinding.of(agent).setLocation(RouteDataHelper.getAgentRouteLocation(agent));
    }

    /**
     * Speed changes, position changes and stops all re-plan the same way, from the agent's own
     * speed.
     */
    public void onSpeedChanged() {
      movementInfos.get(agent).adjustToAgentSpeed();
    }

    public void onPositionChanged() {
      movementInfos.get(agent).adjustToAgentSpeed();
    }

    public void onStopped() {
      movementInfos.get(agent).adjustToAgentSpeed();
    }

    public double getDistance(LengthUnits units) {
      return 0;
    }
    
  }

  /**
   * Links agents to this block's movement. attach installs a fresh RouteMovement; detach clears
   * the binding's movement data again.
   */
  class MovementAttacher implements MovementController {
    @Override
    public void attach(Agent agent) {
      AgentBinding pa = AgentBinding.of(agent);
      RouteMovement rm = new RouteMovement(agent);
      pa.setMovementData(rm);
      // Pushes the just-computed route position into the binding as soon as the movement data is
      // set.
      pa.updatePosition();
    }

    @Override
    public void detach(Agent agent) {
      AgentBinding.of(agent).setMovementData((MovementData) null);
    }
  }

  /**
   * Per-agent motion state for one trip. The position is offset plus the distance covered under
   * speedProfile since that profile started. Every change of profile cancels and replaces the
   * events in pendingEvents.
   */
  private class MoveToInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @MireMexCustomSerialization
    private final transient T agent;

    /**
     * Route being followed; its total length is read once in metres into distance.
     */
    private final IMovement movement;

    private final double distance;

    /**
     * Metres travelled under all earlier profiles; stop() folds the current profile's distance
     * into it.
     */
    private double offset = 0;

    /**
     * Starts out stopped, so the offset stays at 0 until accelerateTo installs a moving profile.
     */
    private ConveyorMotion speedProfile = ConveyorMotion.STOPPED;

    private double targetSpeed;

    private double acceleration;

    private double deceleration;

    /**
     * Events scheduled for the current profile; they are cancelled whenever the profile is
     * replaced.
     */
    private List<EventExecutor.ScheduledEvent> pendingEvents = new LinkedList<>();

    /**
     * Previous location, handed back to getLocationAtOffset on the next lookup; not serialized.
     */
    private transient IRouteLocation routeLocation;

    MoveToInfo(T t, IMovement movement) {
      agent = t;
      this.movement = movement;
      distance = movement.distance(METER);
    }

    void adjustToAgentSpeed() {
      accelerateTo(agent.getSpeed(MPS));
    }

    /**
     * Re-plans from the given speed in m/s toward maxSpeed. It first freezes the position through
     * stop(), so the new profile starts at the current offset. Example: current 0, maxSpeed 2 and
     * acceleration 0.5 give a rising profile. A speed change event is then due in (2-0)/0.5 = 4 s.
     */
    void accelerateTo(double current) {
      stop();
      // Parameters are re-read on every re-plan, so values that depend on the agent take effect at
      // the next speed change.
      targetSpeed = maxSpeed(agent);
      acceleration = acceleration(agent);
      deceleration = deceleration(agent);
      double a = 0;
      if (current == targetSpeed) {
        a = 0;
      } else {
        // Below target the agent speeds up at acceleration; above it, the agent slows down at the
        // negated deceleration.
        a = current < targetSpeed ? acceleration : -deceleration;
        // With a zero rate the profile cannot ramp, so the speed jumps straight to the target.
        // With the default acceleration of 0 and maxSpeed 1, motion starts at 1 m/s immediately.
        if (a == 0) {
          // fill speed profile with single speed value
          current = targetSpeed;
        }
      }
      // ConveyorMotion works in nanometre units and takes its start time in seconds; the
      // conversion is undone in currentOffset and currentVelocity.
      speedProfile = new ConveyorMotion(now(), MHLUtils.toNanometers(current), MHLUtils.toNanometers(a));
      rescheduleEvents();
    }

    /**
     * Halts the agent and keeps its position: the distance covered under the old profile is folded
     * into offset before the profile becomes STOPPED.
     */
    void stop() {
      AgentBinding.of(agent).stop();
      offset = currentOffset();
      speedProfile = ConveyorMotion.STOPPED;
      rescheduleEvents();
      // Updates the agent's position to the frozen offset, so the animation matches where the
      // motion ended.
      updatePosition2();
    }

    private void updatePosition2() {
      routeLocation = movement.getLocationAtOffset(currentOffset(), METER, routeLocation);
      agent.setPosition(routeLocation.getPosition());
    }

    /**
     * Cancels pending events and schedules the reach target event and, while accelerating
     * or decelerating, the speed change event
     */
    private void rescheduleEvents() {
      // Only events still scheduled with time left are cancelled; an event due at this very
      // instant is left to run.
      pendingEvents.stream()
      .filter(e -> e.isScheduled())
      .filter(e -> e.remainingTime() != 0)
      .forEach(e -> e.cancel());
      pendingEvents.clear();
      // A stopped profile never reaches the target or another speed, so no new events are
      // scheduled.
      if (speedProfile.isStopped())
        return;

      double now = now();
      double currentOffset = currentOffset();
      double currentSpeed = currentVelocity();
      double reachTargetDelay = 0;

      // create reach target event
      double deltaOffset = distance - currentOffset;
      // Within 1e-4 m of the end the delay stays 0, so the reach event fires now. Example:
      // distance 10 and offset 4 leave 6 m to travel under the profile.
      if (deltaOffset > 1e-4) {
        reachTargetDelay = speedProfile.timeToTravel(now, MHLUtils.toNanometers(deltaOffset));
      }
      // No reach event is scheduled when the profile returns a negative travel time.
      if (reachTargetDelay >= 0)
        pendingEvents.add(new ReachTargetEvent(reachTargetDelay, agent));

      // Create speed change event only if agent speed differs from max one
      if (speedProfile.acceleration != 0) {
        // Time until the target speed is reached: the speed gap over the rate in m/s². Slowing
        // from 3 to 2 at deceleration 0.5 gives (2-3)/(-0.5) = 2 s.
        double changeSpeedDelay = (targetSpeed - currentSpeed) / MHLUtils.fromNanometers(speedProfile.acceleration);
        pendingEvents.add(new SpeedChangeEvent(changeSpeedDelay, agent, targetSpeed));
      }
    }
    
    /**
     * Total metres along the route: frozen offset plus distance covered by the current profile up
     * to now.
     */
    private double currentOffset() {
      return offset + MHLUtils.fromNanometers(speedProfile.distanceAt(now()));
    }

    private double currentVelocity() {
      return MHLUtils.fromNanometers(speedProfile.speedAt(now()));
    }

    /**
     * Simulation time in seconds, the unit the speed profiles are built on.
     */
    private double now() {
      return time(SECOND);
    }

  }

  /**
   * Fires when a ramp ends and re-plans the agent at the target speed. With current equal to
   * target, this yields a constant-speed profile.
   */
  private class SpeedChangeEvent extends EventExecutor.ScheduledEvent {
    private static final long serialVersionUID = 1L;

    @MireMexCustomSerialization
    private final transient T agent;
    private final double targetSpeed;

    SpeedChangeEvent(double delay, T agent, double targetSpeed) {
      this.agent = agent;
      this.targetSpeed = targetSpeed;
      // Schedules itself on the settings' event executor as soon as it is constructed.
      getSettings().getEventExecutor().scheduleIn(delay, this);
    }

    @Override
    public void execute() {
      adjustSpeed(agent, targetSpeed);
    }
  }

  /**
   * Fires when the profile reaches the end of the route; it schedules itself on creation like
   * SpeedChangeEvent.
   */
  private class ReachTargetEvent extends EventExecutor.ScheduledEvent {
    private static final long serialVersionUID = 1L;

    @MireMexCustomSerialization
    private final transient T agent;

    ReachTargetEvent(double delay, T agent) {
      this.agent = agent;
      getSettings().getEventExecutor().scheduleIn(delay, this);
    }

    @Override
    public void execute() {
      reachTarget(agent);
    }
  }

/**
 * Route for each agent, in metres along the route; the default returns null, which startMovement
 * reports as an unspecified parameter.
 */
public IMovement movement(T agent) {
return null; }

/**
 * Default speed parameter of 1.0 in metres per second.
 */
@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
public double currentSpeed(T agent) {
return 1.0; }

@MireMexInternalCodegenAPI
public SpeedUnits getUnitsForCodeOf_currentSpeed() {
  return MPS;
}

/**
 * Unit-aware wrapper: reads the parameter in m/s and converts it to the requested units.
 */
public final double currentSpeed(T agent, SpeedUnits units) {
  return MPS.convertTo(currentSpeed(agent), units);
}

@MireMexInternalCodegenAPI
public SpeedUnits getUnitsOf_currentSpeed() {
  return MPS;
}

@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
public double maxSpeed(T agent) {
return 1.0; }

@MireMexInternalCodegenAPI
public SpeedUnits getUnitsForCodeOf_maxSpeed() {
  return MPS;
}

public final double maxSpeed(T agent, SpeedUnits units) {
  return MPS.convertTo(maxSpeed(agent), units);
}

@MireMexInternalCodegenAPI
public SpeedUnits getUnitsOf_maxSpeed() {
  return MPS;
}

/**
 * Default 0.0 m/s² means no ramp: accelerateTo jumps directly to maxSpeed.
 */
@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)
public double acceleration(T agent) {
return 0.0; }

@MireMexInternalCodegenAPI
public AccelerationUnits getUnitsForCodeOf_acceleration() {
  return MPS_SQ;
}

public final double acceleration(T agent, AccelerationUnits units) {
  return MPS_SQ.convertTo(acceleration(agent), units);
}

@MireMexInternalCodegenAPI
public AccelerationUnits getUnitsOf_acceleration() {
  return MPS_SQ;
}

/**
 * Rate in m/s² used when the current speed is above maxSpeed; it is applied with a negative sign.
 */
@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)
public double deceleration(T agent) {
return 0.0; }

@MireMexInternalCodegenAPI
public AccelerationUnits getUnitsForCodeOf_deceleration() {
  return MPS_SQ;
}

public final double deceleration(T agent, AccelerationUnits units) {
  return MPS_SQ.convertTo(deceleration(agent), units);
}

@MireMexInternalCodegenAPI
public AccelerationUnits getUnitsOf_deceleration() {
  return MPS_SQ;
}

public void onEnter(T agent) {
}

public void onExit(T agent) {
}

public void onRemove(T agent) {
}

/**
 * Callback run by reachTarget just before the agent is stopped and its delay stay ends.
 */
public void onTargetReach(T agent) {
}

@Override
public void setParametersToDefaultValues() {
super.setParametersToDefaultValues();
}

@Override
@MireMexInternalCodegenAPI
public Map<String, IElementDescriptor> getElementDesciptors() {
return elementDescriptors;
}

@MireMexInternalCodegenAPI
private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(MoveTo_xjal.class);

	    @Override
	    public AgentAnimationSettings getAnimationSettingsOf(Agent e)
	    {
	      return super.getAnimationSettingsOf(e);
	    }

	    @Override
	    public String getNameOf(AgentList<?> list)
	    {
	      return super.getNameOf(list);
	    }

	    @Override
	    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list)
	    {
	      return super.getAnimationSettingsOf(list);
	    }

	  /**
	   * Embedded delay that holds agents while they move. Its enter, exit and remove callbacks are
	   * routed to this block's private handlers.
	   */
	  protected Delay<T> instantiate_delay_xjal() {
	    return new Delay<T>(getEngine(), this, null) {
	      @MireMexInternalCodegenAPI
	      public boolean isLoggingToDB(LoggingType type) {
	        return false;
	      }

	      public void onEnter(T agent, double duration) {
	        MoveTo_xjal.this.delayOnEnter(this, agent, duration);
	      }

	      public void onExit(T agent) {
	        MoveTo_xjal.this.delayOnExit(this, agent);
	      }

	      public void onRemove(T agent) {
	        MoveTo_xjal.this.delayOnRemove(this, agent);
	      }
	    };
	  }

	  private void setupParametersDelay(Delay<T> delay, TableInput input) {
	    // Manual type with maximum capacity; each stay is ended by this block itself through
	    // stopDelay in reachTarget.
	    delay.type = Delay.MANUAL;
	    delay.capacity = delay._capacity_DefaultValue_xjal();
	    delay.maximumCapacity = true;
	    delay.entityLocation = delay._entityLocation_DefaultValue_xjal();
	    delay.pushProtocol = delay._pushProtocol_DefaultValue_xjal();
	    delay.restoreEntityLocationOnExit = delay._restoreEntityLocationOnExit_DefaultValue_xjal();
	    delay.forceStatisticsCollection = delay._forceStatisticsCollection_DefaultValue_xjal();
	  }

	  @MireMexInternalCodegenAPI
	  private void setupVariablesDelay(Delay<T> delay, TableInput input) {}

	  /**
	   * Movement starts before the user's onEnter callback runs, so that callback already sees the
	   * agent moving.
	   */
	  private void delayOnEnter(Delay<T> delay, T agent, double duration) {
	    startMovement(agent);
	    onEnter(agent);
	  }

	  /**
	   * The movement state is removed before onExit runs.
	   */
	  private void delayOnExit(Delay<T> delay, T agent) {
	    stopMovement(agent);
	    onExit(agent);
	  }

	  /**
	   * Only the user callback runs here; the movement state is cleared by remove instead.
	   */
	  private void delayOnRemove(Delay<T> delay, T agent) {
	    onRemove(agent);
	  }

	  /**
	   * Removes an agent on behalf of a flowchart source. It returns null when the agent is not
	   * moving in this block. An unexpected null from the delay raises a RuntimeException.
	   */
	  @MireMexInternalAPI
	  public Agent remove(Agent agent, FlowchartBlock source) {
	    if (!movementInfos.containsKey(agent)) return null;
	    Agent a = delay.remove(agent, source);
	    if (a == null) throw new RuntimeException();
	    // Runs after the delay has released the agent, to freeze its position and detach it.
	    stopMovement(agent);
	    return a;
	  }

	  private double currentTime() {
	    return time();
	  }

	  /**
	   * Insertion-ordered map from each agent on the route to its motion state; an entry exists
	   * from startMovement until stopMovement.
	   */
	  @MireMexCustomSerialization
	  private transient LinkedHashMap<T, MoveToInfo> movementInfos = new LinkedHashMap<>();

	  /**
	   * Created by setupAttacher in both doCreate and setupPlainVariables_xjal.
	   */
	  private MovementController attacher;

  /**
   * Places the agent in the movement's space and registers its state before planning the first
   * profile. The attacher is called last, so the RouteMovement it installs finds the entry.
   */
  private void startMovement(T agent) {
    IMovement movement = movement(agent);
    if (movement == null)
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("movement"));
    agent.setSpace(movement.getSpace());
    final MoveToInfo movementInfo = new MoveToInfo(agent, movement);
    movementInfos.put(agent, movementInfo);
    movementInfo.adjustToAgentSpeed();
    attacher.attach(agent);
  }

  /**
   * Order matters: stop and publish the final position, then drop the state, then clear the
   * binding's movement data.
   */
  private void stopMovement(Agent agent) {
    movementInfos.get(agent).stop();
    AgentBinding.of(agent).updatePosition();
    movementInfos.remove(agent);
    attacher.detach(agent);
  }

  private void adjustSpeed(T agent, double newSpeed) {
    MoveToInfo mi = movementInfos.get(agent);
    if (mi == null)
      return;
    mi.accelerateTo(newSpeed);
  }

  /**
   * A late event for an agent that has already left finds no entry and is ignored.
   */
  private void reachTarget(T agent) {
    MoveToInfo mi = movementInfos.get(agent);
    if (mi == null)
      return;
    onTargetReach(agent);
    movementInfos.get(agent).stop();
    // Ends the agent's manual delay stay so it can leave through the out port.
    delay.stopDelay(agent);
  }

  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;

  public Delay<T> delay;

  /**
   * Single view area covering the block's origin, 1000 by 600.
   */
  public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, 1000.0, 600.0);

  @MireMexInternalCodegenAPI
  protected static final int _rectangle = 2;
  @MireMexInternalCodegenAPI
  protected static final int _iconOval3 = 3;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine5 = 4;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine3 = 5;
  @MireMexInternalCodegenAPI
  protected static final int _iconMnemonic = 6;
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 7;

  protected ShapeRectangle rectangle;
  protected ShapeOval iconOval3;
  protected ShapeLine iconLine5;
  protected ShapePolyLine iconLine3;
  protected ShapeGroup iconMnemonic;
  protected Level level1;
  private Level[] levels;

  public Port<Object, Object> in = new Port(this);
  public Port<Object, Object> out = new Port(this);

  @Override
  @MireMexInternalCodegenAPI
  public int getViewAreas(Map<String, ViewArea> map) {
    if (map != null) {
      map.put("_origin_VA", _origin_VA);
    }
    // Counts this block's one view area on top of the superclass's areas; a null map only asks for
    // the count.
    return 1 + super.getViewAreas(map);
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return super.isPublicPresentationDefined();
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine3_pointsDX_xjal() {
    // Polyline offsets (0,0), (4,4) and (0,8) draw a chevron in the icon.
    return new double[]{0.0, 4.0, 0.0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine3_pointsDY_xjal() {
    return new double[]{0.0, 4.0, 8.0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine3_pointsDZ_xjal() {
    return new double[]{0.0, 0.0, 0.0};
  }

  @MireMexInternalCodegenAPI
  private void fillLevels() {
    level1.addAll(new LevelElement[0]);
  }

  @Override
  public Level[] getLevels() {
    return levels;
  }

  @MireMexInternalCodegenAPI
  private void createShapes() {
    // Purple 40 by 30 icon background; the three white shapes are grouped into iconMnemonic
    // afterwards.
    rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 180.0, -215.0, 0.0, 0.0, null, ColorConstants.purple, 40.0,
        30.0, 10.0, 1.0, LINE_STYLE_SOLID);
    iconOval3 = new ShapeOval(SHAPE_DRAW_2D, true, -7.0, -1.0, 0.0, 0.0, null, ColorConstants.white, 4.0, 4.0, 10.0,
        1.0, LINE_STYLE_SOLID);
    iconLine5 = new ShapeLine(SHAPE_DRAW_2D, true, 1.0, -1.0, 0.0, ColorConstants.white, 8.0, 0.0, 0.0, 2.0, 10.0,
        LINE_STYLE_SOLID);
    iconLine3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 9.0, -5.0, 0.0, ColorConstants.white, null, 3,
        _iconLine3_pointsDX_xjal(), _iconLine3_pointsDY_xjal(), _iconLine3_pointsDZ_xjal(), false, 10.0, 2.0,
        LINE_STYLE_SOLID);
  }

  @MireMexInternalCodegenAPI
  private void createShapeGroups() {
    iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 202.0, -198.0, 0.0, 0.0,
        new Object[]{iconOval3, iconLine5, iconLine3});
  }

  @MireMexInternalCodegenAPI
  private void afterCreate() {}

  private void createLevels() {
    level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
    // This block's level is appended after the inherited levels.
    levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level1});
    createShapes();
  }

  @Override
  @MireMexInternalCodegenAPI
  public ShapeTopLevelPresentationGroup getPresentationShape() {
    return presentation;
  }

  @Override
  @MireMexInternalCodegenAPI
  public ShapeModelElementsGroup getModelElementsShape() {
    return icon;
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?, ?> port) {
    if (port == in) {
      return "in";
    }
    if (port == out) {
      return "out";
    }
    return super.getNameOf(port);
  }

  /**
   * Builds the delay, levels and shapes immediately; doCreate later wires them together.
   */
  public MoveTo_xjal(Engine engine, Agent agent, AgentList<? extends MoveTo_xjal> list) {
    super(engine, agent, list);
    instantiateStructure();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    updateStructure();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    instantiateStructure();
  }

  @MireMexInternalCodegenAPI
  private void instantiateStructure() {
    // The delay must exist before doCreate configures it and maps the ports to it.
    delay = instantiate_delay_xjal();
    createLevels();
    updateStructure();
  }

  @MireMexInternalCodegenAPI
  private void updateStructure() {}

  public MoveTo_xjal() {}

  @MireMexInternalCodegenAPI
  private void prepareCreate() {}

  /**
   * The order is significant: the attacher and presentation are set up first, then the delay is
   * configured and created. Only after that are the block's ports mapped onto the delay's ports.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    prepareCreate();
    setupAttacher();
    Map customObject = (Map) getRootAgent().ext(ExtRootModelAgent.class)
        .getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
    createShapeGroups();
    fillLevels();
    level1.initialize();
    presentation.initialize_xjal(false, false, new Object[]{level1});
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    prepareCreate();
    icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.MoveTo_xjal.icon",
        "modelElementDescriptors"), true, true, new Object[]{rectangle, iconMnemonic});
    icon.setIconOffsets(180.0, -210.0);
    setupParametersDelay(delay, (TableInput) null);
    setupVariablesDelay(delay, (TableInput) null);
    delay.createAsEmbedded();
    // Agents arriving at in go straight into the delay, and the delay's output leaves through out.
    in.map((Port) delay.in);
    out.map((Port) delay.out);
    setupInitialConditions_xjal(MoveTo_xjal.class);
    afterCreate();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    // The embedded delay is started only after the block itself has started.
    super.doStart();
    delay.startAsEmbedded();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    setupAttacher();
  }

  @MireMexInternalCodegenAPI
  private void setupAttacher() {
    attacher = new MovementAttacher();
  }

  /**
   * Returns the owner when it is a lift controller, otherwise null.
   */
  public LiftController_xjal get_LiftController_xjal() {
    Agent owner = getOwner();
    if (owner instanceof LiftController_xjal) {
      return (LiftController_xjal) owner;
    }
    return null;
  }

  /**
   * Settings come only from an owning lift controller; null when there is no such owner or it has
   * none.
   */
  public MHLSettings get_MHLSettings() {
    LiftController_xjal controller_xjal = get_LiftController_xjal();
    if (controller_xjal != null) {
      MHLSettings settings = controller_xjal.get_MHLSettings();
      if (settings != null) {
        return settings;
      }
    }
    return null;
  }

  @Override
  public List<Object> getEmbeddedObjects() {
    List embeddedObjects = super.getEmbeddedObjects();
    if (embeddedObjects == null) {
      embeddedObjects = new LinkedList<>();
    }
    // Adds the delay to the inherited list, or to a new list when the superclass returns none.
    embeddedObjects.add(delay);
    return embeddedObjects;
  }

  @Override
  public AgentList<? extends MoveTo_xjal> getPopulation() {
    return (AgentList<? extends MoveTo_xjal>) super.getPopulation();
  }

  @Override
  public List<? extends MoveTo_xjal> agentsInRange(double distance) {
    return (List<? extends MoveTo_xjal>) super.agentsInRange(distance);
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(LoggingType type) {
    return false;
  }

  /**
   * Ports and the delay are destroyed before the block itself.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    in.onDestroy();
    out.onDestroy();
    delay.onDestroy();
    super.onDestroy();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doFinish() {
    // The embedded delay finishes after the block's own finish step.
    super.doFinish();
    delay.doFinish();
  }

}
