package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.Scale;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.Crane;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.PositionOnConveyor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;

import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Main purpose of the SeizeCrane block is
 * to seize a crane and perform movement to the specified location without unloading the entity at the destination.
 * <p>
 * The agent is delayed until the crane executes the specified task.
 */
public class SeizeCrane<T extends Agent> extends MHLBlock_xjal implements AgentBlock<T>, ResourceCompatibleBlock {

  /**
   * Movement destination is represented by attractor
   */
  public static final DestinationType DEST_ATTRACTOR = DestinationType.DEST_ATTRACTOR;

  /**
   * Movement destination is represented by node
   */
  public static final DestinationType DEST_NODE = DestinationType.DEST_NODE;

  /**
   * Movement destination is represented by arbitrary point in 3D space
   */
  public static final DestinationType DEST_XYZ = DestinationType.DEST_XYZ;

  /**
   * Movement destination is represented by position on the conveyor
   */
  public static final DestinationType DEST_POSITION_ON_CONVEYOR = DestinationType.DEST_POSITION_ON_CONVEYOR;

  /**
   * Movement destination is represented by offset from the specified conveyor
   */
  public static final DestinationType DEST_CONVEYOR = DestinationType.DEST_CONVEYOR;

  /**
   * Movement destination is represented by location of the other agent
   */
  public static final DestinationType DEST_AGENT = DestinationType.DEST_AGENT;

  /**
   * Per-agent data kept while the agent is in the block: the crane, the operation time in seconds,
   * the safe height in meters and the resolved destination. It is created on entry, or lazily by
   * craneOf, and removed on exit or removal.
   */
  private class CraneState implements Serializable {

    private static final long serialVersionUID = 1L;

    @MireMexCustomSerialization
    private final transient Agent agent;

    private Crane crane;

    /**
     * -1 means the operation time has not been evaluated yet.
     */
    private double operationTime = -1;

    /**
     * NaN means the safe height has not been evaluated yet.
     */
    private double safeHeight = Double.NaN;

    ILocation location;

    CraneState(Agent agent) {
      this.agent = agent;
      // The crane parameter is evaluated once per agent. A null crane is an error.
      this.crane = crane((T) agent);
      if (crane == null) {
        error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("Crane"));
      }
    }

    double operationTimeValue() {
      // Evaluated once and cached in seconds. For example, the default of 1 minute is stored as
      // 60.
      if (operationTime == -1) {
        operationTime = operationTime((T) agent, TimeUnits.SECOND);
      }
      return operationTime;
    }

