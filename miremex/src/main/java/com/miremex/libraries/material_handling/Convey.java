/*
 * Moves agents through a conveyor network by routing each one through a loop of embedded flowchart
 * blocks. When an agent enters, it gets an ItemState in itemStates that holds its route command.
 * Unless its source is its current position, a LocationRecord with start, end and route is then
 * stored, and conveyorEnter places the agent on the conveyor. Each pass goes through the zero-time
 * WA_1 delay into selectNextAction, and nextActionFor picks a branch from the item's flags and
 * current command: move, transfer, station, turntable, turn station, transfer table, spur or lift.
 * Finished steps feed switchCommand, which advances the command and loops back, and with no
 * command left the item leaves through the exit or remove branch. Cancelling, requesting a route
 * and changing direction set flags and abort the active step, so that the next dispatch picks the
 * cancel, convey-to or change-direction branch.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.ConveyorCustomStation;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.ConveyorNode;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorPointNode;
import com.miremex.engine.markup.ConveyorPortImpl;
import com.miremex.engine.markup.ConveyorSpur;
import com.miremex.engine.markup.ConveyorStation;
import com.miremex.engine.markup.ConveyorTransferTable;
import com.miremex.engine.markup.ConveyorTurnStation;
import com.miremex.engine.markup.ConveyorTurntable;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.LiftPortImpl;
import com.miremex.engine.markup.PositionOnConveyor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.routing.PathMovement;
import com.miremex.engine.routing.PathMovementDirection;
import com.miremex.engine.routing.finders.ConveyorNetworkPathFinder;
import com.miremex.libraries.modules.core.CoreMarkupUtils;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Transports agents along a conveyor network.
 */
@SuppressWarnings("unused")
public class Convey<T extends Agent> extends MHLBlock_xjal implements ConveyHost, ResourceCompatibleBlock {
  /**
   * Where the item/agent starts on the conveyor network
   */
  public enum SourceType {
    /**
     * Item/agent is located on conveyor
     */
    SOURCE_POSITION_ON_CONVEYOR,
    /**
     * Item/agent is located at an offset from the beginning or end of a conveyor
     */
    SOURCE_CONVEYOR_OFFSET,
    /**
     * Use the current item/agent position as a source location
     */
    SOURCE_CURRENT_POSITION,
  }

  /**
   * Aliases of the enum values as class constants, so parameter expressions and callers can write
   * SOURCE_CONVEYOR_OFFSET without the SourceType prefix; each constant is the very enum instance,
   * so the identity comparisons in the setter and the switch in sourceLocation treat both
   * spellings alike.
   */
  public static final SourceType SOURCE_POSITION_ON_CONVEYOR = SourceType.SOURCE_POSITION_ON_CONVEYOR;
  public static final SourceType SOURCE_CONVEYOR_OFFSET = SourceType.SOURCE_CONVEYOR_OFFSET;
  public static final SourceType SOURCE_CURRENT_POSITION = SourceType.SOURCE_CURRENT_POSITION;

  /**
   * Defines where the item/agent starts
   */
  public SourceType sourceType;

  /**
   * Default used by setParametersToDefaultValues: with no explicit choice the start is computed
   * from sourceConveyor, sourceOffset and sourceOffsetFromBeginning.
   */
  @MireMexInternalCodegenAPI
  public SourceType _sourceType_DefaultValue_xjal() {
    return SOURCE_CONVEYOR_OFFSET;
  }

  /**
   * Sets the source type
   */
  @SuppressWarnings("WeakerAccess")
  public void set_sourceType(SourceType sourceType) {
    // Identity check makes repeated setting a no-op: neither the change hook nor onChange runs
    // when the value already held is passed again, for example
    // set_sourceType(SOURCE_CONVEYOR_OFFSET) right after defaulting.
    if (sourceType == this.sourceType) {
      return;
    }
    // The previous value is captured before the field is overwritten, so the hook receives the old
    // value while the field already holds the new one.
    SourceType prevValue_xjal = this.sourceType;
    this.sourceType = sourceType;
    onChange_sourceType_xjal(prevValue_xjal);
    onChange();
  }

  /**
   * Re-fires the change hook without an actual change: the hook receives the current value as its
   * old value, so old and new are equal inside it.
   */
  protected void onChange_sourceType() {
    onChange_sourceType_xjal(this.sourceType);
  }

  /**
   * Empty hook called by set_sourceType and onChange_sourceType; a subclass can override it to
   * react to a source type change.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_sourceType_xjal(SourceType oldValue) {
  }

  /**
   * Defines on which position of the conveyor the item/agent is located.
   */
  public PositionOnConveyor sourcePositionOnConveyor(
    T agent_xjal) {
    // Consulted only when sourceType is SOURCE_POSITION_ON_CONVEYOR; sourceLocation reports the
    // null default as an unspecified parameter, so a model that uses that source type has to
    // override this.
    return null;
  }

  /**
   * Defines the conveyor which is used as the item/agent source
   */
  public ConveyorPath sourceConveyor(
    T agent_xjal) {
    // Read only for SOURCE_CONVEYOR_OFFSET; sourceLocation reports a null result as an unspecified
    // sourcePath.
    return null;
  }

  /**
   * If true, the source offset is measured from the beginning of the source conveyor, otherwise from its end
   */
  public boolean sourceOffsetFromBeginning(
    T agent_xjal) {
    // True by default, so the offset counts from the conveyor start; when false, sourceLocation
    // uses length minus offset, for example 2 m on a 10 m conveyor gives 8 m from the start.
    return true;
  }

  /**
   * Defines the offset of the item/agent start position on the selected source conveyor
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public double sourceOffset(
    T agent_xjal) {
    // Value in meters, as the METER proposal label and the unit getters below declare; the zero
    // default puts the item exactly at the end the offset is measured from.
    return 0.0;
  }

  /**
   * Defines the offset of the item/agent start position on the selected source conveyor
   */
  public final double sourceOffset(
    T agent, LengthUnits units
  ) {
    // Converts the meter value of the overridable variant into the requested units, for example
    // 1.5 m becomes 150 when centimeters are asked for; sourceLocation asks for METER, so no
    // scaling happens there.
    return METER.convertTo(sourceOffset(agent), units);
  }

