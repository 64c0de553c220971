/*
 * Takes an agent that sits in a rack storage cell out of that cell and carries it to a
 * destination, either on its own, with a unit from a moving resource pool (PML), or with a
 * transporter from a fleet. An agent entering at in passes WA_1, whose entry callback builds an
 * AgentState for it in agentStates. selectOutputIn1 then routes it by resourceType to seizeTrans,
 * to seize, or straight to rackBayQueue, and rackBayQueue feeds rackRemoveInternal. After removal,
 * selectOutputIn2 sends the agent to moveToDestT or moveToDest, and each output branch ends in
 * plainTransfer, where the state entry is dropped and the agent leaves through out. The unit in
 * use is recorded on the agent's RackItemExtension, and most block callbacks read either that link
 * or the agent's AgentState. doCreate reads the parameter fields while it configures, creates and
 * wires the blocks, and doStart then starts them.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.Scale;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorStation;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PositionOnConveyor;
import com.miremex.engine.markup.Storage;
import com.miremex.engine.markup.StorageCell;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.modules.rack_system_module.BayPointer;
import com.miremex.libraries.modules.rack_system_module.CellPointer;
import com.miremex.libraries.modules.rack_system_module.RackBayQueue;
import com.miremex.libraries.modules.rack_system_module.RackItemExtension;
import com.miremex.libraries.modules.rack_system_module.RackModuleHelper;
import com.miremex.libraries.modules.rack_system_module.RackRemoveInternal;
import com.miremex.libraries.modules.rack_system_module.StorageController;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Downtime;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.MoveTo;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.RackStore;
import com.miremex.libraries.processmodeling.Release;
import com.miremex.libraries.processmodeling.ResourcePool;
import com.miremex.libraries.processmodeling.ResourcePreemptionPolicy;
import com.miremex.libraries.processmodeling.ResourceSelectionMode;
import com.miremex.libraries.processmodeling.ResourceType;
import com.miremex.libraries.processmodeling.ResourceUnitExtension;
import com.miremex.libraries.processmodeling.Seize;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;
import com.miremex.libraries.processmodeling.WrapUpPolicy;

import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T is the agent type being retrieved. The embedded blocks are typed on T, except
 * rackRemoveInternal, rackBayQueue and selectOutput, whose callbacks receive a plain Agent and
 * cast it back to T before reading AgentState.
 */
public class Retrieve<T extends Agent> extends MHLBlock_xjal {
    /**
     * Chooses how removal from the cell is timed. With TAKE_FROM_AISLE, rackRemoveStart computes a
     * retrieving time and fires onRetrievalStart, and rackRemoveFinish fires onRetrievalFinished.
     * With TAKE_FROM_CELL, aisleDistance is set to -1 and neither event fires.
     */
    public enum TakeAgentFrom {
        TAKE_FROM_CELL,
        TAKE_FROM_AISLE
    }

  /**
   * Type of the resource that is going to handle the retrieval of agent from the storage location
   */
  public RackResourceType resourceType;

    /**
     * When true, the cell's accessibility is ignored. The value is copied into ignoreAccessibility
     * of rackRemoveInternal and rackBayQueue, and queueAccessRetrieve skips its own accessibility
     * check.
     */
    public boolean retrieveFromDeepPosition;
    /**
     * Selects which of the destinationNode/Attractor/Resource/Agent/X/Y/Z callbacks setDestination
     * reads for agents moving without a transporter. Its MoveTo mapping also becomes moveToDest's
     * destination type.
     */
    public DestinationType destinationType;

    /**
     * Mapped through getMoveByType into the destination type of both MoveByTransporter blocks. A
     * value with no transporter mapping, such as DEST_RESOURCE, hands those blocks a null type.
     */
    public DestinationType destinationTypeTransporter;
	
	/// Public API
	/**
	 * Block providing possibility to retrieve entity from warehouse
	 */
	
	/**
	 * Defines place where to pick agent from
	 */
	public TakeAgentFrom takeAgentFrom;

    /**
     * Copied into moveToDestT's releaseDestinationType when the block is created. A change made
     * through the setter reaches both moveToDestT and moveToDestTWithoutRelease.
     */
    public ReleaseTransporter.DestinationType transporterReleaseDestinationType;

    /**
     * Copied into seize.customizeResourceChoice, both in applySeizeDefaults and by the change
     * handler, so a runtime change takes effect on the seize block.
     */
    public boolean customizeResourceChoice;
    /**
     * Copied into seizeTrans.customizeTransporterChoice, both in configureSeizeTransporter and by
     * the change handler.
     */
    public boolean customizeTransporterChoice;
    /**
     * Copied into seizeTrans.dispatchingPolicy, both at creation and on change. The default is
     * DISPATCHING_POLICY_NEAREST.
     */
    public SeizeTransporter.DispatchingPolicy dispatchingPolicy;
    @MireMexInternalCodegenAPI
    private static String[] stringTable;
  // endregion

  // region Parameters
  //--------------------------------------------------------

  public static final RackResourceType RESOURCE_PML = RackResourceType.RESOURCE_PML;

    /**
     * This static final and the ones that follow re-export constants of RackResourceType,
     * DestinationType, ReleaseTransporter, SeizeTransporter and the process-modeling policy enums
     * under this class. Each holds exactly the library value it is initialised from, so comparing
     * with either name gives the same result.
     */
    public static final RackResourceType RESOURCE_TRANSPORTER = RackResourceType.RESOURCE_TRANSPORTER;

    public static final DestinationType DEST_ATTRACTOR = DestinationType.DEST_ATTRACTOR;
    public static final DestinationType DEST_NODE = DestinationType.DEST_NODE;
    public static final DestinationType DEST_AGENT = DestinationType.DEST_AGENT;
    public static final DestinationType DEST_NODE_XYZ = DestinationType.DEST_NODE_XYZ;
    public static final DestinationType DEST_RESOURCE = DestinationType.DEST_RESOURCE;
    public static final DestinationType DEST_XYZ = DestinationType.DEST_XYZ;

    /**
     * RELEASE_* values set where a transporter is left after unloading. They are used through
     * transporterReleaseDestinationType and the transporterReleaseDestination callbacks read by
     * moveToDestT.
     */
    public static final ReleaseTransporter.DestinationType RELEASE_PATH = ReleaseTransporter.DEST_PATH;
    public static final ReleaseTransporter.DestinationType RELEASE_ATTRACTOR = ReleaseTransporter.DEST_ATTRACTOR;
    public static final ReleaseTransporter.DestinationType RELEASE_NODE = ReleaseTransporter.DEST_NODE;
    public static final ReleaseTransporter.DestinationType RELEASE_XYZ = ReleaseTransporter.DEST_XYZ;
    public static final ReleaseTransporter.DestinationType RELEASE_CONVEYOR = ReleaseTransporter.DEST_CONVEYOR;
    public static final ReleaseTransporter.DestinationType RELEASE_POSITION_ON_CONVEYOR = ReleaseTransporter.DEST_POSITION_ON_CONVEYOR;
    public static final ReleaseTransporter.DestinationType RELEASE_CONVEYOR_STATION = ReleaseTransporter.DEST_CONVEYOR_STATION;

    /**
     * Wrap-up preemption choices returned by wrapUpTaskPreemptionPolicy and passed to release for
     * each unit it releases.
     */
    public static final ResourcePreemptionPolicy WPP_NO_PREEMPTION = ResourcePreemptionPolicy.PP_NO_PREEMPTION;
    public static final ResourcePreemptionPolicy WPP_TERMINATE = ResourcePreemptionPolicy.PP_TERMINATE;

    public static final WrapUpPolicy WRAP_UP_ALWAYS = WrapUpPolicy.WRAP_UP_ALWAYS;
    public static final WrapUpPolicy WRAP_UP_IF_NO_TASKS = WrapUpPolicy.WRAP_UP_IF_NO_TASKS;
    public static final WrapUpPolicy WRAP_UP_PRIORITY_BASED = WrapUpPolicy.WRAP_UP_PRIORITY_BASED;

    public static final ReleaseTransporter.TransporterReleaseMovingPolicy MP_RETURNS_TO_HOME = ReleaseTransporter.MP_RETURNS_TO_HOME;
    public static final ReleaseTransporter.TransporterReleaseMovingPolicy MP_RETURNS_TO_NEAREST_HOME = ReleaseTransporter.MP_RETURNS_TO_NEAREST_HOME;
    public static final ReleaseTransporter.TransporterReleaseMovingPolicy MP_STAYS_WHERE_IT_IS = ReleaseTransporter.MP_STAYS_WHERE_IT_IS;
    public static final ReleaseTransporter.TransporterReleaseMovingPolicy MP_GO_TO = ReleaseTransporter.MP_GO_TO;

    public static final ReleaseTransporter.TransporterReleaseReturnPolicy RP_EACH_TIME = ReleaseTransporter.RP_EACH_TIME;
    public static final ReleaseTransporter.TransporterReleaseReturnPolicy RP_IF_NO_OTHER_TASKS = ReleaseTransporter.RP_IF_NO_OTHER_TASKS;

    /**
     * Neither transporter nor PML. selectSeizeOutput sends such agents to withoutResource, and
     * selectReleaseOutput sends them to resourceRelease. The suspend, resume and recalculation
     * methods treat this type as an error case once their non-resource branches fail.
     */
    public static final RackResourceType RESOURCE_NONE = RackResourceType.RESOURCE_NONE;

    private boolean resourceChoiceDone;

    private boolean transporterChoiceDone;

    /**
     * Task preemption choices for the seize block, returned by resourceTaskPreemptionPolicy. The
     * default is RPP_NO_PREEMPTION.
     */
    public static final TaskPreemptionPolicy RPP_NO_PREEMPTION = TaskPreemptionPolicy.PP_NO_PREEMPTION;
    public static final TaskPreemptionPolicy RPP_SEIZE_ANY_RESOURCE = TaskPreemptionPolicy.PP_SEIZE_ANY_RESOURCE;
    public static final TaskPreemptionPolicy RPP_WAIT_FOR_ORIGINAL_RESOURCE = TaskPreemptionPolicy.PP_WAIT_FOR_ORIGINAL_RESOURCE;

    public static final ResourceSelectionMode RESOURCE_SELECTION_SOME_UNIT = ResourceSelectionMode.RESOURCE_SELECTION_SOME_UNIT;
    public static final ResourceSelectionMode RESOURCE_SELECTION_NEAREST = ResourceSelectionMode.RESOURCE_SELECTION_NEAREST;
    public static final ResourceSelectionMode RESOURCE_SELECTION_BASED_ON_COMPARISON = ResourceSelectionMode.RESOURCE_SELECTION_BASED_ON_COMPARISON;
    public static final ResourceSelectionMode RESOURCE_SELECTION_BASED_ON_RATING_VALUE = ResourceSelectionMode.RESOURCE_SELECTION_BASED_ON_RATING_VALUE;

    public static final SeizeTransporter.DispatchingPolicy DISPATCHING_POLICY_SOME_TRANSPORTER = SeizeTransporter.DISPATCHING_POLICY_SOME_TRANSPORTER;
    public static final SeizeTransporter.DispatchingPolicy DISPATCHING_POLICY_NEAREST = SeizeTransporter.DISPATCHING_POLICY_NEAREST;
    public static final SeizeTransporter.DispatchingPolicy DISPATCHING_POLICY_BASED_ON_COMPARISON = SeizeTransporter.DISPATCHING_POLICY_BASED_ON_COMPARISON;
    public static final SeizeTransporter.DispatchingPolicy DISPATCHING_POLICY_BASED_ON_RATING_VALUE = SeizeTransporter.DISPATCHING_POLICY_BASED_ON_RATING_VALUE;
    public static final SeizeTransporter.DispatchingPolicy DISPATCHING_POLICY_SHORTEST_PATH = SeizeTransporter.DISPATCHING_POLICY_SHORTEST_PATH;

    public static final SeizeTransporter.TransporterTaskPreemptionPolicy TPP_NO_PREEMPTION = SeizeTransporter.PP_NO_PREEMPTION;
    public static final SeizeTransporter.TransporterTaskPreemptionPolicy TPP_SEIZE_ANY_RESOURCE = SeizeTransporter.PP_SEIZE_ANY_RESOURCE;

    public static final DestinationType DEST_PATH = DestinationType.DEST_PATH;
    public static final DestinationType DEST_POSITION_ON_CONVEYOR = DestinationType.DEST_POSITION_ON_CONVEYOR;
    public static final DestinationType DEST_CONVEYOR = DestinationType.DEST_CONVEYOR;
    public static final DestinationType DEST_CONVEYOR_STATION = DestinationType.DEST_CONVEYOR_STATION;

    /**
     * Aliases for TakeAgentFrom, compared by identity in rackRemoveStart, rackRemoveFinish and
     * computeAisleDistance.
     */
    public static final TakeAgentFrom TAKE_FROM_CELL = TakeAgentFrom.TAKE_FROM_CELL;
    public static final TakeAgentFrom TAKE_FROM_AISLE = TakeAgentFrom.TAKE_FROM_AISLE;

    public static final SeizeTransporter.TransporterTaskPreemptionPolicy TPP_TERMINATE = SeizeTransporter.PP_TERMINATE;
    public static final SeizeTransporter.TransporterTaskPreemptionPolicy TPP_WAIT_FOR_ORIGINAL = SeizeTransporter.PP_WAIT_FOR_ORIGINAL;

    private static final boolean defaultFlag = false;

  /**
   * Per-agent retrieval state keyed by the agent itself. registerAgent adds an entry when the
   * agent enters WA_1, and the entry is removed in exitPlainTransfer or by remove. size() reports
   * the number of entries. Insertion order is preserved when the map is iterated.
   */
  private LinkedHashMap<T, Retrieve<T>.AgentState> agentStates = new LinkedHashMap<T, Retrieve<T>.AgentState>();

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(Retrieve.class);

  /**
   * Scale returned by getScale for this block, built from the factor 10.0.
   */
  @MireMexCustomProposalPriority(
    type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT
  )
  public static final Scale scale = new Scale(10.0);

    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;

    /**
     * For PML agents, selectOutput's false branch leads here. configureRelease sets release mode
     * ALL_FROM_SEIZES with only seize listed. Its onExit clears the seized-unit link and restores
     * the agent speed that was saved when the unit was seized.
     */
    public Release<T> release;

  /**
   * Retrieve internal Move Agent block
   */
  public PlainTransfer<T> plainTransfer;

  /**
   * Moves agent to the destination without resources required
   */
  public MoveTo<T> moveToDest;

  /**
   * Seize transporter
   */
  public SeizeTransporter<T> seizeTrans;

  /**
   * Move by transporter to Destination
   */
  public MoveByTransporter<T> moveToDestT;

    /**
     * Instance of Seize block
     */
    public Seize<T> seize;

  /**
   * Seize crane to take agent
   */
  public SeizeCrane<T> seizeCr;

  /**
   * Move by crane to destination
   */
  public MoveByCrane<T> moveToDestC;
    /**
     * Removes the agent from its storage cell. Its callbacks position the seized unit, supply the
     * aisle delay and lift speed, and save and restore the unit's automatic rotation.
     */
    public RackRemoveInternal rackRemoveInternal;
    /**
     * Typed on Agent rather than T. It splits moveToDest's output: true (resourceType is not PML)
     * goes to clearPML, and false goes to release.
     */
    public SelectOutput<Agent> selectOutput;

  /**
   * To seize transporter
   */
  public SelectOutputOut<T> transporterSeize;

    /**
     * Block which chose destination during transporter seize
     */
    public SelectOutputIn<T> selectOutputIn1;

  /**
   * To seize a crane
   */
  public SelectOutputOut<T> craneSeize;

  /**
   * To seize resource pool
   */
  public SelectOutputOut<T> resourceSeize;

  /**
   * To let the agent move free without any required resources
   */
  public SelectOutputOut<T> withoutResource;

  /**
   * To release transporter
   */
  public SelectOutputOut<T> transporterRelease;

  /**
   * To release crane
   */
  public SelectOutputOut<T> craneRelease;

  /**
   * To release ResourcePool resource
   */
  public SelectOutputOut<T> resourceRelease;

    /**
     * Block which chooses destination for leaving transporter
     */
    public SelectOutputIn<T> selectOutputIn2;
    /**
     * Holds agents per bay of their cell before rackRemoveInternal. Agents arrive from the three
     * seize blocks, withoutResource, setTransporter and setPML, and its exit callback checks
     * accessibility.
     */
    public RackBayQueue rackBayQueue;
    /**
     * First embedded block on the entry path, with a delay of zero. Its onEnter registers the
     * AgentState and then calls the public onEnter hook with the agent's StorageCell.
     */
    public Delay<T> WA_1;

  /**
   * Moves by transporter without releasing it
   */
  public MoveByTransporter<T> moveToDestTWithoutRelease;
    /**
     * Exit of selectOutputIn2 leading to moveToDestTWithoutRelease. That block moves with the
     * transporter and keeps it seized, because releaseTransporter is false.
     */
    public SelectOutputOut<T> transporterWithoutRelease;
    /**
     * Exit of selectOutputIn1 leading to setTransporter, where a transporter the agent already
     * holds is adopted instead of seizing a new one.
     */
    public SelectOutputOut<T> transporterAlreadySeized;
    /**
     * Zero-delay block whose onEnter takes the transporter from MaterialItemExtension, records it
     * as the seized unit and takes it out of its level system.
     */
    public Delay<T> setTransporter;
    /**
     * Exit of selectOutputIn1 leading to setPML, where an agent that already holds a moving unit
     * goes on without seizing.
     */
    public SelectOutputOut<T> resourceAlreadySeized;
    /**
     * Zero-delay block whose onEnter adopts the one moving non-transporter unit the agent holds
     * and switches the agent to that unit's speed.
     */
    public Delay<T> setPML;
    /**
     * Zero-delay step on selectOutput's true branch before plainTransfer. Its onEnter callback,
     * delayFinish, does nothing.
     */
    public Delay<T> clearPML;

    /**
     * One plain 10-point SansSerif font, shared by all three counter texts through the aliases
     * below.
     */
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoSize_Font = new Font("SansSerif", 0, 10);
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoOut_Font = Retrieve._iconInfoSize_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoIn_Font = Retrieve._iconInfoSize_Font;
    /**
     * Shape ids. onShapeClick acts on 5 (iconInfo), 6 (rectangle) and 16 (iconInfoButton), and the
     * anonymous onClick methods pass 6 and 16 explicitly.
     */
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoSize = 2;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoOut = 3;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoIn = 4;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfo = 5;
    @MireMexInternalCodegenAPI
    protected static final int _rectangle = 6;
    @MireMexInternalCodegenAPI
    protected static final int _iconBarActive = 7;
    @MireMexInternalCodegenAPI
    protected static final int _line = 8;
    @MireMexInternalCodegenAPI
    protected static final int _line1 = 9;
    @MireMexInternalCodegenAPI
    protected static final int _line2 = 10;
    @MireMexInternalCodegenAPI
    protected static final int _rectangle1 = 11;
    @MireMexInternalCodegenAPI
    protected static final int _rectangle2 = 12;
    @MireMexInternalCodegenAPI
    protected static final int _polyline3 = 13;
    @MireMexInternalCodegenAPI
    protected static final int _polyline4 = 14;
    @MireMexInternalCodegenAPI
    protected static final int _iconMnemonic = 15;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButton = 16;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButtonLine = 17;
    /**
     * One past the highest shape id declared in this class.
     */
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 18;

    /**
     * Counter texts and icon drawing shapes, all created in createIconShapes. iconInfo and
     * iconMnemonic are the exception and are grouped later in onInitDone.
     */
    protected ShapeText iconInfoSize;
    protected ShapeText iconInfoOut;
    protected ShapeText iconInfoIn;
    protected ShapeGroup iconInfo;
    protected ShapeRectangle rectangle;
    protected ShapeRectangle iconBarActive;
    protected ShapeLine line;
    protected ShapeLine line1;
    protected ShapeLine line2;
    protected ShapeRectangle rectangle1;
    protected ShapeRectangle rectangle2;
    protected ShapePolyLine polyline3;
    protected ShapePolyLine polyline4;
    protected ShapeGroup iconMnemonic;
    protected ShapePolyLine iconInfoButton;
    protected ShapeLine iconInfoButtonLine;

    /**
     * Single level of this block, created in initStructure, initialized in doCreate and appended
     * to the parent's levels in levels26.
     */
    protected Level level;

    protected Level[] $levels;

  /**
   * Connector that passes incoming agents
   */
  public FlowchartMappedPort in = new FlowchartMappedPort(this);

  /**
   * Connector that passes agents that finish the process at this block
   */
  public FlowchartMappedPort out = new FlowchartMappedPort(this);

    private static volatile int[] enumSwitchMap;

    /**
     * RESOURCE_TRANSPORTER is the default. An unconfigured block therefore calls fleet() in
     * registerAgent, and the default fleet() returns null, which raises the ARGUMENT_IS_NULL error
     * for every entering agent.
     */
    @MireMexInternalCodegenAPI
    public RackResourceType _resourceType_DefaultValue_xjal() {
        return RESOURCE_TRANSPORTER;
    }

    /**
     * An equal value returns before anything else. A different value is stored and then handed to
     * the change handler, which raises PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY, so a running block
     * does not accept a new resource type.
     */
    public void set_resourceType(RackResourceType resourceType) {
        if (resourceType == this.resourceType) {
            return;
        }
        RackResourceType oldValue = this.resourceType;
        this.resourceType = resourceType;
        onChange_resourceType_xjal(oldValue);
        onChange();
    }