    double safeHeightValue() {
      // A NaN result stays NaN, so the parameter is evaluated again on the next call and is
      // rejected just below.
      if (Double.isNaN(safeHeight)) {
        safeHeight = safeHeight(agent, crane, METER);
      }

      if (Double.isNaN(safeHeight)) {
        error(Messages.ErrorMessage.INVALID_PARAMETER_VALUE.format("safeHeight", safeHeight));
      }

      // Both sides are in meters. The limit is checked on every call, not only when the value is
      // first evaluated.
      if (safeHeight > crane.getCraneHeight(METER)) {
        error(Messages.ErrorMessage.PARAMETER_MUST_BE_LESSER_THAN.format("safeHeight", "craneHeight"));
      }
      return safeHeight;
    }

  }

  /**
   * A single listener serves every seize, movement and release request of this block.
   */
  private class RequestListener implements ICraneRequestDoneListener, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public void notifyRequestDone(ICraneRequest request) {
      if (request instanceof CraneSeizeRequest) {
        CraneSeizeRequest seizeRequest = (CraneSeizeRequest) request;
        seizeCrane(seizeRequest.getAgent(), request.getCrane());
      } else if (request instanceof ICraneMovementTask) {
        ICraneMovementTask moveRequest = (ICraneMovementTask) request;
        // The delay is MANUAL, so the agent leaves only through this call. exitDelay then runs and
        // registers the crane as waiting.
        stopDelayFor((Agent) moveRequest.getParent());
        final Crane crane = request.getCrane();
        ICraneController controller = getSettings().getController(crane);
        // The crane is not released when the agent leaves. A wait task keeps it associated with
        // the agent.
        controller.addTask(controller.createWaitTask(crane, moveRequest.getParent()));
      }
    }

    @Override
    public void preemptSeize(Agent agent, ICraneController oldController, Crane newCrane) {
      releaseCrane(CraneItemExtension.of(agent), newCrane, oldController, true);
      requestSeize(CraneItemExtension.of(agent), oldController);
    }

  }

  /**
   * Delay block used to wait the crane until the specified task
   * to move agent to the specified destination is completed.
   */
  public Delay<T> delay;

  SeizeCrane<T>.RequestListener listener;

  /**
   * Agents currently in the block, mapped to their state in order of entry. contains(), size() and
   * get(index) read this map.
   */
  private LinkedHashMap<Agent, CraneState> states = new LinkedHashMap<>();

  /**
   * The primary in port.
   */
  public FlowchartMappedPort in = new FlowchartMappedPort(this);

  /**
   * The primary out port.
   */
  public FlowchartMappedPort out = new FlowchartMappedPort(this);

  /**
   * Kinds of movement destination.
   */
  public enum DestinationType {
    /**
     * Movement destination is represented by attractor
     */
    DEST_ATTRACTOR,

    /**
     * Movement destination is represented by node
     */
    DEST_NODE,

    /**
     * Movement destination is represented by offset from the specified conveyor
     */
    DEST_CONVEYOR,

    /**
     * Movement destination is represented by position on the conveyor
     */
    DEST_POSITION_ON_CONVEYOR,

    /**
     * Movement destination represented by arbitrary point in 3D space
     */
    DEST_XYZ,

    /**
     * Movement destination is represented by location of the other agent
     */
    DEST_AGENT;
  }

  /**
   * Owning MoveByCrane block, or null.
   */
  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
  public transient MoveByCrane moveByCrane;

  /**
   * Owning Store block, or null.
   */
  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
  public transient Store store;

  /**
   * Owning Retrieve block, or null.
   */
  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
  public transient Retrieve retrieve;

  /**
   * For internal use only.
   * 
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNames = null;

  /**
   * Crane to seize for the agent.
   */
  public Crane crane(T agent) {
    // 1.  Crane to use by default
    return null;
  }

  /**
   * Type of destination.
   */
  public DestinationType destinationType;

  /**
   * The function exists for internal use only. To specify initial value for parameter use
   * set_destinationType() function.
   */
  @MireMexInternalCodegenAPI
  public DestinationType _destinationType_DefaultValue_xjal() {
    // 1.  Type of destination
    return SeizeCrane.DestinationType.DEST_AGENT;
  }

  /**
   * Set destinationType to desired value.
   */
  public void set_destinationType(DestinationType newValue) {
    // Setting the same value does nothing. Any real change reaches onChange_destinationType_xjal,
    // which reports an error because the parameter cannot change dynamically.
    if (newValue == destinationType)
      return;
    DestinationType oldValue = this.destinationType;

    this.destinationType = newValue;
    onChange_destinationType_xjal(oldValue);
    onChange();
  }

  /**
   * Passes the current value where the handler expects the old one. The handler ignores it and
   * reports an error.
   */
  protected void onChange_destinationType() {
    onChange_destinationType_xjal(destinationType);
  }

  /**
   * For internal use only.
   * 
   * @exclude
   */
  @MireMexInternalCodegenAPI
  protected void onChange_destinationType_xjal(DestinationType oldValue) {
    error(Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("destinationType"));
  }

  /**
   * Destination represented by attractor.
   */
  public Attractor destinationAttractor(T agent) {
    // 1.  Attractor instance
    return null;
  }

  /**
   * Destination represented by node.
   */
  public Node destinationNode(T agent) {
    // 1.  Node instance
    return null;
  }

  /**
   * Conveyor that defines movement destination.
   */
  public ConveyorPath destinationConveyor(T agent) {
    // 1.  Conveyor instance
    return null;
  }

  /**
   * Whether the destination position is computed from the beginning or from the end of the conveyor.
   */
  public boolean destinationConveyorOffsetFromBeginning(T agent) {
    // 1.  Whether offset is counted from beginning or from end of conveyor
    return true;
  }

  /**
   * The function getUnitsForCodeOf_destinationConveyorOffset is used internally and needs not to be invoked directly.
   * Method returns units that are used by method Value 'destinationConveyorOffset'<br/>
   * See also{@link #getUnitsOf_destinationConveyorOffset()}
   * 
   * @return units that are used by source code expression value 'destinationConveyorOffset'
   */
  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsForCodeOf_destinationConveyorOffset() {
    return METER;
  }

  /**
   * Returns the units of Value 'destinationConveyorOffset'<br/>
   * See also{@link #getUnitsForCodeOf_destinationConveyorOffset()}
   * 
   * @return provided units
   */
  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsOf_destinationConveyorOffset() {
    return METER;
  }

  /**
   * Movement target. Distance from conveyor beginning or end.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public double destinationConveyorOffset(T agent) {
    // 1.  Movement target
    return 0;
  }

  /**
   * The function destinationConveyorOffset(T agent, LengthUnits units) is used internally and needs not to be
   * invoked directly.
   * Method returns value of Value 'destinationConveyorOffset' in provided units.<br/>
   * See also{@link #getUnitsForCodeOf_destinationConveyorOffset()}
   * 
   * @param agent
   *            - An agent which was provided as parameter in method where Value 'destinationConveyorOffset' is called
   * @param units
   *            - Units which will be used to convert value of Value 'destinationConveyorOffset'
   * @return value of Value 'destinationConveyorOffset'
   */
  public final double destinationConveyorOffset(T agent, LengthUnits units) {
    // The parameter is given in meters and converted to the requested units.
    return METER.convertTo(destinationConveyorOffset(agent), units);
  }

  /**
   * Destination represented by position on a conveyor.
   */
  public PositionOnConveyor destinationPositionOnConveyor(T agent) {
    // 1.  Position on the conveyor with fixed offset
    return null;
  }

  /**
   * X coordinate.
   */
  public double destinationX(T agent) {
    return 0;
  }

  /**
   * Y coordinate.
   */
  public double destinationY(T agent) {
    return 0;
  }

  /**
   * Z coordinate.
   */
  public double destinationZ(T agent) {
    return 0;
  }

  /**
   * Whether task parameters are represented by operation time.
   */
  public boolean useOperationTime;

  /**
   * The function exists for internal use only. To specify initial value for parameter use
   * set_useOperationTime() function.
   */
  @MireMexInternalCodegenAPI
  public boolean _useOperationTime_DefaultValue_xjal() {
    // 1.  Whether crane task is specified by operation time
    return false;
  }

  /**
   * Set useOperationTime to desired value.
   */
  public void set_useOperationTime(boolean newValue) {
    // Setting the same value does nothing. Any real change reaches the handler, which reports an
    // error.
    if (newValue == useOperationTime)
      return;
    boolean oldValue = this.useOperationTime;

    this.useOperationTime = newValue;
    onChange_useOperationTime_xjal(oldValue);
    onChange();
  }

  protected void onChange_useOperationTime() {
    onChange_useOperationTime_xjal(useOperationTime);
  }

  /**
   * For internal use only.
   * 
   * @exclude
   */
  @MireMexInternalCodegenAPI
  protected void onChange_useOperationTime_xjal(boolean oldValue) {
    error(Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("useOperationTime"));
  }

  /**
   * Operation time.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MINUTE)
  public double operationTime(T agent) {
    // 1.  Operation time required by crane to successfully execute the task
    return 1;
  }

  /**
   * The function operationTime(T agent, TimeUnits units) is used internally and needs not to be
   * invoked directly.
   * Method returns value of Value 'operationTime' in provided units.<br/>
   * See also{@link #getUnitsForCodeOf_operationTime()}
   * 
   * @param agent
   *            - An agent which was provided as parameter in method where Value 'operationTime' is called
   * @param units
   *            - Units which will be used to convert value of Value 'operationTime'
   * @return value of Value 'operationTime'
   */
  public final double operationTime(T agent, TimeUnits units) {
    // The parameter is given in minutes. For example, 1 minute requested in SECOND gives 60.
    return MINUTE.convertTo(operationTime(agent), units);
  }

  /**
   * The function getUnitsForCodeOf_operationTime is used internally and needs not to be invoked directly.
   * Method returns units that are used by method Value 'operationTime'<br/>
   * See also{@link #getUnitsOf_operationTime()}
   * 
   * @return units that are used by source code expression value 'operationTime'
   */
  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_operationTime() {
    return MINUTE;
  }

  /**
   * Returns the units of Value 'operationTime'
   * See also{@link #getUnitsForCodeOf_operationTime()}
   * 
   * @return provided units
   */
  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_operationTime() {
    return MINUTE;
  }

  /**
   * Task priority. Defines the order that tasks should be served.
   */
  public double priority(T agent) {
    // 1.  Task priority
    return 0;
  }

  /**
   * Position of crane hook while transporting agent.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public double safeHeight(Agent agent, Crane crane) {
    // 1.  Crane hook position while transporting agent
    return 1;
  }

  /**
   * The function safeHeight(Agent agent, Crane crane, LengthUnits units) is used internally and needs not to be
   * invoked directly.
   * Method returns value of Value 'safeHeight' in provided units.<br/>
   * See also{@link #getUnitsForCodeOf_safeHeight()}
   * 
   * @param agent
   *            - An agent which was provided as parameter in method where Value 'safeHeight' is called
   * @param crane
   *            - An object which was provided as parameter in method where Value 'safeHeight' is called
   * @param units
   *            - Units which will be used to convert value of Value 'safeHeight'
   * @return value of Value 'safeHeight'
   */
  public final double safeHeight(Agent agent, Crane crane, LengthUnits units) {
    return METER.convertTo(safeHeight(agent, crane), units);
  }

  /**
   * The function getUnitsForCodeOf_safeHeight is used internally and needs not to be invoked directly.
   * Method returns units that are used by method Value 'safeHeight'<br/>
   * See also{@link #getUnitsOf_safeHeight()}
   * 
   * @return units that are used by source code expression value 'safeHeight'
   */
  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsForCodeOf_safeHeight() {
    return METER;
  }

  /**
   * Returns the units of Value 'safeHeight'
   * See also{@link #getUnitsForCodeOf_safeHeight()}
   * 
   * @return provided units
   */
  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsOf_safeHeight() {
    return METER;
  }

  /**
   * A code block called once when an agent has entered this seize crane block.
   */
  public void onEnter(T agent) {
    // 1.  Code to be executed when agent has entered the delay block

  }

  /**
   * A code block called once when an agent is about to exit from this seize crane block.
   */
  public void onExit(T agent) {
    // 1.  Code to be executed before agent leaves the delay block

  }

  /**
   * A code block called once when an agent is about to be removed from this seize crane block.
   */
  public void onRemove(T agent) {
    // 1.  Code to be executed when agent is removed from delay block

  }

  /**
   * A code block called once when the crane instance is seized at the operation start.
   */
  public void onSeize(T agent, Crane crane) {

  }

  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    destinationType = _destinationType_DefaultValue_xjal();
    useOperationTime = _useOperationTime_DefaultValue_xjal();
  }

  @Override
  public boolean setParameter(String propertyName, Object newValue, boolean changeDynamically) {
    switch (propertyName) {
      case "destinationType":
        // Only the non-dynamic path assigns the value without going through the error-reporting
        // change handler.
        if (changeDynamically)
          set_destinationType((DestinationType) newValue);
        else
          this.destinationType = (DestinationType) newValue;
        return true;
      case "useOperationTime":
        if (changeDynamically)
          set_useOperationTime((Boolean) newValue);
        else
          this.useOperationTime = (Boolean) newValue;
        return true;
    }
    return super.setParameter(propertyName, newValue, changeDynamically);

  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getParameter(String propertyName) {
    switch (propertyName) {
      case "destinationType":
        return (T) destinationType;
      case "useOperationTime":
        return (T) Boolean.valueOf(useOperationTime);
    }
    return super.getParameter(propertyName);
  }

  @Override
  public String[] getParameterNames() {
    // Built on the first call from the superclass names and cached in a static field that all
    // instances share.
    if (parameterNames == null) {
      List<String> tmp = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
      tmp.add("destinationType");
      tmp.add("useOperationTime");
      parameterNames = new String[tmp.size()];
      tmp.toArray(parameterNames);
    }

    return parameterNames;

  }

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors;
  }

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors =
      createElementDescriptors(SeizeCrane.class);

  /**
   * Default scale
   */
  @MireMexCustomProposalPriority(
      type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
  public static final Scale scale = new Scale(10);

  @Override
  public Scale getScale() {
    return scale;
  }

  @Override
  public String getNameOf(Agent agentToRename) {
    if (agentToRename == delay)
    {
      return "delay";
    }
    return super.getNameOf(agentToRename);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent agentToGet) {
    return super.getAnimationSettingsOf(agentToGet);
  }

  @Override
  public String getNameOf(AgentList<?> listToRename) {
    return super.getNameOf(listToRename);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> listToGet) {
    return super.getAnimationSettingsOf(listToGet);
  }

  @MireMexInternalCodegenAPI
  @SuppressWarnings("serial")
  protected static final int _STATECHART_COUNT_xjal = 0;

  protected Delay<T> instantiate_delay_xjal() {
    return new Delay<T>(getEngine(), this, null) {

      @Override
      public void onEnter(T agent, double currentTime) {
        enterDelay(this, agent, currentTime);
      }

      @Override
      public void onExit(T agent) {
        exitDelay(this, agent);
      }

      @Override
      public void onRemove(T agent) {
        removeDelay(this, agent);
      }
    };
  }

  /**
   * Initializes the specified Delay block.
   * 
   * @param block
   *            Delay block to initialize.
   * @param variant
   *            Static table that specifies values of block parameters; not used here.
   */
  private void initDelay(Delay<T> block, TableInput variant) {
    // With MANUAL type, the agent stays until stopDelayFor is called when its crane movement
    // finishes.
    block.type = Delay.MANUAL;
    block.capacity = block._capacity_DefaultValue_xjal();
    block.maximumCapacity = true;
    block.entityLocation = block._entityLocation_DefaultValue_xjal();
    block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
    // The agent's location is not restored on exit, so it keeps the position it has when it
    // leaves.
    block.restoreEntityLocationOnExit = false;

    block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
  }

  /**
   * Optional method that is run after initDelay()
   * 
   * @param block
   *            non-null Delay block instance
   * @param variant
   *            static table that defines this and other blocks
   */
  @MireMexInternalCodegenAPI
  private void finishDelayConfig(Delay<T> block, TableInput variant) {

  }

  private void enterDelay(Delay<T> block, T agent, double currentTime) {
    // The user hook runs before any check and before state creation.
    onEnter(agent);
    CraneItemExtension ext = CraneItemExtension.of(agent);
    // An agent may hold only one crane at a time.
    if (ext.getCrane() != null) {
      error(Messages.ErrorMessage.AGENT_ALREADY_SEIZED_CRANE.format(agent));
    }

    // The state must be stored before controllerOf and getHookDestinationPoint run. controllerOf
    // would otherwise create one by itself, and getHookDestinationPoint reads states.get without a
    // null check.
    CraneState cs = new CraneState(agent);
    states.put(agent, cs);

    ICraneController contr = controllerOf(agent);
    final Point p = getHookDestinationPoint(agent);
    // Reachability of the destination is checked before seizing, so an unreachable target fails on
    // entry.
    if (!contr.isAccessible(craneOf(agent), p)) {
      error(Messages.ErrorMessage.AGENT_IS_NOT_ACCESSIBLE.format(agent, p));
    }

    requestSeize(ext, contr);
  }

  private void exitDelay(Delay<T> block, T agent) {
    CraneItemExtension ext = CraneItemExtension.of(agent);
    final Crane crane = ext.getCrane();
    // controllerOf must run while the agent still has its state. After states.remove, craneOf
    // would insert a fresh CraneState for a leaving agent and evaluate the crane parameter again.
    controllerOf(agent).registerWaitingState(crane);
    states.remove(agent);
    onExit(agent);
  }

  private void removeDelay(Delay<T> block, T agent) {
    // Only the cached state is dropped here, and then the user hook runs.
    states.remove(agent);
    onRemove(agent);
  }

  @Override
  @MireMexInternalAPI
  public Point getHookDestinationPoint(T agent) {
    // Needs a CraneState for the agent. The destination is resolved on the first call and cached
    // in the state, so later calls return the same point even if the destination parameters or the
    // agent move.
    CraneState state = states.get(agent);
    if (state.location == null) {
      state.location = this.destinationLocation(agent);
    }

    Attractor a;
    Position position;
    Object loc = null, param1 = null, param2 = null, param3 = null, param4 = null;
    ILocation currLoc = states.get(agent).location;
    switch (destinationType) {
      case DEST_XYZ:
        // Points are cloned so that callers cannot move the cached location.
        return ((LocationXYZ) currLoc).getXYZ().clone();
      // DEST_CONVEYOR and DEST_POSITION_ON_CONVEYOR are both stored as an offset from the conveyor
      // start, so both turn into a point the same way.
      case DEST_CONVEYOR:
        position = ((LocationConveyorOffset) currLoc).getConveyor().getPositionAtOffset(((LocationConveyorOffset)
            currLoc).getOffset(), LengthUnits.METER, null);
        return new Point(position.getX(), position.getY(), position.getZ());
      case DEST_POSITION_ON_CONVEYOR:
        position = ((LocationConveyorOffset) currLoc).getConveyor().getPositionAtOffset(((LocationConveyorOffset)
            currLoc).getOffset(), LengthUnits.METER, null);
        return new Point(position.getX(), position.getY(), position.getZ());
      case DEST_ATTRACTOR:
        a = ((LocationAttractor) currLoc).getAttractor();
        return new Point(a.getX(), a.getY(), a.getZ());
      case DEST_NODE:
        return ((LocationNode) currLoc).getPoint().clone();
      case DEST_AGENT:
        // agentLocation as shown yields a LocationXYZ. Any type other than LocationXYZ or
        // LocationNode is treated as an internal error.
        if (currLoc instanceof LocationXYZ) {
          return ((LocationXYZ) currLoc).getXYZ().clone();
        }
        if (currLoc instanceof LocationNode) {
          return ((LocationNode) currLoc).getPoint().clone();
        }
        throw new IllegalStateException("Internal error: unexpected ILocation implementation as Agent location (as " +
            "destination of "
            + "crane)");
      default:
        throw error(Messages.ErrorMessage.UNSUPPORTED.format("destintation type"));
    }
  }

  private LocationAttractor attractorLocation(T agent) {
    Attractor attr = this.destinationAttractor(agent);
    if (attr == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationAttractor"));
    }
    return new LocationAttractor(attr);
  }

  private LocationNode nodeLocation(T agent) {
    Node node = this.destinationNode(agent);
    if (node == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationNode"));
    }
    // A random point inside the node is drawn. Because the location is cached, this happens once
    // per agent visit.
    Point p = node.randomPointInside();
    return new LocationNode(node, p);
  }

  private LocationXYZ xyzLocation(T agent) {
    double x = this.destinationX(agent);
    double y = this.destinationY(agent);
    double z = this.destinationZ(agent);
    Point p = new Point(x, y, z);
    return new LocationXYZ(((Agent) agent).getSpace(), p);
  }

  private LocationConveyorOffset conveyorOffsetLocation(T agent) {
    Network n = (Network) getNetwork();
    ConveyorPath conv = this.destinationConveyor(agent);
    if (conv == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationConveyor"));
    }
    double offset = this.destinationConveyorOffset(agent, METER);
    if (offset < 0) {
      error(Messages.ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("destinationConveyorOffset", 0));
    }
    if (!this.destinationConveyorOffsetFromBeginning(agent)) {
      // Converts an offset counted from the end into one from the beginning. For example, a 50 m
      // conveyor with offset 10 m gives 40 m. Only negative offsets are rejected above.
      offset = conv.length(METER) - offset;
    }
    return new LocationConveyorOffset(conv, offset);
  }

  private LocationConveyorOffset positionOnConveyorLocation(T agent) {
    Network n = (Network) getNetwork();
    PositionOnConveyor pos = this.destinationPositionOnConveyor(agent);
    if (pos == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationPositionOnConveyor"));
    }
    double offset = pos.getOffset(METER);
    return new LocationConveyorOffset(pos.getConveyor(), offset);
  }

  private ILocation agentLocation(T agent) {
    Agent agentL = agent;
    if (agentL == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationAgent"));
    }
    Crane crane = craneOf(agent);

    // The destination agent must be placed in a space, and it must be the same space as the
    // crane's.
    if (agentL.getSpace() == null) {
      error(Messages.ErrorMessage.DESTINATION_AGENT_SPACE_CANNOT_BE_NULL.format(agentL, crane.getFullName()));
    }
    if (agentL.getSpace() != crane.getSpace()) {
      error(Messages.ErrorMessage.AGENT_AND_CRANE_HAVE_DIFFERENT_SPACES.format(agent, crane.getFullName()));
    }

    // A transporter that belongs to a fleet is targeted at its cargo position instead of its own
    // location.
    TransporterExtension tr = TransporterExtension.tryExt(agentL);
    if (tr != null && tr.getFleet() != null) {
      Point absoluteCargoPosition = tr.getAbsoluteCargoPosition();
      return new LocationXYZ(agentL.getSpace(), absoluteCargoPosition);
    }

    Point location = agentL.getXYZ();
    // The hook goes to the top of the agent. Its height is converted from meters to the space's
    // pixels; at 10 pixels per meter, a 2 m tall agent raises z by 20.
    double height = agentL.getSpace().toPixels(agentL.getHeight(METER), METER);
    location.z += height;
    return new LocationXYZ(agentL.getSpace(), location);
  }

  private ILocation destinationLocation(T agent) {
    if (destinationType == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destintationType"));
    }
    switch (destinationType) {
      case DEST_ATTRACTOR:
        return attractorLocation(agent);
      case DEST_NODE:
        return nodeLocation(agent);
      case DEST_CONVEYOR:
        return conveyorOffsetLocation(agent);
      case DEST_POSITION_ON_CONVEYOR:
        return positionOnConveyorLocation(agent);
      case DEST_XYZ:
        return xyzLocation(agent);
      case DEST_AGENT:
        return agentLocation(agent);
      default:
        throw error(Messages.ErrorMessage.UNSUPPORTED.format("destintation type"));
    }
  }

  private Crane craneOf(Agent agent) {
    // If the agent is not tracked yet, a CraneState is created and stored. This evaluates the
    // crane parameter and reports an error when it is null.
    return states.computeIfAbsent(agent, a -> new CraneState((T) a)).crane;
  }

  ICraneController controllerOf(Agent agent) {
    final Crane crane = craneOf(agent);
    return getSettings().getController(crane);
  }

  double operationTimeOf(T agent, TimeUnits units) {
    final CraneState state = states.get(agent);

    double ret;
    if (state != null) {
      // A tracked agent uses its cached value, so the parameter is evaluated once per visit. An
      // untracked agent has it evaluated now.
      ret = TimeUnits.SECOND.convertTo(state.operationTimeValue(), units);
    } else {
      ret = operationTime(agent, units);
    }

    // Zero is accepted. Infinite values are rejected along with negatives and NaN.
    if (!(ret >= 0) || Double.isInfinite(ret)) {
      // processes NaN and negative value
      error(Messages.ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("operationTime", 0));
    }
    return ret;
  }

  double priorityOf(T agent) {
    final double ret = priority(agent);
    // Only NaN is rejected. Negative and infinite priorities pass.
    if (Double.isNaN(ret)) {
      error(Messages.ErrorMessage.INVALID_PARAMETER_VALUE.format("priority", ret));
    }
    return ret;
  }

  Point hookPointOf(T agent) {
    // no separate hook point is given with the seize request
    return null;
  }

  @Override
  @MireMexInternalAPI
  public double getSafeHeight(Crane crane) {
    // Looks up the agent that currently holds this crane through the crane's controller. A state
    // exists only while that agent is inside this block.
    final CraneState state = states.get(getSettings().getController(crane).getSeizer(crane));
    if (state == null) {
      error("MHL internal errror: no such agent");
    }
    return state.safeHeightValue();
  }

  @Override
  @MireMexInternalAPI
  public boolean isMovementTimeMode() {
    return this.useOperationTime;
  }

  @Override
  @MireMexInternalAPI
  public double getMovementTime(T agent) {
    // Evaluates the parameter anew on each call rather than using the cached state value.
    return operationTime(agent, SECOND);
  }

  void seizeCrane(Agent agent, Crane crane) {
    // onSeize runs before any movement is scheduled. If it removes the agent, the check below
    // reports an error, because there is no state to move it with.
    onSeize((T) agent, crane);

    // start crane move task here.
    if (!contains(agent)) {
      error(Messages.ErrorMessage.ERROR_REMOVE_IN_ON_SEIZE_CRANE.getText());
    }

    ICraneController controller = controllerOf(agent);
    // instanceof is false only for a null controller, in which case no task is created.
    if (controller instanceof ICraneController) {
      final Point p = getHookDestinationPoint((T) agent);
      // Records the crane this seize was served with. Later craneOf and controllerOf lookups for
      // the agent use it.
      states.get(agent).crane = crane;

      ICraneController cr = controller;
      // getSafeHeight finds the state through the controller's current seizer of this crane, so
      // the seize must already be known to the controller.
      final double safeHeight = getSafeHeight(crane);
      // The route stored by requestSeize is passed on to the movement task.
      CraneUtils.Priority priority = CraneItemExtension.of(agent).getRoute();
      ICraneMovementTask task;

      if (useOperationTime) {
        double time = getMovementTime((T) agent);
        task = cr.createToSeizeMovementTask(crane, agent, priority, p, safeHeight, time, listener);
      } else {
        task = cr.createToSeizeMovementTask(crane, agent, priority, p, safeHeight, listener);
      }
      cr.addTask(task);
      cr.registerInCycleState(crane);
    }
  }

  /**
   * returns true if the specified agent is in this block
   */
  public boolean contains(Agent o) {
    return states.containsKey(o);
  }

  /**
   * returns the number of occupied seized agents in this block
   */
  public int size() {
    return states.size();
  }

  /**
   * Returns the agent at the specified ordinal index of the seize crane block.
   * The ordinal of the first agent is 0.
   */
  public T get(int index) {
    // The index follows the order in which agents entered the block; the first agent is 0.
    return (T) ConveyUtils.elementAt(states.keySet(), index);
  }

  /**
   * Removes the specified agent from this SeizeCrane block.
   */
  @Override
  public T remove(Agent agent) {
    CraneState state = states.remove(agent);
    if (state == null) {
      return null;
    }
    CraneItemExtension ext = CraneItemExtension.of(agent);
    Crane crane = ext.getCrane();
    // The state has already been removed, so the controller is found through state.crane. Calling
    // controllerOf here would put a new CraneState back into the map.
    ICraneController contr = getSettings().getController(state.crane);
    // No crane on the extension means the seize is still queued, so only pending seize requests
    // are dropped. Otherwise the held crane is released and leaves the cycle.
    if (crane == null) {
      // didn't start to move
      contr.discardSeizeRequests(agent);
    } else {
      releaseCrane(ext, crane, contr, false);
      contr.registerOutOfCycleState(crane);
    }
    // The embedded delay runs removeDelay, which calls onRemove.
    delay.remove(agent);
    return (T) agent;
  }

  void stopDelayFor(Agent agent) {
    delay.stopDelay(agent);
  }

  private void releaseCrane(
      CraneItemExtension ext,
      Crane crane,
      ICraneController contr,
      boolean preempted) {
    final Agent agent = ext.getAgent();
    // The release request is registered before the crane is cleared from the extension and before
    // the agent's other tasks are discarded.
    contr.registerReleaseRequest(contr.createReleaseRequest(agent, crane, listener));
    ext.setCrane(null);
    contr.discardAssociatedTasks(agent);
  }

  private void requestSeize(CraneItemExtension ext, ICraneController controller) {
    final Agent agent = ext.getAgent();
    // No separate hook point is given. Priority is checked for NaN. The last argument is the
    // operation time in seconds, or -1 when movement is not timed.
    CraneSeizeRequest request = controller.createSeizeRequest(
        agent,
        craneOf(agent),
        getHookDestinationPoint((T) agent),
        hookPointOf((T) agent),
        listener,
        priorityOf((T) agent),
        0,
        useOperationTime ? operationTimeOf((T) agent, SECOND) : -1);
    controller.registerSeizeRequest(request);
    // The route is kept on the extension. seizeCrane reads it when it builds the movement task.
    ext.setRoute(request.getPriority());
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append(getFullName());
    buf.append(": ");
    buf.append("SeizeCrane");
    buf.append('\n');
    buf.append("  In: ");
    buf.append(in.count());
    buf.append('\n');
    buf.append("  Out: ");
    buf.append(out.count());
    buf.append('\n');
    buf.append("  Contains: ");
    buf.append(size());
    buf.append('\n');

    int count = 0;
    for (T agent : delay) {
      buf.append("\t");
      buf.append(agent);
      buf.append('\n');
      // At most 100 agents are listed, followed by a line with an ellipsis.
      if (++count >= 100) {
        buf.append("\t...\n");
        break;
      }
    }

    return buf.toString();
  }

  private double currentTime() {
    return time();
  }

  @MireMexInternalAPI
  public InPort getInPort(Port<?, ?> mireMexDelegatePort) {
    return delay.getInPort(mireMexDelegatePort);
  }

  // ----------------------------
  // Presentation code
  // ----------------------------

  @Override
  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return super.isPublicPresentationDefined();
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent objectToShow) {
    return super.isEmbeddedAgentPresentationVisible(objectToShow);
  }

  @MireMexInternalCodegenAPI
  protected static final int _iconInfoOut = 2;

  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoOut_Font = new Font("SansSerif", Font.PLAIN, 10);

  @MireMexInternalCodegenAPI
  protected static final int _iconInfoIn = 3;

  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoIn_Font = _iconInfoOut_Font;

  @MireMexInternalCodegenAPI
  protected static final int _iconInfoSize = 4;

  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoSize_Font = _iconInfoOut_Font;

  @MireMexInternalCodegenAPI
  protected static final int _iconInfo = 5;

  @MireMexInternalCodegenAPI
  protected static final int _rectangle = 6;

  @MireMexInternalCodegenAPI
  protected static final int _iconBarActive = 7;

  @MireMexInternalCodegenAPI
  protected static final int _iconInfoButton = 8;

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDX_xjal() {
    return new double[] {0, 10, 10};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDY_xjal() {
    return new double[] {0, 10, 0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDZ_xjal() {
    return new double[] {0, 0, 0};
  }

  @MireMexInternalCodegenAPI
  protected static final int _iconInfoButtonLine = 9;

  @MireMexInternalCodegenAPI
  protected static final int _polyline = 10;

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDX_xjal() {
    return new double[] {0, 10, 10, 0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDY_xjal() {
    return new double[] {0, 0, 7, 7};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDZ_xjal() {
    return new double[] {0, 0, 0, 0};
  }

  @MireMexInternalCodegenAPI
  protected static final int _line = 11;

  @MireMexInternalCodegenAPI
  protected static final int _polyline1 = 12;

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline1_pointsDX_xjal() {
    return new double[] {0, 5, 10};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline1_pointsDY_xjal() {
    return new double[] {0, -6, 0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline1_pointsDZ_xjal() {
    return new double[] {0, 0, 0};
  }

  @MireMexInternalCodegenAPI
  protected static final int _polyline2 = 13;

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDX_xjal() {
    return new double[] {0, 14};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDY_xjal() {
    return new double[] {0, 0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDZ_xjal() {
    return new double[] {0, 0};
  }

  @MireMexInternalCodegenAPI
  protected static final int _line1 = 14;

  @MireMexInternalCodegenAPI
  protected static final int _arc = 15;

  @MireMexInternalCodegenAPI
  protected static final int _iconMnemonic = 16;

  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 17;

  protected ShapeText iconInfoOut;

  protected ShapeText iconInfoIn;

  protected ShapeText iconInfoSize;

  protected ShapeGroup iconInfo;

  protected ShapeRectangle rectangle;

  protected ShapeRectangle iconBarActive;

  protected ShapePolyLine iconInfoButton;

  protected ShapeLine iconInfoButtonLine;

  protected ShapePolyLine polyline;

  protected ShapeLine line;

  protected ShapePolyLine polyline1;

  protected ShapePolyLine polyline2;

  protected ShapeLine line1;

  protected ShapeArc arc;

  protected ShapeGroup iconMnemonic;

  @MireMexInternalCodegenAPI
  private void addLevelElements() {
    level.addAll();
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int shapeID, int modelViewNumber, double x, double y) {
    switch (shapeID) {
      // Clicking the counters hides them. The button toggles them, and clicks on the rectangle are
      // consumed.
      case _iconInfo:
        setCountersVisible(false);
        return false;
      case _rectangle:
        return true;
      case _iconInfoButton:
        if (this.isCountersVisible()) {
          setCountersVisible(false);
        } else {
          setCountersVisible(true);
        }
        return false;
      default:
        return super.onShapeClick(shapeID, modelViewNumber, x, y);
    }
  }

  @MireMexInternalCodegenAPI
  private void updateOutLabel(ShapeText shape) {
    shape.setX(41);
    shape.setY(0);
    shape.setText(out.count());
  }

  @MireMexInternalCodegenAPI
  private void updateInLabel(ShapeText shape) {
    shape.setX(-1);
    shape.setY(0);
    shape.setText(in.count());
  }

  @MireMexInternalCodegenAPI
  private void updateSizeLabel(ShapeText shape) {
    shape.setX(20);
    shape.setY(-27);
    shape.setText(size());
  }

  @MireMexInternalCodegenAPI
  private void updateIconInfoVisibility(ShapeGroup shape) {
    shape.setVisible(this.isCountersVisible());
  }

  @MireMexInternalCodegenAPI
  private void updateBarFill(ShapeRectangle shape) {
    // The bar is filled once the delay's in port has counted at least one agent.
    shape.setFillColor(ConveyPresentationUtils.fillColor(delay.in.count() > 0));
  }

  @MireMexInternalCodegenAPI
  private void updateBarWidth(ShapeRectangle shape) {
    // 40 is the full width of the icon rectangle, which the active bar is scaled against.
    shape.setWidth(ConveyPresentationUtils.activeBarWidth(this, size() > 0, 40.0));
    shape.setFillColor(ConveyPresentationUtils.activeBarColor);
  }

  @MireMexInternalCodegenAPI
  private void updateButtonFill(ShapePolyLine shape) {
    shape.setFillColor(ConveyPresentationUtils.infoButtonColor);
  }

  @MireMexInternalCodegenAPI
  private void updateLineColor(ShapeLine shape) {
    shape.setColor(ColorConstants.white);
  }

  /**
   * Reference to a first level
   */
  protected Level level;

  /**
   * List of all levels in the block
   */
  private Level[] levels;

  @Override
  public Level[] getLevels() {
    return levels;
  }

  @MireMexInternalCodegenAPI
  private void createShapes() {
    iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true,
    30.0,
    0.0,
    0.0,
    0.0,
    ColorConstants.blue,
    "0",
    _iconInfoOut_Font,
    ALIGNMENT_LEFT) {
      @Override
      public void updateDynamicProperties() {
        updateOutLabel(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true,
    10.0,
    0.0,
    0.0,
    0.0,
    ColorConstants.blue,
    "0",
    _iconInfoIn_Font,
    ALIGNMENT_RIGHT) {
      @Override
      public void updateDynamicProperties() {
        updateInLabel(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true,
    20.0,
    -15.0,
    0.0,
    0.0,
    ColorConstants.blue,
    "0",
    _iconInfoSize_Font,
    ALIGNMENT_CENTER) {
      @Override
      public void updateDynamicProperties() {
        updateSizeLabel(this);
        super.updateDynamicProperties();
      }
    };
    rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true,
    -20.0,
    -15.0,
    0.0,
    0.0,
    null,
    ColorConstants.purple,
    40.0,
    30.0,
    10.0,
    1.0,
    LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updateBarFill(this);
        super.updateDynamicProperties();
      }

      // [shape name = rectangle]
      @MireMexInternalCodegenAPI
      public boolean onClick(double x, double y) {
        return SeizeCrane.this.onShapeClick(_rectangle, 0, x, y);
      }
    };
    iconBarActive = new ShapeRectangle(SHAPE_DRAW_2D, true,
    -20.0,
    -15.0,
    0.0,
    0.0,
    null,
    ColorConstants.purple,
    10.0,
    30.0,
    10.0,
    1.0,
    LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updateBarWidth(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true,
    10.0,
    -15.0,
    0.0,
    null,
    ColorConstants.purple,
    3,
    _iconInfoButton_pointsDX_xjal(),
    _iconInfoButton_pointsDY_xjal(),
    _iconInfoButton_pointsDZ_xjal(),
    true,
    10.0,
    1.0,
    LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updateButtonFill(this);
        super.updateDynamicProperties();
      }

      // [shape name = iconInfoButton]
      @MireMexInternalCodegenAPI
      public boolean onClick(double x, double y) {
        return SeizeCrane.this.onShapeClick(_iconInfoButton, 0, x, y);
      }
    };
    iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true,
    10.0,
    -15.0,
    0.0,
    ColorConstants.white,
    10.0,
    10.0,
    0.0,
    1.0,
    10.0,
    LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updateLineColor(this);
        super.updateDynamicProperties();
      }
    };
    polyline = new ShapePolyLine(SHAPE_DRAW_2D, true,
    -15.0,
    -3.0,
    0.0,
    ColorConstants.white,
    null,
    4,
    _polyline_pointsDX_xjal(),
    _polyline_pointsDY_xjal(),
    _polyline_pointsDZ_xjal(),
    false,
    10.0,
    2.0,
    LINE_STYLE_SOLID);
    line = new ShapeLine(SHAPE_DRAW_2D, true,
    -11.0,
    4.0,
    0.0,
    ColorConstants.white,
    0.0,
    -7.0,
    0.0,
    2.0,
    10.0,
    LINE_STYLE_SOLID);
    polyline1 = new ShapePolyLine(SHAPE_DRAW_2D, true,
    -1.0,
    11.0,
    0.0,
    null,
    ColorConstants.white,
    3,
    _polyline1_pointsDX_xjal(),
    _polyline1_pointsDY_xjal(),
    _polyline1_pointsDZ_xjal(),
    true,
    10.0,
    1.0,
    LINE_STYLE_SOLID);
    polyline2 = new ShapePolyLine(SHAPE_DRAW_2D, true,
    -2.0,
    -10.0,
    0.0,
    ColorConstants.white,
    null,
    2,
    _polyline2_pointsDX_xjal(),
    _polyline2_pointsDY_xjal(),
    _polyline2_pointsDZ_xjal(),
    false,
    10.0,
    2.0,
    LINE_STYLE_SOLID);
    line1 = new ShapeLine(SHAPE_DRAW_2D, true,
    7.0,
    -7.0,
    0.0,
    ColorConstants.white,
    -5.0,
    0.0,
    0.0,
    2.0,
    10.0,
    LINE_STYLE_SOLID);
    arc = new ShapeArc(SHAPE_DRAW_2D, true,
    4.0,
    -1.0,
    0.0,
    4.71238898038469,
    ColorConstants.white,
    null,
    3.0,
    3.0,
    10.0,
    0.0,
    0.0,
    4.363323129985824,
    2.0,
    LINE_STYLE_SOLID);
  }

  @MireMexInternalCodegenAPI
  private void createGroups() {
    iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true,
    330.0,
    -250.0,
    0.0,
    0.0,
    new Object[] {iconInfoOut, iconInfoIn, iconInfoSize}) {
      @Override
      public void updateDynamicProperties() {
        updateIconInfoVisibility(this);
        super.updateDynamicProperties();
      }

      // [shape name = iconInfo]
      @MireMexInternalCodegenAPI
      public boolean onClick(double x, double y) {
        return SeizeCrane.this.onShapeClick(_iconInfo, 0, x, y);
      }
    };
    iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true,
    350.0,
    -250.0,
    0.0,
    0.0,
    new Object[] {rectangle, iconBarActive, iconInfoButton, iconInfoButtonLine, polyline, line, polyline1,
        polyline2, line1, arc});
  }

  @MireMexInternalCodegenAPI
  private void layoutShapes() {

  }

  private void initLevels() {
    level = new Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true);
    // The superclass levels come first, followed by this block's own level.
    levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] {level});
    createShapes();
  }

  /**
   * Topmost shape in SeizeCrane agent presentation
   */
  @Override
  @MireMexInternalCodegenAPI
  public ShapeTopLevelPresentationGroup getPresentationShape() {
    return this.presentation;
  }

  /**
   * Model elements shape in SeizeCrane agent presentation
   */
  @Override
  @MireMexInternalCodegenAPI
  public ShapeModelElementsGroup getModelElementsShape() {
    return this.icon;
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?, ?> portToRename) {
    if (portToRename == in) return "in";
    if (portToRename == out) return "out";
    return super.getNameOf(portToRename);
  }

  // ----------------------------
  // Constructors & default values
  // ----------------------------

  /*
   * Constructors
   */

  public SeizeCrane(Engine engine, Agent owner, AgentList<? extends SeizeCrane> population) {
    super(engine, owner, population);
    initStructure();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    linkOwners();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    // Rebuilds the embedded delay, levels and shapes the same way the constructor does.
    initStructure();
  }

  @MireMexInternalCodegenAPI
  private void initStructure() {

    delay = instantiate_delay_xjal();

    initLevels();

    linkOwners();
  }

  @MireMexInternalCodegenAPI
  private void linkOwners() {
    // A Store or Retrieve is found only when it owns this block directly or owns its MoveByCrane.
    this.moveByCrane = get_MoveByCrane();
    this.store = get_Store();
    this.retrieve = get_Retrieve();
  }

  /**
   * For internal use only.
   * 
   * @exclude
   */
  public SeizeCrane() {
  }

  /**
   * For internal use only.
   * 
   * @exclude
   */
  public SeizeCrane(DestinationType destinationType, boolean useOperationTime) {
    markParametersAreSet();
    this.destinationType = destinationType;
    this.useOperationTime = useOperationTime;
  }

  // --------------------------------------------
  // API methods called by the simulation engine
  // --------------------------------------------

  /**
   * Empty hook called from doCreate().
   */
  @MireMexInternalCodegenAPI
  private void preCreate() {

  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();

    preCreate();

    initPlainVariables();

    Map<Object, Object> collections = getRootAgent().ext(ExtRootModelAgent.class)
        .getCustomObject("UsdCollections", () -> new LinkedHashMap<Object, Object>());

    createGroups();

    addLevelElements();
    level.initialize();

    presentation.initialize_xjal(false, false, new Object[] {level});
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    preCreate();

    icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty(
        "com.miremex.libraries.material_handling.SeizeCrane.icon", "modelElementDescriptors"), true, true,
        new Object[] {iconInfo, iconMnemonic});
    icon.setIconOffsets(330, -260);

    // Delay parameters are set before createAsEmbedded. The ports are mapped to the delay's ports
    // only after it exists.
    initDelay(delay, null);
    finishDelayConfig(delay, null);
    delay.createAsEmbedded();
    in.map(delay.in);
    out.map(delay.out);

    setupInitialConditions_xjal(SeizeCrane.class);

    layoutShapes();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    delay.startAsEmbedded();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    initPlainVariables();
  }

  @MireMexInternalCodegenAPI
  private void initPlainVariables() {
    // The listener is recreated whenever plain variables are set up, and every request refers to
    // it.
    listener = new RequestListener();
  }

  public MoveByCrane get_MoveByCrane() {
    Agent aO = this.getOwner();
    if (aO instanceof MoveByCrane)
      return (MoveByCrane) aO;
    return null;
  }

  public Store get_Store() {
    Agent aO = this.getOwner();
    if (aO instanceof Store)
      return (Store) aO;

    MoveByCrane moveByCrane = this.get_MoveByCrane();
    if (moveByCrane != null) {
      Store owner = moveByCrane.get_Store();
      if (owner != null)
        return owner;
    }
    return null;
  }

  public Retrieve get_Retrieve() {
    Agent aO = this.getOwner();
    if (aO instanceof Retrieve)
      return (Retrieve) aO;

    MoveByCrane moveByCrane = this.get_MoveByCrane();
    if (moveByCrane != null) {
      Retrieve owner = moveByCrane.get_Retrieve();
      if (owner != null)
        return owner;
    }
    return null;
  }

  @Override
  public List<Object> getEmbeddedObjects() {
    List<Object> ret = super.getEmbeddedObjects();
    // The superclass may return null, in which case a new list is used.
    if (ret == null) {
      ret = new LinkedList<Object>();
    }
    ret.add(delay);
    return ret;
  }

@Override
@SuppressWarnings("unchecked")
public AgentList<? extends SeizeCrane> getPopulation() {
return (AgentList<? extends SeizeCrane>)super.getPopulation();
}

@Override
@SuppressWarnings("unchecked")
public List<? extends SeizeCrane> agentsInRange(double arg0) {
return (List<? extends SeizeCrane>)super.agentsInRange(arg0);
}

  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // The ports and the embedded delay are destroyed before the superclass.
    in.onDestroy();
    out.onDestroy();
    delay.onDestroy();
    super.onDestroy();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doFinish() {
    super.doFinish();
    // The embedded delay finishes after this block.
    delay.doFinish();
  }

}