  /**
   * Both unit getters report METER, the unit in which sourceOffset values are written and read.
   */
  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsForCodeOf_sourceOffset() {
    return METER;
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsOf_sourceOffset() {
    return METER;
  }

  /**
   * Defines whether the agent changes their orientation during the block execution
   */
  public boolean changeOrientation(
    T agent_xjal) {
    // Returned to conveyorEnter through enterChangeOrientation; by its own description the
    // orientation below matters only when this is true.
    return false;
  }

  /**
   * Defines the agent orientation during the block execution, valid only if orientation is changed
   */
  public AgentOrientation orientation(
    T agent_xjal) {
    // Front orientation by default; conveyorEnter reads it through enterOrientation for every item
    // it places.
    return AGENT_ORIENTATION_FRONT;
  }

  /**
   * Where to place the transported item/agent on the finish conveyor system
   */
  public enum TargetType {
    /**
     * Item/agent is located on conveyor
     */
    TARGET_POSITION_ON_CONVEYOR,
    /**
     * Item/agent is located at an offset from the beginning or end of a conveyor
     */
    TARGET_CONVEYOR_OFFSET,
    /**
     * Item/agent is located at a conveyor station
     */
    TARGET_STATION,
    /**
     * Item/agent is located inside a custom conveyor station
     */
    TARGET_CUSTOM_STATION
  }

  /**
   * Same aliasing for the target types; targetLocation switches on these values.
   */
  public static final TargetType TARGET_POSITION_ON_CONVEYOR = TargetType.TARGET_POSITION_ON_CONVEYOR;
  public static final TargetType TARGET_CONVEYOR_OFFSET = TargetType.TARGET_CONVEYOR_OFFSET;
  public static final TargetType TARGET_CUSTOM_STATION = TargetType.TARGET_CUSTOM_STATION;
  public static final TargetType TARGET_STATION = TargetType.TARGET_STATION;

  /**
   * Defines where the item/agent is delivered
   */
  public TargetType targetType;

  /**
   * Default target is an offset on targetConveyor; with the default from-end measurement and an
   * offset of 0 that is the very end of the target conveyor.
   */
  @MireMexInternalCodegenAPI
  public TargetType _targetType_DefaultValue_xjal() {
    return TARGET_CONVEYOR_OFFSET;
  }

  /**
   * Sets the target type
   */
  @SuppressWarnings("WeakerAccess")
  public void set_targetType(TargetType targetType) {
    // Same pattern as set_sourceType: an unchanged value returns early, otherwise the hook gets
    // the old value before onChange runs.
    if (targetType == this.targetType) {
      return;
    }
    TargetType prevValue_xjal = this.targetType;
    this.targetType = targetType;
    onChange_targetType_xjal(prevValue_xjal);
    onChange();
  }

  protected void onChange_targetType() {
    onChange_targetType_xjal(this.targetType);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_targetType_xjal(TargetType oldValue) {
  }

  /**
   * Defines on which position of the conveyor the item/agent is located.
   */
  public PositionOnConveyor targetPositionOnConveyor(
    T agent_xjal) {
    // Used for TARGET_POSITION_ON_CONVEYOR; targetLocation reports null as unspecified and refuses
    // a position that lies inside a station.
    return null;
  }

  /**
   * Defines the conveyor which is used as the item/agent target
   */
  public ConveyorPath targetConveyor(
    T agent_xjal) {
    // Used for TARGET_CONVEYOR_OFFSET; targetLocation reports null as an unspecified targetPath.
    return null;
  }

  /**
   * If true, the target offset is measured from the beginning of the target conveyor, otherwise from its end
   */
  public boolean targetOffsetFromBeginning(
    T agent_xjal) {
    // False by default, unlike the source side: the target offset counts back from the end, so on
    // a 12 m conveyor an offset of 3 m becomes 9 m from the start.
    return false;
  }

  /**
   * Defines the offset of the item/agent target position on the selected target conveyor
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public double targetOffset(
    T agent_xjal) {
    // Meters; with the default of 0 measured from the end, the item travels to the end of the
    // target conveyor.
    return 0.0;
  }

  /**
   * Defines the offset of the item/agent target position on the selected target conveyor
   */
  public final double targetOffset(
    T agent, LengthUnits units
  ) {
    // Converts the overridable meter value; targetLocation reads it in METER, so no scaling
    // happens there.
    return METER.convertTo(targetOffset(agent), units);
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsForCodeOf_targetOffset() {
    return METER;
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsOf_targetOffset() {
    return METER;
  }

  /**
   * Defines target conveyor station which is used as the item/agent target
   */
  public ConveyorStation targetStation(
    T agent_xjal) {
    // Used for TARGET_STATION; targetLocation reports null as unspecified and wraps any other
    // result in a LocationConveyorStation.
    return null;
  }

  /**
   * Defines custom conveyor station where items are sent
   */
  public ConveyorCustomStation targetCustomStation(
    T agent_xjal) {
    // Used for TARGET_CUSTOM_STATION; the result is wrapped in a LocationConveyorCustomStation,
    // and placeInCustomStation later positions the agent according to that station and calls its
    // onEnter.
    return null;
  }

  /**
   * How the agent route is chosen
   */
  public enum RouteType {
    /**
     * The route is calculated automatically
     */
    ROUTE_CALCULATED_AUTOMATICALLY,
    /**
     * A user defined list of conveyors is used
     */
    ROUTE_LIST_OF_CONVEYORS,
  }

  /**
   * Aliases for the route modes that computeRoute switches on.
   */
  public static final RouteType ROUTE_CALCULATED_AUTOMATICALLY = RouteType.ROUTE_CALCULATED_AUTOMATICALLY;
  public static final RouteType ROUTE_LIST_OF_CONVEYORS = RouteType.ROUTE_LIST_OF_CONVEYORS;

  /**
   * How the agent route is chosen
   */
  public RouteType routeIs;

  /**
   * Automatic routing is the default, so conveyorsToAvoid and conveyorsToInclude shape the route
   * and conveyorSequence is not consulted.
   */
  @MireMexInternalCodegenAPI
  public RouteType _routeIs_DefaultValue_xjal() {
    return ROUTE_CALCULATED_AUTOMATICALLY;
  }

  /**
   * How the agent route is chosen
   */
  @SuppressWarnings("WeakerAccess")
  public void set_routeIs(RouteType routeIs) {
    // Same setter pattern: an unchanged mode returns early, otherwise the hook sees the previous
    // mode before onChange runs.
    if (routeIs == this.routeIs) {
      return;
    }
    RouteType prevValue_xjal = this.routeIs;
    this.routeIs = routeIs;
    onChange_routeIs_xjal(prevValue_xjal);
    onChange();
  }

  protected void onChange_routeIs() {
    onChange_routeIs_xjal(this.routeIs);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_routeIs_xjal(RouteType oldValue) {
  }

  /**
   * The list of conveyors which must be excluded from the route
   */
  public ConveyorPath[] conveyorsToAvoid(
    T agent_xjal) {
    // Empty by default; computeRoute turns a non-empty result into a notContains filter for the
    // path finder and treats null or empty as no filter at all.
    return new ConveyorPath[0];
  }

  /**
   * The list of conveyors which must necessarily be included in the item/agent route, ordering doesn't matter
   */
  public ConveyorPath[] conveyorsToInclude(
    T agent_xjal) {
    // Empty by default; pathsToInclude drops the start and end conveyors from this list before the
    // path finder sees it.
    return new ConveyorPath[0];
  }

  /**
   * The list of all conveyors that the item/agent will pass in the order of traversal
   */
  public ConveyorPath[] conveyorSequence(
    T agent_xjal) {
    // Read only for ROUTE_LIST_OF_CONVEYORS; checkSequence rejects any reversible conveyor in the
    // list and lets a null array through to the path finder.
    return new ConveyorPath[0];
  }

  /**
   * If true, the item/agent is removed from the conveyor when it reaches the target
   */
  public boolean removeFromConveyor(
    T agent_xjal) {
  	// Evaluated in createItemState and again in routeToTarget; when true, an item whose plan is
  	// finished goes through removeAction and removeProcess rather than exitAction.
  	return false;
  }

  /**
   * If true, the item/agent removed from the conveyor is also removed from the space
   */
  public boolean removeFromSpace(
    T agent_xjal) {
  	// Read only when removeFromConveyor is true; the result is kept in ItemState.removedFromSpace,
  	// which removeProcess reports through removeExitFromSpace and which makes placeInCustomStation
  	// skip positioning.
  	return false;
  }

  /**
   * Callback is executed when agent enters this block
   */
  public void onEnter(
    T agent_xjal) {
  }

  /**
   * Callback is executed when agent will reach target position of a conveyor system according to the target parameters
   */
  public void onAtExit(
    T agent_xjal) {
  }

  /**
   * Callback is executed when agent exits this block
   */
  public void onExit(
    T agent_xjal) {
  }

  /**
   * Callback on agent removal
   */
  public void onRemove(
    T agent_xjal) {
  }

  /**
   * Callback on calling cancel method
   */
  public void onCancel(
    T agent_xjal) {
  }

  /**
   * Static cache shared by all instances of the class, filled on the first getParameterNames call.
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNames;

  /**
   * Writes the three enum defaults straight into the fields, so no change hook and no onChange
   * runs during defaulting.
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    sourceType = _sourceType_DefaultValue_xjal();
    targetType = _targetType_DefaultValue_xjal();
    routeIs = _routeIs_DefaultValue_xjal();
  }

  /**
   * Handles only the three enum parameters. With callOnChange the setter runs and skips unchanged
   * values; without it the field is overwritten silently. A value of another type fails the cast
   * with ClassCastException, and any other name falls through to the superclass.
   */
  @Override
  public boolean setParameter(String name, Object value, boolean callOnChange) {
    switch (name) {
      case "sourceType":
        if (callOnChange) {
          set_sourceType((SourceType) value);
        } else {
          sourceType = (SourceType) value;
        }
        return true;
      case "targetType":
        if (callOnChange) {
          set_targetType((TargetType) value);
        } else {
          targetType = (TargetType) value;
        }
        return true;
      case "routeIs":
        if (callOnChange) {
          set_routeIs((RouteType) value);
        } else {
          routeIs = (RouteType) value;
        }
        return true;
      default:
        break;
    }
    return super.setParameter(name, value, callOnChange);
  }

  /**
   * Unchecked cast to whatever type the caller expects; the three enum fields are read directly
   * and other names go to the superclass.
   */
  @Override
  @SuppressWarnings("unchecked")
  public <T> T getParameter(String name) {
    switch (name) {
      case "sourceType":
        return (T) sourceType;
      case "targetType":
        return (T) targetType;
      case "routeIs":
        return (T) routeIs;
      default:
        break;
    }
    return super.getParameter(name);
  }

  /**
   * First call copies the superclass names and appends sourceType, targetType and routeIs, for
   * example three inherited names give an array of six; later calls return the cached array
   * itself, not a copy.
   */
  @Override
  public String[] getParameterNames() {
    String[] result = parameterNames;
    if (result == null) {
      List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      list.add("sourceType");
      list.add("targetType");
      list.add("routeIs");
      result = list.toArray(new String[list.size()]);
      parameterNames = result;
    }
    return result;
  }

  /**
   * Engine-aware constructor builds all embedded blocks at once, so the wiring in doCreate finds
   * every block field set.
   */
  public Convey(Engine engine_xjal, Agent owner_xjal, AgentList<? extends Convey> agentList_xjal) {
    super(engine_xjal, owner_xjal, agentList_xjal);
    instantiateEmbeddedObjects();
  }

  /**
   * Superclass handling first, then the local afterOwnerChanged hook, which is empty here.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    afterOwnerChanged();
  }

  /**
   * Per-agent state for every item currently inside the block; insertion order makes get(i) follow
   * entry order, and membership here is what contains, size, cancel and updatePosition test.
   */
  @MireMexCustomSerialization
  private transient LinkedHashMap<T, ItemState> itemStates = new LinkedHashMap<>();

  /**
   * Start, end and route computed when an item enters plainTransfer; the entry is removed when the
   * item leaves conveyorEnter or its entry into plainTransfer is cancelled, so it exists only
   * while the item is being placed.
   */
  @MireMexCustomSerialization
  private transient LinkedHashMap<T, LocationRecord> locationRecords = new LinkedHashMap<>();

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors2 = createElementDescriptors(Convey.class);

  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;

  @MireMexInternalCodegenAPI
  private static final AgentAnimationSettings animationSettings = new AgentAnimationSettings(1000L, 1000000000L);

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    instantiateEmbeddedObjects();
  }

  /**
   * Creates every embedded block through its overridable factory and then the level and shapes.
   * All blocks must exist before doCreate configures and connects them, because configure methods
   * such as configureStationAction already refer to selectNextAction.
   */
  @MireMexInternalCodegenAPI
  private void instantiateEmbeddedObjects() {
    conveyorEnter = instantiate_conveyorEnter_xjal();
    moveTo = instantiate_moveTo_xjal();
    selectNextAction = instantiate_selectNextAction_xjal();
    stationAction = instantiate_stationAction_xjal();
    enter = instantiate_enter_xjal();
    removeAction = instantiate_removeAction_xjal();
    removeProcess = instantiate_removeProcess_xjal();
    moveToAction = instantiate_moveToAction_xjal();
    WA_1 = instantiate_WA_1_xjal();
    transferAction = instantiate_transferAction_xjal();
    transfer = instantiate_transfer_xjal();
    turntableAction = instantiate_turntableAction_xjal();
    turnStationAction = instantiate_turnStationAction_xjal();
    transferTableAction = instantiate_transferTableAction_xjal();
    exitAction = instantiate_exitAction_xjal();
    exit = instantiate_exit_xjal();
    selectOutput = instantiate_selectOutput_xjal();
    stationProcess = instantiate_stationProcess_xjal();
    turntableProcess = instantiate_turntableProcess_xjal();
    turnStationProcess = instantiate_turnStationProcess_xjal();
    transferTableProcess = instantiate_transferTableProcess_xjal();
    cancelAction = instantiate_cancelAction_xjal();
    conveyToBlock = instantiate_conveyToBlock_xjal();
    conveyToAction = instantiate_conveyToAction_xjal();
    conveyToEnter_xjal = instantiate_conveyToEnter_xjal_xjal();
    switchCommand = instantiate_switchCommand_xjal();
    liftAction = instantiate_liftAction_xjal();
    liftProcess = instantiate_liftProcess_xjal();
    spurAction = instantiate_spurAction_xjal();
    spurProcess = instantiate_spurProcess_xjal();
    plainTransfer = instantiate_plainTransfer_xjal();
    waitTransferProcess = instantiate_waitTransferProcess_xjal();
    cancelProcess = instantiate_cancelProcess_xjal();
    changeDirectionAction = instantiate_changeDirectionAction_xjal();
    changeDirectionProcess = instantiate_changeDirectionProcess_xjal();
    cancelEnter_xjal = instantiate_cancelEnter_xjal_xjal();
    // createLevel builds level1 and the individual shapes through onStructureReady;
    // resetPlainVariables later puts those shapes into groups, so this must come first.
    createLevel();
    afterOwnerChanged();
  }

  @MireMexInternalCodegenAPI
  private void afterOwnerChanged() {
  }

  /**
   * No-argument form leaves the parameters and embedded blocks unset.
   */
  public Convey() {
  }

  /**
   * Marks the parameters as set, then stores the three modes directly, so the setters' change
   * hooks and onChange do not run.
   */
  public Convey(
    SourceType sourceType, TargetType targetType, RouteType routeIs) {
    markParametersAreSet();
    this.sourceType = sourceType;
    this.targetType = targetType;
    this.routeIs = routeIs;
  }

  @MireMexInternalCodegenAPI
  private void beforeCreate() {
  }

  @Override
  @MireMexInternalCodegenAPI
  @SuppressWarnings("unchecked")
  public void doCreate() {
    // Order matters: structure and presentation are set up first, then each embedded block is
    // configured, given its speed and created, and only after that are ports mapped and connected.
    super.doCreate();
    beforeCreate();
    afterPlainVariablesSetup();
    Map<String, Object> usdCollections_xjal = (Map) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
    // Groups the shapes made by createLevel into iconInfo and iconMnemonic; the icon
    // initialization below lists iconInfo, so this has to precede it.
    resetPlainVariables();
    initStructure();
    level1.initialize();
    presentation.initialize_xjal(false, false, new Object[]{
      level1
    });
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);

    beforeCreate();
    icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.Convey.icon", "modelElementDescriptors"), true, true, new Object[]{
      iconInfo,
      rectangle,
      iconBarActive,
      iconMnemonic,
      iconInfoButton,
      iconInfoButtonLine,
      iconClickSensor
    });
    icon.setIconOffsets(480.0,-1210.0);
    // Every embedded block goes through the same three steps in this order, configure, set speed
    // and createAsEmbedded, each with a null table input.
    configureConveyorEnter(conveyorEnter, null);
    setConveyorEnterSpeed(conveyorEnter, null);
    conveyorEnter.createAsEmbedded();
    configureMoveTo(moveTo, null);
    setMoveToSpeed(moveTo, null);
    moveTo.createAsEmbedded();
    configureSelectNext(selectNextAction, null);
    setSelectNextSpeed(selectNextAction, null);
    selectNextAction.createAsEmbedded();
    configureStationAction(stationAction, null);
    setStationActionSpeed(stationAction, null);
    stationAction.createAsEmbedded();
    configureEnter(enter, null);
    setEnterSpeed(enter, null);
    enter.createAsEmbedded();
    configureRemoveAction(removeAction, null);
    setRemoveActionSpeed(removeAction, null);
    removeAction.createAsEmbedded();
    configureRemoveProcess(removeProcess, null);
    setRemoveProcessSpeed(removeProcess, null);
    removeProcess.createAsEmbedded();
    configureMoveToAction(moveToAction, null);
    setMoveToActionSpeed(moveToAction, null);
    moveToAction.createAsEmbedded();
    configureWalkDelay(WA_1, null);
    setWalkDelaySpeed(WA_1, null);
    WA_1.createAsEmbedded();
    configureTransferAction(transferAction, null);
    setTransferActionSpeed(transferAction, null);
    transferAction.createAsEmbedded();
    configureTransfer(transfer, null);
    setTransferSpeed(transfer, null);
    transfer.createAsEmbedded();
    configureTurntableAction(turntableAction, null);
    setTurntableActionSpeed(turntableAction, null);
    turntableAction.createAsEmbedded();
    configureTurnStationAction(turnStationAction, null);
    setTurnStationActionSpeed(turnStationAction, null);
    turnStationAction.createAsEmbedded();
    configureTransferTableAction(transferTableAction, null);
    setTransferTableActionSpeed(transferTableAction, null);
    transferTableAction.createAsEmbedded();
    configureExitAction(exitAction, null);
    setExitActionSpeed(exitAction, null);
    exitAction.createAsEmbedded();
    configureExit(exit, null);
    setExitSpeed(exit, null);
    exit.createAsEmbedded();
    configureSelectOutput(selectOutput, null);
    setSelectOutputSpeed(selectOutput, null);
    selectOutput.createAsEmbedded();
    configureStationProcess(stationProcess, null);
    setStationProcessSpeed(stationProcess, null);
    stationProcess.createAsEmbedded();
    configureTurntableProcess(turntableProcess, null);
    setTurntableProcessSpeed(turntableProcess, null);
    turntableProcess.createAsEmbedded();
    configureTurnStationProcess(turnStationProcess, null);
    setTurnStationProcessSpeed(turnStationProcess, null);
    turnStationProcess.createAsEmbedded();
    configureTransferTableProcess(transferTableProcess, null);
    setTransferTableProcessSpeed(transferTableProcess, null);
    transferTableProcess.createAsEmbedded();
    configureCancelAction(cancelAction, null);
    setCancelActionSpeed(cancelAction, null);
    cancelAction.createAsEmbedded();
    configureConveyToBlock(conveyToBlock, null);
    setConveyToBlockSpeed(conveyToBlock, null);
    conveyToBlock.createAsEmbedded();
    configureConveyToAction(conveyToAction, null);
    setConveyToActionSpeed(conveyToAction, null);
    conveyToAction.createAsEmbedded();
    configureConveyToEnter(conveyToEnter_xjal, null);
    setConveyToEnterSpeed(conveyToEnter_xjal, null);
    conveyToEnter_xjal.createAsEmbedded();
    configureSwitchCommand(switchCommand, null);
    setSwitchCommandSpeed(switchCommand, null);
    switchCommand.createAsEmbedded();
    configureLiftAction(liftAction, null);
    setLiftActionSpeed(liftAction, null);
    liftAction.createAsEmbedded();
    configureLiftProcess(liftProcess, null);
    setLiftProcessSpeed(liftProcess, null);
    liftProcess.createAsEmbedded();
    configureSpurAction(spurAction, null);
    setSpurActionSpeed(spurAction, null);
    spurAction.createAsEmbedded();
    configureSpurProcess(spurProcess, null);
    setSpurProcessSpeed(spurProcess, null);
    spurProcess.createAsEmbedded();
    configurePlainTransfer(plainTransfer, null);
    setPlainTransferSpeed(plainTransfer, null);
    plainTransfer.createAsEmbedded();
    configureWaitTransferProcess(waitTransferProcess, null);
    setWaitTransferProcessSpeed(waitTransferProcess, null);
    waitTransferProcess.createAsEmbedded();
    configureCancelProcess(cancelProcess, null);
    setCancelProcessSpeed(cancelProcess, null);
    cancelProcess.createAsEmbedded();
    configureChangeDirectionAction(changeDirectionAction, null);
    setChangeDirectionActionSpeed(changeDirectionAction, null);
    changeDirectionAction.createAsEmbedded();
    configureChangeDirectionProcess(changeDirectionProcess, null);
    setChangeDirectionProcessSpeed(changeDirectionProcess, null);
    changeDirectionProcess.createAsEmbedded();
    configureCancelEnter(cancelEnter_xjal, null);
    setCancelEnterSpeed(cancelEnter_xjal, null);
    cancelEnter_xjal.createAsEmbedded();
    // The block's in and out ports are mapped onto the enter and exit transfer blocks, so every
    // arrival passes enterOnEnter and every regular departure passes exitOnEnter.
    in.map(enter.in);
    out.map(exit.out);
    // moveTo receives items only from moveToAction, which nextActionFor picks for CONVEYOR_MOVE_TO
    // commands.
    moveTo.in.connect(moveToAction.out);
    // After placement the item joins the dispatch loop: conveyorEnter, then WA_1, then
    // selectNextAction.
    conveyorEnter.out.connect(WA_1.in);
    WA_1.out.connect(selectNextAction.in);
    // Both moveTo and transfer feed switchCommand, which advances the command on entry;
    // switchCommand's out leads back to WA_1, closing the loop.
    moveTo.out.connect(switchCommand.in);
    transfer.out.connect(switchCommand.in);
    removeAction.out.connect(removeProcess.in);
    exitAction.out.connect(exit.in);
    // selectOutput follows enter: its false branch, taken for a current-position source, skips
    // placement and goes straight to WA_1, while its true branch goes through plainTransfer into
    // conveyorEnter.
    selectOutput.in.connect(enter.out);
    selectOutput.outF.connect(WA_1.in);
    removeProcess.out.connect(exit.in);
    switchCommand.in.connect(stationProcess.out);
    stationProcess.in.connect(stationAction.out);
    switchCommand.in.connect(turntableProcess.out);
    turntableProcess.in.connect(turntableAction.out);
    turnStationAction.out.connect(turnStationProcess.in);
    turnStationProcess.out.connect(switchCommand.in);
    transferTableAction.out.connect(transferTableProcess.in);
    transferTableProcess.out.connect(switchCommand.in);
    // Cancelled movements leave moveTo through ccl back to WA_1, where nextActionFor finds the
    // flag or pending request that cancel, cancelForChangeDirection or assignRoute set.
    moveTo.ccl.connect(WA_1.in);
    // Convey-to chain: conveyToAction and conveyToEnter_xjal both lead into conveyToBlock, whose
    // onEnter applies the pending request before the item returns to WA_1.
    conveyToBlock.out.connect(WA_1.in);
    conveyToEnter_xjal.out.connect(conveyToBlock.in);
    conveyToAction.out.connect(conveyToBlock.in);
    // Closes the main loop: after each advanced command the item goes back to the zero-time delay
    // for its next dispatch.
    switchCommand.out.connect(WA_1.in);
    liftProcess.in.connect(liftAction.out);
    liftProcess.out.connect(switchCommand.in);
    switchCommand.in.connect(spurProcess.out);
    spurProcess.in.connect(spurAction.out);
    // plainTransfer sits between selectOutput and conveyorEnter so that its onAtEnter stores the
    // location record before conveyorEnter reads it.
    conveyorEnter.in.connect(plainTransfer.out);
    plainTransfer.in.connect(selectOutput.outT);
    // transferAction leads into the zero-delay waitTransferProcess and from there into transfer;
    // cancel and cancelForChangeDirection take waiting items out of waitTransferProcess.
    transfer.in.connect(waitTransferProcess.out);
    waitTransferProcess.in.connect(transferAction.out);
    // Cancelled items go from cancelAction into cancelProcess, whose out is mapped to outRedirect,
    // not to the regular out port.
    cancelAction.out.connect(cancelProcess.in);
    outRedirect.map((Port) cancelProcess.out);
    // Each process block's ccl output returns to WA_1, so an aborted turntable, transfer table,
    // turn station, station, lift or spur step is dispatched again.
    turntableProcess.ccl.connect(WA_1.in);
    transferTableProcess.ccl.connect(WA_1.in);
    turnStationProcess.ccl.connect(WA_1.in);
    stationProcess.ccl.connect(WA_1.in);
    liftProcess.ccl.connect(WA_1.in);
    spurProcess.ccl.connect(WA_1.in);
    // After a direction change the item continues into cancelProcess, so it also leaves through
    // outRedirect and onCancel runs for it.
    changeDirectionAction.out.connect(changeDirectionProcess.in);
    changeDirectionProcess.out.connect(cancelProcess.in);
    // Items taken out of waitTransferProcess by a cancel or direction change come back into the
    // loop here.
    cancelEnter_xjal.out.connect(WA_1.in);
    setupInitialConditions_xjal(Convey.class);
    getTopBlock();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    // Starts every embedded block after the superclass start, in the order in which they were
    // created.
    super.doStart();
    conveyorEnter.startAsEmbedded();
    moveTo.startAsEmbedded();
    selectNextAction.startAsEmbedded();
    stationAction.startAsEmbedded();
    enter.startAsEmbedded();
    removeAction.startAsEmbedded();
    removeProcess.startAsEmbedded();
    moveToAction.startAsEmbedded();
    WA_1.startAsEmbedded();
    transferAction.startAsEmbedded();
    transfer.startAsEmbedded();
    turntableAction.startAsEmbedded();
    turnStationAction.startAsEmbedded();
    transferTableAction.startAsEmbedded();
    exitAction.startAsEmbedded();
    exit.startAsEmbedded();
    selectOutput.startAsEmbedded();
    stationProcess.startAsEmbedded();
    turntableProcess.startAsEmbedded();
    turnStationProcess.startAsEmbedded();
    transferTableProcess.startAsEmbedded();
    cancelAction.startAsEmbedded();
    conveyToBlock.startAsEmbedded();
    conveyToAction.startAsEmbedded();
    conveyToEnter_xjal.startAsEmbedded();
    switchCommand.startAsEmbedded();
    liftAction.startAsEmbedded();
    liftProcess.startAsEmbedded();
    spurAction.startAsEmbedded();
    spurProcess.startAsEmbedded();
    plainTransfer.startAsEmbedded();
    waitTransferProcess.startAsEmbedded();
    cancelProcess.startAsEmbedded();
    changeDirectionAction.startAsEmbedded();
    changeDirectionProcess.startAsEmbedded();
    cancelEnter_xjal.startAsEmbedded();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    afterPlainVariablesSetup();
  }

  @MireMexInternalCodegenAPI
  private void afterPlainVariablesSetup() {
  }

  /**
   * Places the item on the conveyor at the start location and direction taken from its location
   * record.
   */
  public ConveyorEnter_xjal<T> conveyorEnter; // Conveyor Enter

  /**
   * Runs CONVEYOR_MOVE_TO commands; moveToLocation supplies the target from the current command.
   */
  public ConveyorMoveTo_xjal<T> moveTo; // Conveyor Move To

  /**
   * Central dispatch: nextActionFor computes the choice for each item on every pass, and each
   * action output is attached to this block in its configure method.
   */
  public SelectOutputIn<T> selectNextAction; // Select next action

  public SelectOutputOut<T> stationAction; // Station action

  public PlainTransfer<T> enter; // Enter

  public SelectOutputOut<T> removeAction; // Remove action

  /**
   * Takes items off the conveyor when removeFromConveyor was requested, then places them in a
   * custom station target if one applies.
   */
  public ConveyorExit<T> removeProcess; // Remove process

  public SelectOutputOut<T> moveToAction; // Move to action

  /**
   * Zero-time delay that every loop pass goes through before dispatch; remove looks for the agent
   * here first.
   */
  public Delay<T> WA_1;

  public SelectOutputOut<T> transferAction; // Transfer action

  /**
   * Runs CONVEYOR_TRANSFER commands with location and direction taken from TransferCommandData.
   */
  public ConveyorTransfer_xjal<T> transfer; // Conveyor Transfer

  public SelectOutputOut<T> turntableAction; // Turntable action

  public SelectOutputOut<T> turnStationAction; // TurnStation action

  public SelectOutputOut<T> transferTableAction; // TransferTable action

  public SelectOutputOut<T> exitAction; // Exit action

  /**
   * Backs the block's out port; entering it removes the item's state before onExit runs.
   */
  public PlainTransfer<T> exit; // Exit

  /**
   * Condition is false only for SOURCE_CURRENT_POSITION; on the true branch the agent is first
   * taken off any conveyor it is on.
   */
  public SelectOutput<Agent> selectOutput; // Checks whether the source location is given

  public InternalFlowchart_xjal<T> stationProcess; // Conveyor Simple Station

  public InternalFlowchart_xjal<T> turntableProcess; // Conveyor Turntable

  public InternalFlowchart_xjal<T> turnStationProcess; // Conveyor Turn Station

  public InternalFlowchart_xjal<T> transferTableProcess; // Conveyor Transfer Table

  public SelectOutputOut<T> cancelAction; // Cancel action

  /**
   * Entering it applies the item's pending request or recomputes the route to this block's target.
   */
  public PlainTransfer<T> conveyToBlock; // Convey to block

  public SelectOutputOut<Agent> conveyToAction; // Convey to action

  /**
   * Entry point that assignRoute uses to push an item taken out of moveTo into the convey-to
   * chain.
   */
  public Enter<Agent> conveyToEnter_xjal; // Convey to Enter

  /**
   * Entering it advances the item's command, so the next dispatch sees the next step of the plan.
   */
  public PlainTransfer<Agent> switchCommand; // Switch command

  public SelectOutputOut<T> liftAction; // Lift action

  public InternalFlowchart_xjal<T> liftProcess; // Lift process

  public SelectOutputOut<T> spurAction; // Spur action

  public InternalFlowchart_xjal<T> spurProcess; // Spur process

  public PlainTransfer<T> plainTransfer; // PlainTransfer

  /**
   * Zero-time holding step before a conveyor transfer; cancel and direction changes take items
   * from here and push them through cancelEnter_xjal.
   */
  public Delay<T> waitTransferProcess; // Wait near the conveyor transfer

  /**
   * Zero-time delay whose entry refreshes the animation, removes the item's state and calls
   * onCancel; its out port backs outRedirect.
   */
  public Delay<T> cancelProcess; // Cancel process

  public SelectOutputOut<T> changeDirectionAction; // Change direction action

  /**
   * Zero-time delay whose entry re-registers the item along the conveyors it has run past; its out
   * leads into cancelProcess.
   */
  public Delay<T> changeDirectionProcess; // Change direction process

  /**
   * Entry point through which items taken from waitTransferProcess return to WA_1.
   */
  public Enter<Agent> cancelEnter_xjal; // Cancel Enter

  public FlowchartMappedPort in = new FlowchartMappedPort(this); // Block input port

  public FlowchartMappedPort out = new FlowchartMappedPort(this); // Block output port

  /**
   * Mapped onto cancelProcess.out, so cancelled and direction-changed items leave here rather than
   * through out.
   */
  public Port<Object, Object> outRedirect = new Port<>(this); // Cancelled items exit here

  /**
   * Each factory returns an anonymous subclass that turns off database logging and hands its
   * parameters and callbacks to private methods of this block.
   */
  protected ConveyorEnter_xjal<T> instantiate_conveyorEnter_xjal() {
    return new ConveyorEnter_xjal<T>(getEngine(), this, null) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      @Override
      public ILocation location(T agent_xjal) {
        // Start location and direction come from the record stored on plainTransfer entry, not
        // from evaluating the parameters again.
        return enterLocation(this, agent_xjal);
      }
      @Override
      public ConveyorDirection direction(T agent_xjal) {
        return enterDirection(this, agent_xjal);
      }
      @Override
      public boolean changeOrientation(T agent_xjal) {
        return enterChangeOrientation(this, agent_xjal);
      }
      @Override
      public AgentOrientation orientation(T agent_xjal) {
        return enterOrientation(this, agent_xjal);
      }
      @Override
      public void onExit(T agent_xjal) {
        // The location record is dropped as soon as placement is finished.
        enterOnExit(this, agent_xjal);
      }
    };
  }

