/*
 * Carries transporter agents across one network node, from a point on their incoming path to a
 * point on their outgoing path. enterPath stores a TransitState per agent in transitsByAgent and
 * hands the agent to an embedded chain: enter, sourceTransfer, moveTo, delay, targetTransfer,
 * exit. Each embedded block gets its locations, movement and speeds by calling back into this
 * controller, and each callback looks the agent up in transitsByAgent. So an agent's entry must
 * exist from just before enter.take until releaseAgent or remove deletes it. Listeners are
 * revalidated whenever an agent leaves the node, and build must run with markup set before agents
 * arrive.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.Utilities;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.MarkupSegmentArc;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.PathConnector;
import com.miremex.engine.markup.PointNode;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.PathMovement;
import com.miremex.engine.routing.PathMovementDirection;
import com.miremex.engine.routing.PlainMovement;
import com.miremex.libraries.modules.core.CoreMarkupUtils;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.Exit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Besides the flowchart block, the controller keeps three per-agent collections: transit states,
 * agents that have passed sourceTransfer, and the agents list.
 */
public class TransporterNodeController_xjal<T extends Agent> extends MHLBlock_xjal {
    /**
     * The node this controller serves; positions, speed limits and connectors all come from it.
     * build rejects a null value.
     */
    public Node markup;
    @MireMexInternalCodegenAPI
    private static String[] parameterNamesCache;
    @MireMexCustomSerialization
    private transient LinkedHashMap<Agent,TransitState> transitsByAgent = new LinkedHashMap();
    @MireMexCustomSerialization
    private transient LinkedList<Listener> listeners = new LinkedList();
    @MireMexCustomSerialization
    private transient LinkedList<Agent> exitedAgents = new LinkedList();
    @MireMexCustomSerialization
    private transient ArrayList<Agent> agents = new ArrayList();
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(TransporterNodeController_xjal.class);
    @MireMexInternalCodegenAPI
    protected static final int defaultCode = 0;
    /**
     * The embedded blocks below are created by createEmbeddedObjects and wired into one chain in
     * doCreate.
     */
    public Enter<Agent> enter;
    public TransporterTransfer_xjal<Agent> sourceTransfer;
    public TransporterTransfer_xjal<Agent> targetTransfer;
    public Exit<Agent> exit;
    public Delay<Agent> delay;
    public MoveTo_xjal<Agent> moveTo;
    @MireMexInternalCodegenAPI
    protected static final int versionCode = 2;
    /**
     * Set by createLevels and filled with its elements in doCreate through initLevelElements.
     */
    protected Level mainLevel;
    private Level[] levels;

    @MireMexInternalCodegenAPI
    public Node _markup_DefaultValue_xjal() {
        TransporterNodeController_xjal controller = this;
        return null;
    }

    /**
     * Runs applyMarkup and onChange only when the new reference differs, so setting the same node
     * again does nothing. applyMarkup receives the previous node.
     */
    public void set_markup(Node newMarkup) {
        if(newMarkup != this.markup) {
            Node oldMarkup = this.markup;
            this.markup = newMarkup;
            this.applyMarkup(oldMarkup);
            this.onChange();
        }
    }

    /**
     * Passes the current node as the "old" one, so applyMarkup runs again without a real change.
     */
    protected void refreshMarkup() {
        this.applyMarkup(this.markup);
    }

