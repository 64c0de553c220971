package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Scale;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.Node;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.libraries.modules.rack_system_module.RackBayQueue;
import com.miremex.libraries.modules.rack_system_module.RackRemoveInternal;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.MoveTo;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.Release;
import com.miremex.libraries.processmodeling.ResourcePool;
import com.miremex.libraries.processmodeling.ResourcePreemptionPolicy;
import com.miremex.libraries.processmodeling.ResourceSelectionMode;
import com.miremex.libraries.processmodeling.Seize;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;
import com.miremex.libraries.processmodeling.WrapUpPolicy;

import java.awt.Font;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Block generic over the agent type T. Its fields combine rack removal (rackRemoveInternal,
 * rackBayQueue), a choice between seizing a transporter, a crane, a resource pool or nothing (the
 * SelectOutput exits), and a move to a destination.
 */
public class Retrieve<T extends Agent> extends MHLBlock_xjal {
    public enum TakeAgentFrom {
        TAKE_FROM_CELL,
        TAKE_FROM_AISLE
    }

    public RackResourceType resourceType;
    public boolean retrieveFromDeepPosition;
    public DestinationType destinationType;
    public DestinationType destinationTypeTransporter;
    public TakeAgentFrom takeAgentFrom;
    public ReleaseTransporter.DestinationType transporterReleaseDestinationType;
    public boolean customizeResourceChoice;
    public boolean customizeTransporterChoice;
    public SeizeTransporter.DispatchingPolicy dispatchingPolicy;
    @MireMexInternalCodegenAPI
    private static String[] stringTable;

    /**
     * Aliases of library enum values, so model code can name them through this block's class
     * instead of importing each library enum.
     */
    public static final RackResourceType RESOURCE_PML = RackResourceType.RESOURCE_PML;
    public static final RackResourceType RESOURCE_TRANSPORTER = RackResourceType.RESOURCE_TRANSPORTER;

    public static final DestinationType DEST_ATTRACTOR = DestinationType.DEST_ATTRACTOR;
    public static final DestinationType DEST_NODE = DestinationType.DEST_NODE;
    public static final DestinationType DEST_AGENT = DestinationType.DEST_AGENT;
    public static final DestinationType DEST_NODE_XYZ = DestinationType.DEST_NODE_XYZ;
    public static final DestinationType DEST_RESOURCE = DestinationType.DEST_RESOURCE;
    public static final DestinationType DEST_XYZ = DestinationType.DEST_XYZ;

    public static final ReleaseTransporter.DestinationType RELEASE_PATH = ReleaseTransporter.DEST_PATH;
    public static final ReleaseTransporter.DestinationType RELEASE_ATTRACTOR = ReleaseTransporter.DEST_ATTRACTOR;
    public static final ReleaseTransporter.DestinationType RELEASE_NODE = ReleaseTransporter.DEST_NODE;
    public static final ReleaseTransporter.DestinationType RELEASE_XYZ = ReleaseTransporter.DEST_XYZ;
    public static final ReleaseTransporter.DestinationType RELEASE_CONVEYOR = ReleaseTransporter.DEST_CONVEYOR;
    public static final ReleaseTransporter.DestinationType RELEASE_POSITION_ON_CONVEYOR = ReleaseTransporter.DEST_POSITION_ON_CONVEYOR;
    public static final ReleaseTransporter.DestinationType RELEASE_CONVEYOR_STATION = ReleaseTransporter.DEST_CONVEYOR_STATION;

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

    public static final RackResourceType RESOURCE_NONE = RackResourceType.RESOURCE_NONE;

    private boolean resourceChoiceDone;
    private boolean transporterChoiceDone;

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

    public static final TakeAgentFrom TAKE_FROM_CELL = TakeAgentFrom.TAKE_FROM_CELL;
    public static final TakeAgentFrom TAKE_FROM_AISLE = TakeAgentFrom.TAKE_FROM_AISLE;

    public static final SeizeTransporter.TransporterTaskPreemptionPolicy TPP_TERMINATE = SeizeTransporter.PP_TERMINATE;
    public static final SeizeTransporter.TransporterTaskPreemptionPolicy TPP_WAIT_FOR_ORIGINAL = SeizeTransporter.PP_WAIT_FOR_ORIGINAL;

    /**
     * Shape ids below run from 2 to 17 with no gaps. _SHAPE_NEXT_ID_xjal (18) is the first free
     * id, so a new shape takes 18 and this value moves up by one.
     */
    private static final boolean defaultFlag = false;

    // State tracked per agent while it is handled by this block
    private LinkedHashMap<T, Retrieve<T>.AgentState> agentStates = new LinkedHashMap<>();

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(Retrieve.class);

    /**
     * One scale instance is shared by every Retrieve block, because it is static.
     */
    @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
    public static final Scale scale = new Scale(10.0);

    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;

    public Release<T> release;
    public PlainTransfer<T> plainTransfer;
    public MoveTo<T> moveToDest;
    public SeizeTransporter<T> seizeTrans;
    public MoveByTransporter<T> moveToDestT;
    public Seize<T> seize;
    public SeizeCrane<T> seizeCr;
    public MoveByCrane<T> moveToDestC;
    public RackRemoveInternal rackRemoveInternal;
    public SelectOutput<Agent> selectOutput;
    public SelectOutputOut<T> transporterSeize;
    public SelectOutputIn<T> selectOutputIn1;
    public SelectOutputOut<T> craneSeize;
    public SelectOutputOut<T> resourceSeize;
    public SelectOutputOut<T> withoutResource;
    public SelectOutputOut<T> transporterRelease;
    public SelectOutputOut<T> craneRelease;
    public SelectOutputOut<T> resourceRelease;
    public SelectOutputIn<T> selectOutputIn2;
    public RackBayQueue rackBayQueue;
    public Delay<T> WA_1;
    public MoveByTransporter<T> moveToDestTWithoutRelease;
    public SelectOutputOut<T> transporterWithoutRelease;
    public SelectOutputOut<T> transporterAlreadySeized;
    public Delay<T> setTransporter;
    public SelectOutputOut<T> resourceAlreadySeized;
    public Delay<T> setPML;
    public Delay<T> clearPML;

    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoSize_Font = new Font("SansSerif", 0, 10);
    /**
     * Out and In labels reuse the very Font object of the size label, not a copy, so all three
     * icon texts render alike.
     */
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoOut_Font = Retrieve._iconInfoSize_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoIn_Font = Retrieve._iconInfoSize_Font;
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
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 18;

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