  private void configureConveyorEnter(ConveyorEnter_xjal<T> element_xjal, TableInput table_xjal) {
  }

  @MireMexInternalCodegenAPI
  private void setConveyorEnterSpeed(ConveyorEnter_xjal<T> element_xjal, TableInput table_xjal) {
  }

  protected ConveyorMoveTo_xjal<T> instantiate_moveTo_xjal() {
    return new ConveyorMoveTo_xjal<T>(getEngine(), this, null) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      @Override
      public ILocation location(T agent_xjal) {
        return moveToLocation(this, agent_xjal);
      }
      @Override
      public void onRemove(T agent_xjal) {
        moveToOnRemove(this, agent_xjal);
      }
    };
  }

  private void configureMoveTo(ConveyorMoveTo_xjal<T> element_xjal, TableInput table_xjal) {
  }

  @MireMexInternalCodegenAPI
  private void setMoveToSpeed(ConveyorMoveTo_xjal<T> element_xjal, TableInput table_xjal) {
  }

  protected SelectOutputIn<T> instantiate_selectNextAction_xjal() {
    return new SelectOutputIn<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      public SelectOutputOut choice(T agent_xjal) {
        return selectNextChoice(this, agent_xjal);
      }
    };
  }

  private void configureSelectNext(SelectOutputIn<T> element_xjal, TableInput table_xjal) {
    // The choice is deterministic: selectNextChoice names the output instead of probabilities
    // deciding it.
    element_xjal.conditionIsProbabilistic = false;
    element_xjal.choiceIsVolatile = true;
  }

  @MireMexInternalCodegenAPI
  private void setSelectNextSpeed(SelectOutputIn<T> element_xjal, TableInput table_xjal) {
    element_xjal.setSpeed(10, MPS);
  }

  protected SelectOutputOut<T> instantiate_stationAction_xjal() {
    return new SelectOutputOut<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      public void onExit(T agent_xjal) {
        logStationAction(this, agent_xjal);
      }
    };
  }

  private void configureStationAction(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    // Registers this output with selectNextAction so nextActionFor can return it; every action
    // block below is attached the same way.
    element_xjal.selectOutputIn = selectNextAction;
  }

  @MireMexInternalCodegenAPI
  private void setStationActionSpeed(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.setSpeed(10, MPS);
  }

  protected PlainTransfer<T> instantiate_enter_xjal() {
    return new PlainTransfer<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      public void onEnter(T agent_xjal) {
        enterOnEnter(this, agent_xjal);
      }
    };
  }

  private void configureEnter(PlainTransfer<T> element_xjal, TableInput table_xjal) {
  }

  @MireMexInternalCodegenAPI
  private void setEnterSpeed(PlainTransfer<T> element_xjal, TableInput table_xjal) {
    element_xjal.setSpeed(10, MPS);
  }

  protected SelectOutputOut<T> instantiate_removeAction_xjal() {
    return new SelectOutputOut<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      public void onExit(T agent_xjal) {
        logRemoveAction(this, agent_xjal);
      }
    };
  }

  private void configureRemoveAction(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.selectOutputIn = selectNextAction;
  }

  @MireMexInternalCodegenAPI
  private void setRemoveActionSpeed(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.setSpeed(10, MPS);
  }

  protected ConveyorExit<T> instantiate_removeProcess_xjal() {
    return new ConveyorExit<T>(getEngine(), this, null) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      @Override
      public boolean removeFromSpace(T agent_xjal) {
        return removeExitFromSpace(this, agent_xjal);
      }
      @Override
      public void onExit(T agent_xjal) {
        removeExitOnExit(this, agent_xjal);
      }
    };
  }

  private void configureRemoveProcess(ConveyorExit<T> element_xjal, TableInput table_xjal) {
  }

  @MireMexInternalCodegenAPI
  private void setRemoveProcessSpeed(ConveyorExit<T> element_xjal, TableInput table_xjal) {
  }

  protected SelectOutputOut<T> instantiate_moveToAction_xjal() {
    return new SelectOutputOut<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      public void onExit(T agent_xjal) {
        logMoveAction(this, agent_xjal);
      }
    };
  }

  private void configureMoveToAction(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.selectOutputIn = selectNextAction;
  }

  @MireMexInternalCodegenAPI
  private void setMoveToActionSpeed(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.setSpeed(10, MPS);
  }

  protected Delay<T> instantiate_WA_1_xjal() {
    return new Delay<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      public double delayTime(T agent_xjal) {
        return walkDelayTime(this, agent_xjal);
      }
      @MireMexInternalCodegenAPI
      public TimeUnits getUnitsForCodeOf_delayTime() {
        return SECOND;
      }
      public void onRemove(T agent_xjal) {
        walkDelayOnRemove(this, agent_xjal);
      }
    };
  }

  private void configureWalkDelay(Delay<T> element_xjal, TableInput table_xjal) {
    // Delay defaults except two fields: maximumCapacity is true and restoreEntityLocationOnExit is
    // false; waitTransferProcess uses the same settings.
    element_xjal.type = element_xjal._type_DefaultValue_xjal();
    element_xjal.capacity = element_xjal._capacity_DefaultValue_xjal();
    element_xjal.maximumCapacity = true;
    element_xjal.entityLocation = element_xjal._entityLocation_DefaultValue_xjal();
    element_xjal.pushProtocol = element_xjal._pushProtocol_DefaultValue_xjal();
    element_xjal.restoreEntityLocationOnExit = false;
    element_xjal.forceStatisticsCollection = element_xjal._forceStatisticsCollection_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setWalkDelaySpeed(Delay<T> element_xjal, TableInput table_xjal) {
    element_xjal.setSpeed(10, MPS);
  }

  protected SelectOutputOut<T> instantiate_transferAction_xjal() {
    return new SelectOutputOut<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      public void onExit(T agent_xjal) {
        logTransferAction(this, agent_xjal);
      }
    };
  }

  private void configureTransferAction(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.selectOutputIn = selectNextAction;
  }

  @MireMexInternalCodegenAPI
  private void setTransferActionSpeed(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.setSpeed(10, MPS);
  }

  protected ConveyorTransfer_xjal<T> instantiate_transfer_xjal() {
    return new ConveyorTransfer_xjal<T>(getEngine(), this, null) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      @Override
      public ILocation location(T agent_xjal) {
        return transferLocation(this, agent_xjal);
      }
      @Override
      public ConveyorDirection direction(T agent_xjal) {
        return transferDirection(this, agent_xjal);
      }
    };
  }

  private void configureTransfer(ConveyorTransfer_xjal<T> element_xjal, TableInput table_xjal) {
  }

  @MireMexInternalCodegenAPI
  private void setTransferSpeed(ConveyorTransfer_xjal<T> element_xjal, TableInput table_xjal) {
  }

  protected SelectOutputOut<T> instantiate_turntableAction_xjal() {
    return new SelectOutputOut<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      public void onExit(T agent_xjal) {
        logTurntableAction(this, agent_xjal);
      }
    };
  }

  private void configureTurntableAction(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.selectOutputIn = selectNextAction;
  }

  @MireMexInternalCodegenAPI
  private void setTurntableActionSpeed(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.setSpeed(10, MPS);
  }

  protected SelectOutputOut<T> instantiate_turnStationAction_xjal() {
    return new SelectOutputOut<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      public void onExit(T agent_xjal) {
        logTurnStationAction(this, agent_xjal);
      }
    };
  }

  private void configureTurnStationAction(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.selectOutputIn = selectNextAction;
  }

  @MireMexInternalCodegenAPI
  private void setTurnStationActionSpeed(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.setSpeed(10, MPS);
  }

  protected SelectOutputOut<T> instantiate_transferTableAction_xjal() {
    return new SelectOutputOut<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      public void onExit(T agent_xjal) {
        logTransferTableAction(this, agent_xjal);
      }
    };
  }

  private void configureTransferTableAction(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.selectOutputIn = selectNextAction;
  }

  @MireMexInternalCodegenAPI
  private void setTransferTableActionSpeed(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.setSpeed(10, MPS);
  }

  protected SelectOutputOut<T> instantiate_exitAction_xjal() {
    return new SelectOutputOut<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      public void onExit(T agent_xjal) {
        logExitAction(this, agent_xjal);
      }
    };
  }

  private void configureExitAction(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.selectOutputIn = selectNextAction;
  }

  @MireMexInternalCodegenAPI
  private void setExitActionSpeed(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.setSpeed(10, MPS);
  }

  protected PlainTransfer<T> instantiate_exit_xjal() {
    return new PlainTransfer<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      // The exit block's onAtEnter runs the user's onAtExit while the item is still tracked; its
      // onEnter then removes the state and calls onExit.
      public void onAtEnter(T agent_xjal) {
        exitOnAtExit(this, agent_xjal);
      }
      public void onEnter(T agent_xjal) {
        exitOnEnter(this, agent_xjal);
      }
    };
  }

  private void configureExit(PlainTransfer<T> element_xjal, TableInput table_xjal) {
  }

  @MireMexInternalCodegenAPI
  private void setExitSpeed(PlainTransfer<T> element_xjal, TableInput table_xjal) {
    element_xjal.setSpeed(10, MPS);
  }

  protected SelectOutput<Agent> instantiate_selectOutput_xjal() {
    return new SelectOutput<Agent>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      public boolean condition(Agent agent_xjal) {
        return selectOutputCondition(this, agent_xjal);
      }
      public void onExitTrue(Agent agent_xjal) {
        selectOutputOnExitTrue(this, agent_xjal);
      }
    };
  }

  private void configureSelectOutput(SelectOutput<Agent> element_xjal, TableInput table_xjal) {
    element_xjal.conditionIsProbabilistic = false;
    element_xjal.choiceIsVolatile = true;
  }

  @MireMexInternalCodegenAPI
  private void setSelectOutputSpeed(SelectOutput<Agent> element_xjal, TableInput table_xjal) {
    element_xjal.setSpeed(10, MPS);
  }

  protected InternalFlowchart_xjal<T> instantiate_stationProcess_xjal() {
    return new InternalFlowchart_xjal<T>(getEngine(), this, null) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      @Override
      public ConveyorStation conveyorStation(T agent_xjal) {
        return stationProcessStation(this, agent_xjal);
      }
      @Override
      public void onRemove(T agent_xjal) {
        stationProcessOnRemove(this, agent_xjal);
      }
    };
  }

  private void configureStationProcess(InternalFlowchart_xjal<T> element_xjal, TableInput table_xjal) {
    // The station process keeps the default type value, while the other process blocks get an
    // explicit type constant.
    element_xjal.type = element_xjal._type_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setStationProcessSpeed(InternalFlowchart_xjal<T> element_xjal, TableInput table_xjal) {
  }

  protected InternalFlowchart_xjal<T> instantiate_turntableProcess_xjal() {
    return new InternalFlowchart_xjal<T>(getEngine(), this, null) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      @Override
      public ConveyorTurntable conveyorTurntable(T agent_xjal) {
        return turntableOf(this, agent_xjal);
      }
      @Override
      public ConveyorPath sourceConveyorPath(T agent_xjal) {
        return turntableSourcePath(this, agent_xjal);
      }
      @Override
      public ConveyorPath targetConveyorPath(T agent_xjal) {
        return turntableTargetPath(this, agent_xjal);
      }
      @Override
      public void onRemove(T agent_xjal) {
        turntableOnRemove(this, agent_xjal);
      }
    };
  }

  private void configureTurntableProcess(InternalFlowchart_xjal<T> element_xjal, TableInput table_xjal) {
    // Turntable type; the overrides above supply the turntable and the source and target paths
    // from TurntableCommandData.
    element_xjal.type = InternalFlowchart_xjal.CONVEYOR_TURNTABLE;
  }

  @MireMexInternalCodegenAPI
  private void setTurntableProcessSpeed(InternalFlowchart_xjal<T> element_xjal, TableInput table_xjal) {
  }

  protected InternalFlowchart_xjal<T> instantiate_turnStationProcess_xjal() {
    return new InternalFlowchart_xjal<T>(getEngine(), this, null) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      @Override
      public ConveyorTurnStation conveyorTurnStation(T agent_xjal) {
        return turnStationOf(this, agent_xjal);
      }
      @Override
      public ConveyorPath sourceConveyorPath(T agent_xjal) {
        return turnStationSourcePath(this, agent_xjal);
      }
      @Override
      public ConveyorPath targetConveyorPath(T agent_xjal) {
        return turnStationTargetPath(this, agent_xjal);
      }
      @Override
      public void onRemove(T agent_xjal) {
        turnStationOnRemove(this, agent_xjal);
      }
    };
  }

  private void configureTurnStationProcess(InternalFlowchart_xjal<T> element_xjal, TableInput table_xjal) {
    element_xjal.type = InternalFlowchart_xjal.CONVEYOR_TURN_STATION;
  }

  @MireMexInternalCodegenAPI
  private void setTurnStationProcessSpeed(InternalFlowchart_xjal<T> element_xjal, TableInput table_xjal) {
  }

  protected InternalFlowchart_xjal<T> instantiate_transferTableProcess_xjal() {
    return new InternalFlowchart_xjal<T>(getEngine(), this, null) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      @Override
      public ConveyorTransferTable conveyorTransferTable(T agent_xjal) {
        return transferTableOf(this, agent_xjal);
      }
      @Override
      public ConveyorPath sourceConveyorPath(T agent_xjal) {
        return transferTableSourcePath(this, agent_xjal);
      }
      @Override
      public ConveyorPath targetConveyorPath(T agent_xjal) {
        return transferTableTargetPath(this, agent_xjal);
      }
      @Override
      public void onRemove(T agent_xjal) {
        transferTableOnRemove(this, agent_xjal);
      }
    };
  }

  private void configureTransferTableProcess(InternalFlowchart_xjal<T> element_xjal, TableInput table_xjal) {
    element_xjal.type = InternalFlowchart_xjal.CONVEYOR_TRANSFER_TABLE;
  }

  @MireMexInternalCodegenAPI
  private void setTransferTableProcessSpeed(InternalFlowchart_xjal<T> element_xjal, TableInput table_xjal) {
  }

  protected SelectOutputOut<T> instantiate_cancelAction_xjal() {
    return new SelectOutputOut<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      public void onExit(T agent_xjal) {
        logCancelAction(this, agent_xjal);
      }
    };
  }

  private void configureCancelAction(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.selectOutputIn = selectNextAction;
  }

  @MireMexInternalCodegenAPI
  private void setCancelActionSpeed(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.setSpeed(10, MPS);
  }

  protected PlainTransfer<T> instantiate_conveyToBlock_xjal() {
    return new PlainTransfer<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      public void onEnter(T agent_xjal) {
        conveyToBlockOnEnter(this, agent_xjal);
      }
    };
  }

  private void configureConveyToBlock(PlainTransfer<T> element_xjal, TableInput table_xjal) {
  }

  @MireMexInternalCodegenAPI
  private void setConveyToBlockSpeed(PlainTransfer<T> element_xjal, TableInput table_xjal) {
  }

  protected SelectOutputOut<Agent> instantiate_conveyToAction_xjal() {
    return new SelectOutputOut<Agent>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      public void onExit(Agent agent_xjal) {
        logConveyToAction(this, agent_xjal);
      }
    };
  }

  private void configureConveyToAction(SelectOutputOut<Agent> element_xjal, TableInput table_xjal) {
    element_xjal.selectOutputIn = selectNextAction;
  }

  @MireMexInternalCodegenAPI
  private void setConveyToActionSpeed(SelectOutputOut<Agent> element_xjal, TableInput table_xjal) {
  }

  protected Enter<Agent> instantiate_conveyToEnter_xjal_xjal() {
    return new Enter<Agent>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
    };
  }

  private void configureConveyToEnter(Enter<Agent> element_xjal, TableInput table_xjal) {
    element_xjal.locationType = element_xjal._locationType_DefaultValue_xjal();
    element_xjal.locationXYZInNetwork = element_xjal._locationXYZInNetwork_DefaultValue_xjal();
    element_xjal.addToCustomPopulation = element_xjal._addToCustomPopulation_DefaultValue_xjal();
    element_xjal.pushProtocol = element_xjal._pushProtocol_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setConveyToEnterSpeed(Enter<Agent> element_xjal, TableInput table_xjal) {
  }

  protected PlainTransfer<Agent> instantiate_switchCommand_xjal() {
    return new PlainTransfer<Agent>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      public void onEnter(Agent agent_xjal) {
        switchCommandOnEnter(this, agent_xjal);
      }
    };
  }

  private void configureSwitchCommand(PlainTransfer<Agent> element_xjal, TableInput table_xjal) {
  }

  @MireMexInternalCodegenAPI
  private void setSwitchCommandSpeed(PlainTransfer<Agent> element_xjal, TableInput table_xjal) {
  }

  protected SelectOutputOut<T> instantiate_liftAction_xjal() {
    return new SelectOutputOut<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      public void onExit(T agent_xjal) {
        logLiftAction(this, agent_xjal);
      }
    };
  }

  private void configureLiftAction(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.selectOutputIn = selectNextAction;
  }

  @MireMexInternalCodegenAPI
  private void setLiftActionSpeed(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.setSpeed(10, MPS);
  }

  protected InternalFlowchart_xjal<T> instantiate_liftProcess_xjal() {
    return new InternalFlowchart_xjal<T>(getEngine(), this, null) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      @Override
      public Lift lift(T agent_xjal) {
        return liftOf(this, agent_xjal);
      }
      @Override
      public LiftPortImpl sourceLiftPort(T agent_xjal) {
        return liftSourcePort(this, agent_xjal);
      }
      @Override
      public LiftPortImpl targetLiftPort(T agent_xjal) {
        return liftTargetPort(this, agent_xjal);
      }
      @Override
      public void onRemove(T agent_xjal) {
        liftOnRemove(this, agent_xjal);
      }
    };
  }

  private void configureLiftProcess(InternalFlowchart_xjal<T> element_xjal, TableInput table_xjal) {
    element_xjal.type = InternalFlowchart_xjal.LIFT;
  }

  @MireMexInternalCodegenAPI
  private void setLiftProcessSpeed(InternalFlowchart_xjal<T> element_xjal, TableInput table_xjal) {
  }

  protected SelectOutputOut<T> instantiate_spurAction_xjal() {
    return new SelectOutputOut<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      public void onExit(T agent_xjal) {
        logSpurAction(this, agent_xjal);
      }
    };
  }

  private void configureSpurAction(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.selectOutputIn = selectNextAction;
  }

  @MireMexInternalCodegenAPI
  private void setSpurActionSpeed(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.setSpeed(10, MPS);
  }

  protected InternalFlowchart_xjal<T> instantiate_spurProcess_xjal() {
    return new InternalFlowchart_xjal<T>(getEngine(), this, null) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      @Override
      public ConveyorSpur spur(T agent_xjal) {
        return spurOf(this, agent_xjal);
      }
      @Override
      public ConveyorDirection direction(T agent_xjal) {
        return spurDirection(this, agent_xjal);
      }
      @Override
      public boolean merge(T agent_xjal) {
        return spurMerge(this, agent_xjal);
      }
      @Override
      public void onRemove(T agent_xjal) {
        spurOnRemove(this, agent_xjal);
      }
    };
  }

  private void configureSpurProcess(InternalFlowchart_xjal<T> element_xjal, TableInput table_xjal) {
    element_xjal.type = InternalFlowchart_xjal.CONVEYOR_SPUR;
  }

  @MireMexInternalCodegenAPI
  private void setSpurProcessSpeed(InternalFlowchart_xjal<T> element_xjal, TableInput table_xjal) {
  }

  protected PlainTransfer<T> instantiate_plainTransfer_xjal() {
    return new PlainTransfer<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      public void onAtEnter(T agent_xjal) {
        plainTransferOnAtEnter(this, agent_xjal);
      }
      public void onCancelEnter(T agent_xjal) {
        plainTransferOnCancelEnter(this, agent_xjal);
      }
    };
  }

  private void configurePlainTransfer(PlainTransfer<T> element_xjal, TableInput table_xjal) {
  }

  @MireMexInternalCodegenAPI
  private void setPlainTransferSpeed(PlainTransfer<T> element_xjal, TableInput table_xjal) {
  }

  protected Delay<T> instantiate_waitTransferProcess_xjal() {
    return new Delay<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      public double delayTime(T agent_xjal) {
        return waitTransferDelayTime(this, agent_xjal);
      }
      @MireMexInternalCodegenAPI
      public TimeUnits getUnitsForCodeOf_delayTime() {
        return SECOND;
      }
      public void onRemove(T agent_xjal) {
        waitTransferOnRemove(this, agent_xjal);
      }
    };
  }

  private void configureWaitTransferProcess(Delay<T> element_xjal, TableInput table_xjal) {
    element_xjal.type = element_xjal._type_DefaultValue_xjal();
    element_xjal.capacity = element_xjal._capacity_DefaultValue_xjal();
    element_xjal.maximumCapacity = true;
    element_xjal.entityLocation = element_xjal._entityLocation_DefaultValue_xjal();
    element_xjal.pushProtocol = element_xjal._pushProtocol_DefaultValue_xjal();
    element_xjal.restoreEntityLocationOnExit = false;
    element_xjal.forceStatisticsCollection = element_xjal._forceStatisticsCollection_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setWaitTransferProcessSpeed(Delay<T> element_xjal, TableInput table_xjal) {
    element_xjal.setSpeed(10, MPS);
  }

  protected Delay<T> instantiate_cancelProcess_xjal() {
    return new Delay<T>(getEngine(), this, null) {
      public double delayTime(T agent_xjal) {
        return cancelDelayTime(this, agent_xjal);
      }
      @MireMexInternalCodegenAPI
      public TimeUnits getUnitsForCodeOf_delayTime() {
        return SECOND;
      }
      // prevDelayDuration is ignored; entry alone triggers the cancel cleanup.
      public void onEnter(T agent_xjal, double prevDelayDuration) {
        cancelOnEnter(this, agent_xjal, prevDelayDuration);
      }
    };
  }

  private void configureCancelProcess(Delay<T> element_xjal, TableInput table_xjal) {
    element_xjal.type = element_xjal._type_DefaultValue_xjal();
    element_xjal.capacity = element_xjal._capacity_DefaultValue_xjal();
    element_xjal.maximumCapacity = true;
    element_xjal.entityLocation = element_xjal._entityLocation_DefaultValue_xjal();
    element_xjal.pushProtocol = element_xjal._pushProtocol_DefaultValue_xjal();
    element_xjal.restoreEntityLocationOnExit = element_xjal._restoreEntityLocationOnExit_DefaultValue_xjal();
    element_xjal.forceStatisticsCollection = element_xjal._forceStatisticsCollection_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setCancelProcessSpeed(Delay<T> element_xjal, TableInput table_xjal) {
  }

  protected SelectOutputOut<T> instantiate_changeDirectionAction_xjal() {
    return new SelectOutputOut<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
      public void onExit(T agent_xjal) {
        logChangeDirectionAction(this, agent_xjal);
      }
    };
  }

  private void configureChangeDirectionAction(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.selectOutputIn = selectNextAction;
  }

  @MireMexInternalCodegenAPI
  private void setChangeDirectionActionSpeed(SelectOutputOut<T> element_xjal, TableInput table_xjal) {
    element_xjal.setSpeed(10, MPS);
  }

  protected Delay<T> instantiate_changeDirectionProcess_xjal() {
    return new Delay<T>(getEngine(), this, null) {
      public double delayTime(T agent_xjal) {
        return changeDirectionDelayTime(this, agent_xjal);
      }
      @MireMexInternalCodegenAPI
      public TimeUnits getUnitsForCodeOf_delayTime() {
        return SECOND;
      }
      public void onEnter(T agent_xjal, double prevDelayDuration) {
        changeDirectionOnEnter(this, agent_xjal, prevDelayDuration);
      }
    };
  }

  private void configureChangeDirectionProcess(Delay<T> element_xjal, TableInput table_xjal) {
    element_xjal.type = element_xjal._type_DefaultValue_xjal();
    element_xjal.capacity = element_xjal._capacity_DefaultValue_xjal();
    // Unlike the other delays here, every field stays at its default, maximumCapacity included.
    element_xjal.maximumCapacity = element_xjal._maximumCapacity_DefaultValue_xjal();
    element_xjal.entityLocation = element_xjal._entityLocation_DefaultValue_xjal();
    element_xjal.pushProtocol = element_xjal._pushProtocol_DefaultValue_xjal();
    element_xjal.restoreEntityLocationOnExit = element_xjal._restoreEntityLocationOnExit_DefaultValue_xjal();
    element_xjal.forceStatisticsCollection = element_xjal._forceStatisticsCollection_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setChangeDirectionProcessSpeed(Delay<T> element_xjal, TableInput table_xjal) {
  }

  protected Enter<Agent> instantiate_cancelEnter_xjal_xjal() {
    return new Enter<Agent>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType_xjal) {
        return false;
      }
    };
  }

  private void configureCancelEnter(Enter<Agent> element_xjal, TableInput table_xjal) {
    element_xjal.locationType = element_xjal._locationType_DefaultValue_xjal();
    element_xjal.locationXYZInNetwork = element_xjal._locationXYZInNetwork_DefaultValue_xjal();
    element_xjal.addToCustomPopulation = element_xjal._addToCustomPopulation_DefaultValue_xjal();
    element_xjal.pushProtocol = element_xjal._pushProtocol_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setCancelEnterSpeed(Enter<Agent> element_xjal, TableInput table_xjal) {
  }

  private ILocation enterLocation(ConveyorEnter_xjal<T> element_xjal, T agent_xjal) {
	  // The record exists at this point because plainTransfer stores it on onAtEnter before the
	  // item reaches conveyorEnter.
	  return locationRecords.get(agent_xjal).startLocation;
  }

  private ConveyorDirection enterDirection(ConveyorEnter_xjal<T> element_xjal, T agent_xjal) {
	  // Direction derived from the start location when the record was made; null for a start that
	  // is not a conveyor offset.
	  return locationRecords.get(agent_xjal).direction;
  }

  private boolean enterChangeOrientation(ConveyorEnter_xjal<T> element_xjal, T agent_xjal) {
	  return changeOrientation(agent_xjal);
  }

  private AgentOrientation enterOrientation(ConveyorEnter_xjal<T> element_xjal, T agent_xjal) {
	  return orientation(agent_xjal);
  }

  private void enterOnExit(ConveyorEnter_xjal<T> element_xjal, T agent_xjal) {
	  // Placement is finished, so later calls to sourceLocation and targetLocation evaluate the
	  // parameters again, as routeToTarget relies on.
	  removeLocationRecord(agent_xjal);
  }

  private ILocation moveToLocation(ConveyorMoveTo_xjal<T> element_xjal, T agent_xjal) {
	  // The cast holds because nextActionFor sends an item to moveTo only while its current
	  // command is CONVEYOR_MOVE_TO; the same reasoning covers each command cast in the helpers
	  // below.
	  return ((ConveyorItemTarget) commandOf(agent_xjal)).getLocation();
  }

  private void moveToOnRemove(ConveyorMoveTo_xjal<T> element_xjal, T agent_xjal) {
	  onRemove(agent_xjal);
  }

  @SuppressWarnings({"unused", "rawtypes"})
private SelectOutputOut selectNextChoice(SelectOutputIn<T> element_xjal, T agent_xjal) {
	  // selectNextAction asks this for every item on every pass through the loop.
	  return nextActionFor(agent_xjal);
  }

  private void logStationAction(SelectOutputOut<T> element_xjal, T agent_xjal) {
	  MHLLogger.debug(Convey.class, this, "Station action {item=%s}", agent_xjal);
  }

  private void enterOnEnter(PlainTransfer<T> element_xjal, T agent_xjal) {
	  // State is added before the user callback, so onEnter already sees the item in contains and
	  // size, and a route failure from createItemState is reported before the callback runs.
	  addItem(agent_xjal);
	  onEnter(agent_xjal);
  }

  private void logRemoveAction(SelectOutputOut<T> element_xjal, T agent_xjal) {
	  MHLLogger.debug(Convey.class, this, "Remove action {item=%s}", agent_xjal);
  }

  private boolean removeExitFromSpace(ConveyorExit<T> element_xjal, T agent_xjal) {
	  // Reads the flag set when the route was created; it stays false when removeFromConveyor was
	  // false.
	  return itemStates.get(agent_xjal).removedFromSpace;
  }

  private void removeExitOnExit(ConveyorExit<T> element_xjal, T agent_xjal) {
	  // Positions the item at a custom station target once it is off the conveyor.
	  placeInCustomStation(agent_xjal);
  }

  private void logMoveAction(SelectOutputOut<T> element_xjal, T agent_xjal) {
	  MHLLogger.debug(Convey.class, this, "Move action {item=%s}", agent_xjal);
  }

  private double walkDelayTime(Delay<T> element_xjal, T agent_xjal) {
	  // Zero delay: WA_1 exists only to hand each item to a fresh dispatch.
	  return 0.0;
  }

  private void walkDelayOnRemove(Delay<T> element_xjal, T agent_xjal) {
	  // Forwards removals from WA_1 to the user's onRemove, as the process blocks' onRemove
	  // handlers do.
	  onRemove(agent_xjal);
  }

  private void logTransferAction(SelectOutputOut<T> element_xjal, T agent_xjal) {
	  MHLLogger.debug(Convey.class, this, "Transfer action {item=%s}", agent_xjal);
  }

  private ILocation transferLocation(ConveyorTransfer_xjal<T> element_xjal, T agent_xjal) {
	  return ((TransferCommandData) commandOf(agent_xjal)).location;
  }

  private ConveyorDirection transferDirection(ConveyorTransfer_xjal<T> element_xjal, T agent_xjal) {
	  return ((TransferCommandData) commandOf(agent_xjal)).direction;
  }

  private void logTurntableAction(SelectOutputOut<T> element_xjal, T agent_xjal) {
	  MHLLogger.debug(Convey.class, this, "Turntable action {item=%s}", agent_xjal);
  }

  private void logTurnStationAction(SelectOutputOut<T> element_xjal, T agent_xjal) {
	  MHLLogger.debug(Convey.class, this, "TurnStation action {item=%s}", agent_xjal);
  }

  private void logTransferTableAction(SelectOutputOut<T> element_xjal, T agent_xjal) {
	  MHLLogger.debug(Convey.class, this, "TransferTable action {item=%s}", agent_xjal);
  }

  private void logExitAction(SelectOutputOut<T> element_xjal, T agent_xjal) {
	  MHLLogger.debug(Convey.class, this, "Exit action {item=%s}", agent_xjal);
	  // The animation is refreshed while the item is still in itemStates, since updatePosition
	  // ignores agents this block does not track.
	  updatePosition(agent_xjal);
  }

  private void exitOnAtExit(PlainTransfer<T> element_xjal, T agent_xjal) {
	  // Wired to the exit block's onAtEnter, so onAtExit runs before onExit.
	  onAtExit(agent_xjal);
  }

  private void exitOnEnter(PlainTransfer<T> element_xjal, T agent_xjal) {
	  // State is removed first: inside onExit the item no longer counts in size or contains.
	  removeItem(agent_xjal);
	  onExit(agent_xjal);
  }

  private boolean selectOutputCondition(SelectOutput<Agent> element_xjal, Agent agent_xjal) {
	  // Only a current-position start skips placement; both conveyor-based sources return true.
	  if (sourceType == SourceType.SOURCE_CURRENT_POSITION) {
		  return false;
	  }
	  return true;
  }

  private void selectOutputOnExitTrue(SelectOutput<Agent> element_xjal, Agent agent_xjal) {
	  // An agent still on a conveyor is taken off that conveyor's controller so conveyorEnter can
	  // place it again; an agent on no conveyor is left as it is.
	  ConveyorItem item = MaterialItemExtension.ext(agent_xjal).getConveyorItem();
	  if (item != null) {
		  item.getController().removeItem(item);
	  }
  }

  private ConveyorStation stationProcessStation(InternalFlowchart_xjal<T> element_xjal, T agent_xjal) {
	  return ((CommandConveyorSimpleStation) commandOf(agent_xjal)).station;
  }

  private void stationProcessOnRemove(InternalFlowchart_xjal<T> element_xjal, T agent_xjal) {
	  onRemove(agent_xjal);
  }

  private ConveyorTurntable turntableOf(InternalFlowchart_xjal<T> element_xjal, T agent_xjal) {
	  return ((TurntableCommandData) commandOf(agent_xjal)).turntable;
  }

  private ConveyorPath turntableSourcePath(InternalFlowchart_xjal<T> element_xjal, T agent_xjal) {
	  return ((TurntableCommandData) commandOf(agent_xjal)).sourcePath;
  }

  private ConveyorPath turntableTargetPath(InternalFlowchart_xjal<T> element_xjal, T agent_xjal) {
	  return ((TurntableCommandData) commandOf(agent_xjal)).targetPath;
  }

  private void turntableOnRemove(InternalFlowchart_xjal<T> element_xjal, T agent_xjal) {
	  onRemove(agent_xjal);
  }

  private ConveyorTurnStation turnStationOf(InternalFlowchart_xjal<T> element_xjal, T agent_xjal) {
	  return ((TurnStationCommandData) commandOf(agent_xjal)).turnStation;
  }

  private ConveyorPath turnStationSourcePath(InternalFlowchart_xjal<T> element_xjal, T agent_xjal) {
	  return ((TurnStationCommandData) commandOf(agent_xjal)).sourcePath;
  }

  private ConveyorPath turnStationTargetPath(InternalFlowchart_xjal<T> element_xjal, T agent_xjal) {
	  return ((TurnStationCommandData) commandOf(agent_xjal)).targetPath;
  }

  private void turnStationOnRemove(InternalFlowchart_xjal<T> element_xjal, T agent_xjal) {
	  onRemove(agent_xjal);
  }

  private ConveyorTransferTable transferTableOf(InternalFlowchart_xjal<T> element_xjal, T agent_xjal) {
	  return ((TransferTableCommandData) commandOf(agent_xjal)).transferTable;
  }

  private ConveyorPath transferTableSourcePath(InternalFlowchart_xjal<T> element_xjal, T agent_xjal) {
	  return ((TransferTableCommandData) commandOf(agent_xjal)).sourcePath;
  }

  private ConveyorPath transferTableTargetPath(InternalFlowchart_xjal<T> element_xjal, T agent_xjal) {
	  return ((TransferTableCommandData) commandOf(agent_xjal)).targetPath;
  }

  private void transferTableOnRemove(InternalFlowchart_xjal<T> element_xjal, T agent_xjal) {
	  onRemove(agent_xjal);
  }

  private void logCancelAction(SelectOutputOut<T> element_xjal, T agent_xjal) {
	  MHLLogger.debug(Convey.class, this, "Cancel action {item=%s}", agent_xjal);
  }

  private void conveyToBlockOnEnter(PlainTransfer<T> element_xjal, T agent_xjal) {
	  // Entering conveyToBlock consumes the pending request.
	  applyPendingRoute(agent_xjal);
  }

  private void logConveyToAction(SelectOutputOut<Agent> element_xjal, Agent agent_xjal) {
	  MHLLogger.debug(Convey.class, this, "Convey to action {item=%s}", agent_xjal);
  }

  private void switchCommandOnEnter(PlainTransfer<Agent> element_xjal, Agent agent_xjal) {
	  // Runs after each successful step; advancing moves the plan to the next command or to none,
	  // which nextActionFor maps to the exit or remove branch.
	  itemStates.get(agent_xjal).command.advance();
  }

  private void logLiftAction(SelectOutputOut<T> element_xjal, T agent_xjal) {
	  MHLLogger.debug(Convey.class, this, "Lift action {item=%s}", agent_xjal);
  }

  private Lift liftOf(InternalFlowchart_xjal<T> element_xjal, T agent_xjal) {
	  return ((LiftCommandData) commandOf(agent_xjal)).lift;
  }

  private LiftPortImpl liftSourcePort(InternalFlowchart_xjal<T> element_xjal, T agent_xjal) {
	  return ((LiftCommandData) commandOf(agent_xjal)).sourcePort;
  }

  private LiftPortImpl liftTargetPort(InternalFlowchart_xjal<T> element_xjal, T agent_xjal) {
	  return ((LiftCommandData) commandOf(agent_xjal)).targetPort;
  }

  private void liftOnRemove(InternalFlowchart_xjal<T> element_xjal, T agent_xjal) {
	  onRemove(agent_xjal);
  }

  private void logSpurAction(SelectOutputOut<T> element_xjal, T agent_xjal) {
	  MHLLogger.debug(Convey.class, this, "Spur action {item=%s}", agent_xjal);
  }

  private ConveyorSpur spurOf(InternalFlowchart_xjal<T> element_xjal, T agent_xjal) {
	  return ((SpurCommandData) commandOf(agent_xjal)).spur;
  }

  private ConveyorDirection spurDirection(InternalFlowchart_xjal<T> element_xjal, T agent_xjal) {
	  return ((SpurCommandData) commandOf(agent_xjal)).direction;
  }

  private boolean spurMerge(InternalFlowchart_xjal<T> element_xjal, T agent_xjal) {
	  return ((SpurCommandData) commandOf(agent_xjal)).merge;
  }

  private void spurOnRemove(InternalFlowchart_xjal<T> element_xjal, T agent_xjal) {
	  onRemove(agent_xjal);
  }

  private void plainTransferOnAtEnter(PlainTransfer<T> element_xjal, T agent_xjal) {
    // Computes start, end and route as the item enters plainTransfer, before conveyorEnter reads
    // them.
    storeLocationRecord(agent_xjal);
  }

  private void plainTransferOnCancelEnter(PlainTransfer<T> element_xjal, T agent_xjal) {
    // A cancelled entry leaves no record behind.
    removeLocationRecord(agent_xjal);
  }

  private double waitTransferDelayTime(Delay<T> element_xjal, T agent_xjal) {
    return 0;
  }

  private void waitTransferOnRemove(Delay<T> element_xjal, T agent_xjal) {
    onRemove(agent_xjal);
  }

  private double cancelDelayTime(Delay<T> element_xjal, T agent_xjal) {
    return 0;
  }

  private void cancelOnEnter(Delay<T> element_xjal, T agent_xjal, double prevDelayDuration) {
    // The animation refresh needs the state, so it comes before removeItem; onCancel then sees the
    // item already gone from the block.
    updatePosition(agent_xjal);
    removeItem(agent_xjal);
    onCancel(agent_xjal);
  }

  private void logChangeDirectionAction(SelectOutputOut<T> element_xjal, T agent_xjal) {
    MHLLogger.debug(Convey.class, this, "Change direction action {item=%s}", agent_xjal);
  }

  private double changeDirectionDelayTime(Delay<T> element_xjal, T agent_xjal) {
    return 0;
  }

  private void changeDirectionOnEnter(Delay<T> element_xjal, T agent_xjal, double prevDelayDuration) {
    // Re-registers the item along the conveyors it has run past before it moves on into
    // cancelProcess.
    rerouteAlongSteps(agent_xjal);
  }

  private void addItem(T agent_xjal) {
    // The route is resolved here, so a missing route is reported as soon as the agent enters.
    ItemState itemState = createItemState(agent_xjal);
    itemStates.put(agent_xjal, itemState);
    // Marks this block as the agent's convey block and registers the item command with the agent's
    // command list; applyPendingRoute and routeToTarget later swap that command.
    MaterialItemExtension.ext(agent_xjal).setConveyBlock(this);
    AgentCommands.of(agent_xjal).add(itemState.command);
    MHLLogger.debug(Convey.class, this, "addItem {item=%s, route=%s}", agent_xjal, itemState.command.getPlan());
  }

  private void removeItem(T agent_xjal) {
    // Works for agents without state too: the convey block is cleared in every case, and a command
    // is unregistered only if one exists.
    ItemState itemState = itemStates.remove(agent_xjal);
    MaterialItemExtension.ext(agent_xjal).setConveyBlock((Convey) null);
    if (itemState != null && itemState.command != null) {
      AgentCommands.of(agent_xjal).remove(itemState.command);
    }
  }

  private ILocation sourceLocation(T agent) {
    if (sourceType == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("sourceType"));
    }

    // A stored record takes precedence over the parameters, so while an item is being placed its
    // start stays the one used for the record, including a reversed direction chosen by
    // storeLocationRecord.
    LocationRecord locationRecord = locationRecords.get(agent);
    if (locationRecord != null) {
      return locationRecord.startLocation;
    }

    switch (sourceType) {
      case SOURCE_POSITION_ON_CONVEYOR: {

        PositionOnConveyor sourcePosition = sourcePositionOnConveyor(agent);
        if (sourcePosition == null) {
          error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("sourcePositionOnConveyor"));
        }

        ConveyorPath sourcePath = sourcePosition.getConveyor();
        PathMovementDirection movementDirection = PathMovementDirection.FORWARD;
        // Movement starts backward only on a bidirectional conveyor that currently runs backward;
        // in every other case it starts forward.
        if (sourcePath.isBidirectional() && sourcePath.getDirection() == ConveyorDirection.CONVEYOR_BACKWARD) {
          movementDirection = PathMovementDirection.BACKWARD;
        }

        return new LocationConveyorOffset(sourcePosition.getConveyor(), sourcePosition.getOffset(METER), movementDirection);
      }

      case SOURCE_CONVEYOR_OFFSET: {
        ConveyorPath sourcePath = sourceConveyor(agent);
        if (sourcePath == null) {
          error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("sourcePath"));
        }
        // Example: a source offset of 5 m measured from the end of a 20 m conveyor gives 15 m from
        // the start.
        double offset = sourceOffset(agent, METER);
        if (!sourceOffsetFromBeginning(agent)) {
          offset = sourcePath.length(METER) - offset;
        }

        PathMovementDirection movementDirection = PathMovementDirection.FORWARD;
        if (sourcePath.isBidirectional() && sourcePath.getDirection() == ConveyorDirection.CONVEYOR_BACKWARD) {
          movementDirection = PathMovementDirection.BACKWARD;
        }

        return new LocationConveyorOffset(sourcePath, offset, movementDirection);
      }

      case SOURCE_CURRENT_POSITION:
        // A current-position start needs the item to be on a conveyor already; currentItemLocation
        // reports an error otherwise.
        return currentItemLocation(agent);

      default:
        throw new RuntimeException("Unsupported source type");
    }
  }

  private ILocation targetLocation(T agent) {
    if (targetType == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("targetType"));
    }

    // As in sourceLocation, a stored record takes precedence over the parameters.
    LocationRecord locationRecord = locationRecords.get(agent);
    if (locationRecord != null) {
      return locationRecord.endLocation;
    }

    switch (targetType) {
      case TARGET_POSITION_ON_CONVEYOR: {
        PositionOnConveyor targetPosition = targetPositionOnConveyor(agent);
        if (targetPosition == null) {
          error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("targetPositionOnConveyor"));
        }

        // A target that lies inside a station is refused, for position targets and for offset
        // targets alike.
        if (MarkupUtils.getStationAtOffset(targetPosition.getConveyor(), targetPosition.getOffset(METER)) != null) {
          error(Messages.ErrorMessage.TARGET_LOCATION_INSIDE_STATION.getText());
        }

        return new LocationConveyorOffset(targetPosition.getConveyor(), targetPosition.getOffset(METER));
      }

      case TARGET_CONVEYOR_OFFSET: {
        ConveyorPath targetPath = targetConveyor(agent);
        if (targetPath == null) {
          error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("targetPath"));
        }
        double offset = targetOffset(agent, METER);
        // Example: a target offset of 3 m on a 12 m conveyor, with the default measurement from
        // the end, gives 9 m from the start.
        if (!targetOffsetFromBeginning(agent)) {
          offset = targetPath.length(METER) - offset;
        }

        if (MarkupUtils.getStationAtOffset(targetPath, offset) != null) {
          error(Messages.ErrorMessage.TARGET_LOCATION_INSIDE_STATION.getText());
        }

        return new LocationConveyorOffset(targetPath, offset);
      }

      case TARGET_STATION: {
        ConveyorStation targetStation = targetStation(agent);
        if (targetStation == null) {
          error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("targetStation"));
        }
        return new LocationConveyorStation(targetStation);
      }

      case TARGET_CUSTOM_STATION:
        // Wraps the result of targetCustomStation; placeInCustomStation uses it once the item has
        // left the conveyor.
        return new LocationConveyorCustomStation(targetCustomStation(agent));

      default:
        throw new RuntimeException("Unsupported target type");
    }
  }

  private ItemState createItemState(T agent) {
    // Route and removeFromConveyor are fixed here for the item's stay, until applyPendingRoute or
    // routeToTarget replaces the command.
    Route route = resolveRoute(agent);
    boolean removeFromConveyor = removeFromConveyor(agent);
    ItemState itemState = new ItemState(agent, route, removeFromConveyor);
    if (removeFromConveyor) {
      // removeFromSpace is evaluated only when removeFromConveyor is true; otherwise
      // removedFromSpace keeps its false initial value.
      itemState.removedFromSpace = removeFromSpace(agent);
    }
    return itemState;
  }

  @Override
  @MireMexInternalLibraryAPI
  public void updatePosition(Agent agent) {
    // Does nothing for agents this block does not track.
    if (itemStates.containsKey(agent)) {
      MaterialItemExtension.ext(agent).getConveyorController().refreshItemAnimation(agent);
    }
  }

  private SelectOutputOut nextActionFor(T agent) {
    // Priority order: cancelled, then changing direction, then a pending request, then the current
    // command. Example: an item that was cancelled while a route request was pending still goes to
    // cancelAction.
    ItemState itemState = itemStates.get(agent);

    if (itemState.cancelled) {
      return cancelAction;
    }
    if (itemState.changingDirection) {
      return changeDirectionAction;
    }

    if (itemState.pendingRoute != null) {
      return conveyToAction;
    }

    ICommand command = itemState.command.getCurrent();
    if (command == null) {
      // Plan finished: removeFromConveyor chooses the remove branch, otherwise the item takes the
      // exit branch.
      return itemState.removeFromConveyor ? removeAction : exitAction;
    }

    // Each command type maps to its own action output; any other type throws a RuntimeException.
    switch (command.getType()) {
      case CONVEYOR_MOVE_TO:
        return moveToAction;

      case CONVEYOR_TRANSFER:
        return transferAction;

      case CONVEYOR_SIMPLE_STATION:
        return stationAction;

      case CONVEYOR_TRANSFER_TABLE:
        return transferTableAction;

      case CONVEYOR_TURN_STATION:
        return turnStationAction;

      case CONVEYOR_TURNTABLE:
        return turntableAction;

      case CONVEYOR_SPUR:
        return spurAction;

      case LIFT:
        return liftAction;

      default:
        throw new RuntimeException();
    }
  }

  /**
   * A recorded agent reuses its stored route without a new search. Otherwise the route is computed
   * from freshly evaluated start and end locations, retrying a bidirectional offset start in the
   * reversed direction as storeLocationRecord does. A null result is reported as path-not-found in
   * both cases.
   */
  private Route resolveRoute(T agent) {
    Route route;
    ILocation startLocation, endLocation;

    LocationRecord locationRecord = locationRecords.get(agent);
    if (locationRecord != null) {
      startLocation = locationRecord.startLocation;
      endLocation = locationRecord.endLocation;
      route = locationRecord.route;
    } else {
      startLocation = sourceLocation(agent);
      endLocation = targetLocation(agent);
      route = computeRoute(agent, startLocation, endLocation);
      // No retry for SOURCE_CURRENT_POSITION; for any other offset start on a bidirectional
      // conveyor the reversed direction is tried once.
      if (route == null && sourceType != SourceType.SOURCE_CURRENT_POSITION
              && startLocation instanceof LocationConveyorOffset) {
        LocationConveyorOffset offsetStart = (LocationConveyorOffset) startLocation;
        PathMovementDirection direction = offsetStart.getMovementDirection();
        if (direction != null && offsetStart.getConveyor().isBidirectional()) {
          // Only the route is replaced on success; startLocation keeps the original direction
          // here, unlike in storeLocationRecord.
          route = computeRoute(agent, new LocationConveyorOffset(offsetStart.getConveyor(),
                  offsetStart.getOffset(), direction.reverse()), endLocation);
        }
      }
    }

    // Reached with a null route when both searches fail or the record's stored route is null.
    if (route == null) {
      error(Messages.ErrorMessage.CONVEYOR_PATH_NOT_FOUND.format(
              startLocation.toUserFriendlyString(), endLocation.toUserFriendlyString()));
    }

    return route;
  }

  /**
   * Returns the number of items in the Convey (which is the count of all entities inside the Convey)
   *
   * @return the number of items contained in the Convey
   */
  public int size() {
    // Counts tracked items, wherever they are in the loop.
    return itemStates.size();
  }

  /**
   * Returns the input port through which agents arriving at the given port re-enter this block.
   *
   * @return the input port, or null if the given port belongs to neither the exit nor the cancel process
   */
  @MireMexInternalAPI
  public InPort getInPort(Port<?, ?> out) {
    // Ports of the exit block and of cancelProcess both resolve to the in port that enter reports
    // for its own out port; any other port gives null.
    if (exit.getInPort(out) != null || cancelProcess.getInPort(out) != null) {
      return enter.getInPort(enter.out);
    }
    return null;
  }

  /**
   * Removes an item from the Convey without calling the "On Exit" callback.
   *
   * @param agent the item to be removed
   * @return item if it was in the Convey, and null otherwise.
   */
  @Override
  public T remove(Agent agent) {
    // Unknown agents return null without side effects.
    ItemState itemState = itemStates.get(agent);
    if (itemState == null) {
      return null;
    }

    // With no current command only WA_1 is searched, and this branch returns without calling
    // onRemove.
    if (itemState.command.getCurrent() == null) {
      WA_1.remove(agent);
      removeItem((T)agent);
      return (T)agent;
    } else {
      ICommand command = itemState.command.getCurrent();
      switch (command.getType()) {
        case CONVEYOR_MOVE_TO:
          // The item is either waiting in WA_1 between steps or inside the block for its command;
          // finding it in neither throws. For CONVEYOR_TRANSFER the holding waitTransferProcess is
          // searched, not the transfer block.
          if (WA_1.remove(agent) == null && moveTo.remove(agent) == null) {
            throw new RuntimeException();
          }
          break;

        case CONVEYOR_TRANSFER:
          if (WA_1.remove(agent) == null && waitTransferProcess.remove(agent) == null) {
            throw new RuntimeException();
          }
          break;

        case CONVEYOR_SIMPLE_STATION:
          if (WA_1.remove(agent) == null && stationProcess.remove(agent) == null) {
            throw new RuntimeException();
          }
          break;

        case CONVEYOR_TRANSFER_TABLE:
          if (WA_1.remove(agent) == null && transferTableProcess.remove(agent) == null) {
            throw new RuntimeException();
          }
          break;

        case CONVEYOR_TURN_STATION:
          if (WA_1.remove(agent) == null && turnStationProcess.remove(agent) == null) {
            throw new RuntimeException();
          }
          break;

        case CONVEYOR_TURNTABLE:
          if (WA_1.remove(agent) == null && turntableProcess.remove(agent) == null) {
            throw new RuntimeException();
          }
          break;

        case CONVEYOR_SPUR:
          if (WA_1.remove(agent) == null && spurProcess.remove(agent) == null) {
            throw new RuntimeException();
          }
          break;

        case LIFT:
          if (WA_1.remove(agent) == null && liftProcess.remove(agent) == null) {
            throw new RuntimeException();
          }
          break;

        default:
          // Any other command type is searched for only in WA_1.
          if (WA_1.remove(agent) == null) {
            throw new RuntimeException();
          }
          break;
      }
    }

    // State is removed before onRemove, so the callback sees the item outside the block.
    removeItem((T)agent);
    onRemove((T)agent);
    return (T)agent;
  }

  /**
   * Retrieves the n-th item in the Convey.
   *
   * @param i index of the item to retrieve
   * @return the n-th item inside the Convey, according to the order contents were added to it
   */
  public T get(int i) {
    // The index follows entry order, because itemStates is a LinkedHashMap; ConveyUtils.elementAt
    // does the lookup.
    return ConveyUtils.elementAt(itemStates.keySet(), i);
  }

  /**
   * Checks whether the Convey contains this item.
   *
   * @param agent item to check
   * @return true if the Convey contains agent regardless of the location within the system, false otherwise.
   */
  public boolean contains(Agent agent) {
    return itemStates.containsKey(agent);
  }

  /**
   * Returns the summary information on the Convey. In particular, the numbers of incoming and outgoing agents
   * and current number of items (that are contained within the Convey) are returned.
   *
   * @return the summary information on the Convey
   */
  @Override
  public String toString() {
    // Counts come from the mapped in and out ports and from size.
    return getFullName() + ": Convey\n" +
      "  In:       " + in.count() + "\n" +
      "  Out:      " + out.count() + "\n" +
      "  Contains: " + size() + "\n";
  }

  private void placeInCustomStation(T agent) {
    ItemState itemState = itemStates.get(agent);
    // Only items taken off the conveyor but kept in space are positioned; every other item returns
    // at once.
    if (!itemState.removeFromConveyor || itemState.removedFromSpace) {
      return;
    }

    Route route = itemState.command.getPlan();
    ILocation target = route.getTarget();
    // Targets that are not custom stations leave the item where the conveyor put it.
    if (target.getType() == LocationType.LOCATION_CONVEYOR_CUSTOM_STATION) {
      ConveyorCustomStation customStation = ((LocationConveyorCustomStation) target).getCustomStation();

      switch (customStation.agentLocation(agent)) {
        case CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_NEAR_CONVEYOR:
          // Near-conveyor placement puts the item half its length past the final movement's target
          // offset, in its movement direction. Example: target offset 10 m and item length 2 m
          // give 11 m moving forward and 9 m moving backward. The height is taken from the station
          // center.
          if (route.getData().getLastMovement() instanceof PathMovement movement
                  && movement.getPath() instanceof ConveyorPath) {
            ConveyorPath conveyor = (ConveyorPath) movement.getPath();
            double delta = 0.5 * TransporterExtension.ext(agent).getLength(METER);
            Position position = CoreMarkupUtils.getPositionAtOffset(
                    conveyor,
                    movement.getTargetOffset(METER) + (movement.getDirection() == PathMovementDirection.FORWARD ? delta : -delta),
                    METER);
            position.z = customStation.getCenter().z;
            agent.setXYZ(position);
          }
          break;

        case CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_CENTER:
          agent.setXYZ(customStation.getCenter());
          break;

        case CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_RANDOM:
          agent.setXYZ(customStation.randomPointInside());
          break;

        default:
          break;
      }
      // The station's onEnter runs for every custom-station target that gets this far, whichever
      // placement branch was taken.
      customStation.onEnter(agent);
    }
  }

  /**
   * Cancels conveying the item; the item then leaves the block through the cancel branch.
   *
   * @param agent the item which conveying should be cancelled
   */
  public void cancel(Agent agent) {
    // Unknown agents are ignored.
    ItemState itemState = itemStates.get(agent);
    if (itemState == null) {
      return;
    }
    // The flag is set first, so the dispatch that follows each abort below picks cancelAction.
    itemState.cancelled = true;

    moveTo.removeAndRelease(agent); // aborts the current movement

    // Each process block that can hold the item is asked to cancel it; aborted process blocks
    // route the item back to WA_1 through their ccl ports.
    turntableProcess.cancel(agent);
    turnStationProcess.cancel(agent);
    transferTableProcess.cancel(agent);
    liftProcess.cancel(agent);
    spurProcess.cancel(agent);

    // An item waiting before a transfer is taken out directly and pushed back into the loop
    // through cancelEnter_xjal.
    if (waitTransferProcess.remove(agent) != null) {
      cancelEnter_xjal.take(agent);
    }
  }

  /**
   * Sets the cancel flag for all items in the conveyor system. Thus, when the item leaves the conveyor
   * system it will be sent to the <code>cancel</code> block port.
   */
  public void cancelAll() {
    // Only sets the flags; no running step is aborted, so each item turns to the cancel branch at
    // its next dispatch.
    itemStates.values().forEach(itemState -> itemState.cancelled = true);
  }

  /**
   * Per-item state created by createItemState and shared by the dispatch, routing and cancel
   * methods.
   */
  class ItemState implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean removeFromConveyor;
    private boolean removedFromSpace = false;

    private boolean cancelled = false; // Send to cancel block
    private boolean changingDirection = false;
    /**
     * Non-null means a reroute is waiting; nextActionFor sends the item to conveyToAction until
     * applyPendingRoute or routeToTarget clears it.
     */
    private RouteRequest pendingRoute; // Route requested while conveying
    /**
     * Current route command; replaced, not modified, whenever the route changes.
     */
    private CommandConveyorSendTo command;

    ItemState(Agent agent, Route route, boolean removeFromConveyor) {
      this.removeFromConveyor = removeFromConveyor;
      // Builds this block's own command subclass so that direction changes reach
      // cancelForChangeDirection.
      this.command = new ItemCommand(agent, route, removeFromConveyor);
    }
  }

  /**
   * Send-to command that asks this block to reroute the item when a conveyor changes direction
   */
  class ItemCommand extends CommandConveyorSendTo {
    ItemCommand(Agent agent, Route route, boolean removeFromConveyor) {
      super(agent, route, removeFromConveyor);
    }

    @Override
    void onDirectionChange() {
      // A conveyor direction change aborts the item's current step and marks it for the
      // change-direction branch.
      cancelForChangeDirection(getAgent());
    }
  }

  void requestRoute(Agent agent, ILocation target, ConveyorPath[] paths) {
    // Stores an explicit reroute request; applyPendingRoute uses its target and avoids its paths.
    assignRoute(agent, new RouteRequest(target, paths));
  }

  /**
   * Reroute request; the no-argument form is the cancelled variant, which makes applyPendingRoute
   * route to this block's own target again.
   */
  class RouteRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ILocation location; // Target location
    @MireMexCustomSerialization
    private final transient ConveyorPath[] paths;
    private final boolean cancelled;

    RouteRequest() {
      this.location = null;
      this.paths = null;
      this.cancelled = true;
    }


    RouteRequest(ILocation location, ConveyorPath[] paths) {
      this.location = location;
      this.paths = paths;
      this.cancelled = false;
    }
  }

  private void applyPendingRoute(T agent) {
    ItemState itemState = itemStates.get(agent);

    RouteRequest pendingRoute = itemState.pendingRoute;

    // A cancelled request replaces the route with one from the item's current position to the
    // block's target.
    if (pendingRoute.cancelled) {
      routeToTarget(agent);
      return;
    }

    // Rerouting starts from where the item is now on its conveyor.
    ILocation source = currentItemLocation(agent);

    Predicate<ConveyorPath> filter = null;
    // Paths listed in the request are excluded from the search; a null or empty list means no
    // filter.
    if (pendingRoute.paths != null && pendingRoute.paths.length != 0) {
      filter = ConveyorNetworkPathFinder.notContains(pendingRoute.paths);
    }
    // The search uses findRoute, not the include or sequence variants, so routeIs,
    // conveyorsToInclude and conveyorSequence do not apply to an explicit request.
    Route route = getSettings().getPathFinder().findRoute(source, pendingRoute.location, null, filter);

    // The old command is unregistered before the new one is added, which keeps the agent's command
    // list matched to itemState.command.
    AgentCommands.of(agent).remove(itemState.command);
    itemState.command = new ItemCommand(agent, route, itemState.removeFromConveyor);
    AgentCommands.of(agent).add(itemState.command);

    // Clearing the request lets the next dispatch follow the new command.
    itemState.pendingRoute = null;
  }

  private void routeToTarget(T agent) {
    ItemState itemState = itemStates.get(agent);

    ILocation source = currentItemLocation(agent);
    // targetLocation evaluates the parameters again, because the location record was dropped when
    // placement finished.
    ILocation target = targetLocation(agent);
    Route route = computeRoute(agent, source, target);
    if (route == null) {
      error(Messages.ErrorMessage.CONVEYOR_PATH_NOT_FOUND.format(source.toUserFriendlyString(), target.toUserFriendlyString()));
    }

    // removeFromConveyor and removeFromSpace are evaluated again too, so changes made since entry
    // take effect.
    boolean removeFromConveyor = removeFromConveyor(agent);
    if (removeFromConveyor) {
      itemState.removedFromSpace = removeFromSpace(agent);
    }

    AgentCommands.of(agent).remove(itemState.command);
    itemState.command = new ItemCommand(agent, route, removeFromConveyor);
    AgentCommands.of(agent).add(itemState.command);

    itemState.pendingRoute = null;
  }

  private ILocation currentItemLocation(Agent agent) {
    // An agent that is on no conveyor is reported as an error.
    ConveyorItem conveyorItem = MaterialItemExtension.ext(agent).getConveyorItem();
    if (conveyorItem == null) {
      error(Messages.ErrorMessage.AGENT_IS_NOT_IN_THE_CONVEYOR.getText());
    }

    // Path from the item's controller, offset and direction from the item itself.
    ConveyorPath path = conveyorItem.getController().markup;
    long offset = conveyorItem.getCurrentOffset();
    PathMovementDirection movementDirection = conveyorItem.getDirection();
    return  new LocationConveyorOffset(path, offset, movementDirection);
  }

  void requestAutoRoute(Agent agent) {
    // A cancelled request means routing again to this block's own target.
    assignRoute(agent, new RouteRequest()); // Not null but cancelled
  }

  /**
   * Calculates and remembers the source, target and route of the agent.
   * If no route is found from a bidirectional source conveyor, the reversed movement direction is tried.
   * @param agent the agent for which the route is set
   */
  private void storeLocationRecord(T agent) {
    ILocation startLocation = sourceLocation(agent);
    ILocation endLocation = targetLocation(agent);
    // If the search fails for an offset start on a bidirectional conveyor, the reversed direction
    // is tried and is kept as the start when it succeeds.
    Route route = computeRoute(agent, startLocation, endLocation);
    if (route == null && startLocation instanceof LocationConveyorOffset) {
      LocationConveyorOffset sourceLocation = (LocationConveyorOffset) startLocation;
      PathMovementDirection direction = sourceLocation.getMovementDirection();
      if (direction != null && sourceLocation.getConveyor().isBidirectional()) {
        direction = direction.reverse();
        LocationConveyorOffset reversedSourceLocation =
                new LocationConveyorOffset(sourceLocation.getConveyor(), sourceLocation.getOffset(), direction);
        route = computeRoute(agent, reversedSourceLocation, endLocation);
        if (route != null) {
          startLocation = reversedSourceLocation;
        }
      }
    }
    // A null route is stored as well; the record's start and derived direction are what
    // conveyorEnter uses.
    locationRecords.put(agent, new LocationRecord(startLocation, endLocation, route));
  }

  private void removeLocationRecord(T agent) {
    locationRecords.remove(agent);
  }

  private void cancelForChangeDirection(Agent agent) {
    // Unknown agents are ignored; the steps mirror cancel but set changingDirection, so the next
    // dispatch goes to changeDirectionAction.
    ItemState itemState = itemStates.get(agent);
    if (itemState == null) {
      return;
    }

    itemState.changingDirection = true;

    moveTo.removeAndRelease(agent);
    turntableProcess.cancel(agent);
    turnStationProcess.cancel(agent);
    transferTableProcess.cancel(agent);
    liftProcess.cancel(agent);
    spurProcess.cancel(agent);

    if (waitTransferProcess.remove(agent) != null) {
      cancelEnter_xjal.take(agent);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(LoggingType statistics) {
    return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // Ports first, then every embedded block, then the superclass.
    in.onDestroy();
    out.onDestroy();
    outRedirect.onDestroy();
    conveyorEnter.onDestroy();
    moveTo.onDestroy();
    selectNextAction.onDestroy();
    stationAction.onDestroy();
    enter.onDestroy();
    removeAction.onDestroy();
    removeProcess.onDestroy();
    moveToAction.onDestroy();
    WA_1.onDestroy();
    transferAction.onDestroy();
    transfer.onDestroy();
    turntableAction.onDestroy();
    turnStationAction.onDestroy();
    transferTableAction.onDestroy();
    exitAction.onDestroy();
    exit.onDestroy();
    selectOutput.onDestroy();
    stationProcess.onDestroy();
    turntableProcess.onDestroy();
    turnStationProcess.onDestroy();
    transferTableProcess.onDestroy();
    cancelAction.onDestroy();
    conveyToBlock.onDestroy();
    conveyToAction.onDestroy();
    conveyToEnter_xjal.onDestroy();
    switchCommand.onDestroy();
    liftAction.onDestroy();
    liftProcess.onDestroy();
    spurAction.onDestroy();
    spurProcess.onDestroy();
    plainTransfer.onDestroy();
    waitTransferProcess.onDestroy();
    cancelProcess.onDestroy();
    changeDirectionAction.onDestroy();
    changeDirectionProcess.onDestroy();
    cancelEnter_xjal.onDestroy();
    super.onDestroy();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doFinish() {
    // Superclass finish first, then each embedded block in creation order.
    super.doFinish();
    conveyorEnter.doFinish();
    moveTo.doFinish();
    selectNextAction.doFinish();
    stationAction.doFinish();
    enter.doFinish();
    removeAction.doFinish();
    removeProcess.doFinish();
    moveToAction.doFinish();
    WA_1.doFinish();
    transferAction.doFinish();
    transfer.doFinish();
    turntableAction.doFinish();
    turnStationAction.doFinish();
    transferTableAction.doFinish();
    exitAction.doFinish();
    exit.doFinish();
    selectOutput.doFinish();
    stationProcess.doFinish();
    turntableProcess.doFinish();
    turnStationProcess.doFinish();
    transferTableProcess.doFinish();
    cancelAction.doFinish();
    conveyToBlock.doFinish();
    conveyToAction.doFinish();
    conveyToEnter_xjal.doFinish();
    switchCommand.doFinish();
    liftAction.doFinish();
    liftProcess.doFinish();
    spurAction.doFinish();
    spurProcess.doFinish();
    plainTransfer.doFinish();
    waitTransferProcess.doFinish();
    cancelProcess.doFinish();
    changeDirectionAction.doFinish();
    changeDirectionProcess.doFinish();
    cancelEnter_xjal.doFinish();
  }

  @SuppressWarnings("unchecked")
  <CMD extends ICommand> CMD commandOf(Agent agent) {
    // The return type is inferred from the caller's cast or assignment, so a mismatch surfaces as
    // a ClassCastException at the caller.
    return (CMD) itemStates.get(agent).command.getCurrent();
  }

  private Route computeRoute(T agent, ILocation startLocation, ILocation endLocation) {
    // Automatic mode builds an avoid filter and an include list; list mode checks the sequence and
    // routes through it; any other value yields null, which callers report as path not found.
    switch (routeIs) {
      case ROUTE_CALCULATED_AUTOMATICALLY: {
        Predicate<ConveyorPath> filter = null;
        ConveyorPath[] pathsToAvoid = conveyorsToAvoid(agent);
        if (pathsToAvoid != null && pathsToAvoid.length != 0) {
          filter = ConveyorNetworkPathFinder.notContains(pathsToAvoid);
        }

        ConveyorPath[] pathsToInclude = pathsToInclude(agent, startLocation, endLocation);
        return getSettings().getPathFinder().findRouteIncluding(startLocation, endLocation, null, filter, pathsToInclude);
      }

      case ROUTE_LIST_OF_CONVEYORS: {
        ConveyorPath[] conveyors = conveyorSequence(agent);
        checkSequence(conveyors);
        return getSettings().getPathFinder().findRouteThrough(startLocation, endLocation, conveyors);
      }

      default:
        return null;
    }
  }

  static ConveyorDirection directionOf(ILocation location) {
    // Only conveyor-offset locations carry a movement direction; stations and other locations give
    // null.
    if (location instanceof LocationConveyorOffset) {
      return ConveyUtils.toConveyorDirection(((LocationConveyorOffset) location).getMovementDirection());
    } else {
      return null;
    }
  }

  void assignRoute(Agent agent, RouteRequest request) {
    // Unlike cancel, an unknown agent is an error here.
    ItemState itemState = itemStates.get(agent);
    if (itemState == null) {
      throw new RuntimeException();
    }
    // The request is stored before any abort, so the dispatch that follows finds it.
    itemState.pendingRoute = request;

    ICommand currentCommand = itemState.command.getCurrent();
    // Between commands the stored request is enough; the next dispatch sends the item to
    // conveyToAction.
    if (currentCommand == null) {
      return;
    }

    switch (currentCommand.getType()) {
      case CONVEYOR_MOVE_TO:
        // An item in moveTo is taken out and pushed into conveyToEnter_xjal directly; if moveTo
        // does not hold it, this throws.
        if (moveTo.remove(agent) == null) {
          throw new RuntimeException();
        }
        conveyToEnter_xjal.take(agent);
        break;

      case CONVEYOR_TRANSFER_TABLE:
        // Process blocks are cancelled and return the item through ccl to WA_1, where the pending
        // request is dispatched.
        transferTableProcess.cancel(agent);
        break;

      case CONVEYOR_TURN_STATION:
        turnStationProcess.cancel(agent);
        break;

      case CONVEYOR_TURNTABLE:
        turntableProcess.cancel(agent);
        break;

      case CONVEYOR_SPUR:
        spurProcess.cancel(agent);
        break;

      case LIFT:
        liftProcess.cancel(agent);
        break;

      // Transfers and simple stations are not interrupted; the request takes effect at the item's
      // next dispatch.
      default:
        break;
    }
  }

  private void checkSequence(ConveyorPath[] path) {
    // A null sequence passes the check.
    if (path == null) {
      return;
    }

    for (ConveyorPath conveyor : path) {
      if (conveyor.isReversible()) {
        // Any reversible conveyor in the list makes the whole sequence fail.
        throw error(Messages.ErrorMessage.SEQUENCE_OF_CONVEYOR_NOT_SUPPORTED_REVERSIVE_CONVEYORS.getText());
      }
    }
  }

  private ConveyorPath[] pathsToInclude(T agent, ILocation startLocation, ILocation endLocation) {
    // Example: include A, B and C with the start on A and the end on C gives only B; List.remove
    // drops just the first occurrence of each.
    List<ConveyorPath> pathsToInclude = new ArrayList<>(Arrays.asList(conveyorsToInclude(agent)));
    if (startLocation.getType() == LocationType.LOCATION_CONVEYOR_OFFSET) {
      ConveyorPath startConveyor = ((LocationConveyorOffset)startLocation).getConveyor();
      pathsToInclude.remove(startConveyor);
    }
    if (endLocation.getType() == LocationType.LOCATION_CONVEYOR_OFFSET) {
      ConveyorPath endConveyor = ((LocationConveyorOffset)endLocation).getConveyor();
      pathsToInclude.remove(endConveyor);
    }
    return pathsToInclude.stream().toArray(ConveyorPath[]::new);
  }

  private double currentTime() {
    return time();
  }

  /**
   * Placement snapshot: start and end locations, the route found between them and the conveyor
   * direction derived from the start.
   */
  private class LocationRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ILocation startLocation;
    private final ILocation endLocation;
    private final Route route;
    private final ConveyorDirection direction;

    LocationRecord(ILocation startLocation, ILocation endLocation, Route route) {
      this.startLocation = startLocation;
      this.endLocation = endLocation;
      this.route = route;

      // convert PathMovementDirection to ConveyorDirection
      this.direction = directionOf(startLocation);
    }
  }

  // ============ Presentation shapes =============

  protected ShapeText iconInfoSize;

  protected ShapeText iconInfoOut;

  protected ShapeText iconInfoIn;

  protected ShapeGroup iconInfo;

  protected ShapeRectangle rectangle;

  protected ShapeRectangle iconBarActive;

  protected ShapeOval iconOval1;

  protected ShapeOval iconOval2;

  protected ShapeLine iconLine4;

  protected ShapeOval iconOval3;

  protected ShapeLine iconLine5;

  protected ShapePolyLine iconLine3;

  protected ShapeGroup iconMnemonic;

  protected ShapePolyLine iconInfoButton;

  protected ShapeLine iconInfoButtonLine;

  protected ShapePolyLine iconClickSensor;

  /**
   * Point offsets relative to the polyline origin, one entry per point; the DX, DY and DZ arrays
   * of one shape have equal lengths.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine3_pointsDX_xjal() {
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
  protected static final double[] _iconInfoButton_pointsDX_xjal() {
    return new double[]{0.0, 10.0, 10.0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDY_xjal() {
    return new double[]{0.0, 10.0, 0.0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDZ_xjal() {
    return new double[]{0.0, 0.0, 0.0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDX_xjal() {
    return new double[]{0.0, 0.0, 38.0, 38.0, 30.0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDY_xjal() {
    return new double[]{0.0, 28.0, 28.0, 8.0, 0.0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDZ_xjal() {
    return new double[]{0.0, 0.0, 0.0, 0.0, 0.0};
  }

  /**
   * Shape IDs that onShapeClick uses to tell clicked shapes apart; _SHAPE_NEXT_ID_xjal is one past
   * the last of them.
   */
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoSize = 2;

  @MireMexInternalCodegenAPI
  protected static final java.awt.Font _iconInfoSize_Font = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10);

  /**
   * Empty; doCreate calls it as its last step.
   */
  @MireMexInternalCodegenAPI
  private void getTopBlock() {
  }

  @MireMexInternalCodegenAPI
  protected static final int _iconInfoOut = 3;

  @MireMexInternalCodegenAPI
  protected static final java.awt.Font _iconInfoOut_Font = _iconInfoSize_Font;

  @MireMexInternalCodegenAPI
  protected static final int _iconInfoIn = 4;

  @MireMexInternalCodegenAPI
  protected static final java.awt.Font _iconInfoIn_Font = _iconInfoSize_Font;

  @MireMexInternalCodegenAPI
  protected static final int _iconInfo = 5;

  @MireMexInternalCodegenAPI
  protected static final int _rectangle = 6;

  @MireMexInternalCodegenAPI
  protected static final int _iconBarActive = 7;

  @MireMexInternalCodegenAPI
  protected static final int _iconOval1 = 8;

  @MireMexInternalCodegenAPI
  protected static final int _iconOval2 = 9;

  @MireMexInternalCodegenAPI
  protected static final int _iconLine4 = 10;

  @MireMexInternalCodegenAPI
  protected static final int _iconOval3 = 11;

  @MireMexInternalCodegenAPI
  protected static final int _iconLine5 = 12;

  @MireMexInternalCodegenAPI
  protected static final int _iconLine3 = 13;

  @MireMexInternalCodegenAPI
  protected static final int _iconMnemonic = 14;

  @MireMexInternalCodegenAPI
  protected static final int _iconInfoButton = 15;

  @MireMexInternalCodegenAPI
  protected static final int _iconInfoButtonLine = 16;

  @MireMexInternalCodegenAPI
  protected static final int _iconClickSensor = 17;

  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 18;

  protected Level level1;

  @MireMexInternalCodegenAPI
  private void initStructure() {
    // level1 receives no elements.
    level1.addAll(new LevelElement[]{
    });
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int shapeId, int button, double x, double y){
    switch (shapeId) {
      case _iconInfoButton: {
        final ShapePolyLine shape = iconInfoButton;
        // The info button toggles the counter group, and clicking the counter group itself hides
        // it.
        if (!isCountersVisible()) {
          setCountersVisible(true);
        } else {
          setCountersVisible(false);
        }

        return false;
      }
      case _rectangle: {
        final ShapeRectangle shape = rectangle;
        // The rectangle and the click sensor return true without any other action, while the info
        // button and the counter group return false.
        return true;
      }
      case _iconInfo: {
        final ShapeGroup shape = iconInfo;
        setCountersVisible(false);

        return false;
      }
      case _iconClickSensor: {
        final ShapePolyLine shape = iconClickSensor;
        return true;
      }
    }
    return super.onShapeClick(shapeId, button, x, y);
  }

  @MireMexInternalCodegenAPI
  private void updateSizeLabel(ShapeText shape) {
    shape.setX(20.0);
    shape.setY(-27.0);
    // The size label shows the number of tracked items; the in and out labels show the port
    // counts.
    shape.setText(size());
  }

  @MireMexInternalCodegenAPI
  private void updateOutLabel(ShapeText shape) {
    shape.setX(41.0);
    shape.setY(0.0);
    shape.setText(out.count());
  }

  @MireMexInternalCodegenAPI
  private void updateInLabel(ShapeText shape) {
    shape.setX(-1.0);
    shape.setY(0.0);
    shape.setText(in.count());
  }

  @MireMexInternalCodegenAPI
  private void updateCountersGroup(ShapeGroup shape) {
    shape.setVisible(isCountersVisible());
  }

  @MireMexInternalCodegenAPI
  private void updateEnterRectangle(ShapeRectangle shape) {
    // The enter rectangle's color depends on whether enter.in has counted any arrival.
    shape.setFillColor(ConveyPresentationUtils.fillColor(this.enter.in.count() > 0));
  }

  @MireMexInternalCodegenAPI
  private void updateBarRectangle(ShapeRectangle shape) {
    // The bar width depends on whether any item is inside, with 40 passed along to the width
    // helper.
    shape.setWidth(ConveyPresentationUtils.activeBarWidth(this, size() > 0, 40));
    shape.setFillColor(ConveyPresentationUtils.activeBarColor);
  }

  @MireMexInternalCodegenAPI
  private void updateInfoButton(ShapePolyLine shape) {
    shape.setFillColor(ConveyPresentationUtils.infoButtonColor);
  }

  @MireMexInternalCodegenAPI
  private void updateLine(ShapeLine shape) {
    shape.setColor(ColorConstants.white);
  }

  @MireMexInternalCodegenAPI
  private void onStructureReady() {

    // Shapes with dynamic properties run their update method before the superclass update on each
    // refresh; clickable shapes forward clicks to onShapeClick with their ID.
    iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, 20.0, -15.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoSize_Font, ALIGNMENT_CENTER) {
      @Override
      public void updateDynamicProperties() {
        updateSizeLabel(this);
        super.updateDynamicProperties();
      }
    }
    ;

    iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 30.0, 0.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
      @Override
      public void updateDynamicProperties() {
        updateOutLabel(this);
        super.updateDynamicProperties();
      }
    }
    ;

    iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 10.0, 0.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
      @Override
      public void updateDynamicProperties() {
        updateInLabel(this);
        super.updateDynamicProperties();
      }
    }
    ;

    rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 480.0, -1215.0, 0.0, 0.0, null, ColorConstants.purple, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updateEnterRectangle(this);
        super.updateDynamicProperties();
      }
      @MireMexInternalCodegenAPI
      public boolean onClick(double x,double y){
        return Convey.this.onShapeClick(_rectangle, 0, x, y);
      }
    }
    ;

    iconBarActive = new ShapeRectangle(SHAPE_DRAW_2D, true, 480.0, -1215.0, 0.0, 0.0, null, ColorConstants.purple, 10.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updateBarRectangle(this);
        super.updateDynamicProperties();
      }
    }
    ;

    iconOval1 = new ShapeOval(SHAPE_DRAW_2D, true, -11.0, 5.0, 0.0, 0.0, ColorConstants.white, null, 3.0, 3.0, 10.0, 2.0, LINE_STYLE_SOLID);

    iconOval2 = new ShapeOval(SHAPE_DRAW_2D, true, 9.0, 5.0, 0.0, 0.0, ColorConstants.white, null, 3.0, 3.0, 10.0, 2.0, LINE_STYLE_SOLID);

    iconLine4 = new ShapeLine(SHAPE_DRAW_2D, true, -11.0, 2.0, 0.0, ColorConstants.white, 20.0, 0.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);

    iconOval3 = new ShapeOval(SHAPE_DRAW_2D, true, -8.0, -3.0, 0.0, 0.0, null, ColorConstants.white, 2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);

    iconLine5 = new ShapeLine(SHAPE_DRAW_2D, true, -3.0, -5.0, 0.0, ColorConstants.white, 8.0, 0.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);

    iconLine3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 5.0, -9.0, 0.0, ColorConstants.white, null, 3, _iconLine3_pointsDX_xjal(), _iconLine3_pointsDY_xjal(), _iconLine3_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);

    iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 510.0, -1215.0, 0.0, null, ColorConstants.purple, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updateInfoButton(this);
        super.updateDynamicProperties();
      }
      @MireMexInternalCodegenAPI
      public boolean onClick(double x,double y){
        return Convey.this.onShapeClick(_iconInfoButton, 0, x, y);
      }
    }
    ;

    iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 510.0, -1215.0, 0.0, ColorConstants.white, 10.0, 10.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updateLine(this);
        super.updateDynamicProperties();
      }
    }
    ;

    iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 481.0, -1214.0, 0.0, null, null, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
      @MireMexInternalCodegenAPI
      public boolean onClick(double x,double y){
        return Convey.this.onShapeClick(_iconClickSensor, 0, x, y);
      }
    }
    ;

  }

  @MireMexInternalCodegenAPI
  private void resetPlainVariables() {

    // Groups are built from shapes that onStructureReady made during createLevel, so those must
    // already exist.
    iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 480.0, -1200.0, 0.0, 0.0, new Object[]{
      iconInfoSize,
      iconInfoOut,
      iconInfoIn,
    }) {
      @Override
      public void updateDynamicProperties() {
        updateCountersGroup(this);
        super.updateDynamicProperties();
      }
      @MireMexInternalCodegenAPI
      public boolean onClick(double x,double y){
        return Convey.this.onShapeClick(_iconInfo, 0, x, y);
      }
    }
    ;

    iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 501.0, -1204.0, 0.0, 0.0, new Object[]{
      iconOval1,
      iconOval2,
      iconLine4,
      iconOval3,
      iconLine5,
      iconLine3,
    });

  }

  @MireMexInternalCodegenAPI
  private void afterPresentationCreated() {
  }

  /**
   * Superclass levels followed by level1, built in createLevel.
   */
  private Level[] levels2;

  @Override
  public Level[] getLevels() {
    return levels2;
  }

  private void createLevel() {
    level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0, true, true);
    levels2 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{
      level1
    });
    // Shapes are made here, while embedded objects are instantiated, ahead of doCreate.
    onStructureReady();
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
  public boolean isPublicPresentationDefined() {
    // Always true because of the literal true.
    return super.isPublicPresentationDefined() || true;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?, ?> port) {
    // Ports are matched by identity against the block's own three ports; others go to the
    // superclass.
    if(port == in) return "in";
    if(port == out) return "out";
    if(port == outRedirect) return "outRedirect";
    return super.getNameOf(port);
  }

  @Override
  public String getNameOf(Agent embeddedAgent) {
    // Identity lookup over the embedded blocks, falling back to the superclass.
    if(embeddedAgent == conveyorEnter) return "conveyorEnter";
    if(embeddedAgent == moveTo) return "moveTo";
    if(embeddedAgent == selectNextAction) return "selectNextAction";
    if(embeddedAgent == stationAction) return "stationAction";
    if(embeddedAgent == enter) return "enter";
    if(embeddedAgent == removeAction) return "removeAction";
    if(embeddedAgent == removeProcess) return "removeProcess";
    if(embeddedAgent == moveToAction) return "moveToAction";
    if(embeddedAgent == WA_1) return "WA_1";
    if(embeddedAgent == transferAction) return "transferAction";
    if(embeddedAgent == transfer) return "transfer";
    if(embeddedAgent == turntableAction) return "turntableAction";
    if(embeddedAgent == turnStationAction) return "turnStationAction";
    if(embeddedAgent == transferTableAction) return "transferTableAction";
    if(embeddedAgent == exitAction) return "exitAction";
    if(embeddedAgent == exit) return "exit";
    if(embeddedAgent == selectOutput) return "selectOutput";
    if(embeddedAgent == stationProcess) return "stationProcess";
    if(embeddedAgent == turntableProcess) return "turntableProcess";
    if(embeddedAgent == turnStationProcess) return "turnStationProcess";
    if(embeddedAgent == transferTableProcess) return "transferTableProcess";
    if(embeddedAgent == cancelAction) return "cancelAction";
    if(embeddedAgent == conveyToBlock) return "conveyToBlock";
    if(embeddedAgent == conveyToAction) return "conveyToAction";
    if(embeddedAgent == conveyToEnter_xjal) return "conveyToEnter_xjal";
    if(embeddedAgent == switchCommand) return "switchCommand";
    if(embeddedAgent == liftAction) return "liftAction";
    if(embeddedAgent == liftProcess) return "liftProcess";
    if(embeddedAgent == spurAction) return "spurAction";
    if(embeddedAgent == spurProcess) return "spurProcess";
    if(embeddedAgent == plainTransfer) return "plainTransfer";
    if(embeddedAgent == waitTransferProcess) return "waitTransferProcess";
    if(embeddedAgent == cancelProcess) return "cancelProcess";
    if(embeddedAgent == changeDirectionAction) return "changeDirectionAction";
    if(embeddedAgent == changeDirectionProcess) return "changeDirectionProcess";
    if(embeddedAgent == cancelEnter_xjal) return "cancelEnter_xjal";
    return super.getNameOf(embeddedAgent);
  }

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors2;
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
    return super.getAnimationSettingsOf(agent);
  }

  @Override
  public String getNameOf(AgentList<?> list) {
    return super.getNameOf(list);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
    return super.getAnimationSettingsOf(list);
  }

  @Override
  public List<Object> getEmbeddedObjects() {
    // Starts from the superclass list, or an empty linked list if that is null, and appends every
    // embedded block in creation order.
    List<Object> result = super.getEmbeddedObjects();
    if (result == null) {
      result = new LinkedList<Object>();
    }
    result.add(conveyorEnter);
    result.add(moveTo);
    result.add(selectNextAction);
    result.add(stationAction);
    result.add(enter);
    result.add(removeAction);
    result.add(removeProcess);
    result.add(moveToAction);
    result.add(WA_1);
    result.add(transferAction);
    result.add(transfer);
    result.add(turntableAction);
    result.add(turnStationAction);
    result.add(transferTableAction);
    result.add(exitAction);
    result.add(exit);
    result.add(selectOutput);
    result.add(stationProcess);
    result.add(turntableProcess);
    result.add(turnStationProcess);
    result.add(transferTableProcess);
    result.add(cancelAction);
    result.add(conveyToBlock);
    result.add(conveyToAction);
    result.add(conveyToEnter_xjal);
    result.add(switchCommand);
    result.add(liftAction);
    result.add(liftProcess);
    result.add(spurAction);
    result.add(spurProcess);
    result.add(plainTransfer);
    result.add(waitTransferProcess);
    result.add(cancelProcess);
    result.add(changeDirectionAction);
    result.add(changeDirectionProcess);
    result.add(cancelEnter_xjal);
    return result;
  }

  @Override
  public AgentList<? extends Convey> getPopulation() {
    return (AgentList<? extends Convey>) super.getPopulation();
  }

  @Override
  public List<? extends Convey> agentsInRange(double range) {
    return (List<? extends Convey>) super.agentsInRange(range);
  }

  private void rerouteAlongSteps(Agent agent) {
    // Detaches the item behind this one from its conveyor, then re-registers this item along every
    // conveyor it has run past.
    ConveyorItem item = MaterialItemExtension.ext(agent).getConveyorItem();

    // Detach follower
    ConveyorItem follower = item.behindItem();
    // The follower is removed from its controller and is not added back here.
    if (follower != null) {
      follower.getController().removeItem(follower);
    }

    // Collect the conveyor segments the item has run past
    List<PathStep> steps = buildPathSteps(item);
    // No steps means the item is still within its own conveyor, and nothing changes.
    if (!steps.isEmpty()) {
      // After reversing, the first step is the conveyor the walk ended on; the item is entered
      // there, and each later step uses insertAfter with the item just inserted and that step's
      // own offset.
      Collections.reverse(steps);
      item.getController().removeItem(item);
      ConveyorItem insertedItem = null;

      // Re-insert item to path
      for (int i = 0; i < steps.size(); i++) {
        PathStep step = steps.get(i);
        if (i == 0) {
          insertedItem = step.controller.enterAgent(agent, step.orientation, step.offset, true);
        } else {
          insertedItem = step.controller.insertAfter(agent, insertedItem, step.orientation, step.offset);
        }
      }
    }
  }

  private List<PathStep> buildPathSteps(ConveyorItem item) {
    ConveyorPathController_xjal currentController = item.getController();
    // Offsets are in nanometers, as the comparison with lengthNm and the toNanometers conversions
    // show.
    long offset = item.getCurrentOffset();
    AgentOrientation orientation = item.getOrientation();

    List<PathStep> steps = new ArrayList<>();
    // The loop runs while the offset lies past the downstream end: above the length on a forward
    // conveyor, below zero on a backward one.
    while (   (currentController.getDirection() == ConveyorDirection.CONVEYOR_FORWARD && offset > currentController.lengthNm)
           || (currentController.getDirection() == ConveyorDirection.CONVEYOR_BACKWARD && offset < 0))
    {
      // Each overhanging position is recorded before the walk moves on to the next conveyor.
      steps.add(new PathStep(currentController, offset, orientation));

      // The item is beyond the edge of the conveyor, need to bypass the edge
      ConveyorPath previousConveyor = currentController.markup;

      // Find the conveyor to which the item will be transferred
      ConveyorNode<?> previousNode =
              currentController.getDirection() == ConveyorDirection.CONVEYOR_FORWARD ? previousConveyor.getTarget() : previousConveyor.getSource();
      // The downstream node is the target for forward running and the source for backward running.
      ConveyorPath nextConveyor = null;
      Object conveyorNode = null;
      // At a point node the first connection other than the current conveyor is taken.
      if (previousNode instanceof ConveyorPointNode) {
        // Conveyor node
        for (ConveyorPath conveyor : previousNode.getConnections()) {
          if (conveyor != previousConveyor) {
            nextConveyor = conveyor;
            conveyorNode = previousNode;
            break;
          }
        }
      } else if (previousNode instanceof ConveyorPortImpl) {
        // Paired conveyor port
        ConveyorPortImpl port1 = (ConveyorPortImpl) previousNode;
        // At a conveyor port the search continues among the connections of its paired port.
        if (port1.getPairedPort() instanceof ConveyorPortImpl port2) {
          for (ConveyorPath conveyor : port2.getConnections()) {
            if (conveyor != previousConveyor) {
              nextConveyor = conveyor;
              conveyorNode = port2;
              break;
            }
          }
        }
      } else if (previousNode instanceof ConveyorTurnStation
              || previousNode instanceof ConveyorTransferTable
              || previousNode instanceof ConveyorTurntable) {
        // TurnStation, TransferTable or turntable
        error(Messages.ErrorMessage.AGENT_TRANSFERING_TO_REVERSIBLE_CONVEYOR_IS_DETECTED.format(
                item.getAgent().getName(),
                item.toString()));
      } else {
        // Turn stations, transfer tables and turntables are reported as a transfer onto a
        // reversible conveyor just above; any other node kind ends here with an internal error.
        error("Internal error: unsupported conveyor node");
      }

      // Convert the offset to the next conveyor
      long startOffset = previousConveyor.getDirection() == ConveyorDirection.CONVEYOR_FORWARD
              ? offset - MHLUtils.toNanometers(previousConveyor.length(METER))
              : -offset;

      // startOffset is the overhang past the previous end: offset minus length when forward, the
      // negated offset when backward. Example: 5.3e9 nm on a forward 5e9 nm conveyor gives 0.3e9,
      // and entering a 4 m conveyor at its target end turns that into 3.7e9.
      offset = nextConveyor.getSource() == conveyorNode
              ? startOffset
              : MHLUtils.toNanometers(nextConveyor.length(METER)) - startOffset;

      // Switches to the next conveyor's controller for the next loop check.
      currentController = getSettings().getPathController(nextConveyor);

      // The next conveyor is directed against the item movement
      if (  (nextConveyor.getDirection() == ConveyorDirection.CONVEYOR_FORWARD && nextConveyor.getSource() != conveyorNode)
         || (nextConveyor.getDirection() == ConveyorDirection.CONVEYOR_BACKWARD && nextConveyor.getTarget() != conveyorNode))
      {
        // A next conveyor that runs against the item is an error when one-way; a bidirectional one
        // is reversed only if it is changing direction, and otherwise this is an error as well.
        if (!nextConveyor.isBidirectional()) {
          error(Messages.ErrorMessage.DIRECTION_OF_CONVEYORS_TRANSPORTING_AGENT_ARE_NOT_SYNCHRONIZED.format(
                  item.getAgent().getName(),
                  item.toString()));
        }

        // Reverse the next conveyor
        if (nextConveyor.isChangingDirection()) {
          currentController.reverseDirection();
        } else {
          error(Messages.ErrorMessage.DIRECTION_OF_CONVEYORS_TRANSPORTING_AGENT_ARE_NOT_SYNCHRONIZED.format(
                  item.getAgent().getName(),
                  item.toString()));
        }
      }
    }

    if (!steps.isEmpty()) {
      // Final position on the conveyor the walk ended on, added only when at least one overhang
      // was found.
      steps.add(new PathStep(currentController, offset, orientation));
    }

    return steps;
  }

  /**
   * One conveyor controller together with the item's offset in nanometers and its orientation
   * there.
   */
  class PathStep {
    final ConveyorPathController_xjal controller;
    final long offset;
    final AgentOrientation orientation;

    PathStep(ConveyorPathController_xjal controller, long offset, AgentOrientation orientation) {
      this.controller = controller;
      this.offset = offset;
      this.orientation = orientation;
    }
  }

}