    /**
     * Empty here; set_markup and refreshMarkup call it, and a subclass can react to a node change.
     */
    @MireMexInternalCodegenAPI
    protected void applyMarkup(Node oldMarkup) {
    }

    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        this.markup = this._markup_DefaultValue_xjal();
    }

    /**
     * Handles only "markup" and passes every other name to the superclass. With callOnChange false
     * the field is set directly, and applyMarkup and onChange are skipped.
     */
    public boolean setParameter(String name, Object value, boolean callOnChange) {
        // The case value is only a hash; the equals check is still needed because different
        // strings can share a hash.
        switch(name.hashCode()) {
        case -1081305560:
            if(!name.equals("markup")) {
                break;
            }

            if(callOnChange) {
                this.set_markup((Node)value);
            } else {
                this.markup = (Node)value;
            }

            return true;
        }

        return super.setParameter(name, value, callOnChange);
    }

    public <T> T getParameter(String name) {
        switch(name.hashCode()) {
        case -1081305560:
            if(!name.equals("markup")) {
                break;
            }

            return (T) this.markup;
        }

        return (T) super.getParameter(name);
    }

    /**
     * Appends "markup" to the superclass names and caches the array in a static field, so later
     * calls on any instance return the same array.
     */
    public String[] getParameterNames() {
        String[] names = parameterNamesCache;
        if(parameterNamesCache == null) {
            List nameList = new ArrayList(Arrays.asList(super.getParameterNames()));
            nameList.add("markup");
            names = (String[])nameList.toArray(new String[nameList.size()]);
            parameterNamesCache = names;
        }

        return names;
    }

    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors;
    }

    /**
     * Matches by reference against the six embedded blocks and falls back to the superclass for
     * any other agent.
     */
    public String getNameOf(Agent agent) {
        if(agent == this.enter) {
            return "enter";
        } else if(agent == this.sourceTransfer) {
            return "sourceTransfer";
        } else if(agent == this.targetTransfer) {
            return "targetTransfer";
        } else if(agent == this.exit) {
            return "exit";
        } else if(agent == this.delay) {
            return "delay";
        } else if(agent == this.moveTo) {
            return "moveTo";
        } else {
            return super.getNameOf(agent);
        }
    }

    public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
        return super.getAnimationSettingsOf(agent);
    }

    public String getNameOf(AgentList<?> list) {
        return super.getNameOf(list);
    }

    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
        return super.getAnimationSettingsOf(list);
    }

    /**
     * Each create method returns an anonymous subclass that turns off database logging and sends
     * the block's callbacks to this controller.
     */
    protected Enter<Agent> createEnter() {
        return new Enter<Agent>(this.getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }
        };
    }

    /**
     * pushProtocol is false, unlike the defaults used for the other fields.
     */
    private void configureEnter(Enter<Agent> block, TableInput input) {
        block.locationType = block._locationType_DefaultValue_xjal();
        block.locationXYZInNetwork = block._locationXYZInNetwork_DefaultValue_xjal();
        block.addToCustomPopulation = block._addToCustomPopulation_DefaultValue_xjal();
        block.pushProtocol = false;
    }

    @MireMexInternalCodegenAPI
    private void configureEnterSpeed(Enter<Agent> block, TableInput input) {
        block.setSpeed(10.0D, SpeedUnits.MPS);
    }

    protected TransporterTransfer_xjal<Agent> createSourceTransfer() {
        return new TransporterTransfer_xjal<Agent>(this.getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            // Sends the agent towards the start location worked out in its TransitState.
            public ILocation targetLocation(Agent agent) {
                return TransporterNodeController_xjal.this.sourceLocationOf(this, agent);
            }

            // Runs as the agent leaves sourceTransfer, just before it goes on to moveTo.
            public void onExit(Agent agent) {
                TransporterNodeController_xjal.this.recordExitedAgent(this, agent);
            }
        };
    }

    private void configureSourceTransfer(TransporterTransfer_xjal<Agent> block, TableInput input) {
    }

    @MireMexInternalCodegenAPI
    private void configureTransfer(TransporterTransfer_xjal<Agent> block, TableInput input) {
    }

    protected TransporterTransfer_xjal<Agent> createTargetTransfer() {
        return new TransporterTransfer_xjal<Agent>(this.getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            // Returns the end offset itself, not the computed endLocation.
            public ILocation targetLocation(Agent agent) {
                return TransporterNodeController_xjal.this.targetLocationOf(this, agent);
            }
        };
    }

    private void configureTargetTransfer(TransporterTransfer_xjal<Agent> block, TableInput input) {
    }

    @MireMexInternalCodegenAPI
    private void configureTargetTransferSpeed(TransporterTransfer_xjal<Agent> block, TableInput input) {
    }

    protected Exit<Agent> createExit() {
        return new Exit<Agent>(this.getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            // Hands the agent back to its outer flowchart; see releaseAgent.
            public void onExit(Agent agent) {
                TransporterNodeController_xjal.this.releaseAgent(this, agent);
            }
        };
    }

    private void configureExit(Exit<Agent> block, TableInput input) {
    }

    @MireMexInternalCodegenAPI
    private void configureExitSpeed(Exit<Agent> block, TableInput input) {
        block.setSpeed(10.0D, SpeedUnits.MPS);
    }

    protected Delay<Agent> createDelay() {
        return new Delay<Agent>(this.getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            // Always 0 seconds, so the delay block holds an agent for no simulated time.
            public double delayTime(Agent agent) {
                return TransporterNodeController_xjal.this.delayTimeOf(this, agent);
            }

            @MireMexInternalCodegenAPI
            public TimeUnits getUnitsForCodeOf_delayTime() {
                return TimeUnits.SECOND;
            }
        };
    }

    /**
     * Every field takes its default except maximumCapacity, which is set to true.
     */
    private void configureDelay(Delay<Agent> block, TableInput input) {
        block.type = block._type_DefaultValue_xjal();
        block.capacity = block._capacity_DefaultValue_xjal();
        block.maximumCapacity = true;
        block.entityLocation = block._entityLocation_DefaultValue_xjal();
        block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
        block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
        block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void configureDelaySpeed(Delay<Agent> block, TableInput input) {
        block.setSpeed(10.0D, SpeedUnits.MPS);
    }

    protected MoveTo_xjal<Agent> createMoveTo() {
        return new MoveTo_xjal<Agent>(this.getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            public IMovement movement(Agent agent) {
                return TransporterNodeController_xjal.this.movementOf(this, agent);
            }

            public double currentSpeed(Agent agent) {
                return TransporterNodeController_xjal.this.currentSpeedOf(this, agent);
            }

            @MireMexInternalCodegenAPI
            public SpeedUnits getUnitsForCodeOf_currentSpeed() {
                return SpeedUnits.MPS;
            }

            public double maxSpeed(Agent agent) {
                return TransporterNodeController_xjal.this.maxSpeedOf(this, agent);
            }

            @MireMexInternalCodegenAPI
            public SpeedUnits getUnitsForCodeOf_maxSpeed() {
                return SpeedUnits.MPS;
            }

            public double acceleration(Agent agent) {
                return TransporterNodeController_xjal.this.accelerationOf(this, agent);
            }

            @MireMexInternalCodegenAPI
            public AccelerationUnits getUnitsForCodeOf_acceleration() {
                return AccelerationUnits.MPS_SQ;
            }

            public double deceleration(Agent agent) {
                return TransporterNodeController_xjal.this.decelerationOf(this, agent);
            }

            @MireMexInternalCodegenAPI
            public AccelerationUnits getUnitsForCodeOf_deceleration() {
                return AccelerationUnits.MPS_SQ;
            }
        };
    }

    private void configureMoveTo(MoveTo_xjal<Agent> block, TableInput input) {
    }

    @MireMexInternalCodegenAPI
    private void configureMoveToSpeed(MoveTo_xjal<Agent> block, TableInput input) {
    }

    /**
     * The agent must already be in transitsByAgent; these lookups have no null check.
     */
    private ILocation sourceLocationOf(TransporterTransfer_xjal<Agent> transfer, Agent agent) {
        return this.transitsByAgent.get(agent).startLocation;
    }

    private void recordExitedAgent(TransporterTransfer_xjal<Agent> transfer, Agent agent) {
        this.exitedAgents.add(agent);
    }

    private ILocation targetLocationOf(TransporterTransfer_xjal<Agent> transfer, Agent agent) {
        return this.transitsByAgent.get(agent).endOffset;
    }

    /**
     * Runs when the agent leaves the embedded exit. The state is removed before takeAgent,
     * so any lookup made while the outer flowchart continues already sees the agent gone. The
     * agent must still be in transitsByAgent.
     */
    private void releaseAgent(Exit<Agent> block, Agent agent) {
        TransitState state = this.transitsByAgent.remove(agent);
        this.exitedAgents.remove(agent);
        state.flowchart.takeAgent(agent);
        AgentCommands.of(agent).remove(state.movement);
        this.removeAgent(agent);
        this.notifyListeners();
    }

    /**
     * The same zero is returned for every agent.
     */
    private double delayTimeOf(Delay<Agent> block, Agent agent) {
        return 0.0D;
    }

    /**
     * Builds a new movement object on each call instead of returning a stored one.
     */
    private IMovement movementOf(MoveTo_xjal<Agent> block, Agent agent) {
        return this.transitsByAgent.get(agent).createMovement();
    }

    private double currentSpeedOf(MoveTo_xjal<Agent> block, Agent agent) {
        return this.transitsByAgent.get(agent).getSpeed2();
    }

    private double maxSpeedOf(MoveTo_xjal<Agent> block, Agent agent) {
        return this.transitsByAgent.get(agent).getMaxSpeed();
    }

    private double accelerationOf(MoveTo_xjal<Agent> block, Agent agent) {
        return this.transitsByAgent.get(agent).getAcceleration2();
    }

    private double decelerationOf(MoveTo_xjal<Agent> block, Agent agent) {
        return this.transitsByAgent.get(agent).getDeceleration2();
    }

    /**
     * The markup's descriptor is cast to NodeDescriptor, so it must be of that type. Registering
     * as its controller ties the node to this block.
     */
    void build() {
        super.build();
        Objects.requireNonNull(this.markup);
        ((NodeDescriptor)this.markup.getMaterialLibraryDescriptor()).setController(this);
    }

    /**
     * The TransitState constructor computes both locations and starts the movement. If it throws,
     * nothing has been added yet.
     */
    void enterPath(InternalFlowchart_xjal flowchart, Agent agent, LocationPathOffset startOffset, LocationPathOffset endOffset) {
        TransporterNodeController_xjal.TransitState state = new TransporterNodeController_xjal.TransitState(agent, flowchart, startOffset, endOffset);
        // The entry goes in before take, because the embedded blocks' callbacks read it as soon as
        // the agent moves on.
        this.transitsByAgent.put(agent, state);
        AgentCommands.of(agent).add(state.movement);
        this.enter.take(agent);
    }

    @MireMexInternalAPI
    public FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {
        TransitState state = this.transitsByAgent.get(agent);
        return state == null?this:state.flowchart.getFlowchartBlockRepresentative(agent);
    }

    @MireMexInternalAPI
    public FlowchartBlock getFlowchartBlockRepresentative() {
        return this;
    }

    @MireMexInternalAPI
    public Agent remove(Agent agent, FlowchartBlock block) {
        Agent removed;
        if((removed = this.enter.remove(agent, block)) == null && (removed = this.moveTo.remove(agent, block)) == null && (removed = this.delay.remove(agent, block)) == null) {
            MHLLogger.warning(TransporterNodeController_xjal.class, "Can\'t remove agent=%s", new Object[]{agent});
            return null;
        } else {
            // Clears every trace of the agent: exited list, transit entry and movement command.
            this.exitedAgents.remove(agent);
            TransporterNodeController_xjal.TransitState state = this.transitsByAgent.remove(agent);
            AgentCommands.of(agent).remove(state.movement);
            // The node is left only if the movement had started.
            if(state.movement.isStarted()) {
                this.removeAgent(agent);
            }

            this.notifyListeners();
            return removed;
        }
    }

    @MireMexInternalAPI
    public Agent removeInternal(Agent agent) {
        return this.remove(agent, (FlowchartBlock)null);
    }

    /**
     * revalidate must not add or remove listeners, because the loop walks the LinkedList directly
     * and would fail on a change.
     */
    void notifyListeners() {
        for (Listener listener : this.listeners) {
            this.notifyListener(listener);
        }
    }

    private void notifyListener(Listener listener) {
        listener.revalidate();
    }

    void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    void removeListener(Listener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Returns the live list, not a copy.
     */
    List<Agent> getExitedAgents() {
        return this.exitedAgents;
    }

    List<Listener> getListeners() {
        return this.listeners;
    }

    /**
     * A read-only view of the internal list, cast unchecked to the element type.
     */
    List<T> getAgents() {
        return (List<T>) (List<?>) Collections.unmodifiableList(this.agents);
    }

    int agentCount() {
        return this.agents.size();
    }

    T getAgent(int index) {
        return (T)this.agents.get(index);
    }

    /**
     * Starts from the agent's own top speed, caps it by the node limit when limitSpeed is on, then
     * lowers it to the curved-segment limit if the route has an arc. Example: agent 3 m/s, node
     * limit 2 m/s, curved limit 1.5 m/s, route with an arc: the result is 1.5 m/s.
     */
    private double effectiveMaxSpeed(Agent agent) {
        TransporterExtension extension = TransporterExtension.ext(agent);
        double maximumSpeed = extension.getMaximumSpeed(SpeedUnits.MPS);
        if(this.markup.isLimitSpeed() && maximumSpeed > this.markup.getMaxSpeed(SpeedUnits.MPS)) {
            maximumSpeed = this.markup.getMaxSpeed(SpeedUnits.MPS);
        }

        // The route is only inspected when the speed is above the curved limit, because otherwise
        // the limit cannot lower it.
        if(maximumSpeed > extension.getMaximumSpeedOnCurvedSegment(SpeedUnits.MPS)) {
            // A PlainMovement is a straight line, so only a PathMovement along a connector is
            // checked for arcs.
            IMovement movement = this.transitsByAgent.get(agent).createMovement();
            if(movement instanceof PathMovement) {
                IPath path = ((PathMovement)movement).getPath();

                // A single arc segment is enough to apply the curved limit to the whole crossing.
                for(int i = 0; i < path.getSegmentCount(); ++i) {
                    if(path.getSegment(i) instanceof MarkupSegmentArc) {
                        maximumSpeed = extension.getMaximumSpeedOnCurvedSegment(SpeedUnits.MPS);
                        break;
                    }
                }
            }
        }

        return maximumSpeed;
    }

    void addAgent(Agent agent) {
        this.agents.add(agent);
    }

    /**
     * Any removal, found or not, is followed by a listener revalidation.
     */
    void removeAgent(Agent agent) {
        this.agents.remove(agent);
        this.notifyListeners();
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return super.isPublicPresentationDefined();
    }

    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    @MireMexInternalCodegenAPI
    private void initLevelElements() {
        this.mainLevel.addAll();
    }

    public Level[] getLevels() {
        return this.levels;
    }

    @MireMexInternalCodegenAPI
    private void afterLevelsCreated() {
    }

    @MireMexInternalCodegenAPI
    private void beforeCreate() {
    }

    @MireMexInternalCodegenAPI
    private void afterCreate() {
    }

    /**
     * The node's own level is added after the levels from the superclass.
     */
    private void createLevels() {
        this.mainLevel = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0D, true, true);
        this.levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{this.mainLevel});
        this.afterLevelsCreated();
    }

    @MireMexInternalCodegenAPI
    public ShapeTopLevelPresentationGroup getPresentationShape() {
        return presentation;
    }

    @MireMexInternalCodegenAPI
    public ShapeModelElementsGroup getModelElementsShape() {
        return icon;
    }

    /**
     * The embedded blocks exist right after construction, but they are configured, created and
     * wired only in doCreate.
     */
    public TransporterNodeController_xjal(Engine engine, Agent owner, AgentList<? extends TransporterNodeController_xjal> ownerPopulation) {
        super(engine, owner, ownerPopulation);
        this.createEmbeddedObjects();
    }

    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        this.initOwnerState();
    }

    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        this.createEmbeddedObjects();
    }

    /**
     * Creation order matters here: levels come after the blocks, and initOwnerState runs last.
     */
    @MireMexInternalCodegenAPI
    private void createEmbeddedObjects() {
        this.enter = this.createEnter();
        this.sourceTransfer = this.createSourceTransfer();
        this.targetTransfer = this.createTargetTransfer();
        this.exit = this.createExit();
        this.delay = this.createDelay();
        this.moveTo = this.createMoveTo();
        this.createLevels();
        this.initOwnerState();
    }

    @MireMexInternalCodegenAPI
    private void initOwnerState() {
    }

    public TransporterNodeController_xjal() {
    }

    /**
     * Sets markup directly, so applyMarkup and onChange do not run.
     */
    public TransporterNodeController_xjal(Node markup) {
        this.markParametersAreSet();
        this.markup = markup;
    }

    @MireMexInternalCodegenAPI
    private void preCreateHook() {
    }

    /**
     * Each embedded block is configured before its createAsEmbedded call. All ports are connected
     * only after every block exists.
     */
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        // preCreateHook is empty here and runs a second time after presentation setup.
        this.preCreateHook();
        this.setupPlainVariablesHook();
        this.beforeCreate();
        this.initLevelElements();
        this.mainLevel.initialize();
        this.presentation.initialize_xjal(false, false, this.mainLevel);
        this.preCreateHook();
        this.icon.initialize_xjal((ModelElementDescriptorUtils[])this.getElementProperty("com.miremex.libraries.material_handling.TransporterNodeController_xjal.icon", "modelElementDescriptors"), false, true);
        this.icon.setIconOffsets(0.0D, 0.0D);
        this.configureEnter(this.enter, (TableInput)null);
        this.configureEnterSpeed(this.enter, (TableInput)null);
        this.enter.createAsEmbedded();
        this.configureSourceTransfer(this.sourceTransfer, (TableInput)null);
        this.configureTransfer(this.sourceTransfer, (TableInput)null);
        this.sourceTransfer.createAsEmbedded();
        this.configureTargetTransfer(this.targetTransfer, (TableInput)null);
        this.configureTargetTransferSpeed(this.targetTransfer, (TableInput)null);
        this.targetTransfer.createAsEmbedded();
        this.configureExit(this.exit, (TableInput)null);
        this.configureExitSpeed(this.exit, (TableInput)null);
        this.exit.createAsEmbedded();
        this.configureDelay(this.delay, (TableInput)null);
        this.configureDelaySpeed(this.delay, (TableInput)null);
        this.delay.createAsEmbedded();
        this.configureMoveTo(this.moveTo, (TableInput)null);
        this.configureMoveToSpeed(this.moveTo, (TableInput)null);
        this.moveTo.createAsEmbedded();
        // The resulting flow is enter, sourceTransfer, moveTo, delay, targetTransfer, exit. The
        // connect calls are listed from the end of the chain back to its start.
        this.exit.in.connect(this.targetTransfer.out);
        this.targetTransfer.in.connect((Port)this.delay.out);
        this.sourceTransfer.in.connect((Port)this.enter.out);
        this.delay.in.connect(this.moveTo.out);
        this.moveTo.in.connect(this.sourceTransfer.out);
        this.setupInitialConditions_xjal(TransporterNodeController_xjal.class);
        this.afterCreate();
    }

    /**
     * The superclass starts first, then the embedded blocks in creation order.
     */
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
        this.enter.startAsEmbedded();
        this.sourceTransfer.startAsEmbedded();
        this.targetTransfer.startAsEmbedded();
        this.exit.startAsEmbedded();
        this.delay.startAsEmbedded();
        this.moveTo.startAsEmbedded();
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        this.setupPlainVariablesHook();
    }

    @MireMexInternalCodegenAPI
    private void setupPlainVariablesHook() {
    }

    /**
     * Returns null when the owner is not a network system.
     */
    public TransporterNetworkSystem_xjal get_TransporterNetworkSystem_xjal() {
        Agent owner = this.getOwner();
        return owner instanceof TransporterNetworkSystem_xjal?(TransporterNetworkSystem_xjal)owner:null;
    }

    /**
     * Returns null if there is no owning system or the system has no settings.
     */
    public MHLSettings get_MHLSettings() {
        TransporterNetworkSystem_xjal system = this.get_TransporterNetworkSystem_xjal();
        if(system != null) {
            MHLSettings settings = system.get_MHLSettings();
            if(settings != null) {
                return settings;
            }
        }

        return null;
    }

    /**
     * Starts from a new list when the superclass gives none, then appends the six embedded blocks.
     */
    public List<Object> getEmbeddedObjects() {
        List embeddedObjects = super.getEmbeddedObjects();
        if(embeddedObjects == null) {
            embeddedObjects = new LinkedList();
        }

        embeddedObjects.add(this.enter);
        embeddedObjects.add(this.sourceTransfer);
        embeddedObjects.add(this.targetTransfer);
        embeddedObjects.add(this.exit);
        embeddedObjects.add(this.delay);
        embeddedObjects.add(this.moveTo);
        return embeddedObjects;
    }

    public AgentList<? extends TransporterNodeController_xjal> getPopulation() {
        return (AgentList)super.getPopulation();
    }

    public List<? extends TransporterNodeController_xjal> agentsInRange(double distance) {
        return (List<? extends TransporterNodeController_xjal>) super.agentsInRange(distance);
    }

    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(LoggingType type) {
        return false;
    }

    /**
     * The embedded blocks are destroyed before the superclass; doFinish below uses the opposite
     * order.
     */
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        this.enter.onDestroy();
        this.sourceTransfer.onDestroy();
        this.targetTransfer.onDestroy();
        this.exit.onDestroy();
        this.delay.onDestroy();
        this.moveTo.onDestroy();
        super.onDestroy();
    }

    @MireMexInternalCodegenAPI
    public void doFinish() {
        super.doFinish();
        this.enter.doFinish();
        this.sourceTransfer.doFinish();
        this.targetTransfer.doFinish();
        this.exit.doFinish();
        this.delay.doFinish();
        this.moveTo.doFinish();
    }

    /**
     * Per-agent record of one crossing. It holds the endpoints on both paths, the derived
     * locations and the movement command that is active while the agent is inside the node.
     */
    private class TransitState implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The fields are transient and marked for custom serialization, so default Java
         * serialization does not write them.
         */
        @MireMexCustomSerialization
        private final transient Agent agent;
        @MireMexCustomSerialization
        private final transient InternalFlowchart_xjal flowchart;
        @MireMexCustomSerialization
        private final transient LocationPathOffset startOffset;
        @MireMexCustomSerialization
        private final transient LocationPathOffset endOffset;
        @MireMexCustomSerialization
        private final transient LocationNode startLocation;
        @MireMexCustomSerialization
        private final transient LocationNode endLocation;
        @MireMexCustomSerialization
        private final transient AgentMovement movement;

        /**
         * Both locations are computed before the movement is built, and the movement starts
         * last. If computeEndLocation throws, the node is left unchanged.
         */
        TransitState(Agent agent, InternalFlowchart_xjal flowchart, LocationPathOffset startOffset, LocationPathOffset endOffset) {
            this.agent = agent;
            this.flowchart = flowchart;
            this.startOffset = startOffset;
            this.endOffset = endOffset;
            this.startLocation = this.computeStartLocation();
            this.endLocation = this.computeEndLocation();
            this.movement = new AgentMovement(agent, TransporterNodeController_xjal.this.markup, startOffset, endOffset);
            this.movement.start();
        }

        private double getSpeed2() {
            return TransporterExtension.ext(this.agent).getSpeed(TransporterNodeController_xjal.MPS);
        }

        /**
         * The effective limit uses this state's route; see effectiveMaxSpeed.
         */
        private double getMaxSpeed() {
            return TransporterNodeController_xjal.this.effectiveMaxSpeed(this.agent);
        }

        private double getAcceleration2() {
            return TransporterExtension.ext(this.agent).getAcceleration(TransporterNodeController_xjal.MPS_SQ);
        }

        private double getDeceleration2() {
            return TransporterExtension.ext(this.agent).getDeceleration(TransporterNodeController_xjal.MPS_SQ);
        }

        // Point on the start path shifted back by half the agent's length against its direction
        private LocationNode computeStartLocation() {
            double offset = this.startOffset.getOffset();
            // Moving forward, the shift is negative; otherwise it is positive. Example: offset 10
            // m, length 2 m, FORWARD gives 10 - 1 = 9 m.
            double shift = (double)(this.startOffset.getMovementDirection() == PathMovementDirection.FORWARD?-1:1) * this.agent.getLength(TransporterNodeController_xjal.METER) * 0.5D;
            // The offset and the shift are both in meters, so the lookup uses METER.
            Position position = CoreMarkupUtils.getPositionAtOffset(this.startOffset.getPath(), offset + shift, TransporterNodeController_xjal.METER);
            return new LocationNode(TransporterNodeController_xjal.this.markup, position);
        }

        // Point on the line towards the target offset, stopping half the agent's length short of it
        private LocationNode computeEndLocation() {
            // The start point is computed again here instead of reusing startLocation, which is
            // assigned only after this method returns.
            Point start = this.computeStartLocation().getPoint();
            Point target = this.endOffset.getPath().getPointAtOffset(this.endOffset.getOffset(), TransporterNodeController_xjal.METER, (Point)null);
            double dx = target.x - start.x;
            double dy = target.y - start.y;
            double dz = target.z - start.z;
            // When dz is 0, the planar length equals the 3D length; the 3D form is used only when
            // the heights differ.
            double distance = Utilities.getLength(dx, dy);
            if(dz != 0.0D) {
                distance = Utilities.getLength(dx, dy, dz);
            }

            // Points that coincide have no direction, so the method throws and the agent never
            // enters the node.
            if(distance > 0.0D) {
                dx /= distance;
                dy /= distance;
                dz /= distance;
                // Half the agent's length is converted to pixels with the space's scale so it
                // matches the coordinates. Example: 100 px apart, length 2 m at 10 px per meter:
                // travel = 100 - 10 = 90 px.
                double travel = distance - TransporterNodeController_xjal.this.markup.getSpace().getScale().toPixels(0.5D * this.agent.getLength(TransporterNodeController_xjal.METER), TransporterNodeController_xjal.METER);
                Point end = new Point(start.x + dx * travel, start.y + dy * travel, start.z + dz * travel);
                return new LocationNode(TransporterNodeController_xjal.this.markup, end);
            } else {
                throw new RuntimeException();
            }
        }

        /**
         * Connectors exist only on PointNode markup; for any other node type the result is null.
         */
        private PathConnector getConnector() {
            return TransporterNodeController_xjal.this.markup instanceof PointNode?((PointNode)TransporterNodeController_xjal.this.markup).getConnector(this.startOffset.getPath(), this.endOffset.getPath()):null;
        }

        /**
         * When the node has a connector path between the two paths, the agent follows it.
         * Otherwise it moves in a straight line from startLocation to endLocation.
         */
        private IMovement createMovement() {
            PathConnector connector;
            if((connector = this.getConnector()) != null && connector.getPathConnector() != null) {
                // If the connector was drawn from the agent's start path, the trip runs from 0 to
                // its length; otherwise it runs from its length back to 0.
                boolean fromStart = connector.getStartPath() == this.startOffset.getPath();
                double startOffsetOnConnector = fromStart?0.0D:this.getConnector().length(TransporterNodeController_xjal.METER);
                double endOffsetOnConnector = fromStart?this.getConnector().length(TransporterNodeController_xjal.METER):0.0D;
                return new PathMovement(connector.getPathConnector(), startOffsetOnConnector, endOffsetOnConnector, TransporterNodeController_xjal.METER);
            } else {
                return new PlainMovement(TransporterNodeController_xjal.this.markup, this.startLocation.getPoint(), this.endLocation.getPoint());
            }
        }
    }
}