    /**
     * Re-runs the handler with the current value as the old one, which raises the same error.
     */
    protected void onChange_resourceType() {
        onChange_resourceType_xjal(resourceType);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_resourceType_xjal(RackResourceType oldValue) {
        error(Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("resourceType"));
    }

    /**
     * Read by registerAgent only when resourceType is RESOURCE_PML. The pool returned becomes the
     * only pool seize may take from, and null raises ARGUMENT_IS_NULL for "resourcePool".
     */
    public ResourcePool resourcePool(T agent) {
        return null;
    }

    /**
     * Read by registerAgent only when resourceType is RESOURCE_TRANSPORTER. The fleet is stored in
     * AgentState for seizeTrans, and navigation checks and null raise ARGUMENT_IS_NULL for
     * "fleet".
     */
    public TransporterFleet fleet(T agent) {
        return null;
    }

    @MireMexInternalCodegenAPI
    public boolean _retrieveFromDeepPosition_DefaultValue_xjal() {
        return false;
    }

    /**
     * A new value passes to the handler, which ignores oldValue and copies the current field into
     * both rack blocks. onChange follows afterwards.
     */
    public void set_retrieveFromDeepPosition(boolean retrieveFromDeepPosition) {
        if (retrieveFromDeepPosition == this.retrieveFromDeepPosition) {
            return;
        }
        boolean oldValue = this.retrieveFromDeepPosition;
        this.retrieveFromDeepPosition = retrieveFromDeepPosition;
        onChange_retrieveFromDeepPosition_xjal(oldValue);
        onChange();
    }

    protected void onChange_retrieveFromDeepPosition() {
        onChange_retrieveFromDeepPosition_xjal(retrieveFromDeepPosition);
    }

    /**
     * Keeps ignoreAccessibility of both rack blocks equal to retrieveFromDeepPosition after
     * creation. applyRackRemoveDefaults and setupRackBayQueue set the same value when the blocks
     * are first built.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_retrieveFromDeepPosition_xjal(boolean oldValue) {
        this.rackRemoveInternal.set_ignoreAccessibility(this.retrieveFromDeepPosition);
        this.rackBayQueue.set_ignoreAccessibility(this.retrieveFromDeepPosition);
    }

    /**
     * The default draws a fresh triangular sample between 0.5 and 1.5 seconds each time it is
     * called, so every unload may take a different time. moveByTransporterUnloadingTime fetches it
     * through the overload below with SECOND.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
    public double transporterUnloadingTime(T agent) {
        return triangular(0.5, 1, 1.5);
    }

    /**
     * Converts the seconds value into the requested unit. For example, a 1.0 s sample asked for in
     * MINUTE comes back as about 0.0167, and asked for in SECOND it is unchanged.
     */
    public final double transporterUnloadingTime(T agent, TimeUnits units) {
        return SECOND.convertTo(transporterUnloadingTime(agent), units);
    }

    /**
     * Both unit getters report SECOND, the unit in which the transporterUnloadingTime override is
     * written.
     */
    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsForCodeOf_transporterUnloadingTime() {
        return SECOND;
    }

    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsOf_transporterUnloadingTime() {
        return SECOND;
    }

    /**
     * DEST_NODE is the default, so without an override of destinationNode the Destination built
     * for NONE or PML agents holds a null node.
     */
    @MireMexInternalCodegenAPI
    public DestinationType _destinationType_DefaultValue_xjal() {
        return DEST_NODE;
    }

    /**
     * Unlike resourceType, a change here is accepted. The handler pushes the new MoveTo mapping
     * into moveToDest, and agents already registered keep the Destination they were given.
     */
    public void set_destinationType(DestinationType destinationType) {
        if (destinationType == this.destinationType) {
            return;
        }
        DestinationType oldValue = this.destinationType;
        this.destinationType = destinationType;
        onChange_destinationType_xjal(oldValue);
        onChange();
    }

    protected void onChange_destinationType() {
        onChange_destinationType_xjal(destinationType);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_destinationType_xjal(DestinationType oldValue) {
        // getMoveToType is null for DEST_PATH and the conveyor kinds, and that null reaches
        // moveToDest unchanged.
        MoveTo.DestinationType moveToType = destinationType.getMoveToType();
        this.moveToDest.set_destinationType(moveToType);
    }

    /**
     * Read once per agent by setDestination while registerAgent runs, and only for RESOURCE_NONE
     * or RESOURCE_PML. The result is frozen in the agent's Destination, so what this returns later
     * does not change an agent already inside.
     */
    public INode destinationNode(T agent) {
        return null;
    }

    public Attractor destinationAttractor(T agent) {
        return null;
    }

    public ResourcePool destinationResource(T agent) {
        return null;
    }

    public Agent destinationAgent(T agent) {
        return null;
    }

    /**
     * Read only for DEST_XYZ and DEST_NODE_XYZ. X, Y and Z are combined into one Point, which
     * moveToDest and moveToDestC both read.
     */
    public double destinationX(T agent) {
        return 0;
    }

    public double destinationY(T agent) {
        return 0;
    }

    public double destinationZ(T agent) {
        return 0;
    }

    /**
     * Default DEST_NODE maps to MoveByTransporter.DEST_NODE for both transporter move blocks.
     */
    @MireMexInternalCodegenAPI
    public DestinationType _destinationTypeTransporter_DefaultValue_xjal() {
        return DEST_NODE;
    }

    /**
     * A new value is accepted at runtime. The handler updates both MoveByTransporter blocks.
     */
    public void set_destinationTypeTransporter(DestinationType destinationTypeTransporter) {
        if (destinationTypeTransporter == this.destinationTypeTransporter) {
            return;
        }
        DestinationType oldValue = this.destinationTypeTransporter;
        this.destinationTypeTransporter = destinationTypeTransporter;
        onChange_destinationTypeTransporter_xjal(oldValue);
        onChange();
    }

    protected void onChange_destinationTypeTransporter() {
        onChange_destinationTypeTransporter_xjal(destinationTypeTransporter);
    }

    /**
     * Both transporter move blocks receive the same mapping, so the block that keeps the
     * transporter and the block that releases it aim at the same kind of destination.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_destinationTypeTransporter_xjal(DestinationType oldValue) {
        MoveByTransporter.DestinationType moveByType = destinationTypeTransporter.getMoveByType();
        this.moveToDestT.set_destinationType(moveByType);
        MoveByTransporter.DestinationType moveByTypeWithoutRelease = destinationTypeTransporter.getMoveByType();
        this.moveToDestTWithoutRelease.set_destinationType(moveByTypeWithoutRelease);
    }

    /**
     * Reached from both MoveByTransporter blocks with the transporter currently carrying the agent
     * as the second argument. The default null leaves a DEST_NODE move without a target.
     */
    public Node destinationNodeTransporter(T agent, Agent transporter) {
        return null;
    }

    public Attractor destinationAttractorTransporter(T agent, Agent transporter) {
        return null;
    }

    /**
     * Transporter-side coordinates. The defaults are 0, and they are read directly by moveToDestT
     * and moveToDestTWithoutRelease rather than stored in AgentState.
     */
    public double destinationXTransporter(T agent, Agent transporter) {
        return 0;
    }

    public double destinationYTransporter(T agent, Agent transporter) {
        return 0;
    }

    public double destinationZTransporter(T agent, Agent transporter) {
        return 0;
    }


	/// PUBLIC API
	/// MoveToResource
	/**
	 * A destination path where the transporter must go to reach the resource.
	 */
	public Path destinationPathTransporter(T agent, Agent resource) {
		// Default null. Used when destinationTypeTransporter maps to DEST_PATH, through
		// destinationPathOf and destinationPathForTransporter.
		return null;
	}

	/**
	 * Returns boolean value, indicating if the paths starting position is set on its beginning or on its end
	 */
	public boolean destinationPathOffsetFromBeginningTransporter(T agent, Agent resource) {
		return true;
	}

	/**
	 * The distance from the beginning of the destination path
	 * where the transporter must go to reach the resource (in meters)
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double destinationPathOffsetTransporter(T agent, Agent resource) {
		// Default offset of 0 m. Together with the true default of the FromBeginning method, this
		// puts the target at the path's start point.
		return 0;
	}

	/**
	 * The distance from the beginning of the destination path
	 * where the transporter must go to reach the resource
	 */
	public final double destinationPathOffsetTransporter(T agent, Agent resource, LengthUnits unit) {
		// Every caller in this class passes METER, so the meters value comes back unchanged, for
		// example 2.5 stays 2.5. Another unit is converted from meters.
		return LengthUnits.METER.convertTo(destinationPathOffsetTransporter(agent, resource), unit);
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_destinationPathOffsetTransporter() {
		return LengthUnits.METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_destinationPathOffsetTransporter() {
		return LengthUnits.METER;
	}

	/**
	 * A destination conveyor where the transporter must go to reach the resource.
	 */
	public ConveyorPath destinationConveyorTransporter(T agent, Agent resource) {
		// Default null. Consulted for the conveyor destination kinds, together with the offset and
		// FromBeginning methods below.
		return null;
	}

	/**
	 * Returns boolean value, indicating if the conveyors starting position is set on its beginning or on its end
	 */
	public boolean destinationConveyorOffsetFromBeginningTransporter(T agent, Agent resource) {
		return true;
	}

	/**
	 * The distance from the beginning of the destination conveyor
	 * where the transporter must go to reach the resource (in meters)
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double destinationConveyorOffsetTransporter(T agent, Agent resource) {
		return 0;
	}

	/**
	 * The distance from the beginning of the destination conveyor
	 * where the transporter must go to reach the resource
	 */
	public final double destinationConveyorOffsetTransporter(T agent, Agent resource, LengthUnits unit) {
		// Callers pass METER, so no conversion happens. With CENTIMETER, a 1.2 m result becomes
		// 120.
		return LengthUnits.METER.convertTo(destinationConveyorOffsetTransporter(agent, resource), unit);
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_destinationConveyorOffsetTransporter() {
		return LengthUnits.METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_destinationConveyorOffsetTransporter() {
		return LengthUnits.METER;
	}

	/**
	 * Returns the position on conveyor the transporter must go to reach the resource
	 */
	public PositionOnConveyor destinationPositionOnConveyorTransporter(T agent, Agent resource) {
		// Default null. Read by both transporter move blocks for the position-on-conveyor and
		// station-based destination kinds.
		return null;
	}

	/**
	 * Returns initial station for transporter to move to resource
	 */
	public ConveyorStation destinationConveyorStationTransporter(T agent, Agent resource) {
		return null;
	}

	/**
	 * The default false asks both transporter move blocks not to change the agent's orientation,
	 * so the orientation() result has no effect unless this returns true.
	 */
	public boolean changeOrientation(T agent) {
		return false;
	}

	public AgentOrientation orientation(T agent) {
		return AGENT_ORIENTATION_FRONT;
	}

	/**
	 * Default false. With true, destinationNetworkTransporter and destinationLevelTransporter tell
	 * the move blocks which network and level the XYZ point belongs to.
	 */
	public boolean destinationInNetworkTransporter(T agent, Agent resource) {
		return false;
	}

	public INetwork destinationNetworkTransporter(T agent, Agent resource) {
		return null;
	}

	public Level destinationLevelTransporter(T agent, Agent resource) {
		return null;
	}

	/**
	 * TAKE_FROM_CELL is the default, so aisleDistance is -1 and the retrieval start and finish
	 * events do not fire.
	 */
	@MireMexInternalCodegenAPI
	public TakeAgentFrom _takeAgentFrom_DefaultValue_xjal() {
		return TAKE_FROM_CELL;
	}

	/**
	 * An equal value returns early. Any real change goes to the handler, which raises
	 * PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY, as resourceType's handler does.
	 */
	public void set_takeAgentFrom(TakeAgentFrom takeAgentFrom) {
		if (takeAgentFrom == this.takeAgentFrom) {
			return;
		}
		TakeAgentFrom takeAgentFromOld_xjal = this.takeAgentFrom;
		this.takeAgentFrom = takeAgentFrom;
		onChange_takeAgentFrom_xjal(takeAgentFromOld_xjal);
		onChange();
	}

	protected void onChange_takeAgentFrom() {
		onChange_takeAgentFrom_xjal(takeAgentFrom);
	}

	/**
	 * The place to take the agent from may not be changed at runtime
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_takeAgentFrom_xjal(TakeAgentFrom takeAgentFromOld_xjal) {
		error(Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("takeAgentFrom"));
	}

	///
	/**
	 * Called when "Customize resource choice" checkbox is checked
	 */
	public boolean resourceChoiceCondition(T entity, Agent resource,
										   ResourcePool resourcePool) {
		// The default accepts every unit. seize reaches this through seizeChoiceCondition, passing
		// the unit being considered and the pool it belongs to.
		return true;
	}

	/**
	 * Called when "Customize transporter choice" checkbox is checked
	 */
	public boolean transporterChoiceCondition(T entity,
	                                          Agent resource,
	                                          TransporterFleet<?> transporterFleet) {
		// The default accepts every transporter. seizeTrans reaches it through
		// isTransporterChoiceAllowed, passing the candidate and its fleet.
		return true;
	}

	/**
	 * The default RESOURCE_SELECTION_SOME_UNIT is returned for every agent and pool that seize
	 * asks about.
	 */
	public ResourceSelectionMode resourceSelectionMode(T agent,
	                                                   ResourcePool resourcePool) {
		return RESOURCE_SELECTION_SOME_UNIT;
	}

	/**
	 * One priority shared by both seize blocks, through seizePriority and
	 * seizeTransporterPriority. The default 0 gives every waiting agent equal priority.
	 */
	public double priority(T agent) {
		return 0;
	}

	/**
	 * Property allowing an agent, waiting for a task, to seize resources occupied by other tasks
	 */
	public boolean taskMayPreemptOtherTasks(T agent) {
		// Default true. Handed to seize through seizeMayPreemptOtherTasks.
		return true;
	}

	/**
	 * Handed to seize through seizePreemptionPolicy. The default RPP_NO_PREEMPTION is returned for
	 * every agent.
	 */
	public TaskPreemptionPolicy resourceTaskPreemptionPolicy(T agent) {
		return RPP_NO_PREEMPTION;
	}

	/**
	 * Handed to seizeTrans through seizeTransporterPreemptionPolicy. The default is
	 * TPP_NO_PREEMPTION.
	 */
	public SeizeTransporter.TransporterTaskPreemptionPolicy transporterTaskPreemptionPolicy(T agent) {
		return TPP_NO_PREEMPTION;
	}

	/**
	 * Handed to seizeTrans as its atDowntimePolicy. The default TPP_WAIT_FOR_ORIGINAL is returned
	 * whatever the transporter and downtime are.
	 */
	public SeizeTransporter.TransporterTaskPreemptionPolicy TransporterSeizeAtDowntimePolicy(T agent, Agent resource, Downtime downtime) {
		return TPP_WAIT_FOR_ORIGINAL;
	}

	/**
	 * Handed to seizeTrans as terminatedTasksEnter. The default null names no Enter block.
	 */
	public Enter TransporterSeizeTerminatedTasksEnter(T agent, Agent resource) {
		return null;
	}

	/**
	 * Read by moveToDestT through moveByTransporterReleaseMovingPolicy when it releases the
	 * transporter. The default is MP_RETURNS_TO_HOME.
	 */
	public ReleaseTransporter.TransporterReleaseMovingPolicy transporterReleaseMovingPolicy(Agent agent) {
		return MP_RETURNS_TO_HOME;
	}

	/**
	 * Reached from release's movingGoHome through shouldGoHomeAfterRelease, once per unit. The
	 * default true is returned for every unit.
	 */
	public boolean afterReleaseGoHome(T agent, Agent resource) {
		return true;
	}

	/**
	 * RELEASE_NODE is the default, so moveToDestT reads transporterReleaseDestinationNode, which
	 * returns null unless overridden.
	 */
	@MireMexInternalCodegenAPI
	public ReleaseTransporter.DestinationType _transporterReleaseDestinationType_DefaultValue_xjal() {
		return RELEASE_NODE;
	}

	/**
	 * An equal value returns early. A new value is pushed into both transporter move blocks by the
	 * handler, then onChange runs.
	 */
	public void set_transporterReleaseDestinationType(ReleaseTransporter.DestinationType transporterReleaseDestinationType) {
		if (transporterReleaseDestinationType == this.transporterReleaseDestinationType) {
			return;
		}
		ReleaseTransporter.DestinationType transporterReleaseDestinationTypeOld_xjal = this.transporterReleaseDestinationType;
		this.transporterReleaseDestinationType = transporterReleaseDestinationType;
		onChange_transporterReleaseDestinationType_xjal(transporterReleaseDestinationTypeOld_xjal);
		onChange();
	}

	protected void onChange_transporterReleaseDestinationType() {
		onChange_transporterReleaseDestinationType_xjal(transporterReleaseDestinationType);
	}

	/**
	 * Only the two MoveByTransporter blocks receive this value. seizeTrans and release do not.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_transporterReleaseDestinationType_xjal(ReleaseTransporter.DestinationType transporterReleaseDestinationTypeOld_xjal) {
		moveToDestT.set_releaseDestinationType(transporterReleaseDestinationType);
		moveToDestTWithoutRelease.set_releaseDestinationType(transporterReleaseDestinationType);
	}

	/**
	 * Release-side callbacks are read by moveToDestT through the moveByTransporterRelease methods.
	 * Each takes a plain Agent, as those MoveByTransporter callbacks pass it.
	 */
	public Path transporterReleaseDestinationPath(Agent agent) {
		return null;
	}

	/**
	 * Returns boolean value, indicating if the paths starting position is set on its beginning or on its end
	 */
	public boolean transporterReleaseDestinationPathOffsetFromBeginning(Agent agent) {
		return true;
	}

	/**
	 * Returns the distance from the beginning of the Transporter Release path,
	 * where the agent must be released
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double transporterReleaseDestinationPathOffset(Agent agent) {
		return 0;
	}

	/**
	 * Returns the distance from the beginning of the Transporter Release path,
	 * where the agent must be released
	 */
	public final double transporterReleaseDestinationPathOffset(Agent agent, LengthUnits unit) {
		// The internal caller passes METER. Asking for MILLIMETER converts, so a 0.5 m offset
		// returns 500.
		return LengthUnits.METER.convertTo(transporterReleaseDestinationPathOffset(agent), unit);
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_transporterReleaseDestinationPathOffset() {
		return LengthUnits.METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_transporterReleaseDestinationPathOffset() {
		return LengthUnits.METER;
	}

	/**
	 * Default null. Read when transporterReleaseDestinationType is RELEASE_ATTRACTOR.
	 */
	public Attractor transporterReleaseDestinationAttractor(Agent agent) {
		return null;
	}

	/**
	 * Returns the node where agent must be released
	 */
	public Node transporterReleaseDestinationNode(Agent entity) {
		return null;
	}

	/**
	 * Returns the conveyor where agent must be released
	 */
	public ConveyorPath transporterReleaseDestinationConveyor(Agent agent) {
		return null;
	}

	/**
	 * Returns boolean value, indicating if the conveyors starting position is set on its beginning or on its end
	 */
	public boolean transporterReleaseDestinationConveyorOffsetFromBeginning(Agent agent) {
		return true;
	}

	/**
	 * Returns the distance from the beginning of the conveyor
	 * where the agent must be released
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double transporterReleaseDestinationConveyorOffset(Agent agent) {
		return 0;
	}

	/**
	 * Returns the distance from the beginning of the conveyor
	 * where the agent must be released
	 */
	public final double transporterReleaseDestinationConveyorOffset(Agent agent, LengthUnits unit) {
		return LengthUnits.METER.convertTo(transporterReleaseDestinationConveyorOffset(agent), unit);
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_transporterReleaseDestinationConveyorOffset() {
		return LengthUnits.METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_transporterReleaseDestinationConveyorOffset() {
		return LengthUnits.METER;
	}

	/**
	 * Returns the destination position agent must be released on
	 */
	public PositionOnConveyor transporterReleaseDestinationPositionOnConveyor(Agent agent) {
		return null;
	}

	/**
	 * Returns the station where agent must be released at
	 */
	public ConveyorStation transporterReleaseDestinationConveyorStation(Agent agent) {
		return null;
	}

	/**
	 * Release XYZ coordinates. The defaults are 0, and they are read when the release destination
	 * type is RELEASE_XYZ.
	 */
	public double transporterReleaseDestinationX(Agent agent) {
		return 0;
	}

	public double transporterReleaseDestinationY(Agent agent) {
		return 0;
	}

	public double transporterReleaseDestinationZ(Agent agent) {
		return 0;
	}

	/**
	 * Default false. With true, the release network and level methods below describe where the XYZ
	 * release point lies.
	 */
	public boolean transporterReleaseDestinationInNetwork(Agent agent) {
		return false;
	}

	public INetwork transporterReleaseDestinationNetwork(Agent agent) {
		return null;
	}

	public Level transporterReleaseDestinationLevel(Agent agent) {
		return null;
	}

	/**
	 * Passed to release for each unit through wrapUpPolicy. The default WRAP_UP_ALWAYS is returned
	 * for every agent and unit pair.
	 */
	public WrapUpPolicy wrapUpTaskPolicyType(T agent, Agent resources) {
		return WRAP_UP_ALWAYS;
	}

	/**
	 * Read by moveToDestT through moveByTransporterReleaseReturnPolicy. The default is
	 * RP_IF_NO_OTHER_TASKS.
	 */
	public ReleaseTransporter.TransporterReleaseReturnPolicy transporterReleaseReturnPolicy(Agent agent) {
		return RP_IF_NO_OTHER_TASKS;
	}

	/**
	 * Wrap-up task priority for release, through wrapUpPriority. The default is 0 for every unit.
	 */
	public double wrapUpTaskPriority(T agent, Agent resources) {
		return 0;
	}

	/**
	 * Property allowing a wrap up method to seize resources occupied by other transporter tasks
	 */
	public ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(T agent, Agent resources) {
		// Reached from release through wrapUpPreemptionPolicy. The default is WPP_NO_PREEMPTION.
		return WPP_NO_PREEMPTION;
	}

	/**
	 * Comparator function used to customize resource choice.
	 */
	public boolean resourceComparison(Agent resource1, Agent resource2, T entity) {
		// Reached from seize through seizeComparison, with the two units first and the waiting
		// agent last. The default false ranks neither unit above the other.
		return false;
	}

	/**
	 * false is the default, so applySeizeDefaults creates seize with customizeResourceChoice off.
	 */
	@MireMexInternalCodegenAPI
	public boolean _customizeResourceChoice_DefaultValue_xjal() {
		return false;
	}

	/**
	 * An equal value returns early. A new value is forwarded to seize by the handler, so the
	 * change reaches the running block.
	 */
	public void set_customizeResourceChoice(boolean customizeResourceChoice) {
		if (customizeResourceChoice == this.customizeResourceChoice) {
			return;
		}
		boolean customizeResourceChoiceOld_xjal = this.customizeResourceChoice;
		this.customizeResourceChoice = customizeResourceChoice;
		onChange_customizeResourceChoice_xjal(customizeResourceChoiceOld_xjal);
		onChange();
	}

	protected void onChange_customizeResourceChoice() {
		onChange_customizeResourceChoice_xjal(customizeResourceChoice);
	}

	/**
	 * Writes the current field, not the old value, into seize.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_customizeResourceChoice_xjal(boolean customizeResourceChoiceOld_xjal) {
		seize.set_customizeResourceChoice(customizeResourceChoice);
	}

	@MireMexInternalCodegenAPI
	public boolean _customizeTransporterChoice_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Same pattern as the resource flag, but forwarded to seizeTrans.
	 */
	public void set_customizeTransporterChoice(boolean customizeTransporterChoice) {
		if (customizeTransporterChoice == this.customizeTransporterChoice) {
			return;
		}
		boolean customizeTransporterChoiceOld_xjal = this.customizeTransporterChoice;
		this.customizeTransporterChoice = customizeTransporterChoice;
		onChange_customizeTransporterChoice_xjal(customizeTransporterChoiceOld_xjal);
		onChange();
	}

	/**
	 * Function called when {@link #customizeTransporterChoice} is checked
	 */
	public boolean transporterComparison(Agent transporter1,
	                                     Agent transporter2,
	                                     T seize) {
		// Reached from seizeTrans through isTransporterComparisonTrue. The default false prefers
		// neither transporter.
		return false;
	}

	protected void onChange_customizeTransporterChoice() {
		onChange_customizeTransporterChoice_xjal(customizeTransporterChoice);
	}

	/**
	 * Writes the current field into seizeTrans, so the running block sees the new setting.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_customizeTransporterChoice_xjal(boolean customizeTransporterChoiceOld_xjal) {
		seizeTrans.set_customizeTransporterChoice(customizeTransporterChoice);
	}

	@MireMexInternalCodegenAPI
	public SeizeTransporter.DispatchingPolicy _dispatchingPolicy_DefaultValue_xjal() {
		return DISPATCHING_POLICY_NEAREST;
	}

	/**
	 * An equal policy returns early. A different one is pushed into seizeTrans and then onChange
	 * runs.
	 */
	public void set_dispatchingPolicy(SeizeTransporter.DispatchingPolicy dispatchingPolicy) {
		if (dispatchingPolicy == this.dispatchingPolicy) {
			return;
		}
		SeizeTransporter.DispatchingPolicy dispatchingPolicyOld_xjal = this.dispatchingPolicy;
		this.dispatchingPolicy = dispatchingPolicy;
		onChange_dispatchingPolicy_xjal(dispatchingPolicyOld_xjal);
		onChange();
	}

	protected void onChange_dispatchingPolicy() {
		onChange_dispatchingPolicy_xjal(dispatchingPolicy);
	}

	/**
	 * Forwards only to seizeTrans. moveToDestT and moveToDestTWithoutRelease keep their own
	 * default dispatching policy.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_dispatchingPolicy_xjal(SeizeTransporter.DispatchingPolicy dispatchingPolicyOld_xjal) {
		seizeTrans.set_dispatchingPolicy(dispatchingPolicy);
	}

	/**
	 * Returns a rating used by the transporter dispatching.
	 */
	public double transporterRating(Agent agent2,
	                                T resource) {
		// Reached from seizeTrans through transporterRatingValue, with the candidate transporter
		// first and the waiting agent second. The default 0 rates all candidates alike.
		return 0.0;
	}

	/**
	 * Reached from seize through seizeRating, with the unit first and the agent second. The
	 * default is 0.
	 */
	public double resourceRating(Agent arg1, T arg2) {
		return 0.0;
	}


	/**
	 * Called from delayEnter right after registerAgent. The cell is looked up from the unit, bay,
	 * level and depth of the agent's current cell pointer.
	 */
	public void onEnter(T agent, StorageCell resource) {
		//to be defined in subclasses
	}

	/**
	 * Called from seizeStart after the unit is recorded on RackItemExtension but before the
	 * agent's speed is switched, so getSpeed() here still gives the agent's own speed.
	 */
	public void onSeizeResource(T agent, Agent resource) {
		// to be defined in subclasses
	}

	/**
	 * Called after onSeizeTransporterResource has stored the transporter on RackItemExtension, so
	 * the link can be read here.
	 */
	public void onSeizeTransporter(T agent, Agent transporter) {
		//to be defined in subclasses
	}

	/// Event called when transporter has arrived to the destination
	public void onResourceArrived(T agent, Agent resource) {
		//to be defined in subclasses
	}

	/// Event called when retrieval from the cell starts
	public void onRetrievalStart(T agent,
	                             Agent movingResource,
	                             double timeToRetrieve,
	                             StorageCell cell) {
		//to be defined in subclasses
	}

	/**
	 * Fired from rackRemoveFinish only when takeAgentFrom is TAKE_FROM_AISLE, after the agent has
	 * been placed at retrievedPosition.
	 */
	public void onRetrievalFinished(T agent) {
		//to be defined in subclasses
	}

	/// Event to be called when retrieved from the cell unit is being unloaded
	public void onUnloadingStart(T agent, Agent movingResource) {
		//to be defined in subclasses
	}

	/**
	 * Called through moveByTransporterUnloadingFinish when moveToDestT reports that unloading has
	 * ended.
	 */
	public void onUnloadingFinished(T agent, Agent transporter) {
		//to be defined in subclasses
	}

	/**
	 * Time needed for retrieving (in seconds)
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double retrievingTime(Agent agent,
	                             Storage cellBlock,
	                             StorageSystem warehouse,
	                             StorageCell cell,
	                             Agent transporter) {
		// Read by computeRetrievingTime, which runs only for TAKE_FROM_AISLE. A negative result
		// raises INVALID_PARAMETER_VALUE. The value becomes aisleDistance, which is both the time
		// passed to onRetrievalStart and rackRemoveInternal's delay.
		return 0;
	}

	public final double retrievingTime(Agent agent, Storage cellBlock, StorageSystem warehouse, StorageCell cell,
	                                   Agent transporter, TimeUnits unit) {
		// computeRetrievingTime passes SECOND, so the seconds from the override pass through
		// unchanged. With MINUTE, 30 s would become 0.5.
		return TimeUnits.SECOND.convertTo(retrievingTime(agent, cellBlock, warehouse, cell, transporter), unit);
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_retrievingTime() {
		return TimeUnits.SECOND;
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_retrievingTime() {
		return TimeUnits.SECOND;
	}

	/**
	 * Lowering speed (in meters per second).
	 * This should be set to the speed of storage/retrieval machine vertical movement.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double loweringSpeed(Agent agent, Agent transporter) {
		// The default is 0.2 m/s for every agent and transporter pair. rackRemoveInternal receives
		// it as the lift speed in MPS through rackRemoveLoweringSpeed.
		return 0.2;
	}

	public final double loweringSpeed(Agent agent, Agent transporter, SpeedUnits unit) {
		// Converts from MPS, so 0.2 m/s asked for in KPH returns 0.72.
		return SpeedUnits.MPS.convertTo(loweringSpeed(agent, transporter), unit);
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsForCodeOf_loweringSpeed() {
		return SpeedUnits.MPS;
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsOf_loweringSpeed() {
		return SpeedUnits.MPS;
	}

  /**
   * Cache for getParameterNames, filled on the first call. It is static, so one array serves every
   * Retrieve instance.
   */
  @MireMexInternalCodegenAPI
  private static String[] codegenStrings;

  /**
   * Descriptor map built once per class and returned by getElementDesciptors.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors29 = createElementDescriptors(Retrieve.class);

  /**
   * The parent's levels with this block's level appended. It is set in initStructure and returned
   * by getLevels.
   */
  private Level[] levels26;

  private static volatile int[] cachedIndices;

  // Hooks for user code, empty by default.
  public void onReleaseResource(T agent, Agent resource) {
    // Reached from release's onReleaseUnit through releaseResource, once per released unit. The
    // local variable only names this block for the override body.
    Retrieve retrieve = this;
  }

  public void onReleaseTransporter(T agent, Agent transporter) {
    // Reached when moveToDestT releases the transporter, after moveByTransporterRelease has
    // cleared the seized-unit link.
    Retrieve retrieve = this;
  }

  public void onExit(T agent) {
    // Called from exitPlainTransfer after the agent's state entry is removed and its speed
    // restored, as the agent leaves through plainTransfer.
    Retrieve retrieve = this;
  }

  public void onRemove(T agent) {
    // Shared by the onRemove callbacks of moveToDest, seizeTrans, moveToDestT, seize, seizeCr,
    // moveToDestC, rackBayQueue, WA_1 and moveToDestTWithoutRelease.
    Retrieve retrieve = this;
  }

  public void TransporterOnTaskTerminated(T agent, Agent transporter) {
    // Reached from seizeTrans's onTaskTerminated through onTransporterTaskTerminated. Unlike
    // suspension, the seized-unit link is not touched beforehand.
    Retrieve retrieve = this;
  }

  public void onTaskSuspendedTransporter(T agent, Agent transporter) {
    // Called after suspendTransporterTask has cleared the seized-unit link, so RackItemExtension
    // reports no unit here.
    Retrieve retrieve = this;
  }

  public void onTaskSuspendedResource(T agent, Agent resource) {
    // Called after seizeTaskSuspended has cleared the link to the pool unit.
    Retrieve retrieve = this;
  }

  public void onTaskResumedTransporter(T agent, Agent transporter) {
    // Called after resumeTransporterTask has put the transporter back on RackItemExtension.
    Retrieve retrieve = this;
  }

  public void onTaskResumedResource(T agent, Agent resource) {
    // Called after seizeTaskResumed has put the pool unit back on RackItemExtension.
    Retrieve retrieve = this;
  }

  /**
   * The superclass defaults are applied first, then each of the nine parameters from its default
   * method. The fields are written directly, so no change handler runs and no embedded block is
   * updated.
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    resourceType = _resourceType_DefaultValue_xjal();
    retrieveFromDeepPosition = _retrieveFromDeepPosition_DefaultValue_xjal();
    destinationType = _destinationType_DefaultValue_xjal();
    destinationTypeTransporter = _destinationTypeTransporter_DefaultValue_xjal();
    takeAgentFrom = _takeAgentFrom_DefaultValue_xjal();
    transporterReleaseDestinationType = _transporterReleaseDestinationType_DefaultValue_xjal();
    customizeResourceChoice = _customizeResourceChoice_DefaultValue_xjal();
    customizeTransporterChoice = _customizeTransporterChoice_DefaultValue_xjal();
    dispatchingPolicy = _dispatchingPolicy_DefaultValue_xjal();
  }

  /**
   * With doSetterCall true, the value goes through the setter, so a changed resourceType or
   * takeAgentFrom raises an error and the other parameters reach their embedded blocks. With
   * false, only the field changes. Returns true for the nine names handled here and defers any
   * other name to the superclass.
   */
  @Override
  public boolean setParameter(String name, Object value, boolean doSetterCall) {
    switch (name) {
    case "resourceType": {
      if (doSetterCall) {
        set_resourceType((RackResourceType)value); 
      } else {
        this.resourceType = (RackResourceType)value; 
      }
      return true;
    }
    case "retrieveFromDeepPosition": {
      if (doSetterCall) {
        // The cast to boolean unboxes value, so a null value throws NullPointerException before
        // any field is written.
        set_retrieveFromDeepPosition((boolean)value); 
      } else {
        this.retrieveFromDeepPosition = (boolean)value; 
      }
      return true;
    }
    case "destinationType": {
      if (doSetterCall) {
        set_destinationType((DestinationType)value); 
      } else {
        this.destinationType = (DestinationType)value; 
      }
      return true;
    }
    case "destinationTypeTransporter": {
      if (doSetterCall) {
        set_destinationTypeTransporter((DestinationType)value); 
      } else {
        this.destinationTypeTransporter = (DestinationType)value; 
      }
      return true;
    }
    case "takeAgentFrom": {
      if (doSetterCall) {
        set_takeAgentFrom((TakeAgentFrom)value); 
      } else {
        this.takeAgentFrom = (TakeAgentFrom)value; 
      }
      return true;
    }
    case "transporterReleaseDestinationType": {
      if (doSetterCall) {
        set_transporterReleaseDestinationType((ReleaseTransporter.DestinationType)value); 
      } else {
        this.transporterReleaseDestinationType = (ReleaseTransporter.DestinationType)value; 
      }
      return true;
    }
    case "customizeResourceChoice": {
      if (doSetterCall) {
        set_customizeResourceChoice((boolean)value); 
      } else {
        this.customizeResourceChoice = (boolean)value; 
      }
      return true;
    }
    case "customizeTransporterChoice": {
      if (doSetterCall) {
        set_customizeTransporterChoice((boolean)value); 
      } else {
        this.customizeTransporterChoice = (boolean)value; 
      }
      return true;
    }
    case "dispatchingPolicy": {
      if (doSetterCall) {
        set_dispatchingPolicy((SeizeTransporter.DispatchingPolicy)value); 
      } else {
        this.dispatchingPolicy = (SeizeTransporter.DispatchingPolicy)value; 
      }
      return true;
    }
    }
    // Reached only for names not matched above. The superclass decides whether they exist.
    return super.setParameter(name, value, doSetterCall);
  }

  /**
   * The method's own type variable T hides the class's T, and the unchecked casts return whatever
   * type the caller infers. Primitive booleans are boxed through Object first.
   */
  @Override
  public <T> T getParameter(String name) {
    switch (name) {
    case "resourceType": {
      return (T)resourceType;
    }
    case "retrieveFromDeepPosition": {
      // Boxing first lets the cast to the caller's T compile. A caller expecting Boolean receives
      // Boolean.TRUE or FALSE.
      return (T)(Object)retrieveFromDeepPosition;
    }
    case "destinationType": {
      return (T)destinationType;
    }
    case "destinationTypeTransporter": {
      return (T)destinationTypeTransporter;
    }
    case "takeAgentFrom": {
      return (T)takeAgentFrom;
    }
    case "transporterReleaseDestinationType": {
      return (T)transporterReleaseDestinationType;
    }
    case "customizeResourceChoice": {
      return (T)(Object)customizeResourceChoice;
    }
    case "customizeTransporterChoice": {
      return (T)(Object)customizeTransporterChoice;
    }
    case "dispatchingPolicy": {
      return (T)dispatchingPolicy;
    }
    }
    return super.getParameter(name);
  }

  /**
   * Builds the list once, from the superclass names followed by the nine names below. With, say, 4
   * superclass names, the cached array has 13 entries. Later calls return the same array object,
   * so a change made to it would be seen by every caller.
   */
  @Override
  public String[] getParameterNames() {
    String[] names = codegenStrings;
    if (names == null) {
      ArrayList<String> cachedNames = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
      cachedNames.add("resourceType");
      cachedNames.add("retrieveFromDeepPosition");
      cachedNames.add("destinationType");
      cachedNames.add("destinationTypeTransporter");
      cachedNames.add("takeAgentFrom");
      cachedNames.add("transporterReleaseDestinationType");
      cachedNames.add("customizeResourceChoice");
      cachedNames.add("customizeTransporterChoice");
      cachedNames.add("dispatchingPolicy");
      // The cache and the returned local are assigned together, so the first caller also receives
      // the array that is cached.
      names = codegenStrings = cachedNames.toArray(new String[cachedNames.size()]);
    }
    return names;
  }

  /**
   * Returns the map created from Retrieve.class at class initialisation.
   */
  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors29;
  }

  @Override
  public Scale getScale() {
    return scale;
  }

  /**
   * Matches by identity against each embedded block field and returns that field's name. Any other
   * agent is named by the superclass.
   */
  @Override
  public String getNameOf(Agent agent) {
    if (agent == this.release) {
      return "release";
    }
    if (agent == this.plainTransfer) {
      return "plainTransfer";
    }
    if (agent == this.moveToDest) {
      return "moveToDest";
    }
    if (agent == this.seizeTrans) {
      return "seizeTrans";
    }
    if (agent == this.moveToDestT) {
      return "moveToDestT";
    }
    if (agent == this.seize) {
      return "seize";
    }
    if (agent == this.seizeCr) {
      return "seizeCr";
    }
    if (agent == this.moveToDestC) {
      return "moveToDestC";
    }
    if (agent == this.rackRemoveInternal) {
      return "rackRemoveInternal";
    }
    if (agent == this.selectOutput) {
      return "selectOutput";
    }
    if (agent == this.transporterSeize) {
      return "transporterSeize";
    }
    if (agent == this.selectOutputIn1) {
      return "selectOutputIn1";
    }
    if (agent == this.craneSeize) {
      return "craneSeize";
    }
    if (agent == this.resourceSeize) {
      return "resourceSeize";
    }
    if (agent == this.withoutResource) {
      return "withoutResource";
    }
    if (agent == this.transporterRelease) {
      return "transporterRelease";
    }
    if (agent == this.craneRelease) {
      return "craneRelease";
    }
    if (agent == this.resourceRelease) {
      return "resourceRelease";
    }
    if (agent == this.selectOutputIn2) {
      return "selectOutputIn2";
    }
    if (agent == this.rackBayQueue) {
      return "rackBayQueue";
    }
    if (agent == this.WA_1) {
      return "WA_1";
    }
    if (agent == this.moveToDestTWithoutRelease) {
      return "moveToDestTWithoutRelease";
    }
    if (agent == this.transporterWithoutRelease) {
      return "transporterWithoutRelease";
    }
    if (agent == this.transporterAlreadySeized) {
      return "transporterAlreadySeized";
    }
    if (agent == this.setTransporter) {
      return "setTransporter";
    }
    if (agent == this.resourceAlreadySeized) {
      return "resourceAlreadySeized";
    }
    if (agent == this.setPML) {
      return "setPML";
    }
    if (agent == this.clearPML) {
      return "clearPML";
    }
    return super.getNameOf(agent);
  }

  /**
   * Pass-through overrides: animation settings and list names come from the superclass unchanged.
   */
  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
    return super.getAnimationSettingsOf(agent);
  }

  @Override
  public String getNameOf(AgentList<?> agentList) {
    return super.getNameOf(agentList);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
    return super.getAnimationSettingsOf(agentList);
  }

  /**
   * The anonymous subclass sends each Release callback to a private method of this block, which in
   * turn calls the public override point or hook.
   */
  protected Release<T> instantiate_release_xjal() {
    return new Release<T>(getEngine(), this, null) {
      public boolean movingGoHome(T agent, Agent resource) {
        return Retrieve.this.shouldGoHomeAfterRelease(this, agent, resource);
      }

      public WrapUpPolicy wrapUpTaskPolicyType(T agent, Agent resource) {
        return Retrieve.this.wrapUpPolicy(this, agent, resource);
      }

      public double wrapUpTaskPriority(T agent, Agent resource) {
        return Retrieve.this.wrapUpPriority(this, agent, resource);
      }

      public ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(T agent, Agent resource) {
        return Retrieve.this.wrapUpPreemptionPolicy(this, agent, resource);
      }

      // Fires once per released unit, which in turn reaches the public onReleaseResource hook.
      public void onReleaseUnit(T agent, Agent resource) {
        Retrieve.this.releaseResource(this, agent, resource);
      }

      // Leaving release clears the seized-unit link and restores the agent's speed from
      // AgentState.retrieveTime.
      public void onExit(T agent) {
        Retrieve.this.releaseRackItem(this, agent);
      }
    };
  }

  /**
   * ALL_FROM_SEIZES with seizeBlocks holding only seize means release frees whatever seize gave
   * the agent.
   */
  private void configureRelease(Release<T> release, TableInput table) {
    release.releaseMode = Release.ALL_FROM_SEIZES;
    release.seizeBlocks = new Seize[] { this.seize };
  }

  @MireMexInternalCodegenAPI
  private void configureReleaseDefaults(Release<T> release, TableInput table) {
  }

  /**
   * plainTransfer is the last embedded step on every output branch, and its out is mapped to this
   * block's out.
   */
  protected PlainTransfer<T> instantiate_plainTransfer_xjal() {
    return new PlainTransfer<T>(getEngine(), this, null) {
      // Entering plainTransfer is where the agent's AgentState is dropped and its speed set back
      // to the saved value.
      public void onEnter(T agent) {
        Retrieve.this.exitPlainTransfer(this, agent);
      }
    };
  }

  private void configurePlainTransfer(PlainTransfer<T> plainTransfer, TableInput table) {
  }

  @MireMexInternalCodegenAPI
  private void configurePlainTransferDefaults(PlainTransfer<T> plainTransfer, TableInput table) {
  }

  /**
   * Destination callbacks read the Destination stored in AgentState by setDestination. Only the
   * fields matching its type are set, so node, attractor, pool or agent are null for the other
   * kinds.
   */
  protected MoveTo<T> instantiate_moveToDest_xjal() {
    return new MoveTo<T>(getEngine(), this, null) {
      public INode destinationNode(T agent) {
        return Retrieve.this.moveToNode(this, agent);
      }

      public Attractor destinationAttractor(T agent) {
        return Retrieve.this.moveToAttractor(this, agent);
      }

      public ResourcePool destinationResource(T agent) {
        return Retrieve.this.moveToResourcePool(this, agent);
      }

      public Agent destinationAgent(T agent) {
        return Retrieve.this.moveToAgent(this, agent);
      }

      // x, y and z come from Destination.point, which only DEST_XYZ and DEST_NODE_XYZ destinations
      // set.
      public double destinationX(T agent) {
        return Retrieve.this.moveToX(this, agent);
      }

      public double destinationY(T agent) {
        return Retrieve.this.moveToY(this, agent);
      }

      public double destinationZ(T agent) {
        return Retrieve.this.moveToZ(this, agent);
      }

      public double destinationRotation(T agent) {
        return Retrieve.this.moveToSpeed(this, agent);
      }

      public boolean setSpeed(T agent) {
        return Retrieve.this.isMoveToEnabled(this, agent);
      }

      public double speed(T agent) {
        return Retrieve.this.moveToTimeout(this, agent);
      }

      @MireMexInternalCodegenAPI
      public SpeedUnits getUnitsForCodeOf_speed() {
        return MPS;
      }

      // On entering moveToDest, the seized unit, if any, is attached to the agent, and the agent
      // joins the unit's network.
      public void onEnter(T agent) {
        Retrieve.this.attachSeizedResource(this, agent);
      }

      // Removal from moveToDest only reaches the public onRemove hook. The state cleanup for this
      // case is done in remove().
      public void onRemove(T agent) {
        Retrieve.this.removeMoveTo(this, agent);
      }
    };
  }

  /**
   * Assigns moveTo's parameters from its own defaults, except for the destination type, which is
   * mapped from destinationType, and destinationUseRotation, which is forced to true.
   */
  private void configureMoveTo(MoveTo<T> moveTo, TableInput table) {
    moveTo.mode = moveTo._mode_DefaultValue_xjal();
    // Read from this block's destinationType at creation. Later changes arrive through
    // onChange_destinationType_xjal.
    moveTo.destinationType = this.destinationType.getMoveToType();
    moveTo.destinationInNetwork = moveTo._destinationInNetwork_DefaultValue_xjal();
    moveTo.useOffsets = moveTo._useOffsets_DefaultValue_xjal();
    moveTo.straightMovement = moveTo._straightMovement_DefaultValue_xjal();
    moveTo.destinationUseRotation = true;
    moveTo.restoreSpeedOnArrival = moveTo._restoreSpeedOnArrival_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void configureMoveToDefaults(MoveTo<T> moveTo, TableInput table) {
  }

  /**
   * Every SeizeTransporter callback is routed to a private method that reads AgentState or
   * forwards to a public override point.
   */
  protected SeizeTransporter<T> instantiate_seizeTrans_xjal() {
    return new SeizeTransporter<T>(getEngine(), this, null) {
      // The fleet stored in AgentState by registerAgent, so fleet() is evaluated once per agent,
      // on entry.
      @Override
      public TransporterFleet fleet(T agent) {
        return Retrieve.this.seizeTransporterFleet(this, agent);
      }

      // The transporter is sent to retrievedPosition, the cell's slot entrance or path exit
      // computed by locateStorageSlot.
      @Override
      public double destinationX(T agent, Agent transporter) {
        return Retrieve.this.seizeTransporterX(this, agent, transporter);
      }

      @Override
      public double destinationY(T agent, Agent transporter) {
        return Retrieve.this.seizeTransporterY(this, agent, transporter);
      }

      @Override
      public double destinationZ(T agent, Agent transporter) {
        return Retrieve.this.seizeTransporterZ(this, agent, transporter);
      }

      // The level of the storage that holds the agent's cell, so the transporter is sent to the
      // same level as the rack.
      @Override
      public Level destinationLevel(T agent, Agent transporter) {
        return Retrieve.this.seizeTransporterLevel(this, agent, transporter);
      }

      @Override
      public double priority(T agent) {
        return Retrieve.this.seizeTransporterPriority(this, agent);
      }

      @Override
      public TransporterTaskPreemptionPolicy taskPreemptionPolicy(T agent) {
        return Retrieve.this.seizeTransporterPreemptionPolicy(this, agent);
      }

      @Override
      public boolean transporterChoiceCondition(T agent, Agent transporter,
          TransporterFleet<?> fleet) {
        return Retrieve.this.isTransporterChoiceAllowed(this, agent, transporter, fleet);
      }

      @Override
      public boolean transporterComparison(Agent bestTransporter, Agent nextTransporter,
          T agent) {
        return Retrieve.this.isTransporterComparisonTrue(this, bestTransporter, nextTransporter, agent);
      }

      @Override
      public double transporterRating(Agent transporter, T agent) {
        return Retrieve.this.transporterRatingValue(this, transporter, agent);
      }

      @Override
      public TransporterTaskPreemptionPolicy atDowntimePolicy(T agent, Agent transporter,
          Downtime downtime) {
        return Retrieve.this.seizeTransporterAtDowntime(this, agent, transporter, downtime);
      }

      @Override
      public Enter terminatedTasksEnter(T agent, Agent transporter) {
        return Retrieve.this.seizeTransporterTerminatedEnter(this, agent, transporter);
      }

      // The transporter is recorded on RackItemExtension before the public hook runs.
      @Override
      public void onSeizeTransporter(T agent, Agent transporter) {
        Retrieve.this.onSeizeTransporterResource(this, agent, transporter);
      }

      @Override
      public void onTaskTerminated(T agent, Agent transporter) {
        Retrieve.this.onTransporterTaskTerminated(this, agent, transporter);
      }

      @Override
      public void onRemove(T agent) {
        Retrieve.this.onSeizeTransporterRemove(this, agent);
      }

      // Leaving seizeTrans updates the transporter's level system and, for path-guided fleets,
      // deactivates the transporter extension.
      @Override
      public void onExit(T agent) {
        Retrieve.this.onSeizeTransporterCleanup(this, agent);
      }

      // Suspend and resume clear and restore the seized-unit link around the public hooks.
      @Override
      public void onTaskSuspended(T agent, Agent transporter) {
        Retrieve.this.suspendTransporterTask(this, agent, transporter);
      }

      @Override
      public void onTaskResumed(T agent, Agent transporter) {
        Retrieve.this.resumeTransporterTask(this, agent, transporter);
      }
    };
  }

  /**
   * The destination type is XYZ because the X, Y and Z callbacks supply retrievedPosition. Choice
   * customisation and dispatching are copied from this block's parameters, and the
   * canceled-destination type keeps its default.
   */
  private void configureSeizeTransporter(SeizeTransporter<T> seizeTransporter, TableInput table) {
    // Fixed here, and not exposed as a parameter of this block.
    seizeTransporter.destinationType = SeizeTransporter.DEST_XYZ;
    seizeTransporter.customizeTransporterChoice = this.customizeTransporterChoice;
    seizeTransporter.dispatchingPolicy = this.dispatchingPolicy;
    seizeTransporter.canceledDestinationType = seizeTransporter._canceledDestinationType_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void configureSeizeTransporterDefaults(SeizeTransporter<T> seizeTransporter,
      TableInput table) {
  }

    // Where a retrieved agent is sent; only the fields matching the type are set
    private static class Destination implements Serializable{
        /**
         * Set by the constructor that was used, and the only field that tells which of the others
         * carries meaning.
         */
        private DestinationType type;
        private INode node;
        private Attractor attractor;
        private ResourcePool resourcePool;
        private Agent agent;
        /**
         * Set only by the Point and the node-plus-Point constructors. moveToX/Y/Z and
         * moveByCraneTargetX/Y/Z read it.
         */
        private Point point;

        /**
         * Each constructor fills one kind of target and its matching type. DEST_NODE_XYZ is the
         * only kind that fills two fields, node and point.
         */
        Destination(INode node){
            this.node = node;
            this.type = DestinationType.DEST_NODE;
        }
        Destination(Attractor attractor){
            this.attractor = attractor;
            this.type = DestinationType.DEST_ATTRACTOR;
        }
        Destination(ResourcePool resourcePool){
            this.resourcePool = resourcePool;
            this.type = DestinationType.DEST_RESOURCE;
        }
        Destination(Agent agent){
            this.agent = agent;
            this.type = DestinationType.DEST_AGENT;
        }
        Destination(Point point){
            this.point = point;
            this.type = DestinationType.DEST_XYZ;
        }
        /**
         * A node together with an explicit point inside it. setDestination builds this from
         * destinationNode plus destinationX/Y/Z.
         */
        Destination(INode node, Point point){
            this.node = node;
            this.point = point;
            this.type = DestinationType.DEST_NODE_XYZ;
        }
    }

    private boolean optionFlag;

    private LinkedHashMap<T, Retrieve<T>.AgentState> agentInfos = new LinkedHashMap<>();

    /**
     * moveToDestT carries the agent on the transporter seized upstream. Its destination callbacks
     * forward to the public ...Transporter methods, and its release callbacks forward to the
     * transporterRelease... methods.
     */
    protected MoveByTransporter<T> instantiate_moveToDestT_xjal() {
        return new MoveByTransporter<T>(getEngine(), this, null) {
            // The second argument is the transporter, and it is passed on to the public method so
            // overrides can aim per vehicle.
            @Override
            public Path destinationPath(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.destinationPathOf(this, agent, moveByTransporterAgent);
            }

            @Override
            public boolean destinationPathOffsetFromBeginning(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.destinationPathOffsetFromBeginningOf(this, agent, moveByTransporterAgent);
            }

            @Override
            public double destinationPathOffset(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.destinationPathOffsetOf(this, agent, moveByTransporterAgent);
            }

            @Override
            @MireMexInternalCodegenAPI
            public LengthUnits getUnitsForCodeOf_destinationPathOffset() {
                return LengthUnits.METER;
            }

            @Override
            public Attractor destinationAttractor(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.destinationAttractorOf(this, agent, moveByTransporterAgent);
            }

            @Override
            public Node destinationNode(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.destinationNodeOf(this, agent, moveByTransporterAgent);
            }

            @Override
            public ConveyorPath destinationConveyor(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.destinationConveyorOf(this, agent, moveByTransporterAgent);
            }

            @Override
            public boolean destinationConveyorOffsetFromBeginning(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.destinationConveyorOffsetFromBeginningOf(this, agent, moveByTransporterAgent);
            }

            @Override
            public double destinationConveyorOffset(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.destinationConveyorOffsetOf(this, agent, moveByTransporterAgent);
            }

            @Override
            @MireMexInternalCodegenAPI
            public LengthUnits getUnitsForCodeOf_destinationConveyorOffset() {
                return LengthUnits.METER;
            }

            @Override
            public PositionOnConveyor destinationPositionOnConveyor(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.destinationPositionOnConveyorOf(this, agent, moveByTransporterAgent);
            }

            @Override
            public ConveyorStation destinationConveyorStation(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.destinationConveyorStationOf(this, agent, moveByTransporterAgent);
            }

            @Override
            public boolean changeOrientation(T agent) {
                return Retrieve.this.changeOrientationOf(this, agent);
            }

            @Override
            public AgentOrientation orientation(T agent) {
                return Retrieve.this.orientationOf(this, agent);
            }

            @Override
            public double destinationX(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.destinationXOf(this, agent, moveByTransporterAgent);
            }

            @Override
            public double destinationY(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterDestinationY(this, agent, moveByTransporterAgent);
            }

            @Override
            public double destinationZ(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterDestinationZ(this, agent, moveByTransporterAgent);
            }

            @Override
            public boolean destinationInNetwork(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterDestinationInNetwork(this, agent, moveByTransporterAgent);
            }

            @Override
            public INetwork destinationNetwork(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterDestinationNetwork(this, agent, moveByTransporterAgent);
            }

            @Override
            public Level destinationLevel(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterDestinationLevel(this, agent, moveByTransporterAgent);
            }

            // Unloading time is fetched in SECOND to match getUnitsForCodeOf_unloadingTime below.
            @Override
            public double unloadingTime(T agent) {
                return Retrieve.this.moveByTransporterUnloadingTime(this, agent);
            }

            @Override
            @MireMexInternalCodegenAPI
            public TimeUnits getUnitsForCodeOf_unloadingTime() {
                return TimeUnits.SECOND;
            }

            // The release-side callbacks take only the agent passed by MoveByTransporter and
            // forward it to the matching public method.
            @Override
            public ReleaseTransporter.TransporterReleaseMovingPolicy releaseMovingPolicy(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseMovingPolicy(this, moveByTransporterAgent);
            }

            @Override
            public Path releaseDestinationPath(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationPath(this, moveByTransporterAgent);
            }

            @Override
            public boolean releaseDestinationPathOffsetFromBeginning(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationPathOffsetFromBeginning(this, moveByTransporterAgent);
            }

            @Override
            public double releaseDestinationPathOffset(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationPathOffset(this, moveByTransporterAgent);
            }

            @Override
            @MireMexInternalCodegenAPI
            public LengthUnits getUnitsForCodeOf_releaseDestinationPathOffset() {
                return LengthUnits.METER;
            }

            @Override
            public Attractor releaseDestinationAttractor(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationAttractor(this, moveByTransporterAgent);
            }

            @Override
            public Node releaseDestinationNode(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationNode(this, moveByTransporterAgent);
            }

            @Override
            public ConveyorPath releaseDestinationConveyor(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationConveyor(this, moveByTransporterAgent);
            }

            @Override
            public boolean releaseDestinationConveyorOffsetFromBeginning(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationConveyorOffsetFromBeginning(this, moveByTransporterAgent);
            }

            @Override
            public double releaseDestinationConveyorOffset(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationConveyorOffset(this, moveByTransporterAgent);
            }

            @Override
            @MireMexInternalCodegenAPI
            public LengthUnits getUnitsForCodeOf_releaseDestinationConveyorOffset() {
                return LengthUnits.METER;
            }

            @Override
            public PositionOnConveyor releaseDestinationPositionOnConveyor(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationPositionOnConveyor(this, moveByTransporterAgent);
            }

            @Override
            public ConveyorStation releaseDestinationConveyorStation(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationConveyorStation(this, moveByTransporterAgent);
            }

            @Override
            public double releaseDestinationX(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationX(this, moveByTransporterAgent);
            }

            @Override
            public double releaseDestinationY(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationY(this, moveByTransporterAgent);
            }

            @Override
            public double releaseDestinationZ(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationZ(this, moveByTransporterAgent);
            }

            @Override
            public boolean releaseDestinationInNetwork(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationInNetwork(this, moveByTransporterAgent);
            }

            @Override
            public INetwork releaseDestinationNetwork(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationNetwork(this, moveByTransporterAgent);
            }

            @Override
            public Level releaseDestinationLevel(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationLevel(this, moveByTransporterAgent);
            }

            @Override
            public ReleaseTransporter.TransporterReleaseReturnPolicy releaseReturnPolicy(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseReturnPolicy(this, moveByTransporterAgent);
            }

            @Override
            public void onRemove(T agent) {
                Retrieve.this.moveByTransporterRemove(this, agent);
            }

            // Releasing the transporter first clears the seized-unit link, then calls the public
            // hook.
            @Override
            public void onReleaseTransporter(T agent, Agent moveByTransporterAgent) {
                Retrieve.this.moveByTransporterRelease(this, agent, moveByTransporterAgent);
            }

            @Override
            public void onUnloadingStarted(T agent, Agent moveByTransporterAgent) {
                Retrieve.this.moveByTransporterUnloadingStart(this, agent, moveByTransporterAgent);
            }

            @Override
            public void onUnloadingFinished(T agent, Agent moveByTransporterAgent) {
                Retrieve.this.moveByTransporterUnloadingFinish(this, agent, moveByTransporterAgent);
            }
        };
    }

    /**
     * seizeTransporter is false because seizeTrans, earlier on the same path, already holds the
     * transporter. The destination and release types come from this block's parameters, and the
     * other settings keep moveByTransporter's defaults.
     */
    private void applyMoveByTransporterDefaults(MoveByTransporter<T> moveByTransporter, TableInput tableInput_xjal) {
        moveByTransporter.destinationType = destinationTypeTransporter.getMoveByType();
        // Turning this on would make the block seize a second transporter after the agent already
        // holds one from seizeTrans.
        moveByTransporter.seizeTransporter = false;
        moveByTransporter.seizeDestinationType = moveByTransporter._seizeDestinationType_DefaultValue_xjal();
        moveByTransporter.customizeTransporterChoice = moveByTransporter._customizeTransporterChoice_DefaultValue_xjal();
        moveByTransporter.dispatchingPolicy = moveByTransporter._dispatchingPolicy_DefaultValue_xjal();
        moveByTransporter.canceledDestinationType = moveByTransporter._canceledDestinationType_DefaultValue_xjal();
        moveByTransporter.releaseTransporter = moveByTransporter._releaseTransporter_DefaultValue_xjal();
        // Copied at creation. Later changes come through
        // onChange_transporterReleaseDestinationType_xjal.
        moveByTransporter.releaseDestinationType = transporterReleaseDestinationType;
    }

    @MireMexInternalCodegenAPI
    private void finishMoveByTransporter(MoveByTransporter<T> moveByTransporter, TableInput tableInput_xjal) {

    }

    /**
     * seize takes one unit for PML agents. Its callbacks read the pool and target from AgentState
     * and forward choice, rating and priority questions to the public override points.
     */
    protected Seize<T> instantiate_seize_xjal() {
        return new Seize<T>(getEngine(), this, null) {

            // Returns a single set holding the single pool from AgentState.
            @Override
            public ResourcePool[][] resourceSets(T agent) {
                return Retrieve.this.seizeResourcePools(this, agent);
            }

            // Always true, so seized units are sent toward retrievedPosition without a per-unit
            // condition.
            @Override
            public boolean sendResources(T agent, Agent unit) {
                return Retrieve.this.seizeAllowed(this, agent, unit);
            }

            @Override
            public double destinationX(T agent, Agent unit) {
                return Retrieve.this.seizeTargetX(this, agent, unit);
            }

            @Override
            public double destinationY(T agent, Agent unit) {
                return Retrieve.this.seizeTargetY(this, agent, unit);
            }

            @Override
            public double destinationZ(T agent, Agent unit) {
                return Retrieve.this.seizeTargetZ(this, agent, unit);
            }

            @Override
            public double priority(T agent) {
                return Retrieve.this.seizePriority(this, agent);
            }

            @Override
            public boolean taskMayPreemptOtherTasks(T agent) {
                return Retrieve.this.seizeMayPreemptOtherTasks(this, agent);
            }

            @Override
            public TaskPreemptionPolicy taskPreemptionPolicy(T agent) {
                return Retrieve.this.seizePreemptionPolicy(this, agent);
            }

            @Override
            public boolean resourceChoiceCondition(T agent, Agent unit, ResourcePool resourcePool) {
                return Retrieve.this.seizeChoiceCondition(this, agent, unit, resourcePool);
            }

            @Override
            public ResourceSelectionMode resourceSelectionMode(T agent, ResourcePool resourcePool) {
                return Retrieve.this.seizeSelectionMode(this, agent, resourcePool);
            }

            @Override
            public double resourceRating(Agent unit, T agent) {
                return Retrieve.this.seizeRating(this, unit, agent);
            }

            @Override
            public boolean resourceComparison(Agent oldUnit, Agent newUnit, T agent) {
                return Retrieve.this.seizeComparison(this, oldUnit, newUnit, agent);
            }

            // Canceled units are handed to this block's release, matching
            // CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP in applySeizeDefaults.
            @Override
            public Release canceledUnitsRelease(T agent, Agent taskAgent) {
                return Retrieve.this.seizeRelease(this, agent, taskAgent);
            }

            // Seizing a unit records it, fires onSeizeResource and switches the agent to the
            // unit's speed.
            @Override
            public void onSeizeUnit(T agent, Agent taskAgent) {
                Retrieve.this.seizeStart(this, agent, taskAgent);
            }

            // Fired when the unit is ready at the agent, and forwarded to the public
            // onResourceArrived hook.
            @Override
            public void onPrepareUnit(T agent, Agent taskAgent) {
                Retrieve.this.seizeResourceArrived(this, agent, taskAgent);
            }

            @Override
            public void onRemove(T agent) {
                Retrieve.this.seizeRemove(this, agent);
            }

            @Override
            public void onTaskSuspended(T agent, Agent taskAgent) {
                Retrieve.this.seizeTaskSuspended(this, agent, taskAgent);
            }

            @Override
            public void onTaskResumed(T agent, Agent taskAgent) {
                Retrieve.this.seizeTaskResumed(this, agent, taskAgent);
            }
        };
    }

    /**
     * Most of seize's parameters keep their defaults. The ones set explicitly are the ones the
     * rest of this block depends on: XYZ targets, removal of agents whose tasks are terminated,
     * canceled units going through release, and the choice flag.
     */
    private void applySeizeDefaults(Seize<T> seize, TableInput tableInput_xjal) {
        seize.seizeFromOnePool = seize._seizeFromOnePool_DefaultValue_xjal();
        seize.seizePolicy = seize._seizePolicy_DefaultValue_xjal();
        seize.capacity = seize._capacity_DefaultValue_xjal();
        seize.maximumCapacity = true;
        // DEST_XYZ pairs with seizeTargetX/Y/Z, which return retrievedPosition.
        seize.destinationType = Seize.DEST_XYZ;
        seize.entityLocationQueue = seize._entityLocationQueue_DefaultValue_xjal();
        // An agent whose task is terminated leaves the flowchart instead of continuing toward
        // rackBayQueue.
        seize.terminatedTaskProcessing = Seize.TERMINATED_REMOVE_FROM_FLOWCHART;
        seize.suspendResumeEntities = seize._suspendResumeEntities_DefaultValue_xjal();
        // Copied from this block at creation. Later changes arrive through
        // onChange_customizeResourceChoice_xjal.
        seize.customizeResourceChoice = customizeResourceChoice;
        seize.taskStartBlocksAreConnected = seize._taskStartBlocksAreConnected_DefaultValue_xjal();
        seize.taskStartBlocks = seize._taskStartBlocks_DefaultValue_xjal();
        seize.enableTimeout = seize._enableTimeout_DefaultValue_xjal();
        seize.enablePreemption = seize._enablePreemption_DefaultValue_xjal();
        // Canceled units go to release's wrap-up, consistent with canceledUnitsRelease returning
        // release.
        seize.canceledUnitsBehavior = Seize.CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP;
        seize.pushProtocol = seize._pushProtocol_DefaultValue_xjal();
        seize.restoreEntityLocationOnExit = seize._restoreEntityLocationOnExit_DefaultValue_xjal();
        seize.forceStatisticsCollection = seize._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void finishSeize(Seize<T> seize, TableInput tableInput_xjal) {

    }

    /**
     * Only onRemove is overridden. Other crane settings come from applySeizeCraneDefaults and
     * SeizeCrane's own defaults.
     */
    protected SeizeCrane<T> instantiate_seizeCr_xjal() {
        return new SeizeCrane<T>(getEngine(), this, null) {
            @Override
            public void onRemove(T agent) {
                Retrieve.this.seizeCraneRemove(this, agent);
            }
        };
    }

    private void applySeizeCraneDefaults(SeizeCrane<T> seizeCrane, TableInput tableInput_xjal) {
        seizeCrane.destinationType = seizeCrane._destinationType_DefaultValue_xjal();
        seizeCrane.useOperationTime = seizeCrane._useOperationTime_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void finishSeizeCrane(SeizeCrane<T> seizeCrane, TableInput tableInput_xjal) {

    }

    /**
     * Crane targets come from Destination.point in AgentState, so a crane move needs an XYZ-type
     * destination.
     */
    protected MoveByCrane<T> instantiate_moveToDestC_xjal() {
        return new MoveByCrane<T>(getEngine(), this, null) {
            @Override
            public double destinationX(T agent) {
                return Retrieve.this.moveByCraneTargetX(this, agent);
            }

            @Override
            public double destinationY(T agent) {
                return Retrieve.this.moveByCraneTargetY(this, agent);
            }

            @Override
            public double destinationZ(T agent) {
                return Retrieve.this.moveByCraneTargetZ(this, agent);
            }

            @Override
            public void onRemove(T agent) {
                Retrieve.this.moveByCraneRemove(this, agent);
            }
        };
    }

    /**
     * The destination type is fixed to DEST_XYZ to match moveByCraneTargetX/Y/Z.
     */
    private void applyMoveByCraneDefaults(MoveByCrane<T> moveByCrane, TableInput tableInput_xjal) {
        moveByCrane.destinationType = MoveByCrane.DEST_XYZ;
        moveByCrane.useOperationTime = moveByCrane._useOperationTime_DefaultValue_xjal();
        moveByCrane.seizeCrane = moveByCrane._seizeCrane_DefaultValue_xjal();
        moveByCrane.releaseCrane = resourceChoiceDone;
    }

    @MireMexInternalCodegenAPI
    private void finishMoveByCrane(MoveByCrane<T> moveByCrane, TableInput tableInput_xjal) {
    }

    /**
     * Callbacks of rackRemoveInternal receive a plain Agent, and each private method casts it to T
     * to reach AgentState.
     */
    protected RackRemoveInternal instantiate_rackRemoveInternal_xjal() {
        return new RackRemoveInternal(getEngine(), this, null) {
            // Entry positions the unit and computes the aisle delay; exit places the agent and
            // restores rotation.
            @Override
            public void onEnter(Agent rackRemoveAgent) {
                Retrieve.this.rackRemoveStart(this, rackRemoveAgent);
            }

            @Override
            public void onExit(Agent rackRemoveAgent) {
                Retrieve.this.rackRemoveFinish(this, rackRemoveAgent);
            }

            // Answers true when AgentState.isFreeSpaceNavigation holds, meaning a free-space fleet
            // or, without a transporter, no path exit.
            @Override
            public Boolean isFreeSpace(Agent agent) {
                return Retrieve.this.rackRemoveHasPosition(this,  agent);
            }

            // The delay is AgentState.aisleDistance: the retrieving time for TAKE_FROM_AISLE, or
            // -1 otherwise.
            @Override
            public double delayTime(Agent agent) {
                return Retrieve.this.rackRemoveLowering(this,  agent);
            }

            // Lift speed in MPS, from the loweringSpeed override with the seized unit as the
            // second argument.
            @Override
            public double liftSpeed(Agent agent, Agent rackRemoveAgent) {
                return Retrieve.this.rackRemoveLoweringSpeed(this,  agent, rackRemoveAgent);
            }
        };
    }

    /**
     * The flag is copied at creation. onChange_retrieveFromDeepPosition_xjal keeps it in step
     * afterwards.
     */
    private void applyRackRemoveDefaults(RackRemoveInternal rackRemoveInternal, TableInput tableInput_xjal) {
        rackRemoveInternal.ignoreAccessibility = retrieveFromDeepPosition;
    }

    @MireMexInternalCodegenAPI
    private void finishRackRemove(RackRemoveInternal rackRemoveInternal, TableInput tableInput_xjal) {

    }

    /**
     * The condition depends only on resourceType, so for a given block every agent takes the same
     * branch.
     */
    protected SelectOutput<Agent> instantiate_selectOutput_xjal() {
        return new SelectOutput<Agent>(getEngine(), this, null) {
            @Override
            public boolean condition(Agent retrieveAgent) {
                return Retrieve.this.outputIsNotPml(this, retrieveAgent);
            }
        };
    }

    /**
     * Deterministic condition. choiceIsVolatile is also set on selectOutputIn1 and
     * selectOutputIn2.
     */
    private void applySelectOutputDefaults(SelectOutput<Agent> selectOutput, TableInput tableInput_xjal) {
        selectOutput.conditionIsProbabilistic = false;
        selectOutput.choiceIsVolatile = true;
    }

    @MireMexInternalCodegenAPI
    private void finishSelectOutput(SelectOutput<Agent> selectOutput, TableInput tableInput_xjal) {

    }

    /**
     * The output ports of selectOutputIn1 and selectOutputIn2 are plain SelectOutputOut blocks.
     * Their apply/setup methods point each one at its SelectOutputIn, and doCreate connects their
     * out ports.
     */
    protected SelectOutputOut<T> instantiate_transporterSeize_xjal() {
        return new SelectOutputOut<>(getEngine(), this, null);
    }

    /**
     * Ties this port to selectOutputIn1, the router after WA_1.
     */
    private void applyTransporterSeizeOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {
        selectOutputOut.selectOutputIn = this.selectOutputIn1;
    }

    @MireMexInternalCodegenAPI
    private void finishTransporterSeizeOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {

    }

    /**
     * Its choice() returns the port given by selectSeizeOutput for the current resourceType.
     */
    protected SelectOutputIn<T> instantiate_selectOutputIn1_xjal() {
        return new SelectOutputIn<T>(getEngine(), this, null) {
            @Override
            public SelectOutputOut choice(T agent) {
                return Retrieve.this.outputSeizeTarget(this, agent);
            }
        };
    }

    private void applySelectOutputIn1Defaults(SelectOutputIn<T> selectOutputIn, TableInput tableInput_xjal) {
        selectOutputIn.conditionIsProbabilistic = false;
        selectOutputIn.choiceIsVolatile = true;
    }

    @MireMexInternalCodegenAPI
    private void finishSelectOutputIn1(SelectOutputIn<T> selectOutputIn, TableInput tableInput_xjal) {

    }

    protected SelectOutputOut<T> instantiate_craneSeize_xjal() {
        return new SelectOutputOut<>(getEngine(), this, null);
    }

    private void applyCraneSeizeOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {
        selectOutputOut.selectOutputIn = this.selectOutputIn1;
    }

    @MireMexInternalCodegenAPI
    private void finishCraneSeizeOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {

    }

    protected SelectOutputOut<T> instantiate_resourceSeize_xjal() {
        return new SelectOutputOut<>(getEngine(), this, null);
    }

    private void applyResourceSeizeOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {
        selectOutputOut.selectOutputIn = this.selectOutputIn1;
    }

    @MireMexInternalCodegenAPI
    private void finishResourceSeizeOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {

    }

    protected SelectOutputOut<T> instantiate_withoutResource_xjal() {
        return new SelectOutputOut<>(getEngine(), this, null);
    }

    private void applyWithoutResourceOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {
        selectOutputOut.selectOutputIn = this.selectOutputIn1;
    }

    @MireMexInternalCodegenAPI
    private void finishWithoutResourceOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {

    }

    /**
     * The release-side ports are tied to selectOutputIn2, the router after rackRemoveInternal.
     */
    protected SelectOutputOut<T> instantiate_transporterRelease_xjal() {
        return new SelectOutputOut<>(getEngine(), this, null);
    }

    /**
     * Makes transporterRelease one of selectOutputIn2's ports, leading to moveToDestT.
     */
    private void applyTransporterReleaseOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {
        selectOutputOut.selectOutputIn = this.selectOutputIn2;
    }

    @MireMexInternalCodegenAPI
    private void finishTransporterReleaseOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {

    }

    protected SelectOutputOut<T> instantiate_craneRelease_xjal() {
        return new SelectOutputOut<>(getEngine(), this, null);
    }

    private void applyCraneReleaseOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {
        selectOutputOut.selectOutputIn = this.selectOutputIn2;
    }

    @MireMexInternalCodegenAPI
    private void finishCraneReleaseOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {

    }

    protected SelectOutputOut<T> instantiate_resourceRelease_xjal() {
        return new SelectOutputOut<>(getEngine(), this, null);
    }

    private void applyResourceReleaseOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {
        selectOutputOut.selectOutputIn = this.selectOutputIn2;
    }

    @MireMexInternalCodegenAPI
    private void finishResourceReleaseOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {

    }

    /**
     * Its choice() uses selectReleaseOutput. Its onEnter lifts the no-preemption mark that
     * rackRemoveStart put on the unit.
     */
    protected SelectOutputIn<T> instantiate_selectOutputIn2_xjal() {
        return new SelectOutputIn<T>(getEngine(), this, null) {
            @Override
            public SelectOutputOut choice(T agent) {
                return Retrieve.this.outputReleaseTarget(this, agent);
            }

            // Runs as the agent leaves rackRemoveInternal, ending the span during which its unit
            // cannot be preempted.
            @Override
            public void onEnter(T agent) {
                Retrieve.this.outputReleaseCannotBePreempted(this, agent);
            }
        };
    }

    private void applySelectOutputIn2Defaults(SelectOutputIn<T> selectOutputIn, TableInput tableInput_xjal) {
        selectOutputIn.conditionIsProbabilistic = false;
        selectOutputIn.choiceIsVolatile = true;
    }

    @MireMexInternalCodegenAPI
    private void finishSelectOutputIn2(SelectOutputIn<T> selectOutputIn, TableInput tableInput_xjal) {

    }

    /**
     * Agents are grouped by the bay of their cell. On exit, accessibility is checked and the
     * controller is told the bay is being accessed.
     */
    protected RackBayQueue instantiate_rackBayQueue_xjal() {
        return new RackBayQueue(getEngine(),this,null) {
            // The bay comes from the cell pointer stored in AgentState at registration.
            @Override
            public BayPointer bay(Agent agent) {
                return Retrieve.this.queueBay(this,agent);
            }
            // Exit from the queue is where accessibility is enforced, just before
            // rackRemoveInternal.
            @Override
            public void onExit(Agent exitedAgent, BayPointer exitPointer) {
                Retrieve.this.queueAccessRetrieve(this,exitedAgent,exitPointer);
            }
            @Override
            public void onRemove(Agent removedAgent) {
                Retrieve.this.queueRemove(this,removedAgent);
            }
        };
    }

    /**
     * store false sets the queue to the removal side. ignoreAccessibility follows
     * retrieveFromDeepPosition.
     */
    private void setupRackBayQueue(RackBayQueue rackBayQueue, TableInput input) {

        // false here contrasts with a storing queue; queueAccessRetrieve calls
        // onBayAccessRetrieving accordingly.
        rackBayQueue.store = false;
        rackBayQueue.ignoreAccessibility = retrieveFromDeepPosition;
    }

    @MireMexInternalCodegenAPI
    private void initRackBayQueue(RackBayQueue rackBayQueue, TableInput input) {
    }

    /**
     * WA_1 has a zero delay, so agents pass straight through after registration.
     */
    protected Delay<T> instantiate_WA_1_xjal() {
        return new Delay<T>(getEngine(),this,null) {
            @Override
            public double delayTime(T agent) {
                return Retrieve.this.delayTime2(this,agent);
            }
            @MireMexInternalCodegenAPI
            public TimeUnits getUnitsForCodeOf_delayTime() {
                return SECOND;
            }
            // registerAgent runs here, so every later callback that reads AgentState depends on
            // the agent having passed this point.
            @Override
            public void onEnter(T enteredAgent,  double delayTime) {
                Retrieve.this.delayEnter(this,enteredAgent,delayTime);
            }
            @Override
            public void onRemove(T removedAgent) {
                Retrieve.this.delayRemove(this,removedAgent);
            }
        };
    }

    /**
     * WA_1 keeps its own defaults except maximumCapacity, which is forced to true so entering
     * agents are not refused.
     */
    private void setupDelay(Delay<T> WA_1, TableInput input) {

        WA_1.type = WA_1._type_DefaultValue_xjal();

        WA_1.capacity = WA_1._capacity_DefaultValue_xjal();
        // With maximum capacity, any number of agents can sit in WA_1 at the same time.
        WA_1.maximumCapacity = true;
        WA_1.entityLocation = WA_1._entityLocation_DefaultValue_xjal();
        WA_1.pushProtocol = WA_1._pushProtocol_DefaultValue_xjal();
        WA_1.restoreEntityLocationOnExit = WA_1._restoreEntityLocationOnExit_DefaultValue_xjal();
        WA_1.forceStatisticsCollection = WA_1._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void initDelay(Delay<T> WA_1, TableInput input) {
    }

    /**
     * Same destination callbacks as moveToDestT, but on exit the seized-unit link is cleared,
     * because the transporter is kept.
     */
    protected MoveByTransporter<T> instantiate_moveToDestTWithoutRelease_xjal() {
        return new MoveByTransporter<T>(getEngine(),this,null) {
            @Override
            public Path destinationPath(T myself, Agent transporter) {
                return Retrieve.this.destinationPathForTransporter(this,myself,transporter);
            }
            @Override
            public boolean destinationPathOffsetFromBeginning(T myself, Agent transporter) {
                return Retrieve.this.destinationPathOffsetFromBeginningForTransporter(this,myself,transporter);
            }
            @Override
            public double destinationPathOffset(T myself, Agent transporter) {
                return Retrieve.this.destinationPathOffsetForTransporter(this,myself,transporter);
            }
            @MireMexInternalCodegenAPI
            public LengthUnits getUnitsForCodeOf_destinationPathOffset() {
                return METER;
            }
            @Override
            public Attractor destinationAttractor(T myself, Agent transporter) {
                return Retrieve.this.destinationAttractorForTransporter(this,myself,transporter);
            }
            @Override
            public Node destinationNode(T myself, Agent transporter) {
                return Retrieve.this.destinationNodeForTransporter(this,myself,transporter);
            }
            @Override
            public ConveyorPath destinationConveyor(T myself, Agent transporter) {
                return Retrieve.this.destinationConveyorForTransporter(this,myself,transporter);
            }
            @Override
            public boolean destinationConveyorOffsetFromBeginning(T myself, Agent transporter) {
                return Retrieve.this.destinationConveyorOffsetFromBeginningForTransporter(this,myself,transporter);
            }
            @Override
            public double destinationConveyorOffset(T myself, Agent transporter) {
                return Retrieve.this.destinationConveyorOffsetForTransporter(this,myself,transporter);
            }
            @MireMexInternalCodegenAPI
            public LengthUnits getUnitsForCodeOf_destinationConveyorOffset() {
                return METER;
            }
            @Override
            public PositionOnConveyor destinationPositionOnConveyor(T myself, Agent transporter) {
                return Retrieve.this.destinationPositionOnConveyorForTransporter(this,myself,transporter);
            }
            @Override
            public ConveyorStation destinationConveyorStation(T myself, Agent transporter) {
                return Retrieve.this.destinationConveyorStationForTransporter(this,myself,transporter);
            }
            @Override
            public boolean changeOrientation(T myself) {
                return Retrieve.this.changeOrientationForTransporter(this,myself);
            }
            @Override
            public AgentOrientation orientation(T myself) {
                return Retrieve.this.orientationForTransporter(this,myself);
            }
            @Override
            public double destinationX(T myself, Agent transporter) {
                return Retrieve.this.destinationXForTransporter(this,myself,transporter);
            }
            @Override
            public double destinationY(T myself, Agent transporter) {
                return Retrieve.this.destinationYForTransporter(this,myself,transporter);
            }
            @Override
            public double destinationZ(T myself, Agent transporter) {
                return Retrieve.this.destinationZForTransporter(this,myself,transporter);
            }
            @Override
            public boolean destinationInNetwork(T agent, Agent transporter) {
                return Retrieve.this.destinationInNetworkForTransporter(this,agent,transporter);
            }
            @Override
            public INetwork destinationNetwork(T agent, Agent transporter) {
                return Retrieve.this.destinationNetworkForTransporter(this,agent,transporter);
            }
            @Override
            public Level destinationLevel(T agent, Agent transporter) {
                return Retrieve.this.destinationLevelForTransporter(this,agent,transporter);
            }
            // Leaving this block clears the seized-unit link, although the transporter stays
            // seized, since releaseTransporter is false.
            @Override
            public void onExit(T exitAgent) {
                Retrieve.this.moveByTransporterClearSeized(this,exitAgent);
            }
            @Override
            public void onRemove(T removeAgent) {
                Retrieve.this.moveByTransporterRemoveAgent(this,removeAgent);
            }
        };
    }

    /**
     * Set up like moveToDestT, except that releaseTransporter is false and the release destination
     * type keeps this block's own default instead of the parameter.
     */
    private void setupMoveByTransporter(MoveByTransporter<T> moveToDestTWithoutRelease, TableInput input) {

        moveToDestTWithoutRelease.destinationType = destinationTypeTransporter.getMoveByType();

        moveToDestTWithoutRelease.seizeTransporter = false;

        moveToDestTWithoutRelease.seizeDestinationType = moveToDestTWithoutRelease._seizeDestinationType_DefaultValue_xjal();

        moveToDestTWithoutRelease.customizeTransporterChoice = moveToDestTWithoutRelease._customizeTransporterChoice_DefaultValue_xjal();

        moveToDestTWithoutRelease.dispatchingPolicy = moveToDestTWithoutRelease._dispatchingPolicy_DefaultValue_xjal();

        moveToDestTWithoutRelease.canceledDestinationType = moveToDestTWithoutRelease._canceledDestinationType_DefaultValue_xjal();

        // Keeps the transporter seized after the move, unlike moveToDestT.
        moveToDestTWithoutRelease.releaseTransporter = false;

        // The default here is replaced by the parameter only if
        // set_transporterReleaseDestinationType is called later.
        moveToDestTWithoutRelease.releaseDestinationType = moveToDestTWithoutRelease._releaseDestinationType_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void initMoveByTransporter(MoveByTransporter<T> moveToDestTWithoutRelease, TableInput input) {
    }

    /**
     * Raw construction. The port is tied to selectOutputIn2 in
     * setupTransporterWithoutReleaseOutput.
     */
    protected SelectOutputOut<T> instantiate_transporterWithoutRelease_xjal() {
        return new SelectOutputOut(getEngine(),this,null);
    }

    private void setupTransporterWithoutReleaseOutput(SelectOutputOut<T> transporterWithoutRelease, TableInput input) {

        transporterWithoutRelease.selectOutputIn = selectOutputIn2;
    }

    @MireMexInternalCodegenAPI
    private void initTransporterWithoutReleaseOutput(SelectOutputOut<T> transporterWithoutRelease, TableInput input) {
    }

    /**
     * Tied to selectOutputIn1 and connected to setTransporter in doCreate.
     */
    protected SelectOutputOut<T> instantiate_transporterAlreadySeized_xjal() {
        return new SelectOutputOut(getEngine(),this,null);
    }

    private void setupTransporterAlreadySeizedOutput(SelectOutputOut<T> transporterAlreadySeized, TableInput input) {

        transporterAlreadySeized.selectOutputIn = selectOutputIn1;
    }

    @MireMexInternalCodegenAPI
    private void initTransporterAlreadySeizedOutput(SelectOutputOut<T> transporterAlreadySeized, TableInput input) {
    }

    /**
     * Zero delay. The work happens in onEnter, through delayTransporterEnter.
     */
    protected Delay<T> instantiate_setTransporter_xjal() {
        return new Delay<T>(getEngine(),this,null) {
            @Override
            public double delayTime(T agent) {
                return Retrieve.this.delayTransporterTime(this,agent);
            }
            @MireMexInternalCodegenAPI
            public TimeUnits getUnitsForCodeOf_delayTime() {
                return SECOND;
            }
            // Adopts the transporter already carried by the agent as its seized unit.
            @Override
            public void onEnter(T enteredAgent,  double delayTime) {
                Retrieve.this.delayTransporterEnter(this,enteredAgent,delayTime);
            }
        };
    }

    /**
     * Like WA_1, all settings are defaults except that maximumCapacity is true.
     */
    private void setupSetTransporterDelay(Delay<T> setTransporter, TableInput input) {

        setTransporter.type = setTransporter._type_DefaultValue_xjal();

        setTransporter.capacity = setTransporter._capacity_DefaultValue_xjal();
        setTransporter.maximumCapacity = true;
        setTransporter.entityLocation = setTransporter._entityLocation_DefaultValue_xjal();
        setTransporter.pushProtocol = setTransporter._pushProtocol_DefaultValue_xjal();
        setTransporter.restoreEntityLocationOnExit = setTransporter._restoreEntityLocationOnExit_DefaultValue_xjal();
        setTransporter.forceStatisticsCollection = setTransporter._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void initSetTransporterDelay(Delay<T> setTransporter, TableInput input) {
    }

    /**
     * Tied to selectOutputIn1 and connected to setPML.
     */
    protected SelectOutputOut<T> instantiate_resourceAlreadySeized_xjal() {
        return new SelectOutputOut(getEngine(),this,null);
    }

    private void setupResourceAlreadySeizedOutput(SelectOutputOut<T> resourceAlreadySeized, TableInput input) {

        resourceAlreadySeized.selectOutputIn = selectOutputIn1;
    }

    @MireMexInternalCodegenAPI
    private void initResourceAlreadySeizedOutput(SelectOutputOut<T> resourceAlreadySeized, TableInput input) {
    }

    /**
     * Zero delay. onEnter adopts a moving unit the agent already holds.
     */
    protected Delay<T> instantiate_setPML_xjal() {
        return new Delay<T>(getEngine(),this,null) {
            @Override
            public double delayTime(T agent) {
                return Retrieve.this.delayResourceTime(this,agent);
            }
            @MireMexInternalCodegenAPI
            public TimeUnits getUnitsForCodeOf_delayTime() {
                return SECOND;
            }
            // Speed is saved and switched here just as in seizeStart, so release.onExit can
            // restore it the same way.
            @Override
            public void onEnter(T enteredAgent,  double delayTime) {
                Retrieve.this.delayResourceEnter(this,enteredAgent,delayTime);
            }
        };
    }

    /**
     * Defaults plus unlimited capacity, as for the other zero-delay blocks.
     */
    private void setupSetPmlDelay(Delay<T> setPML, TableInput input) {

        setPML.type = setPML._type_DefaultValue_xjal();

        setPML.capacity = setPML._capacity_DefaultValue_xjal();
        setPML.maximumCapacity = true;
        setPML.entityLocation = setPML._entityLocation_DefaultValue_xjal();
        setPML.pushProtocol = setPML._pushProtocol_DefaultValue_xjal();
        setPML.restoreEntityLocationOnExit = setPML._restoreEntityLocationOnExit_DefaultValue_xjal();
        setPML.forceStatisticsCollection = setPML._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void initSetPmlDelay(Delay<T> setPML, TableInput input) {
    }

    /**
     * Zero delay, and its onEnter does nothing. It only passes non-PML agents from selectOutput to
     * plainTransfer.
     */
    protected Delay<T> instantiate_clearPML_xjal() {
        return new Delay<T>(getEngine(),this,null) {
            @Override
            public double delayTime(T agent) {
                return Retrieve.this.delayOffsetTime(this,agent);
            }
            @MireMexInternalCodegenAPI
            public TimeUnits getUnitsForCodeOf_delayTime() {
                return SECOND;
            }
            // delayFinish has an empty body.
            @Override
            public void onEnter(T enteredAgent,  double delayTime) {
                Retrieve.this.delayFinish(this,enteredAgent,delayTime);
            }
        };
    }

    private void setupClearPmlDelay(Delay<T> clearPML, TableInput input) {

        clearPML.type = clearPML._type_DefaultValue_xjal();

        clearPML.capacity = clearPML._capacity_DefaultValue_xjal();
        clearPML.maximumCapacity = true;
        clearPML.entityLocation = clearPML._entityLocation_DefaultValue_xjal();
        clearPML.pushProtocol = clearPML._pushProtocol_DefaultValue_xjal();
        clearPML.restoreEntityLocationOnExit = clearPML._restoreEntityLocationOnExit_DefaultValue_xjal();
        clearPML.forceStatisticsCollection = clearPML._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void initClearPmlDelay(Delay<T> clearPML, TableInput input) {
    }

    /**
     * These four forward release's per-unit questions to the public override points unchanged,
     * dropping the release argument.
     */
    private boolean shouldGoHomeAfterRelease(Release<T> release, T agent, Agent resourceUnit){
        return afterReleaseGoHome(agent,resourceUnit);
    }

    private WrapUpPolicy wrapUpPolicy(Release<T> release, T agent, Agent resourceUnit){
        return wrapUpTaskPolicyType(agent,resourceUnit);
    }

    private double wrapUpPriority(Release<T> release, T agent, Agent resourceUnit){
        return wrapUpTaskPriority(agent,resourceUnit);
    }

    private ResourcePreemptionPolicy wrapUpPreemptionPolicy(Release<T> release, T agent, Agent resourceUnit){
        return wrapUpTaskPreemptionPolicy(agent,resourceUnit);
    }

    /**
     * Only forwards to the public onReleaseResource hook.
     */
    private void releaseResource(Release<T> release, T agent, Agent resourceUnit){
        onReleaseResource(agent,resourceUnit);
    }

    /**
     * Clears the seized-unit link and sets the agent's speed back to AgentState.retrieveTime,
     * which holds the speed the agent had before seizeStart or delayResourceEnter switched it to
     * the unit's.
     */
    private void releaseRackItem(Release<T> release, T agent){
        RackItemExtension rackItemExtension = RackItemExtension.ext(agent);
        rackItemExtension.setSeizedResource(null);
        agent.setSpeed(getAgentState(agent).retrieveTime);
    }

    /**
     * The order matters: the state entry is removed first, then the speed is restored from
     * RackItemExtension's saved value in MPS, then onExit runs. An onExit override therefore
     * cannot look up this agent's AgentState without triggering the internal error.
     */
    private void exitPlainTransfer(PlainTransfer<T> plainTransfer, T agent){
        agentStates.remove(agent);
        agent.setSpeed(RackItemExtension.ext(agent).getSavedSpeed(),MPS);
        onExit(agent);
    }

    /**
     * These read the Destination frozen at registration. The field matching destinationType is
     * set, and the others are null.
     */
    private INode moveToNode(MoveTo<T> moveTo, T agent){
        return getAgentState(agent).destination.node;
    }

    private Attractor moveToAttractor(MoveTo<T> moveTo, T agent){
        return getAgentState(agent).destination.attractor;
    }

    private ResourcePool moveToResourcePool(MoveTo<T> moveTo, T agent){
        return getAgentState(agent).destination.resourcePool;
    }

    private Agent moveToAgent(MoveTo<T> moveTo, T agent){
        return getAgentState(agent).destination.agent;
    }

    /**
     * point is set only for DEST_XYZ and DEST_NODE_XYZ destinations.
     */
    private double moveToX(MoveTo<T> moveTo, T agent){
        return getAgentState(agent).destination.point.x;
    }

    private double moveToY(MoveTo<T> moveTo, T agent){
        return getAgentState(agent).destination.point.y;
    }

    private double moveToZ(MoveTo<T> moveTo, T agent){
        return getAgentState(agent).destination.point.z;
    }

    private double moveToSpeed(MoveTo<T> moveTo, T agent){
        return getAgentState(agent).slotDistance;
    }

    private boolean isMoveToEnabled(MoveTo<T> moveTo, T agent){
        return true;
    }

    private double moveToTimeout(MoveTo<T> moveTo, T agent){
        return speedOf(agent);
    }

    /**
     * Without a seized unit (for example RESOURCE_NONE), nothing is attached and the agent keeps
     * its current network.
     */
    private void attachSeizedResource(MoveTo<T> moveTo, T agent){
        Agent seizedResource = agent.ext(RackItemExtension.class).getSeizedResource();
        if(seizedResource != null){
            seizedResource.ext(ResourceUnitExtension.class).setAttached(agent);
            agent.setNetwork(seizedResource.getNetwork());
        }
    }

    /**
     * Only forwards to the public onRemove hook. remove() does the state cleanup.
     */
    private void removeMoveTo(MoveTo<T> moveTo, T agent){
        onRemove(agent);
    }

    /**
     * The fleet stored by registerAgent. It is null unless resourceType was RESOURCE_TRANSPORTER
     * at registration.
     */
    private TransporterFleet seizeTransporterFleet(SeizeTransporter<T> seizeTransporter, T agent){
        return getAgentState(agent).fleet;
    }

    /**
     * The transporter is sent to retrievedPosition: the slot entrance for free-space fleets, the
     * path exit otherwise.
     */
    private double seizeTransporterX(SeizeTransporter<T> seizeTransporter, T agent, Agent transporter){
        return getAgentState(agent).retrievedPosition.x;
    }

    private double seizeTransporterY(SeizeTransporter<T> seizeTransporter, T agent, Agent transporter){
        return getAgentState(agent).retrievedPosition.y;
    }

    private double seizeTransporterZ(SeizeTransporter<T> seizeTransporter, T agent, Agent transporter){
        return getAgentState(agent).retrievedPosition.z;
    }

    /**
     * Uses the level of the cell's storage, not the agent's current level.
     */
    private Level seizeTransporterLevel(SeizeTransporter<T> seizeTransporter, T agent, Agent transporter){
        return getAgentState(agent).cellPointer.getStorage().getLevel();
    }

    /**
     * These forward seizeTrans's policy, choice, comparison and rating questions to the public
     * override points unchanged.
     */
    private double seizeTransporterPriority(SeizeTransporter<T> seizeTransporter, T agent){
        return priority(agent);
    }

    private SeizeTransporter.TransporterTaskPreemptionPolicy seizeTransporterPreemptionPolicy(SeizeTransporter<T> seizeTransporter, T agent){
        return transporterTaskPreemptionPolicy(agent);
    }

    /**
     * Arguments are passed on in the same order: the agent, the candidate transporter, then its
     * fleet.
     */
    private boolean isTransporterChoiceAllowed(SeizeTransporter<T> seizeTransporter, T agent, Agent transporter, TransporterFleet<?> fleet){
        return transporterChoiceCondition(agent,transporter,fleet);
    }

    private boolean isTransporterComparisonTrue(SeizeTransporter<T> seizeTransporter, Agent transporter1, Agent transporter2, T agent){
        return transporterComparison(transporter1,transporter2,agent);
    }

    private double transporterRatingValue(SeizeTransporter<T> seizeTransporter, Agent transporter, T agent){
        return transporterRating(transporter,agent);
    }

    private SeizeTransporter.TransporterTaskPreemptionPolicy seizeTransporterAtDowntime(SeizeTransporter<T> seizeTransporter, T agent, Agent transporter, Downtime downtime){
        return TransporterSeizeAtDowntimePolicy(agent,transporter,downtime);
    }

    private Enter seizeTransporterTerminatedEnter(SeizeTransporter<T> seizeTransporter, T agent, Agent transporter){
        return TransporterSeizeTerminatedTasksEnter(agent,transporter);
    }

    /**
     * Records the transporter before the hook so the hook can read it from RackItemExtension.
     */
    private void onSeizeTransporterResource(SeizeTransporter<T> seizeTransporter, T agent, Agent transporter){
        RackItemExtension rackItemExtension = RackItemExtension.ext(agent);
        rackItemExtension.setSeizedResource(transporter);
        onSeizeTransporter(agent,transporter);
    }

    /**
     * Only forwards to the public TransporterOnTaskTerminated hook.
     */
    private void onTransporterTaskTerminated(SeizeTransporter<T> seizeTransporter, T agent, Agent transporter){
        TransporterOnTaskTerminated(agent,transporter);
    }

    private void onSeizeTransporterRemove(SeizeTransporter<T> seizeTransporter, T agent){
        onRemove(agent);
    }

    /**
     * The transporter is read from the seized-unit link set in onSeizeTransporterResource. Its
     * level system refreshes controllers for it, and path-guided fleets then have the transporter
     * extension marked inactive.
     */
    private void onSeizeTransporterCleanup(SeizeTransporter<T> seizeTransporter, T agent){
        Agent transporter = agent.ext(RackItemExtension.class).getSeizedResource();
        Level level = transporter.getLevel();
        getSettings().getLevelSystem(level).updateControllers(TransporterExtension.ext(transporter));
        if(getAgentState(agent).isPathGuided()){
            TransporterExtension.ext(transporter).setActive(false);
        }
    }

    /**
     * The link is cleared while the task is suspended and put back on resume, so RackItemExtension
     * reflects only the active holder.
     */
    private void suspendTransporterTask(SeizeTransporter<T> seizeTransporter, T agent, Agent transporter){
        RackItemExtension rackItemExtension = RackItemExtension.ext(agent);
        rackItemExtension.setSeizedResource(null);
        onTaskSuspendedTransporter(agent,transporter);
    }

    /**
     * Restores the link before the public hook runs.
     */
    private void resumeTransporterTask(SeizeTransporter<T> seizeTransporter, T agent, Agent transporter){
        RackItemExtension rackItemExtension = RackItemExtension.ext(agent);
        rackItemExtension.setSeizedResource(transporter);
        onTaskResumedTransporter(agent,transporter);
    }

    /**
     * These forward moveToDestT's destination questions to the public ...Transporter methods,
     * passing the transporter unchanged.
     */
    private Path destinationPathOf(MoveByTransporter<T> moveToDestT_1, T agent, Agent transporter){
        return destinationPathTransporter(agent,transporter);
    }

    private boolean destinationPathOffsetFromBeginningOf(MoveByTransporter<T> moveToDestT_1, T agent, Agent transporter){
        return destinationPathOffsetFromBeginningTransporter(agent,transporter);
    }

    /**
     * METER is requested so the block receives meters, matching its
     * getUnitsForCodeOf_destinationPathOffset.
     */
    private double destinationPathOffsetOf(MoveByTransporter<T> moveToDestT_1, T agent, Agent transporter){
        return destinationPathOffsetTransporter(agent,transporter,METER);
    }

    private Attractor destinationAttractorOf(MoveByTransporter<T> moveToDestT_1, T agent, Agent transporter){
        return destinationAttractorTransporter(agent,transporter);
    }

    private Node destinationNodeOf(MoveByTransporter<T> moveToDestT_1, T agent, Agent transporter){
        return destinationNodeTransporter(agent,transporter);
    }

    private ConveyorPath destinationConveyorOf(MoveByTransporter<T> moveToDestT_1, T agent, Agent transporter){
        return destinationConveyorTransporter(agent,transporter);
    }

    private boolean destinationConveyorOffsetFromBeginningOf(MoveByTransporter<T> moveToDestT_1, T agent, Agent transporter){
        return destinationConveyorOffsetFromBeginningTransporter(agent,transporter);
    }

    private double destinationConveyorOffsetOf(MoveByTransporter<T> moveToDestT_1, T agent, Agent transporter){
        return destinationConveyorOffsetTransporter(agent,transporter,METER);
    }

    private PositionOnConveyor destinationPositionOnConveyorOf(MoveByTransporter<T> moveToDestT_1, T agent, Agent transporter){
        return destinationPositionOnConveyorTransporter(agent,transporter);
    }

    private ConveyorStation destinationConveyorStationOf(MoveByTransporter<T> moveToDestT_1, T agent, Agent transporter){
        return destinationConveyorStationTransporter(agent,transporter);
    }

    /**
     * Orientation questions ignore the transporter and depend only on the agent.
     */
    private boolean changeOrientationOf(MoveByTransporter<T> moveToDestT_1, T agent){
        return changeOrientation(agent);
    }

    private AgentOrientation orientationOf(MoveByTransporter<T> moveToDestT_1, T agent){
        return orientation(agent);
    }

    private double destinationXOf(MoveByTransporter<T> moveToDestT_1, T agent, Agent transporter){
        return destinationXTransporter(agent,transporter);
    }

  // region Logic
  //---------------------------------------------------------------------------------------------
  // Internal logic
  //---------------------------------------------------------------------------------------------

  private double moveByTransporterDestinationY(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return Y coordinate of the destination position
    return destinationYTransporter(agent, transporter);
  }

  private double moveByTransporterDestinationZ(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return Z coordinate of the destination position
    return destinationZTransporter(agent, transporter);
  }

  private boolean moveByTransporterDestinationInNetwork(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return true if the destination position is located in a network
    return destinationInNetworkTransporter(agent, transporter);
  }

  private INetwork moveByTransporterDestinationNetwork(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return network containing the destination position
    return destinationNetworkTransporter(agent, transporter);
  }

  private Level moveByTransporterDestinationLevel(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return destination floor level
    return destinationLevelTransporter(agent, transporter);
  }

  /**
   * SECOND here converts the override's value into the unit moveToDestT declares for
   * unloadingTime.
   */
  private double moveByTransporterUnloadingTime(final MoveByTransporter<T> _this, final T agent) {
    // Return time of item unloading by transporter
    return transporterUnloadingTime(agent, SECOND);
  }

  private ReleaseTransporter.TransporterReleaseMovingPolicy moveByTransporterReleaseMovingPolicy(final MoveByTransporter<T> _this, final Agent agent) {
    // Return policy of moving after the transport is released
    return transporterReleaseMovingPolicy(agent);
  }

  private Path moveByTransporterReleaseDestinationPath(final MoveByTransporter<T> _this, final Agent agent) {
    // Return destination path where the transporter should be positioned after releasing
    return transporterReleaseDestinationPath(agent);
  }

  private boolean moveByTransporterReleaseDestinationPathOffsetFromBeginning(final MoveByTransporter<T> _this, final Agent agent) {
    // Return true if the position offset should be calculated from the beginning of the destination path
    return transporterReleaseDestinationPathOffsetFromBeginning(agent);
  }

  private double moveByTransporterReleaseDestinationPathOffset(final MoveByTransporter<T> _this, final Agent agent) {
    // Return position offset from the beginning, or from the end of the destination path where the transporter should be positioned after releasing
    return transporterReleaseDestinationPathOffset(agent, METER);
  }

  private Attractor moveByTransporterReleaseDestinationAttractor(final MoveByTransporter<T> _this, final Agent agent) {
    // Return destination attractor where the transporter should be positioned after releasing
    return transporterReleaseDestinationAttractor(agent);
  }

  private Node moveByTransporterReleaseDestinationNode(final MoveByTransporter<T> _this, final Agent agent) {
    // Return destination node where the transporter should be positioned after releasing
    return transporterReleaseDestinationNode(agent);
  }

  private ConveyorPath moveByTransporterReleaseDestinationConveyor(final MoveByTransporter<T> _this, final Agent agent) {
    // Return destination conveyor where the transporter should be positioned after releasing
    return transporterReleaseDestinationConveyor(agent);
  }

  private boolean moveByTransporterReleaseDestinationConveyorOffsetFromBeginning(final MoveByTransporter<T> _this, final Agent agent) {
    // Return true if position offset should be calculated from the beginning of the destination conveyor
    return transporterReleaseDestinationConveyorOffsetFromBeginning(agent);
  }

  private double moveByTransporterReleaseDestinationConveyorOffset(final MoveByTransporter<T> _this, final Agent agent) {
    // Return position offset from the beginning, or from the end of the destination conveyor where the transporter should be positioned after releasing
    return transporterReleaseDestinationConveyorOffset(agent, METER);
  }

  private PositionOnConveyor moveByTransporterReleaseDestinationPositionOnConveyor(final MoveByTransporter<T> _this, final Agent agent) {
    // Return position on conveyor where the transporter should be positioned after releasing
    return transporterReleaseDestinationPositionOnConveyor(agent);
  }

  private ConveyorStation moveByTransporterReleaseDestinationConveyorStation(final MoveByTransporter<T> _this, final Agent agent) {
    // Return conveyor station where the transporter should be positioned after releasing
    return transporterReleaseDestinationConveyorStation(agent);
  }

  private double moveByTransporterReleaseDestinationX(final MoveByTransporter<T> _this, final Agent agent) {
    // Return XYZ coordinates of the destination position where the transporter should be positioned after releasing
    return transporterReleaseDestinationX(agent);
  }

  private double moveByTransporterReleaseDestinationY(final MoveByTransporter<T> _this, final Agent agent) {
    // Return XYZ coordinates of the destination position where the transporter should be positioned after releasing
    return transporterReleaseDestinationY(agent);
  }

  private double moveByTransporterReleaseDestinationZ(final MoveByTransporter<T> _this, final Agent agent) {
    // Return XYZ coordinates of the destination position where the transporter should be positioned after releasing
    return transporterReleaseDestinationZ(agent);
  }

  private boolean moveByTransporterReleaseDestinationInNetwork(final MoveByTransporter<T> _this, final Agent agent) {
    // Return true if the destination position is located in a network
    return transporterReleaseDestinationInNetwork(agent);
  }

  private INetwork moveByTransporterReleaseDestinationNetwork(final MoveByTransporter<T> _this, final Agent agent) {
    // Return network containing the destination position
    return transporterReleaseDestinationNetwork(agent);
  }

  private Level moveByTransporterReleaseDestinationLevel(final MoveByTransporter<T> _this, final Agent agent) {
    // Return destination floor level
    return transporterReleaseDestinationLevel(agent);
  }

  private ReleaseTransporter.TransporterReleaseReturnPolicy moveByTransporterReleaseReturnPolicy(final MoveByTransporter<T> _this, final Agent agent) {
    // Return policy of returning transport to its original position after releasing
    return transporterReleaseReturnPolicy(agent);
  }

  /**
   * Only forwards to the public onRemove hook.
   */
  private void moveByTransporterRemove(final MoveByTransporter<T> _this, final T agent) {
    onRemove(agent);
  }

  /**
   * Clears the link before the hook, so the hook sees the agent without a seized unit.
   */
  private void moveByTransporterRelease(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    RackItemExtension.ext(agent).setSeizedResource(null);
    onReleaseTransporter(agent, transporter);
  }

  private void moveByTransporterUnloadingStart(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Called at the beginning of the item unloading by transporter
    onUnloadingStart(agent, transporter);
  }

  private void moveByTransporterUnloadingFinish(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Called when item unloading by transporter is finished
    onUnloadingFinished(agent, transporter);
  }

  /**
   * A one-by-one array: one set containing only the pool that registerAgent stored from
   * resourcePool().
   */
  private ResourcePool[][] seizeResourcePools(final Seize<T> _this, final T agent) {
    // Return resource pool to seize from
    return new ResourcePool[][]{{getAgentState(agent).resourcePool}};
  }

  /**
   * Always true, so every unit chosen is sent to the agent without an extra check.
   */
  private boolean seizeAllowed(final Seize<T> _this, final T agent, final Agent resource) {
    // Condition to define whether seize should be performed immediately
    return true;
  }

  private double seizeTargetX(final Seize<T> _this, final T agent, final Agent resource) {
    // Return 'x' destination where transport object has to be moved after seizing
    return getAgentState(agent).retrievedPosition.x;
  }

  private double seizeTargetY(final Seize<T> _this, final T agent, final Agent resource) {
    // Return 'y' destination where transport object has to be moved after seizing
    return getAgentState(agent).retrievedPosition.y;
  }

  private double seizeTargetZ(final Seize<T> _this, final T agent, final Agent resource) {
    // Return 'z' destination where transport object has to be moved after seizing
    return getAgentState(agent).retrievedPosition.z;
  }

  private double seizePriority(final Seize<T> _this, final T agent) {
    // Return the priority of the agents waiting for resources
    return priority(agent);
  }

  private boolean seizeMayPreemptOtherTasks(final Seize<T> _this, final T agent) {
    // Return true if resource task can preempt other tasks of the same resource
    return taskMayPreemptOtherTasks(agent);
  }

  private TaskPreemptionPolicy seizePreemptionPolicy(final Seize<T> _this, final T agent) {
    // Return the preemption policy of the resource task
    return resourceTaskPreemptionPolicy(agent);
  }

  private boolean seizeChoiceCondition(final Seize<T> _this, final T agent, final Agent selected, final ResourcePool resourcePool) {
    // Return true if resource can be seized
    return resourceChoiceCondition(agent, selected, resourcePool);
  }

  private ResourceSelectionMode seizeSelectionMode(final Seize<T> _this, final T agent, final ResourcePool resourcePool) {
    // Return resource selection mode
    return resourceSelectionMode(agent, resourcePool);
  }

  private double seizeRating(final Seize<T> _this, final Agent agent, final T resource) {
    // Return resource rating - used to select the resources for seizing
    return resourceRating(agent, resource);
  }

  private boolean seizeComparison(final Seize<T> _this, final Agent o1, final Agent o2, final T target) {
    // Return true if first rated resource is better than second rated
    return resourceComparison(o1, o2, target);
  }

  /**
   * Canceled units go to this block's release, regardless of agent or unit.
   */
  private Release seizeRelease(final Seize<T> _this, final T agent, final Agent resource) {
    // Return the Release block for the seized resources
    return release;
  }

  /**
   * Records the unit first so onSeizeResource can read it. The agent's own speed is then kept in
   * retrieveTime and replaced by the unit's. For example, an agent at 1 and a unit at 2 give
   * retrieveTime 1 and agent speed 2, until release.onExit sets it back to 1.
   */
  private void seizeStart(final Seize<T> _this, final T agent, final Agent resource) {
    RackItemExtension.ext(agent).setSeizedResource(resource);
    onSeizeResource(agent, resource);
    // Must read the speed before setSpeed below overwrites it.
    getAgentState(agent).retrieveTime = agent.getSpeed();
    agent.setSpeed(resource.getSpeed());
  }

  private void seizeResourceArrived(final Seize<T> _this, final T agent, final Agent resource) {
    // Called when the resource arrives at the agent
    onResourceArrived(agent, resource);
  }

  /**
   * seize, seizeCr and moveToDestC removals only forward to the public onRemove hook.
   */
  private void seizeRemove(final Seize<T> _this, final T agent) {
    onRemove(agent);
  }

  /**
   * Clears the link while the pool task is suspended, and restores it on resume.
   */
  private void seizeTaskSuspended(final Seize<T> _this, final T agent, final Agent resource) {
    RackItemExtension.ext(agent).setSeizedResource(null);
    onTaskSuspendedResource(agent, resource);
  }

  /**
   * Puts the unit back before the public hook runs.
   */
  private void seizeTaskResumed(final Seize<T> _this, final T agent, final Agent resource) {
    RackItemExtension.ext(agent).setSeizedResource(resource);
    onTaskResumedResource(agent, resource);
  }

  private void seizeCraneRemove(final SeizeCrane<T> _this, final T agent) {
    onRemove(agent);
  }

  /**
   * Crane targets are read from Destination.point, so they exist only for XYZ-type destinations.
   */
  private double moveByCraneTargetX(final MoveByCrane<T> _this, final T agent) {
    return getAgentState(agent).destination.point.x;
  }

  private double moveByCraneTargetY(final MoveByCrane<T> _this, final T agent) {
    return getAgentState(agent).destination.point.y;
  }

  private double moveByCraneTargetZ(final MoveByCrane<T> _this, final T agent) {
    return getAgentState(agent).destination.point.z;
  }

  private void moveByCraneRemove(final MoveByCrane<T> _this, final T agent) {
    onRemove(agent);
  }

  /**
   * Runs as the agent enters rackRemoveInternal. It places the seized unit at the cell, computes
   * the aisle delay, fires onRetrievalStart for aisle mode, and turns off the unit's automatic
   * rotation while keeping its previous setting.
   */
  private void rackRemoveStart(final RackRemoveInternal _this, final Agent agent) {
    AgentState s = getAgentState((T)agent);
    final CellPointer cp = s.cellPointer;
    final Agent resource = RackItemExtension.ext(agent).getSeizedResource();
    // Marks the unit so it cannot be preempted during removal. outputReleaseCannotBePreempted
    // lifts the mark when the agent reaches selectOutputIn2.
    if (resource != null) {
      resource.ext(ResourceUnitExtension.class).setCannotBePreempted(true);
    }
    // In free-space navigation, the unit is placed at the slot entrance adjusted for the unit's
    // length. Otherwise it goes to retrievedPosition, which locateStorageSlot set to the path
    // exit.
    if(resource != null && s.isFreeSpaceNavigation()) {
      StorageController manager = getStorageController(cp.getStorage());
      resource.setPosition(manager.getLengthAdjustedSlotEntrance(cp.getUnit(), cp.getBay(), resource,false));
    } else if(resource != null) {
      resource.setPosition(s.retrievedPosition);
    }
    // Computed here rather than at registration, so retrievingTime receives the unit that is now
    // seized. In cell mode the result is -1.
    s.computeAisleDistance((T) agent);
    // In aisle mode, the StorageCell is looked up from the pointer's unit, bay, level and depth,
    // and passed with the aisle time to the hook.
    if(takeAgentFrom == TAKE_FROM_AISLE) {
      StorageCell cell = s.cellPointer.getStorage().getCell(s.cellPointer.getUnit(), s.cellPointer.getBay(), s.cellPointer.getLevel(), s.cellPointer.getDepth());
      onRetrievalStart((T)agent,  resource, s.aisleDistance, cell);
    }
    // taken keeps whether automatic horizontal rotation was on, so rackRemoveFinish can set it
    // back after removal with rotation off.
    if (resource != null) {
      s.taken = resource.isAutomaticHorizontalRotation();
      resource.setAutomaticHorizontalRotation(false);
    }
  }

  /**
   * Runs as the agent leaves rackRemoveInternal. It returns a transporter to its level system,
   * places the agent in aisle mode, fires onRetrievalFinished, and restores the unit's rotation
   * setting.
   */
  private void rackRemoveFinish(final RackRemoveInternal _this, final Agent agent) {
    AgentState s = getAgentState((T)agent);
    CellPointer cp = s.cellPointer;
    final Agent resource = agent.ext(RackItemExtension.class).getSeizedResource();
    // fleet is non-null only for transporter agents, so only a seized transporter is added back to
    // the level system of the storage's level.
    if(getAgentState((T)agent).fleet != null) {
      Level level = cp.getStorage().getLevel();
      getSettings().getLevelSystem(level).addAgent2(resource);
    }
    // -1 marks cell mode. In aisle mode, the agent is placed at retrievedPosition through
    // positionOf; in cell mode it is left where it is.
    if(getAgentState((T)agent).aisleDistance != -1) {
      agent.setPosition(positionOf(agent));
    }
    // Paired with the onRetrievalStart call in rackRemoveStart, and likewise limited to
    // TAKE_FROM_AISLE.
    if(takeAgentFrom == TAKE_FROM_AISLE) {
      onRetrievalFinished((T)agent);
    }
    // Restores the value saved in AgentState.taken at removal start.
    if (resource != null) {
      resource.setAutomaticHorizontalRotation(s.taken);
    }
  }

  /**
   * The answer comes from AgentState.isFreeSpaceNavigation and is boxed to Boolean.
   */
  private Boolean rackRemoveHasPosition(final RackRemoveInternal _this, final Agent agent) {
    return getAgentState((T)agent).isFreeSpaceNavigation();
  }

  /**
   * Returns aisleDistance, which is the retrieving time in aisle mode or -1 in cell mode.
   */
  private double rackRemoveLowering(final RackRemoveInternal _this, final Agent agent) {
    return getAgentState((T)agent).aisleDistance;
  }

  /**
   * The third argument fixes the unit to MPS, so the loweringSpeed override's meters-per-second
   * value is passed on as it is.
   */
  private double rackRemoveLoweringSpeed(final RackRemoveInternal _this, final Agent agent, final Agent resource) {
    return loweringSpeed(agent, resource, SpeedUnits.MPS);
  }

  private boolean outputIsNotPml(final SelectOutput<Agent> _this, final Agent agent) {
    // Return true if resourceType is not equal to RESOURCE_PML
    return resourceType != RESOURCE_PML;
  }

  /**
   * The routing choices are delegated to selectSeizeOutput and selectReleaseOutput, which switch
   * on resourceType.
   */
  private SelectOutputOut outputSeizeTarget(final SelectOutputIn<T> _this, final T agent) {
    return selectSeizeOutput(agent);
  }

  private SelectOutputOut outputReleaseTarget(final SelectOutputIn<T> _this, final T agent) {
    return selectReleaseOutput(agent);
  }

  /**
   * Lifts the no-preemption mark set in rackRemoveStart. Agents without a seized unit are skipped.
   */
  private void outputReleaseCannotBePreempted(final SelectOutputIn<T> _this, final T agent) {
    final Agent resource = RackItemExtension.ext(agent).getSeizedResource();
    if (resource != null) {
      resource.ext(ResourceUnitExtension.class).setCannotBePreempted(false);
    }
  }

  /**
   * The agent waits on the bay of the cell it is stored in, as recorded at registration.
   */
  private BayPointer queueBay(final RackBayQueue _this, final Agent agent) {
    return getAgentState((T)agent).cellPointer.slot().bay();
  }

  /**
   * Unless retrieveFromDeepPosition is set, a cell the storage controller reports as not
   * accessible for retrieval is highlighted and reported through error. The controller is then
   * told that the bay is being accessed for retrieval.
   */
  private void queueAccessRetrieve(final RackBayQueue _this, final Agent agent, final BayPointer bay) {
    RackItemExtension rack = RackItemExtension.ext(agent);
    StorageController manager = getStorageController(rack.getStorage());
    // Short-circuit: with deep retrieval enabled, isAccessibleToRetrieve is not called at all.
    boolean accessible = retrieveFromDeepPosition || manager.isAccessibleToRetrieve(rack);
    if (!accessible) {
      CellPointer cell = rack.getCurrentCell();
      RackModuleHelper.highlightCell(cell);
      error(Messages.ErrorMessage.CELL_IS_NOT_ACCESSIBLE_REMOVE.format(cell, agent));
    }
    // Reached after the check, so the controller hears about every agent that leaves the queue.
    manager.onBayAccessRetrieving(rack);
  }

  private void queueRemove(final RackBayQueue _this, final Agent agent) {
    onRemove((T)agent);
  }

  /**
   * Zero, so WA_1 does not hold agents.
   */
  private double delayTime2(final Delay<T> _this, final T agent) {
    return 0;
  }

  /**
   * registerAgent must run before getAgentState, otherwise the lookup raises the internal error.
   */
  private void delayEnter(final Delay<T> _this, final T agent, final double t) {
    registerAgent(agent);
    AgentState s = getAgentState(agent);
    onEnter(agent, s.cellPointer.getStorage().getCell(s.cellPointer.getUnit(), s.cellPointer.getBay(), s.cellPointer.getLevel(), s.cellPointer.getDepth()));
  }

  private void delayRemove(final Delay<T> _this, final T agent) {
    onRemove(agent);
  }

  private Path destinationPathForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return destination path where the transporter should move
    return destinationPathTransporter(agent, transporter);
  }

  private boolean destinationPathOffsetFromBeginningForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return true if position offset should be calculated from the beginning of the destination path
    return destinationPathOffsetFromBeginningTransporter(agent, transporter);
  }

  private double destinationPathOffsetForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return position offset from the beginning, or from the end of the destination path where the transporter should move
    return destinationPathOffsetTransporter(agent, transporter, METER);
  }

  private Attractor destinationAttractorForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return destination attractor where the transporter should move
    return destinationAttractorTransporter(agent, transporter);
  }

  private Node destinationNodeForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return destination node where the transporter should move
    return destinationNodeTransporter(agent, transporter);
  }

  private ConveyorPath destinationConveyorForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return destination conveyor where the transporter should move
    return destinationConveyorTransporter(agent, transporter);
  }

  private boolean destinationConveyorOffsetFromBeginningForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return true if position offset should be calculated from the beginning of the destination conveyor
    return destinationConveyorOffsetFromBeginningTransporter(agent, transporter);
  }

  private double destinationConveyorOffsetForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return position offset from the beginning, or from the end of the destination conveyor where the transporter should move
    return destinationConveyorOffsetTransporter(agent, transporter, METER);
  }

  private PositionOnConveyor destinationPositionOnConveyorForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return position on conveyor where the transporter should move
    return destinationPositionOnConveyorTransporter(agent, transporter);
  }

  private ConveyorStation destinationConveyorStationForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return conveyor station where the transporter should move
    return destinationConveyorStationTransporter(agent, transporter);
  }

  private boolean changeOrientationForTransporter(final MoveByTransporter<T> _this, final T agent) {
    // Return true if the agent orientation should be changed
    return changeOrientation(agent);
  }

  private AgentOrientation orientationForTransporter(final MoveByTransporter<T> _this, final T agent) {
    // Return the orientation to apply
    return orientation(agent);
  }

  private double destinationXForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return XYZ coordinates of the destination position
    return destinationXTransporter(agent, transporter);
  }

  private double destinationYForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return XYZ coordinates of the destination position
    return destinationYTransporter(agent, transporter);
  }

  private double destinationZForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return XYZ coordinates of the destination position
    return destinationZTransporter(agent, transporter);
  }

  private boolean destinationInNetworkForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return true if the destination position is located in a network
    return destinationInNetworkTransporter(agent, transporter);
  }

  private INetwork destinationNetworkForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return network containing the destination position
    return destinationNetworkTransporter(agent, transporter);
  }

  private Level destinationLevelForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return destination floor level
    return destinationLevelTransporter(agent, transporter);
  }

  private void moveByTransporterClearSeized(final MoveByTransporter<T> _this, final T agent) {
    RackItemExtension.ext(agent).setSeizedResource(null);
  }

  private void moveByTransporterRemoveAgent(final MoveByTransporter<T> _this, final T agent) {
    onRemove(agent);
  }

  /**
   * Zero delay, as for the other helper delays.
   */
  private double delayTransporterTime(final Delay<T> _this, final T agent) {
    return 0;
  }

  /**
   * The transporter comes from MaterialItemExtension rather than from seizeTrans. It becomes the
   * seized unit and is removed from its level system.
   */
  private void delayTransporterEnter(final Delay<T> _this, final T agent, final double t) {
    Agent resource = transporterOf(agent);
    RackItemExtension.ext(agent).setSeizedResource(resource);
    Level level = resource.getLevel();
    getSettings().getLevelSystem(level).removeAgent(resource);
    // Path-guided fleets also have the transporter extension marked inactive, as in
    // onSeizeTransporterCleanup.
    if (getAgentState(agent).isPathGuided()) {
      TransporterExtension.ext(resource).setActive(false);
    }
  }

  private double delayResourceTime(final Delay<T> _this, final T agent) {
    return 0;
  }

  /**
   * findMovingResourceUnit picks the one moving non-transporter unit. Speed is saved and switched
   * exactly as seizeStart does it.
   */
  private void delayResourceEnter(final Delay<T> _this, final T agent, final double t) {
    Agent resource = findMovingResourceUnit(agent);
    RackItemExtension.ext(agent).setSeizedResource(resource);
    getAgentState(agent).retrieveTime = agent.getSpeed();
    agent.setSpeed(resource.getSpeed());
  }

  /**
   * Zero delay, so clearPML passes agents on at once.
   */
  private double delayOffsetTime(final Delay<T> _this, final T agent) {
    return 0;
  }

  /**
   * Empty body, so entering clearPML has no effect beyond passing the agent on.
   */
  private void delayFinish(final Delay<T> _this, final T agent, final double t) {
  }

  //---------------------------------------------------------------------------------------------
  // Helper functions
  //---------------------------------------------------------------------------------------------

  private void registerAgent(T agent) {
    // Builds the agent's AgentState: the resource source for the current type, the storage and
    // cell, the retrieval position and, for NONE or PML, the destination. The entry is stored
    // last.
    AgentState s = new AgentState(agent);

    // RESOURCE_PML reads resourcePool, RESOURCE_TRANSPORTER reads fleet, and RESOURCE_NONE reads
    // neither.
    if(resourceType == RESOURCE_PML) {
      s.resourcePool = resourcePool(agent);
      if(s.resourcePool == null) {
        error(Messages.ErrorMessage.ARGUMENT_IS_NULL.format("resourcePool"));
      }
    }
    // The fleet must be stored before locateStorageSlot, because isFreeSpaceNavigation reads it.
    if(resourceType == RESOURCE_TRANSPORTER) {
      s.fleet = fleet(agent);
      if(s.fleet == null) {
        error(Messages.ErrorMessage.ARGUMENT_IS_NULL.format("fleet"));
      }
    }
    // An agent that is not in any storage is reported as FAILED_TO_REMOVE_AGENT_NOT_IN_STORAGE.
    s.storage = RackItemExtension.ext(agent).getStorage();
    if (s.storage == null) {
      error(Messages.ErrorMessage.FAILED_TO_REMOVE_AGENT_NOT_IN_STORAGE.format(agent));
    }
    // Replaces the empty CellPointer that AgentState starts with. Every later cell, bay and
    // storage lookup uses this pointer.
    s.cellPointer = RackItemExtension.ext(agent).getCurrentCell();
    // Needs both cellPointer and fleet set above. It computes retrievedPosition and, for NONE or
    // PML, the Destination.
    s.locateStorageSlot(agent);
    // A second registration of the same agent replaces the earlier entry, because the map is keyed
    // by agent.
    agentStates.put(agent, s);
  }

  /**
   * An unknown agent triggers an internal error. Callers rely on the agent having passed WA_1 and
   * not yet reached plainTransfer or been removed.
   */
  private AgentState getAgentState(T agent) {
    AgentState s = agentStates.get(agent);
    if (s == null) {
      error("Internal error: no info about agent %s", agent);
    }
    return s;
  }

  /**
   * Controllers are looked up per storage through the engine settings.
   */
  private StorageController getStorageController(Storage storage) {
    return getSettings().getStorageController(storage);
  }

  /**
   * Counts AgentState entries, that is, agents registered in WA_1 and not yet out through
   * plainTransfer or removed.
   */
  public int size() {
    return agentStates.size();
  }

  /**
   * RESOURCE_TRANSPORTER goes to transporterSeize and then seizeTrans. RESOURCE_PML goes to
   * resourceSeize and then seize. Any other type goes to withoutResource, which leads straight to
   * rackBayQueue.
   */
  private SelectOutputOut selectSeizeOutput(Agent agent) {
    switch (resourceType) {
    case RESOURCE_TRANSPORTER:
      return transporterSeize;
    case RESOURCE_PML:
      return resourceSeize;
    default:
      return withoutResource;
    }
  }

  /**
   * Transporter agents go to moveToDestT. PML and NONE agents both go to moveToDest, and
   * selectOutput later separates them.
   */
  private SelectOutputOut selectReleaseOutput(Agent agent) {
    // Choose the out port according to resourceType
    switch (resourceType) {
      case RESOURCE_TRANSPORTER:
        return transporterRelease;
      default:
        return resourceRelease;
    }
  }

  //---------------------------------------------------------------------------------------------
  // Private helpers
  //---------------------------------------------------------------------------------------------

  private double computeRetrievingTime(Agent agent) {
    // Gathers the storage system, storage, seized unit and cell for the agent's pointer, then asks
    // retrievingTime in SECOND. A negative value raises an error, so 0 is the smallest accepted
    // result.
    AgentState state = getAgentState((T) agent);

    // The cast assumes the storage's system is a StorageSystem, the type retrievingTime expects.
    final StorageSystem system = (StorageSystem) state.cellPointer.getStorage().getStorageSystem();
    final Storage storage = state.cellPointer.getStorage();
    final Agent pml = RackItemExtension.ext(agent).getSeizedResource();
    final StorageCell cell = storage.getCell(state.cellPointer.getUnit(), state.cellPointer.getBay(), state.cellPointer.getLevel(), state.cellPointer.getDepth());
    final double retrievingTime = retrievingTime(agent, storage, system, cell, pml, TimeUnits.SECOND);
    // For example, -0.5 raises INVALID_PARAMETER_VALUE, while 0 passes and gives a zero aisle
    // delay.
    if (retrievingTime < 0) {
      error(Messages.ErrorMessage.INVALID_PARAMETER_VALUE.format("delayTime", retrievingTime));
    }
    return retrievingTime;
  }


    /**
     * The retrieval position computed at registration, or the position where a suspended PML move
     * stopped.
     */
    private Position positionOf(Agent agent) { return getAgentState((T)agent).retrievedPosition; }


    @Override
    public Agent remove(Agent agent) {
        // Each inner block is asked in turn and the || stops at the first one that held the agent.
        // Agents found here are still waiting or queued, so any units they already hold are
        // released and the seized-resource link and the state entry are cleared.
        if (this.seizeTrans.remove(agent) != null || this.seize.remove(agent) != null
                || this.rackBayQueue.remove(agent) != null || this.WA_1.remove(agent) != null) {
            this.release.releaseUnitsOf(agent);
            RackItemExtension ext = agent.tryExt(RackItemExtension.class);
            if (ext != null) {
                ext.setSeizedResource(null);
            }
            this.agentStates.remove(agent);
            return agent;
        } else if (this.moveToDest.remove(agent) != null) {
            AgentState state = this.getAgentState((T)agent);
            if (state != null) {
                agent.removeExt_xjal(agent.tryExt(RackItemExtension.class));
                this.agentStates.values().remove(state);
            }
            this.release.releaseUnitsOf(agent);
            return agent;
        } else {
            // Remaining cases: the agent is inside rackRemoveInternal, in a block between steps,
            // or with a transporter.
            RackItemExtension ext = RackItemExtension.ext(agent);
            // A removal still in progress is refused with a warning and null, so the cell
            // operation is not cut short.
            if (ext.isInsideRemoveInternal()) {
                MHLLogger.warning(Store.class, Messages.WarningMessage.CANNOT_REMOVE_RACK_ITEM_RETRIEVAL_NOT_FINISHED.getText(), agent);
                return null;
            } else if (this.agentStates.containsKey(agent)) {
                MHLLogger.warning(RackStore.class, Messages.ErrorMessage.CANNOT_REMOVE_AGENT_BEING_DELIVERED.getText(), agent);
                return null;
            } else {
                // Returns the agent if moveToDestT held it, otherwise null.
                return this.moveToDestT.remove(agent) != null ? agent : null;
            }
        }
    }


    @MireMexInternalAPI
    public Agent suspend(Agent agent) {
        Agent suspendedAgent = this.rackBayQueue.suspend(agent);
        if (suspendedAgent != null) {
            return suspendedAgent;
        } else {
            switch(this.resourceType) {
                case RESOURCE_PML:
                    suspendedAgent = this.seize.suspend(agent);
                    if (suspendedAgent != null) {
                        return suspendedAgent;
                    }

                    // A PML agent stopped during its move keeps its current position in
                    // retrievedPosition, so seize targets computed later use where it stopped.
                    suspendedAgent = this.moveToDest.suspend(agent);
                    if (suspendedAgent != null) {
                        getAgentState((T)agent).retrievedPosition = agent.getPosition();
                        return suspendedAgent;
                    }

                    MHLLogger.warning(RackStore.class, "Can't suspend agent PML=%s", agent);
                    return null;
                case RESOURCE_TRANSPORTER:
                    suspendedAgent = this.seizeTrans.suspend(agent);
                    if (suspendedAgent != null) {
                        return suspendedAgent;
                    }

                    MHLLogger.warning(RackStore.class, "Can't suspend agent=%s", agent);
                    return null;
                // RESOURCE_NONE reaches here only when rackBayQueue did not hold the agent.
                default:
                    error(Messages.ErrorMessage.CANNOT_SUSPEND_AGENT_HAS_NO_RESOURCE.format(agent));
                    return null;
            }
        }
    }


    @MireMexInternalAPI
    public Agent resume(Agent agent) {
        Agent resumedAgent;

        resumedAgent = this.rackBayQueue.resume(agent);
        if (resumedAgent != null) {
            return resumedAgent;
        } else {
            switch(this.resourceType) {
                case RESOURCE_PML:
                    resumedAgent = this.seize.resume(agent);
                    if (resumedAgent != null) {
                        return resumedAgent;
                    }

                    // Resuming inside moveToDest re-attaches the unit, because the link was left
                    // in place during suspension.
                    resumedAgent = this.moveToDest.resume(agent);
                    if (resumedAgent != null) {
                        // Assumes the resumed agent still has a seized unit recorded, which is the
                        // case when it was suspended inside moveToDest.
                        ResourceUnitExtension resourceExt = RackItemExtension.ext(resumedAgent).getSeizedResource()
                                .ext(ResourceUnitExtension.class);
                        resourceExt.setAttached(resumedAgent);
                        return resumedAgent;
                    }

                    MHLLogger.warning(RackStore.class, "Can't resume agent=%s", agent);
                    return null;
                case RESOURCE_TRANSPORTER:
                    resumedAgent = this.seizeTrans.resume(agent);
                    if (resumedAgent != null) {
                        return resumedAgent;
                    }

                    MHLLogger.warning(RackStore.class, "Can't resume agent=%s", agent);
                    return null;
                default:
                    error(Messages.ErrorMessage.CANNOT_RESUME_AGENT_HAS_NO_RESOURCE.format(agent));
                    return null;
            }
        }
    }


    /**
     * The number of agents in the seize block for the current type. For RESOURCE_NONE it is 0
     * because no seize block is used.
     */
    public int nWaitingForResource() {
        if (this.resourceType == Retrieve.RESOURCE_TRANSPORTER) {
            return this.seizeTrans.size();
        } else {
            return this.resourceType == Retrieve.RESOURCE_PML ? this.seize.size() : 0;
        }
    }


    /**
     * Dispatches to whichever seize block matches resourceType. RESOURCE_NONE raises an error
     * because there is no choice to recalculate.
     */
    public void recalculateResourceChoiceConditions(T agent) {
        switch(this.resourceType) {
            case RESOURCE_PML:
                this.seize.recalculateResourceChoiceConditions(agent);
                break;
            case RESOURCE_TRANSPORTER:
                this.seizeTrans.recalculateResourceChoiceConditions(agent);
                break;
            default:
                error(Messages.ErrorMessage.CANNOT_RECALCULATE_RESOURCE_CHOICE_CONDITION_NO_RESOURCE.getText());
        }

    }


    /**
     * Same dispatch as the per-agent version, but for all waiting agents.
     */
    public void recalculateResourceChoiceConditions() {
        switch(this.resourceType) {
            case RESOURCE_PML:
                this.seize.recalculateResourceChoiceConditions();
                break;
            case RESOURCE_TRANSPORTER:
                this.seizeTrans.recalculateResourceChoiceConditions();
                break;
            default:
                error(Messages.ErrorMessage.CANNOT_RECALCULATE_RESOURCE_CHOICE_CONDITION_NO_RESOURCE.getText());
        }

    }

    /**
     * Only seize supports priority recalculation here, so the transporter type errors as well as
     * NONE.
     */
    public void recalculateAgentPriority(T agent) {
        switch(this.resourceType) {
            case RESOURCE_PML:
                this.seize.recalculateAgentPriority(agent);
                break;
            default:
                error(Messages.ErrorMessage.PRIORITY_RECALCULATION_AVAILBLE_ONLY_FOR_PML_RESOURCE.getText());
        }
    }

    public void recalculatePriorities() {
        switch(this.resourceType) {
            case RESOURCE_PML:
                this.seize.recalculatePriorities();
                break;
            default:
                error(Messages.ErrorMessage.PRIORITY_RECALCULATION_AVAILBLE_ONLY_FOR_PML_RESOURCE.getText());
        }
    }


    /**
     * Multi-line summary. For example, with 3 in, 2 out, 1 inside and 0 waiting, the lines show In
     * 3, Out 2, Contains 1 and Number of waiting 0.
     */
    @Override
    public String toString() {
        return this.getFullName() + ": Retrieve\n" + "  In:                  " + this.in.count() + "\n" + "  Out:                 " + this.out.count() + "\n" + "  Contains:            " + this.size() + "\n" + "  Number of waiting:   " + this.nWaitingForResource() + "\n";
    }

    // Speed of the seized resource, or the saved speed when no resource is seized
    private double speedOf(Agent agent) {
        // The unit's speed is asked for in MPS. The saved speed is returned without a unit
        // conversion.
        RackItemExtension rackExt = RackItemExtension.ext(agent);
        Agent seizedResource = rackExt.getSeizedResource();
        if (seizedResource != null) {
            return seizedResource.getSpeed(MPS);
        } else {
            return rackExt.getSavedSpeed();
        }
    }

    // Returns the single moving resource unit (not a transporter) seized by the agent,
    // or null if there is none or more than one
    private Agent findMovingResourceUnit(Agent agent) {
        List units = agent.resourceUnits();
        Agent res = null;
        for (Agent unit : (List<Agent>) units) {
            ResourceUnitExtension unitExt = unit.tryExt(ResourceUnitExtension.class);
            if (unitExt != null) {
                ResourcePool pool = unitExt.resourcePool();
                // Transporters are excluded even when their pool is moving. A second match returns
                // null at once, so two moving units give null, while one moving and one static
                // unit give the moving one.
                if (pool != null && pool.type == ResourceType.RESOURCE_MOVING && !(unit instanceof ITransporter)) {
                    // The first match is remembered and the loop goes on, only to detect a second
                    // one.
                    if (res == null) {
                        res = unit;
                        continue;
                    }
                    return null;
                }
            }
        }
        return res;
    }

    /**
     * Returns null when the agent has no MaterialItemExtension, otherwise the transporter recorded
     * there.
     */
    private Agent transporterOf(Agent agent) {
        MaterialItemExtension ext = MaterialItemExtension.tryExt(agent);
        return ext == null ? null : ext.getTransporter();
    }

    private double currentTime() {
        return time();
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

    /**
     * Relative point offsets for the icon polylines. polyline3 runs (0,0), (4,4), (0,8).
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3_pointsDX_xjal() {
        return new double[]{0.0, 4.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3_pointsDY_xjal() {
        return new double[]{0.0, 4.0, 8.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3_pointsDZ_xjal() {
        return new double[]{0.0, 0.0, 0.0};
    }

    /**
     * polyline4 runs (0,0), (3,0), (3,8), (9,8).
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline4_pointsDX_xjal() {
        return new double[]{0.0, 3.0, 3.0, 9.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline4_pointsDY_xjal() {
        return new double[]{0.0, 0.0, 8.0, 8.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline4_pointsDZ_xjal() {
        return new double[]{0.0, 0.0, 0.0, 0.0};
    }

    /**
     * iconInfoButton is a closed three-point shape through (0,0), (10,10), (10,0), drawn at 510,
     * -405.
     */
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

    /**
     * Adds an empty element array, so the level holds only what is added elsewhere.
     */
    @MireMexInternalCodegenAPI
    private void addLevelElements() {
        level.addAll(new LevelElement[0]);
    }

    /**
     * Ids match the constants: 5 is iconInfo, 6 is rectangle and 16 is iconInfoButton. 6 consumes
     * the click by returning true, 5 and 16 change counter visibility and return false, and other
     * ids go to the superclass.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int shapeId, int index, double clickX, double clickY) {
        switch (shapeId) {
            case 5:
                {
                    ShapeGroup iconInfo = this.iconInfo;
                    setCountersVisible(false);
                    break;
                }
            case 6:
                {
                    ShapeRectangle rectangle = this.rectangle;
                    return true;
                }
            // The info button toggles the counters: visible becomes hidden, and hidden becomes
            // visible.
            case 16:
                {
                    // The info button toggles the counters
                    ShapePolyLine iconInfoButton = this.iconInfoButton;
                    if (!isCountersVisible()) {
                        setCountersVisible(true);
                        break;
                    }
                    setCountersVisible(false);
                    break;
                }
            default:
                return super.onShapeClick(shapeId, index, clickX, clickY);
        }
        return false;
    }

    /**
     * Each update method is called from the matching shape's updateDynamicProperties before the
     * superclass refresh, so the drawn values follow the block's live counts.
     */
    @MireMexInternalCodegenAPI
    private void updateIconInfoSize(ShapeText text) {
        text.setX(20.0);
        text.setY(-27.0);
        text.setText(size());
    }

    @MireMexInternalCodegenAPI
    private void updateIconInfoOut(ShapeText text) {
        text.setX(41.0);
        text.setY(0.0);
        text.setText(out.count());
    }

    @MireMexInternalCodegenAPI
    private void updateIconInfoIn(ShapeText text) {
        text.setX(-1.0);
        text.setY(0.0);
        text.setText(in.count());
    }

    @MireMexInternalCodegenAPI
    private void updateIconInfo(ShapeGroup group) {
        group.setVisible(isCountersVisible());
    }

    /**
     * The fill colour depends only on whether any agent has ever entered (in.count() > 0), not on
     * how many are inside now.
     */
    @MireMexInternalCodegenAPI
    private void updateRectangle(ShapeRectangle rectangle) {
        rectangle.setFillColor(ConveyPresentationUtils.fillColor(in.count() > 0L));
    }

    /**
     * The bar width comes from activeBarWidth, given whether any agent is inside and the full
     * width 40.
     */
    @MireMexInternalCodegenAPI
    private void updateIconBarActive(ShapeRectangle rectangle) {
        rectangle.setWidth(ConveyPresentationUtils.activeBarWidth(this, size() > 0, 40.0));
        rectangle.setFillColor(ConveyPresentationUtils.activeBarColor);
    }

    @MireMexInternalCodegenAPI
    private void updateIconInfoButton(ShapePolyLine line) {
        line.setFillColor(ConveyPresentationUtils.infoButtonColor);
    }

    @MireMexInternalCodegenAPI
    private void updateIconInfoButtonLine(ShapeLine line) {
        line.setColor(ColorConstants.white);
    }

    /**
     * Built in initStructure as the parent's levels plus this block's level.
     */
    @Override
    public Level[] getLevels() {
        return levels26;
    }

    /**
     * All positions are fixed. The shapes with anonymous subclasses refresh text, colour or width
     * from the block before the superclass update, and rectangle and iconInfoButton send their
     * clicks to onShapeClick with ids 6 and 16.
     */
    @MireMexInternalCodegenAPI
    private void createIconShapes() {
        iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, 20.0, -15.0, 0.0, 0.0, ColorConstants.blue, "0",
                _iconInfoSize_Font, ALIGNMENT_CENTER) {
            @Override
            public void updateDynamicProperties() {
                Retrieve.this.updateIconInfoSize(this);
                super.updateDynamicProperties();
            }
        };
        iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 30.0, 0.0, 0.0, 0.0, ColorConstants.blue, "0",
                _iconInfoOut_Font, ALIGNMENT_LEFT) {
            @Override
            public void updateDynamicProperties() {
                Retrieve.this.updateIconInfoOut(this);
                super.updateDynamicProperties();
            }
        };
        iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 10.0, 0.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoIn_Font,
                ALIGNMENT_RIGHT) {
            @Override
            public void updateDynamicProperties() {
                Retrieve.this.updateIconInfoIn(this);
                super.updateDynamicProperties();
            }
        };
        // The base rectangle of the icon, 40 by 30 at -25, -15. updateRectangle recolours its
        // fill.
        rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, -25.0, -15.0, 0.0, 0.0, null, ColorConstants.purple, 40.0,
                30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                Retrieve.this.updateRectangle(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double clickX, double clickY) {
                return Retrieve.this.onShapeClick(6, 0, clickX, clickY);
            }
        };
        iconBarActive = new ShapeRectangle(SHAPE_DRAW_2D, true, -25.0, -15.0, 0.0, 0.0, null, ColorConstants.purple,
                10.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                Retrieve.this.updateIconBarActive(this);
                super.updateDynamicProperties();
            }
        };
        line = new ShapeLine(SHAPE_DRAW_2D, true, -16.0, -2.0, 0.0, ColorConstants.white, 10.0, 0.0, 0.0, 2.0, 10.0,
                LINE_STYLE_SOLID);
        line1 = new ShapeLine(SHAPE_DRAW_2D, true, -16.0, 9.0, 0.0, ColorConstants.white, 10.0, 0.0, 0.0, 2.0, 10.0,
                LINE_STYLE_SOLID);
        line2 = new ShapeLine(SHAPE_DRAW_2D, true, -17.0, -11.0, 0.0, ColorConstants.white, 0.0, 22.0, 0.0, 2.0, 10.0,
                LINE_STYLE_SOLID);
        rectangle1 = new ShapeRectangle(SHAPE_DRAW_2D, true, -13.0, 2.0, 0.0, 0.0, null, ColorConstants.white, 7.0, 4.0,
                10.0, 1.0, LINE_STYLE_SOLID);
        rectangle2 = new ShapeRectangle(SHAPE_DRAW_2D, true, -13.0, -9.0, 0.0, 0.0, null, ColorConstants.white, 7.0,
                4.0, 10.0, 1.0, LINE_STYLE_SOLID);
        polyline3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 5.0, -3.0, 0.0, ColorConstants.white, null, 3,
                _polyline3_pointsDX_xjal(), _polyline3_pointsDY_xjal(), _polyline3_pointsDZ_xjal(), false, 10.0, 2.0,
                LINE_STYLE_SOLID);
        polyline4 = new ShapePolyLine(SHAPE_DRAW_2D, true, -4.0, -7.0, 0.0, ColorConstants.white, null, 4,
                _polyline4_pointsDX_xjal(), _polyline4_pointsDY_xjal(), _polyline4_pointsDZ_xjal(), false, 10.0, 2.0,
                LINE_STYLE_SOLID);
        // Drawn at the same point as iconInfoButtonLine, so the white line sits on the purple
        // button.
        iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 510.0, -405.0, 0.0, null, ColorConstants.purple, 3,
                _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true,
                10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                Retrieve.this.updateIconInfoButton(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double clickX, double clickY) {
                return Retrieve.this.onShapeClick(16, 0, clickX, clickY);
            }
        };
        iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 510.0, -405.0, 0.0, ColorConstants.white, 10.0, 10.0,
                0.0, 1.0, 10.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                Retrieve.this.updateIconInfoButtonLine(this);
                super.updateDynamicProperties();
            }
        };
    }

	/**
	 * Groups the three counters into iconInfo at 480, -390, which clicks send to onShapeClick id
	 * 5, and groups the nine drawing shapes into iconMnemonic at 505, -390.
	 */
	@MireMexInternalCodegenAPI
	private void onInitDone() {
		iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 480, -390, 0, 0, iconInfoSize, iconInfoOut, iconInfoIn) {
			@Override
			public void updateDynamicProperties() {
				updateIconInfo(this);
				super.updateDynamicProperties();
			}

			@MireMexInternalCodegenAPI
			public boolean onClick(double x, double y){
				return Retrieve.this.onShapeClick(5,0, x, y);
			}
		};
		// Ungrouped shapes inside iconMnemonic keep the positions createIconShapes gave them,
		// relative to the group.
		iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 505, -390, 0, 0, rectangle, iconBarActive, line, line1, line2, rectangle1, rectangle2, polyline3, polyline4);
	}

	@MireMexInternalCodegenAPI
	private void createLevels(){}
	/**
	 * Must run after the embedded blocks exist. It creates the level, appends it to the parent's
	 * levels, and builds the icon shapes that onInitDone groups later.
	 */
	private void initStructure() {
		level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.000d, true, true);
		// The parent's levels come first, so this block's level is the last entry.
		levels26 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level});
		addLevelElements();
		createIconShapes();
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

	/**
	 * Identifies the two mapped ports by identity. Any other port is named by the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?,?> port) {
		if (port == this.in) return "in";
		if (port == this.out) return "out";
		return super.getNameOf(port);
	}
/**
 * Builds fresh ports, then onStructureReady instantiates every embedded block, so an instance made
 * this way has its blocks before doCreate configures them.
 */
