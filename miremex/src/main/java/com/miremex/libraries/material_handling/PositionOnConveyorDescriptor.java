package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.material_handling.IPositionOnConveyorDescriptor;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Agent describing a position on a conveyor that can be blocked and unblocked.
 */
public class PositionOnConveyorDescriptor<T extends Agent> extends Agent
    implements IPositionOnConveyorDescriptor<T>
{
    public boolean initiallyBlocked;
    @MireMexInternalCodegenAPI private static String[] parameterNames;

    @MireMexCustomSerialization
    private transient ConveyorPositionController_xjal controller;
    private boolean blocked;
    @MireMexInternalCodegenAPI private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(PositionOnConveyorDescriptor.class);
    @MireMexInternalCodegenAPI protected static final int _STATECHART_COUNT_xjal = 0;
    @MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 1;

    @MireMexInternalCodegenAPI
    public boolean _initiallyBlocked_DefaultValue_xjal() {
        return false;
    }

    /**
     * Changes the value of the parameter "initiallyBlocked", which is the default state of a position
     */
    public void set_initiallyBlocked(boolean initiallyBlocked) {
        // Setting the same value returns here, so re-applying the current value never reports an
        // error.
        if (initiallyBlocked == this.initiallyBlocked) {
            return;
        }
        boolean previousValue = this.initiallyBlocked;
        // The new value is stored before the change handler runs, so it stays in place even though
        // the handler then reports an error.
        this.initiallyBlocked = initiallyBlocked;
        onChange_initiallyBlocked_xjal(previousValue);
        onChange();
    }

    /**
     * Passes the current value as the "previous" one, so this only triggers the error without
     * comparing values.
     */
    protected void onChange_initiallyBlocked() {
        onChange_initiallyBlocked_xjal(this.initiallyBlocked);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_initiallyBlocked_xjal(boolean previousValue) {
        // Every change of this parameter after construction ends here, so initiallyBlocked is
        // effectively fixed once the agent exists.
        error(Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("initiallyBlocked"));
    }

    /**
     * Called when an agent's leading edge enters the position
     */
    public void onLeadingEdgeEnter(T agent) {

    }

    /**
     * Called when an agent's trailing edge exits the position
     */
    public void onTrailingEdgeExit(T agent) {

    }

    /**
     * Called on cell enter. Does nothing by default.
     */
    public void onCellEnter() {

    }

    /**
     * Called on cell exit. Does nothing by default.
     */
    public void onCellExit() {

    }

    /**
     * Sets all parameters to their default values.
     */
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        this.initiallyBlocked = _initiallyBlocked_DefaultValue_xjal();
    }

    /**
     * Sets a modelling parameter with the specified name to the specified value.
     *
     * @param name name of the parameter
     * @param value the new value to set the parameter to
     *
     * @param viaSetter if true, the value is set via the setter, which fires the change handlers
     *
     * @return {@code true} if the parameter was found and the value has been set,
     *         otherwise the result of the superclass implementation
     */
    @Override
    public boolean setParameter(String name, Object value, boolean viaSetter) {
        switch (name) {
            case "initiallyBlocked":
                // The setter path reports an error whenever the value differs; the direct path
                // assigns without any check. A null value fails on unboxing in both paths.
                if (viaSetter) {
                    set_initiallyBlocked((Boolean) value);
                } else {
                    this.initiallyBlocked = (Boolean) value;
                }
                return true;
        }
        return super.setParameter(name, value, viaSetter);
    }


    /**
     * Returns the value of the modelling parameter with the specified name.
     *
     * @param name name of the parameter
     * @return value of the parameter requested
     */
    @Override
    public <T> T getParameter(String name) {
        switch (name) {
            case "initiallyBlocked":
                return (T)(Boolean)this.initiallyBlocked;
        }
        return super.getParameter(name);
    }


    /**
     * Returns names of all modelling parameters of this agent accessible from outside.
     *
     * @return String[] of the names of parameters to be used in setParameter or getParameter calls
     */
    @Override
    public String[] getParameterNames() {
        // The names are cached in a static field shared by all instances, so they are built only
        // on the first call.
        String[] params = PositionOnConveyorDescriptor.parameterNames;
        if (params == null) {
            // Parameter names from the superclass come first, followed by "initiallyBlocked".
            List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            list.add("initiallyBlocked");
            params = list.toArray(new String[list.size()]);
            PositionOnConveyorDescriptor.parameterNames = params;
        }
        return params;
    }

    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors;
    }

    /**
     * Blocks the position.
     */
    public void block() {
        // Repeated calls are ignored, so the controller is told only about real state changes.
        if (blocked) return;
        blocked = true;
        // Without a controller, only the local flag changes.
        if (controller != null)
            controller.block();
    }

    /**
     * Unblocks the position.
     */
    public void unblock() {
        // Mirrors block(): unblocking an already free position does nothing.
        if (!blocked) return;
        blocked = false;
        if (controller != null)
            controller.unblockAllItems();
    }

    /**
     * Attaches the controller and takes over its engine and owner if none are set yet.
     */
    void attachController(ConveyorPositionController_xjal controller) {
        this.controller = controller;

        // Existing engine and owner are kept; the controller's values only fill in what is
        // missing.
        if (getEngine() == null)
            setEngine(controller.getEngine());

        if (getOwner() == null)
            restoreOwner(controller.getOwner());
    }

    public boolean isBlocked() {
        return blocked;
    }

    /**
     * Returns the agent occupying the position or null, if there is no agent on the position
     */
    public T getAgent() {
        // Unchecked cast: the controller's agent is assumed to be of type T.
        return controller == null ? null : (T)controller.firstAgent();
    }

    /**
     * Checks whether the position contains the given agent.
     * Returns false if the position has no controller attached.
     */
    public boolean contains(Agent agent) {
        return controller == null ? false : controller.containsAgent(agent);
    }

    /**
     * Removes the agent from the position and returns it.
     * Returns null if the position has no controller attached.
     */
    public T removeAgent() {
        return controller == null ? null : (T)controller.releaseFirstAgent();
    }

    private double currentTime() {
        return time();
    }

    @MireMexInternalCodegenAPI
    private void addLevelElements() {
        // No level elements are added; the call is kept so level.initialize() in doCreate sees a
        // populated list.
        level.addAll(new LevelElement[0]);
    }
    @MireMexInternalCodegenAPI
    private void onLevelCreated() {
    }
    @MireMexInternalCodegenAPI
    private void onBeforeInitialize() {
    }
    @MireMexInternalCodegenAPI
    private void onAfterCreate() {
    }

    /**
     * Defines if the agent should show public presentation at runtime
     */
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }


    /**
     * Defines if the agent's contained agent presentation should show at runtime
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }


    /** Presentation level of the agent */
    protected Level level;

    private Level[] levels;

    private void createLevels() {
        // The level is rebuilt each time the structure is initialized, both from the full
        // constructor and from instantiateBaseStructure_xjal.
        level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);

        levels = new Level[] {
            level
        };

        onLevelCreated();
    }

    /**
     * Returns the object describing levels in the presentation of this agent
     */
    public Level[] getLevels() {
        return levels;
    }

    /** Set of top-level presentation shapes */
    protected ShapeTopLevelPresentationGroup presentation;

    /** Primary model shapes */
    protected ShapeModelElementsGroup icon;

    /**
     * Returns the presentation shapes to be rendered for this model agent instance
     */
    @Override
    @MireMexInternalCodegenAPI
    public ShapeTopLevelPresentationGroup getPresentationShape() {
        return presentation;
    }

    /**
     * Returns the shape object that describes the set of model objects for this agent instance
     */
    @MireMexInternalCodegenAPI
    public ShapeModelElementsGroup getModelElementsShape() {
        return icon;
    }

    /**
     * Full constructor of the agent.
     */
    public PositionOnConveyorDescriptor(Engine engine,
                                        Agent owner, AgentList<? extends PositionOnConveyorDescriptor> agents) {
        super(engine, owner, agents);
        // The full constructor builds the levels at once; the no-argument constructor leaves this
        // to instantiateBaseStructure_xjal.
        initializeStructure();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        // The structure-ready hook also runs after an owner change, not only after creation.
        super.onOwnerChanged_xjal();
        onStructureReady();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        initializeStructure();
    }

    @MireMexInternalCodegenAPI
    private void initializeStructure() {
        createLevels();
        onStructureReady();
    }

    @MireMexInternalCodegenAPI
    private void onStructureReady() {
    }

    /**
     * Constructor of the agent with no arguments.
     */
    public PositionOnConveyorDescriptor() {
    }

    /**
     * Constructor with specified parameter values.
     * Marks the parameters as set before assigning them.
     *
     * @param initiallyBlocked parameter "initiallyBlocked" of basic type boolean.
     *
     */
    public PositionOnConveyorDescriptor(boolean initiallyBlocked) {
        markParametersAreSet();
        // Assigned directly, so no change handler runs and no error is reported for this initial
        // value.
        this.initiallyBlocked = initiallyBlocked;
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        // The position always starts unblocked at creation. initiallyBlocked is applied only
        // later, in onStartup.
        resetBlocked();
        Map ctx = (Map) getRootAgent().ext(ExtRootModelAgent.class)
                .getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
        onBeforeInitialize();
        addLevelElements();
        // Must run after addLevelElements and before the presentation group that wraps this level
        // is built.
        level.initialize();
        presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0, 0.0, 0.0, 0.0, new Object[]{
        level
        }
        );

        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        icon = new ShapeModelElementsGroup(this,
                (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.PositionOnConveyorDescriptor.icon", "modelElementDescriptors"),
                new Object[0]);
        icon.setIconOffsets(0.0, 0.0);
        // The agent space is 500 by 500 with zero depth.
        setupSpace(500.0, 500.0, 0.0);
        disableSteps();
        setNetworkUserDefined();
        setLayoutType(LAYOUT_USER_DEFINED);

        // Execute initial conditions
        setupInitialConditions_xjal(PositionOnConveyorDescriptor.class);
        onAfterCreate();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onStartup() {
        super.onStartup();
        // Any block() or unblock() called between creation and startup is overwritten here. The
        // controller is not notified of this assignment.
        this.blocked = initiallyBlocked;
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        // Plain variables are reset to the unblocked state, matching doCreate.
        resetBlocked();
    }

    @MireMexInternalCodegenAPI
    private void resetBlocked() {
        this.blocked = false;
    }

    @Override
    @SuppressWarnings("unused")
    public AgentList<? extends PositionOnConveyorDescriptor> getPopulation() {
        return super.getPopulation();
    }

    @Override
    @SuppressWarnings("unused")
    public List<? extends PositionOnConveyorDescriptor> agentsInRange(double searchRadius) {
        return super.agentsInRange(searchRadius);
    }

    /**
     * Returns true if and only if the current population of this agent needs to be logged to DB
     */
    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
    }

}
