package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.PositionOnConveyor;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ConveyorPositionController_xjal<T extends Agent> extends MHLBlock_xjal {
    public PositionOnConveyor<T> markup;

    @MireMexInternalCodegenAPI
    private static String[] parameterNames;

    /**
     * Path controller of the conveyor this position is on.
     */
    @MireMexCustomSerialization
    private transient ConveyorPathController_xjal pathController;

    /**
     * Linear offset on conveyor path (nm).
     */
    public long offsetNm;

    /**
     * List of items which are currently blocked by this positions.
     */
    @MireMexCustomSerialization
    private transient LinkedList<ConveyorItem> items = new LinkedList<>();

    /**
     * List of agents which are currently on this position.
     */
    @MireMexCustomSerialization
    private transient ArrayList<T> agents = new ArrayList<>();


    @MireMexInternalCodegenAPI
    public PositionOnConveyor<T> _markup_DefaultValue_xjal() {
        ConveyorPositionController_xjal self = this;
        // With a null default, build() fails unless markup is set explicitly.
        return null;
    }

    public void set_markup(PositionOnConveyor<T> markup) {
        // Assigning the same instance is a no-op and fires no change callbacks.
        if (markup == this.markup) {
            return;
        }
        PositionOnConveyor _xjal_prev = this.markup;
        this.markup = markup;
        onChange_markup_xjal(_xjal_prev);
        onChange();
    }

    protected void onChange_markup() {
        onChange_markup_xjal(this.markup);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_markup_xjal(PositionOnConveyor<T> _xjal_prev) {
    }

    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        this.markup = _markup_DefaultValue_xjal();
    }

    public boolean setParameter(String parameterName, Object value, boolean applyModifiers) {
        switch (parameterName) {
            case "markup": {
                // Only the applyModifiers path runs the change callbacks. Unknown names fall
                // through to the superclass.
                if (applyModifiers) {
                    set_markup((PositionOnConveyor<T>) value);
                } else {
                    this.markup = (PositionOnConveyor<T>) value;
                }
                return true;
            }
        }
        return super.setParameter(parameterName, value, applyModifiers);
    }

    public <T> T getParameter(String parameterName) {
        switch (parameterName) {
            case "markup": {
                return (T) this.markup;
            }
        }
        return super.getParameter(parameterName);
    }

    @Override
    public String[] getParameterNames() {
        String[] valueToReturn = parameterNames;
        // The list is built once and cached in a static field shared by all instances: the
        // superclass names plus "markup".
        if (valueToReturn == null) {
            List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            list.add("markup");
            valueToReturn = list.toArray(new String[list.size()]);
            parameterNames = valueToReturn;
        }
        return valueToReturn;
    }

    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors;
    }

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(ConveyorPositionController_xjal.class);

    /**
     * Intentionally empty.
     */
    void onPathReset() {
    }

    /**
     * Blocks the items that stand with their leading edge at this position; items that reach it
     * later are blocked as they enter.
     */
    void block() {
        for (T agent : new ArrayList<>(agents)) {
            ConveyorItem item = MaterialItemExtension.ext(agent).getConveyorItem();
            if (item != null && !items.contains(item) && ConveyUtils.sameNm(item.getLeadingEdge(), offsetNm)) {
                blockItem(item);
            }
        }
    }

    /**
     * Unblocks all items currently blocked by this position.
     */
    void unblockAllItems() {
        // Iterate over a copy, because unblockItem removes from items. Iterating the list itself
        // would throw ConcurrentModificationException.
        for (ConveyorItem item : items.toArray(new ConveyorItem[items.size()])) {
            unblockItem(item);
        }
    }

    /**
     * Mark from this position that specific unit is blocked.
     *
     * @param item an item which is blocked by this position
     */
    private void blockItem(ConveyorItem item) {
        MHLLogger.debug(ConveyorPositionController_xjal.class, "blockItem: {markup=%s, item=%s}", markup.getName(), item);
        // The blocker is recorded here and on the item before the path controller is notified.
        items.add(item);
        item.addPositionController(this);
        pathController.onPositionEnter(this, item);
    }

    /**
     * Unlocks obstructed element.
     *
     * @param item an item which blocks the movement the along conveyor
     */
    private void unblockItem(ConveyorItem item) {
        MHLLogger.debug(ConveyorPositionController_xjal.class, "unblockItem: {markup=%s, item=%s}", markup.getName(), item);

        items.remove(item);
        item.removePositionController(this);
        pathController.onPositionExit(this, item);
    }

    @Override
    void build() {
        super.build();

        // Fails fast with NullPointerException when markup was never set.
        Objects.requireNonNull(markup);

        PositionOnConveyorDescriptor d = (PositionOnConveyorDescriptor) markup.getLibraryDescriptor();
        d.attachController(this);

        // Find the controller of the conveyor path
        pathController = getSettings().getPathController(markup.getConveyor());
    }

    void onLeadingEdgeEnter(ConveyorItem item) {
        MHLLogger.debug(ConveyorPositionController_xjal.class, "onLeadingEdgeEnter: {item=%s}", item);
        Agent agent = item.getAgent();

        // Duplicate enters are ignored, so the markup callback and blocking happen once per agent.
        if (agents.contains(agent)) {
            // Agent is already registered on this position
            return;
        }

        agents.add((T) agent);

        item.setLeadingEdge(offsetNm);

        markup.onLeadingEdgeEnter((T) agent);

        // Checked after the markup callback, so the blocked state it sets is seen here.
        if (markup.isBlocked()) {
            blockItem(item);
        }
    }

    void onTrailingEdgeExit(ConveyorItem item) {
        MHLLogger.debug(ConveyorPositionController_xjal.class, "onTrailingEdgeExit: {item=%s}", item);
        Agent agent = item.getAgent();

        // Exits of agents never registered here are ignored and fire no callback.
        if (!agents.remove(agent)) {
            // Agent was not registered on this position
            return;
        }

        item.setTrailingEdge(offsetNm);

        markup.onTrailingEdgeExit((T) agent);
    }

    /**
     * Removes the specified item from the position controller.
     *
     * @param item an item to be removed
     */
    void removeItem(ConveyorItem item) {
        // Unblock item and remove from blockers
        if (items.remove(item)) {
            item.removePositionController(this);
        }

        // Remove agent from list
        agents.remove(item.getAgent());
    }

    /**
     * @return head of queue of agents on this position
     */
    T firstAgent() {
        // Returns null when no agent is on this position.
        return agents.isEmpty() ? null : agents.get(0);
    }

    /**
     * Returns true if the agent is within collection of agents on this position
     *
     * @param agent test element
     * @return boolean flag of success
     */
    boolean containsAgent(Agent agent) {
        return agents.contains(agent);
    }

    /**
     * Removes the first agent on this position from its conveyor item and returns it,
     * or returns null if there is no such agent or it has no conveyor item.
     */
    Agent releaseFirstAgent() {
        Agent agent = firstAgent();
        if (agent == null) {
            return null;
        }

        MaterialItemExtension item = MaterialItemExtension.ext(agent);

        if (item.getConveyorItem() == null) {
            return null;
        }

        // The agent leaves only its conveyor item. It stays in this position's list until a
        // trailing edge exit or removeItem.
        item.getConveyorItem().removePositionController(this);
        return agent;
    }

    /**
     * Updates presence of an item relative to this position.
     * <p>
     * If the leading edge of the item is exactly at this position, behaves as a leading edge enter.
     * If this position lies between the leading and trailing edges of the item, its agent is registered.
     *
     * @param item an item to check
     */
    void updateAgentPresence(ConveyorItem item) {
        long leadingEdge = item.getLeadingEdge();
        // An exact match goes through onLeadingEdgeEnter, including its duplicate guard and
        // blocking.
        if (leadingEdge == offsetNm) {
            onLeadingEdgeEnter(item);
        }

        // Both edges are excluded. Example: leading 2000, trailing 1000: a position at 1500
        // registers the agent, one at 1000 does not. No markup callback or blocking happens here.
        if (offsetNm < leadingEdge && offsetNm > item.getTrailingEdge()) {
            agents.add((T) item.getAgent());
        }
    }

    void onCellEnter() {
        markup.onCellEnter();
    }

    void onCellExit() {
        markup.onCellExit();
    }

    /**
     * Unblocks all items collected by this position.
     */
    void clearBlockedItems() {
        for (ConveyorItem item : items.toArray(new ConveyorItem[items.size()])) {
            unblockItem(item);
        }
    }

    /**
     * Returns conveyor position model time.
     *
     * @return current model time
     */
    private double currentTime() {
        return time();
    }

    @Override
    @MireMexInternalCodegenAPI
    public int getViewAreas(Map<String, ViewArea> viewAreas) {
        // A null map only counts areas: one of its own plus the superclass count.
        if (viewAreas != null) {
            viewAreas.put("_origin_VA", _origin_VA);
        }
        return 1 + super.getViewAreas(viewAreas);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(LoggingType type) {
        return false;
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

    public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, 1000.0, 600.0);

    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 2;
    protected Level level1;

    @MireMexInternalCodegenAPI
    private void addLevelElements() {
        level1.addAll();
    }

    private Level[] levels;

    @Override
    public Level[] getLevels() {
        return levels;
    }

    @MireMexInternalCodegenAPI
    private void onLevelsCreated() {

    }

    @MireMexInternalCodegenAPI
    private void onBeforeInit() {

    }

    @MireMexInternalCodegenAPI
    private void onInitDone() {

    }

    private void createLevels() {
        level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0, true, true);
        // Levels are the superclass levels followed by level1.
        levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level1});
        onLevelsCreated();
    }

    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;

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

    public ConveyorPositionController_xjal(Engine engine, Agent owner, com.miremex.engine.AgentList<? extends ConveyorPositionController_xjal> owningPopulation) {
        super(engine, owner, owningPopulation);
        initStructure();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        onStructureReady();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        initStructure();
    }

    @MireMexInternalCodegenAPI
    private void initStructure() {
        createLevels();

        onStructureReady();
    }

    @MireMexInternalCodegenAPI
    private void onStructureReady() {

    }

    public ConveyorPositionController_xjal() {

    }

    public ConveyorPositionController_xjal(PositionOnConveyor<T> markup) {
        markParametersAreSet();
        this.markup = markup;
    }

    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        resetPlainVariables();
        Map _xjal_uds = this.getRootAgent().ext(ExtRootModelAgent.class)
                .getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
        this.onBeforeInit();
        this.addLevelElements();
        level1.initialize();
        presentation.initialize_xjal(false, false, new Object[]{level1});
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.ConveyorPositionController_xjal.icon", "modelElementDescriptors"), false, true);
        icon.setIconOffsets(0, 0);
        setupInitialConditions_xjal(ConveyorPositionController_xjal.class);
        this.onInitDone();
    }

    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onStartup() {
        super.onStartup();
        // offsetNm is 0 until startup converts the markup offset from meters.
        offsetNm = MHLUtils.toNanometers(markup.getOffset(METER));
    }

    public ConveyorSystem_xjal get_ConveyorSystem_xjal() {
        Agent o = getOwner();
        // Null when the owner is not a ConveyorSystem_xjal, which also makes get_MHLSettings
        // return null.
        return (o instanceof ConveyorSystem_xjal) ? (ConveyorSystem_xjal) o : null;
    }

    public MHLSettings get_MHLSettings() {
        ConveyorSystem_xjal level1 = get_ConveyorSystem_xjal();
        if (level1 != null) {
            MHLSettings level2 = level1.get_MHLSettings();
            if (level2 != null) {
                return level2;
            }
        }
        return null;
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        resetPlainVariables();
    }

    @MireMexInternalCodegenAPI
    private void resetPlainVariables() {
    }

    @Override
    public AgentList<? extends ConveyorPositionController_xjal> getPopulation() {
        return (AgentList<? extends ConveyorPositionController_xjal>) super.getPopulation();
    }

    @Override
    public List<? extends ConveyorPositionController_xjal> agentsInRange(double range) {
        return (List<? extends ConveyorPositionController_xjal>) super.agentsInRange(range);
    }

}