public Retrieve(Engine engine, Agent parent, AgentList<? extends Retrieve> owner) {
		super(engine, parent, owner);
		in = new FlowchartMappedPort(this);
		out = new FlowchartMappedPort(this);
		onStructureReady();
	}
	/**
	 * Re-running resetPlainVariables on an owner change resets nothing, because that method body
	 * is empty.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();

		resetPlainVariables();
	}

	/**
	 * The base structure is instantiated first, then this block's embedded blocks and levels.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		onStructureReady();
	}

	/**
	 * Only creates the embedded blocks and the level structure. Parameters are assigned in
	 * doCreate, after this has run.
	 */
	@MireMexInternalCodegenAPI
	private void onStructureReady() {
		release = instantiate_release_xjal();
		plainTransfer = instantiate_plainTransfer_xjal();
		moveToDest = instantiate_moveToDest_xjal();
		seizeTrans = instantiate_seizeTrans_xjal();
		moveToDestT = instantiate_moveToDestT_xjal();
		seize = instantiate_seize_xjal();
		seizeCr = instantiate_seizeCr_xjal();
		moveToDestC = instantiate_moveToDestC_xjal();
		rackRemoveInternal = instantiate_rackRemoveInternal_xjal();
		selectOutput = instantiate_selectOutput_xjal();
		transporterSeize = instantiate_transporterSeize_xjal();
		selectOutputIn1 = instantiate_selectOutputIn1_xjal();
		craneSeize = instantiate_craneSeize_xjal();
		resourceSeize = instantiate_resourceSeize_xjal();
		withoutResource = instantiate_withoutResource_xjal();
		transporterRelease = instantiate_transporterRelease_xjal();
		craneRelease = instantiate_craneRelease_xjal();
		resourceRelease = instantiate_resourceRelease_xjal();
		selectOutputIn2 = instantiate_selectOutputIn2_xjal();
		rackBayQueue = instantiate_rackBayQueue_xjal();
		WA_1 = instantiate_WA_1_xjal();
		moveToDestTWithoutRelease = instantiate_moveToDestTWithoutRelease_xjal();
		transporterWithoutRelease = instantiate_transporterWithoutRelease_xjal();
		transporterAlreadySeized = instantiate_transporterAlreadySeized_xjal();
		setTransporter = instantiate_setTransporter_xjal();
		resourceAlreadySeized = instantiate_resourceAlreadySeized_xjal();
		setPML = instantiate_setPML_xjal();
		clearPML = instantiate_clearPML_xjal();
		// Runs after initStructure, and does nothing because the method is empty.
		initStructure();
		resetPlainVariables();
	}

	@MireMexInternalCodegenAPI
	private void resetPlainVariables() {
	}

	/**
	 * Builds only the ports. Embedded blocks appear when onStructureReady runs, for example
	 * through instantiateBaseStructure_xjal.
	 */
	public Retrieve() {
		super();
		in = new FlowchartMappedPort(this);
		out = new FlowchartMappedPort(this);
	}

	/**
	 * markParametersAreSet runs before the fields are written directly. No change handler fires,
	 * and the values reach the embedded blocks only when doCreate configures them.
	 */
	public Retrieve(RackResourceType resourceType, boolean retrieveFromDeepPosition, DestinationType destinationType, DestinationType destinationTypeTransporter, TakeAgentFrom takeAgentFrom, ReleaseTransporter.DestinationType transporterReleaseDestinationType, boolean customizeResourceChoice, boolean customizeTransporterChoice, SeizeTransporter.DispatchingPolicy dispatchingPolicy) {
		super();
		in = new FlowchartMappedPort(this);
		out = new FlowchartMappedPort(this);
		// Called first, so the assignments below count as explicitly set parameters.
		markParametersAreSet();
		this.resourceType = resourceType;
		this.retrieveFromDeepPosition = retrieveFromDeepPosition;
		this.destinationType = destinationType;
		this.destinationTypeTransporter = destinationTypeTransporter;
		this.takeAgentFrom = takeAgentFrom;
		this.transporterReleaseDestinationType = transporterReleaseDestinationType;
		this.customizeResourceChoice = customizeResourceChoice;
		this.customizeTransporterChoice = customizeTransporterChoice;
		this.dispatchingPolicy = dispatchingPolicy;
	}

	@MireMexInternalCodegenAPI
	private void getTopBlock() {
	}

	/**
	 * Prepares the icon and level, then gives each embedded block its parameters and creates it,
	 * then wires the ports, then applies initial conditions. The configure steps read the current
	 * parameter fields.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		getTopBlock();
		// Resets the two private flags before any block is created.
		resetState();
		Map<String, Object> collections = (Map<String, Object>) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<String, Object>());
		onInitDone();
		this.createLevels();
		// The level is initialized before the presentation that uses it.
		level.initialize();
		// The presentation is initialized on this block's level, with a silver 3D background.
		presentation.initialize_xjal(false, false, this.level);
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
getTopBlock();
	// The icon is initialized with the counter group, the mnemonic group and the two info-button
	// shapes, then offset to 480, -400.
	icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.Retrieve.icon", "modelElementDescriptors"), true, true, iconInfo, iconMnemonic, iconInfoButton, iconInfoButtonLine);
	icon.setIconOffsets(480,-400);

		// For each block, parameters are assigned, an empty finishing step runs, and
		// createAsEmbedded is called. Values set after this point reach blocks only through the
		// setters' change handlers.
		configureRelease(release, (TableInput)null);
		configureReleaseDefaults(release, (TableInput)null);
		release.createAsEmbedded();

		configurePlainTransfer(plainTransfer, (TableInput)null);
		configurePlainTransferDefaults(plainTransfer, (TableInput)null);
		plainTransfer.createAsEmbedded();

		configureMoveTo(moveToDest, (TableInput)null);
		configureMoveToDefaults(moveToDest, (TableInput)null);
		moveToDest.createAsEmbedded();

		// seizeTrans receives this block's choice flag and dispatching policy before it is
		// created.
		configureSeizeTransporter(seizeTrans, (TableInput)null);
		configureSeizeTransporterDefaults(seizeTrans, (TableInput)null);
		seizeTrans.createAsEmbedded();

		// moveToDestT receives its destination and release types from this block's parameters.
		applyMoveByTransporterDefaults(moveToDestT, (TableInput)null);
		finishMoveByTransporter(moveToDestT, (TableInput)null);
		moveToDestT.createAsEmbedded();

		// seize's XYZ target, termination handling and canceled-unit handling are set here, before
		// creation.
		applySeizeDefaults(seize, (TableInput)null);
		finishSeize(seize, (TableInput)null);
		seize.createAsEmbedded();

		applySeizeCraneDefaults(seizeCr, (TableInput)null);
		finishSeizeCrane(seizeCr, (TableInput)null);
		seizeCr.createAsEmbedded();

		applyMoveByCraneDefaults(moveToDestC, (TableInput)null);
		finishMoveByCrane(moveToDestC, (TableInput)null);
		moveToDestC.createAsEmbedded();

		// rackRemoveInternal receives retrieveFromDeepPosition as ignoreAccessibility before it is
		// created.
		applyRackRemoveDefaults(rackRemoveInternal, (TableInput)null);
		finishRackRemove(rackRemoveInternal, (TableInput)null);
		rackRemoveInternal.createAsEmbedded();

		applySelectOutputDefaults(selectOutput, (TableInput)null);
		finishSelectOutput(selectOutput, (TableInput)null);
		selectOutput.createAsEmbedded();

		applyTransporterSeizeOutput(transporterSeize, (TableInput)null);
		finishTransporterSeizeOutput(transporterSeize, (TableInput)null);
		transporterSeize.createAsEmbedded();

		applySelectOutputIn1Defaults(selectOutputIn1, (TableInput)null);
		finishSelectOutputIn1(selectOutputIn1, (TableInput)null);
		selectOutputIn1.createAsEmbedded();

		applyCraneSeizeOutput(craneSeize, (TableInput)null);
		finishCraneSeizeOutput(craneSeize, (TableInput)null);
		craneSeize.createAsEmbedded();

		applyResourceSeizeOutput(resourceSeize, (TableInput)null);
		finishResourceSeizeOutput(resourceSeize, (TableInput)null);
		resourceSeize.createAsEmbedded();

		applyWithoutResourceOutput(withoutResource, (TableInput)null);
		finishWithoutResourceOutput(withoutResource, (TableInput)null);
		withoutResource.createAsEmbedded();

		applyTransporterReleaseOutput(transporterRelease, (TableInput)null);
		finishTransporterReleaseOutput(transporterRelease, (TableInput)null);
		transporterRelease.createAsEmbedded();

		applyCraneReleaseOutput(craneRelease, (TableInput)null);
		finishCraneReleaseOutput(craneRelease, (TableInput)null);
		craneRelease.createAsEmbedded();

		applyResourceReleaseOutput(resourceRelease, (TableInput)null);
		finishResourceReleaseOutput(resourceRelease, (TableInput)null);
		resourceRelease.createAsEmbedded();

		applySelectOutputIn2Defaults(selectOutputIn2, (TableInput)null);
		finishSelectOutputIn2(selectOutputIn2, (TableInput)null);
		selectOutputIn2.createAsEmbedded();

		// rackBayQueue is set to removal mode and receives the accessibility flag.
		setupRackBayQueue(rackBayQueue, (TableInput)null);
		initRackBayQueue(rackBayQueue, (TableInput)null);
		rackBayQueue.createAsEmbedded();

		setupDelay(WA_1, (TableInput)null);
		initDelay(WA_1, (TableInput)null);
		WA_1.createAsEmbedded();

		// moveToDestTWithoutRelease is set to keep its transporter after moving.
		setupMoveByTransporter(moveToDestTWithoutRelease, (TableInput)null);
		initMoveByTransporter(moveToDestTWithoutRelease, (TableInput)null);
		moveToDestTWithoutRelease.createAsEmbedded();

		setupTransporterWithoutReleaseOutput(transporterWithoutRelease, (TableInput)null);
		initTransporterWithoutReleaseOutput(transporterWithoutRelease, (TableInput)null);
		transporterWithoutRelease.createAsEmbedded();

		setupTransporterAlreadySeizedOutput(transporterAlreadySeized, (TableInput)null);
		initTransporterAlreadySeizedOutput(transporterAlreadySeized, (TableInput)null);
		transporterAlreadySeized.createAsEmbedded();

		setupSetTransporterDelay(setTransporter, (TableInput)null);
		initSetTransporterDelay(setTransporter, (TableInput)null);
		setTransporter.createAsEmbedded();

		setupResourceAlreadySeizedOutput(resourceAlreadySeized, (TableInput)null);
		initResourceAlreadySeizedOutput(resourceAlreadySeized, (TableInput)null);
		resourceAlreadySeized.createAsEmbedded();

		setupSetPmlDelay(setPML, (TableInput)null);
		initSetPmlDelay(setPML, (TableInput)null);
		setPML.createAsEmbedded();

		setupClearPmlDelay(clearPML, (TableInput)null);
		initClearPmlDelay(clearPML, (TableInput)null);
		clearPML.createAsEmbedded();

// All three seize blocks feed rackBayQueue, so the cell queue starts only after a unit is held.
rackBayQueue.in.connect(seizeTrans.out);
rackBayQueue.in.connect(seize.out);
rackBayQueue.in.connect(seizeCr.out);
// Crane moves end in plainTransfer, like every other output branch.
moveToDestC.out.connect(plainTransfer.in);
// The block's out is plainTransfer's out, so out.count() counts agents leaving plainTransfer.
this.out.map(plainTransfer.out);
// After removal, every agent goes to selectOutputIn2 to choose how it is carried on.
selectOutputIn2.in.connect(rackRemoveInternal.out);
// moveToDest's output is split by selectOutput on resourceType.
moveToDest.out.connect(selectOutput.in);
// The false branch, for PML agents, passes through release so the pool unit is freed before
// plainTransfer.
selectOutput.outF.connect(release.in);
release.out.connect(plainTransfer.in);
// Transporter moves go straight to plainTransfer, because moveToDestT handles releasing the
// transporter itself.
moveToDestT.out.connect(plainTransfer.in);
// Each seize-side port of selectOutputIn1 leads into its seize block.
transporterSeize.out.connect(seizeTrans.in);
craneSeize.out.connect(seizeCr.in);
resourceSeize.out.connect(seize.in);
// Agents without a resource skip seizing and wait directly in rackBayQueue.
withoutResource.out.connect(rackBayQueue.in);
// Each release-side port of selectOutputIn2 leads into its move block.
transporterRelease.out.connect(moveToDestT.in);
craneRelease.out.connect(moveToDestC.in);
resourceRelease.out.connect(moveToDest.in);
// The queue releases agents into the removal block.
rackBayQueue.out.connect(rackRemoveInternal.in);
// WA_1, after registration, hands agents to the seize router.
selectOutputIn1.in.connect(WA_1.out);
// Mapping in to WA_1 makes WA_1 the first block every entering agent reaches.
this.in.map(WA_1.in);
// The keep-transporter move also ends in plainTransfer.
moveToDestTWithoutRelease.out.connect(plainTransfer.in);
transporterWithoutRelease.out.connect(moveToDestTWithoutRelease.in);
// Agents that already carry a transporter adopt it in setTransporter and then queue for their bay.
transporterAlreadySeized.out.connect(setTransporter.in);
setTransporter.out.connect(rackBayQueue.in);
// Agents that already hold a moving unit adopt it in setPML and then queue.
resourceAlreadySeized.out.connect(setPML.in);
setPML.out.connect(rackBayQueue.in);
// The true branch, for agents that are not PML, passes through clearPML to plainTransfer.
selectOutput.outT.connect(clearPML.in);
clearPML.out.connect(plainTransfer.in);
		// Runs after all blocks are created and connected.
		setupInitialConditions_xjal((Class<? extends Retrieve>)Retrieve.class);

this.createLevels();
	}


	/**
	 * The superclass starts first, then each embedded block in instantiation order.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		this.release.startAsEmbedded();
		this.plainTransfer.startAsEmbedded();
		this.moveToDest.startAsEmbedded();
		this.seizeTrans.startAsEmbedded();
		this.moveToDestT.startAsEmbedded();
		this.seize.startAsEmbedded();
		this.seizeCr.startAsEmbedded();
		this.moveToDestC.startAsEmbedded();
		this.rackRemoveInternal.startAsEmbedded();
		this.selectOutput.startAsEmbedded();
		this.transporterSeize.startAsEmbedded();
		this.selectOutputIn1.startAsEmbedded();
		this.craneSeize.startAsEmbedded();
		this.resourceSeize.startAsEmbedded();
		this.withoutResource.startAsEmbedded();
		this.transporterRelease.startAsEmbedded();
		this.craneRelease.startAsEmbedded();
		this.resourceRelease.startAsEmbedded();
		this.selectOutputIn2.startAsEmbedded();
		this.rackBayQueue.startAsEmbedded();
		this.WA_1.startAsEmbedded();
		this.moveToDestTWithoutRelease.startAsEmbedded();
		this.transporterWithoutRelease.startAsEmbedded();
		this.transporterAlreadySeized.startAsEmbedded();
		this.setTransporter.startAsEmbedded();
		this.resourceAlreadySeized.startAsEmbedded();
		this.setPML.startAsEmbedded();
		this.clearPML.startAsEmbedded();
	}

	/**
	 * Resets the private flags as part of plain-variable setup.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		resetState();
	}

	@MireMexInternalCodegenAPI
	private void resetState() {
		this.pmlDelayElapsedAfterTake = false;
		this.moveFlagSim = false;
	}

	private boolean pmlDelayElapsedAfterTake;
	private boolean moveFlagSim;

	/**
	 * Uses the superclass list, or a new LinkedList if it is null, then appends all 28 embedded
	 * blocks in instantiation order.
	 */
	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> retVal = super.getEmbeddedObjects();
		if(retVal == null){
			retVal = new LinkedList<>();
		}
		retVal.add(this.release);
		retVal.add(this.plainTransfer);
		retVal.add(this.moveToDest);
		retVal.add(this.seizeTrans);
		retVal.add(this.moveToDestT);
		retVal.add(this.seize);
		retVal.add(this.seizeCr);
		retVal.add(this.moveToDestC);
		retVal.add(this.rackRemoveInternal);
		retVal.add(this.selectOutput);
		retVal.add(this.transporterSeize);
		retVal.add(this.selectOutputIn1);
		retVal.add(this.craneSeize);
		retVal.add(this.resourceSeize);
		retVal.add(this.withoutResource);
		retVal.add(this.transporterRelease);
		retVal.add(this.craneRelease);
		retVal.add(this.resourceRelease);
		retVal.add(this.selectOutputIn2);
		retVal.add(this.rackBayQueue);
		retVal.add(this.WA_1);
		retVal.add(this.moveToDestTWithoutRelease);
		retVal.add(this.transporterWithoutRelease);
		retVal.add(this.transporterAlreadySeized);
		retVal.add(this.setTransporter);
		retVal.add(this.resourceAlreadySeized);
		retVal.add(this.setPML);
		retVal.add(this.clearPML);
		return retVal;
	}

	@Override
	public AgentList<? extends Retrieve> getPopulation() {
		return (AgentList<? extends Retrieve>)super.getPopulation();
	}

	@Override
	public List<? extends Retrieve> agentsInRange(double r) {
		return (List<? extends Retrieve>)super.agentsInRange(r);
	}

  /**
   * Defines what type of destination the taken agent is going to be taken to
   */
  public enum DestinationType {
    /**
     * The first argument is the MoveTo type used by moveToDest, and the second is the
     * MoveByTransporter type used by the transporter blocks. null marks a kind that block cannot
     * take, such as DEST_RESOURCE for transporters, or the path and conveyor kinds for MoveTo.
     * DEST_AGENT and DEST_NODE_XYZ both map to XYZ for transporters.
     */
    DEST_NODE(MoveTo.DEST_NODE, MoveByTransporter.DEST_NODE),
    DEST_ATTRACTOR(MoveTo.DEST_ATTRACTOR, MoveByTransporter.DEST_ATTRACTOR),
    DEST_RESOURCE(MoveTo.DEST_RESOURCE, null),
    DEST_AGENT(MoveTo.DEST_AGENT, MoveByTransporter.DEST_XYZ),
    DEST_XYZ(MoveTo.DEST_XYZ, MoveByTransporter.DEST_XYZ),
    DEST_NODE_XYZ(MoveTo.DEST_NODE_XYZ, MoveByTransporter.DEST_XYZ),
    DEST_PATH(null, MoveByTransporter.DEST_PATH),
    DEST_CONVEYOR(null, MoveByTransporter.DEST_CONVEYOR),
    DEST_POSITION_ON_CONVEYOR(null, MoveByTransporter.DEST_POSITION_ON_CONVEYOR),
    DEST_CONVEYOR_STATION(null, MoveByTransporter.DEST_POSITION_ON_CONVEYOR);

    private final MoveTo.DestinationType moveToType;
    private final MoveByTransporter.DestinationType moveByType;

    /**
     * Both mappings are fixed per constant at class initialisation.
     */
    DestinationType(MoveTo.DestinationType moveToType, MoveByTransporter.DestinationType moveByType) {
      this.moveToType = moveToType;
      this.moveByType = moveByType;
    }

    /**
     * The accessors are package-private, so code outside this package cannot read the mappings
     * directly.
     */
    MoveTo.DestinationType getMoveToType() {
      return moveToType;
    }

    MoveByTransporter.DestinationType getMoveByType() {
      return moveByType;
    }
  }

  /**
   * Per-agent record created by registerAgent. It holds the storage location, the chosen resource
   * source, the positions and the saved values that the block callbacks read.
   */
  private class AgentState implements Serializable {
    final T agent;
    /**
     * The retrieving time in seconds for TAKE_FROM_AISLE, or -1 otherwise. It is set in
     * rackRemoveStart and used as rackRemoveInternal's delay and as the rackRemoveFinish
     * positioning test.
     */
    double aisleDistance;
    double slotDistance;
    /**
     * Holds the agent's own speed, saved by seizeStart or delayResourceEnter before the unit's
     * speed replaces it. releaseRackItem restores it.
     */
    double retrieveTime;
    /**
     * The slot entrance or path exit from locateStorageSlot. seize, seizeTrans and rackRemove read
     * it, and suspend may overwrite it with the point where a PML move stopped.
     */
    Position retrievedPosition;
    /**
     * Set only for RESOURCE_NONE or RESOURCE_PML, and null for transporter agents.
     */
    Destination destination;
    Storage storage;
    /**
     * The seized unit's automatic horizontal rotation setting, saved in rackRemoveStart and
     * restored in rackRemoveFinish.
     */
    boolean taken;
    /**
     * A copy of the block's resourceType taken when this record is created. isFreeSpaceNavigation
     * and isPathGuided read this copy, while locateStorageSlot reads the block's field.
     */
    RackResourceType resourceType = Retrieve.this.resourceType;
    /**
     * Set by registerAgent only for RESOURCE_PML, and used as the single pool seize may take from.
     */
    ResourcePool resourcePool;
    TransporterFleet fleet;
    /**
     * A placeholder until registerAgent replaces it with the agent's current cell.
     */
    CellPointer cellPointer = new CellPointer();

    AgentState(T agent) {
      this.agent = agent;
    }

    /**
     * Only TAKE_FROM_AISLE computes a time, through computeRetrievingTime. Cell mode stores -1,
     * which rackRemoveFinish uses to skip repositioning.
     */
    void computeAisleDistance(T agent) {
      if (takeAgentFrom == TAKE_FROM_AISLE) {
        this.aisleDistance = computeRetrievingTime(agent);
      } else {
        this.aisleDistance = -1;
      }
    }

    /**
     * Sets retrievedPosition from the storage controller, then builds the Destination for agents
     * that are not carried by a transporter.
     */
    void locateStorageSlot(T agent) {
      // Free-space navigation uses the slot entrance. Otherwise the path exit is used, and a
      // missing path exit raises FAILED_TO_RETRIEVE_AGENT_NO_NETWORK.
      if(isFreeSpaceNavigation()){
        retrievedPosition = getStorageController(cellPointer.getStorage()).getSlotEntranceRemove(cellPointer.getUnit(), cellPointer.getBay());
      }
      else{
        retrievedPosition = getStorageController(cellPointer.getStorage()).getPathExitRemove(cellPointer.getUnit(), cellPointer.getBay());
        // Only the path-exit branch checks for null. The slot entrance is taken as returned.
        if(retrievedPosition == null){
          error(Messages.ErrorMessage.FAILED_TO_RETRIEVE_AGENT_NO_NETWORK.format(agent,cellPointer.getStorage().getName(), cellPointer.getBay(), cellPointer.getUnit()));
        }
      }
      // Transporter agents get no Destination, because moveToDestT asks the ...Transporter methods
      // at move time instead.
      if(Retrieve.this.resourceType == RESOURCE_NONE || Retrieve.this.resourceType == RESOURCE_PML) {
        setDestination(agent);
      }
    }

    /**
     * Reads the destination callbacks for the block's current destinationType and freezes the
     * result. DEST_PATH and the conveyor kinds reach the default branch and raise "Unsupported
     * destination type".
     */
    private void setDestination(T agent) {
      switch (destinationType) {
        case DEST_NODE:
          INode node = destinationNode(agent);
          destination = new Destination(node);
          break;
        case DEST_ATTRACTOR:
          Attractor attractor = destinationAttractor(agent);
          destination = new Destination(attractor);
          break;
        case DEST_RESOURCE:
          ResourcePool pool = destinationResource(agent);
          destination = new Destination(pool);
          break;
        case DEST_AGENT:
          Agent agent1 = destinationAgent(agent);
          destination = new Destination(agent1);
          break;
        case DEST_XYZ:
          double destinationX = destinationX(agent);
          double destinationY = destinationY(agent);
          double destinationZ = destinationZ(agent);
          destination = new Destination(new Point(destinationX, destinationY, destinationZ));
          break;
        case DEST_NODE_XYZ:
          node = destinationNode(agent);
          destinationX = destinationX(agent);
          destinationY = destinationY(agent);
          destinationZ = destinationZ(agent);
          destination = new Destination(node, new Point(destinationX, destinationY,  destinationZ));
          break;
        // Path and conveyor kinds land here, since they have no MoveTo mapping.
        default:
          error("Unsupported destination type");
      }
    }

    /**
     * @return true if the transporter fleet navigates in free space or,
     * without a transporter, if the cell has no path exit.
     */
    private boolean isFreeSpaceNavigation() {
      // For a transporter agent, the answer is true only if its fleet uses FREE_SPACE_NAVIGATION.
      // For other agents, it is true when the cell has no path exit. For example, a PML agent in a
      // storage without a path exit counts as free-space.
      if (resourceType == RESOURCE_TRANSPORTER) {
        TransporterFleet fleet = this.fleet;
        if (fleet != null && fleet.navigationType == TransporterNavigationType.FREE_SPACE_NAVIGATION) {
          return true;
        }
        return false;
      }
      // Asks the controller again on each call rather than reusing retrievedPosition.
      if (getPathExitPosition() == null) {
        return true;
      }
      return false;
    }

    /**
     * @return true if path type is path guided navigation.
     */
    private boolean isPathGuided() {
      // True only for a transporter agent whose fleet uses PATH_GUIDED_NAVIGATION. PML and NONE
      // agents always get false.
      TransporterFleet fleet = resourceType == RESOURCE_TRANSPORTER ? this.fleet : null;
      if ((fleet != null) && (fleet.navigationType == TransporterNavigationType.PATH_GUIDED_NAVIGATION)) {
        return true;
      }
      return false;
    }

    /**
     * The path exit for the agent's unit and bay as the controller reports it, or null when there
     * is none.
     */
    private Position getPathExitPosition() {
      return getStorageController(cellPointer.getStorage()).getPathExitRemove(cellPointer.getUnit(), cellPointer.getBay());
    }

    private Position getSlotEntrancePosition() {
      return getStorageController(cellPointer.getStorage()).getSlotEntranceRemove(cellPointer.getUnit(), cellPointer.getBay());
    }
  }

  /**
   * Destroys both ports and every embedded block before the superclass.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    this.in.onDestroy();
    this.out.onDestroy();
    this.release.onDestroy();
    this.plainTransfer.onDestroy();
    this.moveToDest.onDestroy();
    this.seizeTrans.onDestroy();
    this.moveToDestT.onDestroy();
    this.seize.onDestroy();
    this.seizeCr.onDestroy();
    this.moveToDestC.onDestroy();
    this.rackRemoveInternal.onDestroy();
    this.selectOutput.onDestroy();
    this.transporterSeize.onDestroy();
    this.selectOutputIn1.onDestroy();
    this.craneSeize.onDestroy();
    this.resourceSeize.onDestroy();
    this.withoutResource.onDestroy();
    this.transporterRelease.onDestroy();
    this.craneRelease.onDestroy();
    this.resourceRelease.onDestroy();
    this.selectOutputIn2.onDestroy();
    this.rackBayQueue.onDestroy();
    this.WA_1.onDestroy();
    this.moveToDestTWithoutRelease.onDestroy();
    this.transporterWithoutRelease.onDestroy();
    this.transporterAlreadySeized.onDestroy();
    this.setTransporter.onDestroy();
    this.resourceAlreadySeized.onDestroy();
    this.setPML.onDestroy();
    this.clearPML.onDestroy();
    super.onDestroy();
  }

  /**
   * Unlike onDestroy, the superclass finishes first and the embedded blocks follow in
   * instantiation order.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doFinish() {
    super.doFinish();
    this.release.doFinish();
    this.plainTransfer.doFinish();
    this.moveToDest.doFinish();
    this.seizeTrans.doFinish();
    this.moveToDestT.doFinish();
    this.seize.doFinish();
    this.seizeCr.doFinish();
    this.moveToDestC.doFinish();
    this.rackRemoveInternal.doFinish();
    this.selectOutput.doFinish();
    this.transporterSeize.doFinish();
    this.selectOutputIn1.doFinish();
    this.craneSeize.doFinish();
    this.resourceSeize.doFinish();
    this.withoutResource.doFinish();
    this.transporterRelease.doFinish();
    this.craneRelease.doFinish();
    this.resourceRelease.doFinish();
    this.selectOutputIn2.doFinish();
    this.rackBayQueue.doFinish();
    this.WA_1.doFinish();
    this.moveToDestTWithoutRelease.doFinish();
    this.transporterWithoutRelease.doFinish();
    this.transporterAlreadySeized.doFinish();
    this.setTransporter.doFinish();
    this.resourceAlreadySeized.doFinish();
    this.setPML.doFinish();
    this.clearPML.doFinish();
  }
}