    protected Level level;

    protected Level[] $levels;

    public FlowchartMappedPort in = new FlowchartMappedPort(this);
    public FlowchartMappedPort out = new FlowchartMappedPort(this);

    private static volatile int[] enumSwitchMap;

    /**
     * Transporters are the resource kind unless the model sets another.
     */
    @MireMexInternalCodegenAPI
    public RackResourceType _resourceType_DefaultValue_xjal() {
        return RESOURCE_TRANSPORTER;
    }

    /**
     * The same value returns early, before any handler runs. Any other value is stored first and
     * then reported as an error, because the resource kind cannot change during a run.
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
     * Passes the current value as oldValue. The _xjal handler never reads its argument, so only
     * the call matters.
     */
    protected void onChange_resourceType() {
        onChange_resourceType_xjal(resourceType);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_resourceType_xjal(RackResourceType oldValue) {
        error(ErrorMessages.Message.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("resourceType"));
    }

    /**
     * Returns null unless a subclass overrides it. That override supplies the pool when resources
     * are seized from a pool.
     */
    public ResourcePool resourcePool(T agent) {
        return null;
    }

    /**
     * Returns null unless overridden. The override gives the fleet that transporters are seized
     * from.
     */
    public TransporterFleet fleet(T agent) {
        return null;
    }

    @MireMexInternalCodegenAPI
    public boolean _retrieveFromDeepPosition_DefaultValue_xjal() {
        return false;
    }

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
     * Rack removal and the bay queue must always agree on whether blocked cells count. Updating
     * only one would let the queue admit agents that removal then treats differently. oldValue is
     * not used.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_retrieveFromDeepPosition_xjal(boolean oldValue) {
        this.rackRemoveInternal.set_ignoreAccessibility(this.retrieveFromDeepPosition);
        this.rackBayQueue.set_ignoreAccessibility(this.retrieveFromDeepPosition);
    }

    /**
     * Time in seconds, drawn from a triangular distribution with min 0.5, mode 1 and max 1.5, so
     * its mean is 1 second. Overrides must keep returning seconds, because the unit getters below
     * report SECOND.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
    public double transporterUnloadingTime(T agent) {
        return triangular(0.5, 1, 1.5);
    }

    /**
     * Converts the second-based value to the requested units. For example, a draw of 1.2 seconds
     * asked for in MINUTE gives 0.02.
     */
    public final double transporterUnloadingTime(T agent, TimeUnits units) {
        return SECOND.convertTo(transporterUnloadingTime(agent), units);
    }

    /**
     * Must match the units used inside transporterUnloadingTime(T). Changing one without the other
     * silently rescales every conversion.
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
     * Agents move to a node unless the model chooses another destination kind.
     */
    @MireMexInternalCodegenAPI
    public DestinationType _destinationType_DefaultValue_xjal() {
        return DEST_NODE;
    }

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

    /**
     * Only moveToDest is updated here. getMoveToType maps this block's DestinationType onto
     * MoveTo's own enum, which is the type that MoveTo accepts.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_destinationType_xjal(DestinationType oldValue) {
        MoveTo.DestinationType moveToType = destinationType.getMoveToType();
        this.moveToDest.set_destinationType(moveToType);
    }

    /**
     * The destination getters below return null or 0 unless overridden. Only the getter matching
     * destinationType needs an override. The X, Y and Z defaults put the destination at the
     * origin.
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

    public double destinationX(T agent) {
        return 0;
    }

    public double destinationY(T agent) {
        return 0;
    }

    public double destinationZ(T agent) {
        return 0;
    }

    @MireMexInternalCodegenAPI
    public DestinationType _destinationTypeTransporter_DefaultValue_xjal() {
        return DEST_NODE;
    }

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
     * Both transporter moves, with and without release, get the same mapped type. Keeping them
     * equal lets either route use the same destination getters.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_destinationTypeTransporter_xjal(DestinationType oldValue) {
        MoveByTransporter.DestinationType moveByType = destinationTypeTransporter.getMoveByType();
        this.moveToDestT.set_destinationType(moveByType);
        MoveByTransporter.DestinationType moveByTypeWithoutRelease = destinationTypeTransporter.getMoveByType();
        this.moveToDestTWithoutRelease.set_destinationType(moveByTypeWithoutRelease);
    }

    /**
     * These getters also receive the seized transporter, so a destination can depend on which unit
     * was chosen. They return null or 0 unless overridden.
     */
    public Node destinationNodeTransporter(T agent, Agent transporter) {
        return null;
    }

    public Attractor destinationAttractorTransporter(T agent, Agent transporter) {
        return null;
    }

    public double destinationXTransporter(T agent, Agent transporter) {
        return 0;
    }

    public double destinationYTransporter(T agent, Agent transporter) {
        return 0;
    }

    public double destinationZTransporter(T agent, Agent transporter) {
        return 0;
    }
}
