/*
 * Gives mean time to repair and mean time between failures for a markup, read from a
 * DowntimeStatistics controller whose default methods forward each call to a statistic manager. On
 * startup the agent schedules an InitDowntime event at offset 0; the event calls
 * on_InitDowntime_xjal, which refreshes statistics only when downtime blocks exist. Construction
 * runs initStructure to build the single level and run the owner hook, and doCreate then fills
 * that level, builds the presentation and icon shapes, sets space and layout, and applies initial
 * conditions. Metric queries that take a downtime first require it to be a failure activity, then
 * return 0 if there is no controller.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.LinkToAgentAnimationSettings;
import com.miremex.engine.LinkToAgentAnimationSettingsImpl;
import com.miremex.engine.Scale;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.IDowntime;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Downtime;

import java.util.Map;

public class MaintenanceableMarkupDescriptor_xjal extends Agent {
    /**
     * Built once per class from this class's metadata and shared by every instance through
     * getElementDesciptors.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(MaintenanceableMarkupDescriptor_xjal.class);

    /**
     * Static, so every instance returns this same Scale of 10.0 from getScale.
     */
    @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
    public static final Scale scale = new Scale(10.0);

    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;

//Dynamic Events

    public static class InitDowntime extends DynamicEvent {
        /**
         * The base execute runs first, then the owning agent is cast back to this class to run the
         * handler. Every constructor takes this class as the agent, so the cast matches what was
         * passed in.
         */
        @Override
        @MireMexInternalCodegenAPI
        public void execute() {
            super.execute();
            ((MaintenanceableMarkupDescriptor_xjal) getAgent()).on_InitDowntime_xjal();
        }

        /**
         * Delegates with _absoluteTime false, so the offset is passed on as a relative timeout.
         */
        public InitDowntime(MaintenanceableMarkupDescriptor_xjal agent, double timeoutOffset) {
            this(agent, timeoutOffset, false);
        }

        public InitDowntime(MaintenanceableMarkupDescriptor_xjal agent, double timeoutOffset, com.miremex.engine.TimeUnits timeUnit) {
            this(agent, timeoutOffset, timeUnit, false);
        }

        /**
         * The flag goes to DynamicEvent unchanged together with the offset, and the base class
         * decides how to read the value.
         */
        public InitDowntime(MaintenanceableMarkupDescriptor_xjal agent, double timeoutOffset, boolean _absoluteTime) {
            super(agent, timeoutOffset, _absoluteTime);
        }

        public InitDowntime(MaintenanceableMarkupDescriptor_xjal agent, double timeoutOffset, com.miremex.engine.TimeUnits timeUnit, boolean _absoluteTime) {
            super(agent, timeoutOffset, timeUnit, _absoluteTime);
        }
    }

    /**
     * Each call makes a new event bound to this agent. onStartup uses create_InitDowntime(0), so
     * the handler runs as a scheduled event rather than inline during startup.
     */
    public InitDowntime create_InitDowntime(double timeoutOffset) {
        return new InitDowntime(this, timeoutOffset);
    }

    public InitDowntime create_InitDowntime(double timeoutOffset, com.miremex.engine.TimeUnits timeUnit) {
        return new InitDowntime(this, timeoutOffset, timeUnit);
    }

    /**
     * Passes the value with the flag true, so it reaches DynamicEvent as an absolute time instead
     * of an offset.
     */
    @MireMexInternalAPI
    public InitDowntime create_InitDowntime_absoluteTime_xjal(double absoluteTime) {
        return new InitDowntime(this, absoluteTime, true);
    }

    //Dynamic Events End

    //Agent Link Collections
    @MireMexInternalCodegenAPI
    public static LinkToAgentAnimationSettings _connections_commonAnimationSettings_xjal = new LinkToAgentAnimationSettingsImpl(
            false,
            ColorConstants.black,
            1,
            LINE_STYLE_SOLID,
            ARROW_NONE,
            0
    );

    /**
     * A standard link collection owned by this agent. It uses the static animation settings above,
     * so every instance shares one settings object: not drawn by default, black, width 1, solid
     * line, no arrow.
     */
    public com.miremex.engine.LinkToAgentCollection<Agent, Agent> connections =
            (com.miremex.engine.LinkToAgentCollection<Agent, Agent>)
                    new com.miremex.engine.LinkToAgentStandardImpl(this, _connections_commonAnimationSettings_xjal);

    //Agent Link Collections Ends

    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors;
    }

    @Override
    public Scale getScale() {
        return scale;
    }

    //Business logic
    @Override
    public void onStartup() {
        // Offset 0 schedules the downtime refresh for the current model time.
        this.create_InitDowntime(0);
    }

    @MireMexInternalCodegenAPI
    public void on_InitDowntime_xjal() {
        // A null array and an empty array are both skipped. Short-circuit evaluation means the
        // length is read only on a non-null result. getDowntimeBlocks is called up to twice here.
        if (this.getDowntimeBlocks() == null || this.getDowntimeBlocks().length == 0) {
            // no downtime blocks: nothing to refresh
        } else {
            refreshStatistics();
        }
    }

    IDowntime[] getDowntimeBlocks() {
        throw new RuntimeException("Unimplemented method");
    }

    /**
     * Any activity type other than ACTIVITY_FAILURE raises the markup's error, whose message is
     * built from the downtime's full name and the markup's name. A failure downtime returns
     * without effect. A null downtime fails on the field access.
     */
    void checkFailureActivity(AbstractMarkup markup, Downtime downtime) {
        if (downtime.activityType != Downtime.ActivityType.ACTIVITY_FAILURE) {
            throw markup.error(Messages.ErrorMessage.IMPOSSIBLE_TO_CALCULATE_DOWNTIME_METRIC_FOR_BLOCK.format(downtime.getFullName(), markup.getName()));
        }

    }

    void refreshStatistics() {
        throw new RuntimeException("Unimplemented method");
    }

    DowntimeStatistics getController() {
        throw new RuntimeException("Unimplemented method");
    }

    AbstractMarkup getMarkup() {
        throw new RuntimeException("Unimplemented method");
    }

    /**
     * Implementers supply getStatManager. The four metric defaults call it on every request, so
     * nothing is cached here. The overloads that take a Downtime pass it on to the manager's
     * method of the same name.
     */
    interface DowntimeStatistics {
        /**
         * Returns the default getStatManager. Its behavior should be overriden
         */
        default com.miremex.libraries.processmodeling.StatisticManager<?, MHLMaintenanceTask> getStatManager() {
            throw new RuntimeException("getStatManager() should be overriden");
        }

        default double getMTTRInModelUnits() {
            return this.getStatManager().getMTTRInModelUnits();
        }

        default double getMTBFInModelUnits() {
            return this.getStatManager().getMTBFInModelUnits();
        }

        default double getMTTRInModelUnits(Downtime downtime) {
            return this.getStatManager().getMTTRInModelUnits(downtime);
        }

        default double getMTBFInModelUnits(Downtime downtime) {
            return this.getStatManager().getMTBFInModelUnits(downtime);
        }
    }

    private double currentTime() {
        return this.time();
    }

    //End of b.l.

    //Methods

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent embeddedAgent) {
        return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
    }

    //Methods end

    //Levels
    protected Level level;
    /**
     * Holds only the one level that createLevels also stores in level, and is returned as is by
     * getLevels.
     */
    private Level[] levels;

    @MireMexInternalCodegenAPI
    private void addLevelElements() {
        level.addAll(
        );
    }

    public Level[] getLevels() {
        return levels;
    }

    @MireMexInternalCodegenAPI
    private void onLevelsCreated() {
        //Creation of dynamic elements
    }

    //Levels end

    //Shapes
    protected ShapeTopLevelPresentationGroup presentation;

    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 1;
    protected ShapeModelElementsGroup icon;

    //Shapes end

    @Override
    @MireMexInternalCodegenAPI
    public com.miremex.engine.presentation.ShapeTopLevelPresentationGroup getPresentationShape() {
        return presentation;
    }

    @MireMexInternalCodegenAPI
    public com.miremex.engine.presentation.ShapeModelElementsGroup getModelElementsShape() {
        return icon;
    }

    //Constructor
    public MaintenanceableMarkupDescriptor_xjal(Engine engine, Agent owner, AgentList<? extends MaintenanceableMarkupDescriptor_xjal> populationOfThisAgent) {
        // initStructure runs right after the base constructor, so level exists before doCreate
        // calls addLevelElements and level.initialize.
        super(engine, owner, populationOfThisAgent);
        this.initStructure();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        this.onOwnerUpdated();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        // Re-running initStructure replaces level and levels with new objects after the base
        // structure is rebuilt.
        super.instantiateBaseStructure_xjal();
        this.initStructure();
    }

    @MireMexInternalCodegenAPI
    private void initStructure() {
        this.createLevels();
        this.onOwnerUpdated();
    }

    private void createLevels() {
        level = new Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true);
        levels = new Level[]{level};
        onLevelsCreated();
    }

    @MireMexInternalCodegenAPI
    private void onOwnerUpdated() {
        //Custom onOwnerUpdated() logic
    }

    public MaintenanceableMarkupDescriptor_xjal() {
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        // Order matters: initPlainVariables and initCustomObjects run before shapes are built, and
        // level must be filled and initialized before the presentation group is given it.
        super.doCreate();
        this.initPlainVariables();
        // Asks the root agent's ExtRootModelAgent extension for the object under "UsdCollections",
        // passing a supplier that builds an empty LinkedHashMap.
        Map usdCollections =
                this.getRootAgent().ext(ExtRootModelAgent.class)
                        .getCustomObject("UsdCollections",
                                () -> new java.util.LinkedHashMap<>()
                        );
        this.initCustomObjects();

        this.addLevelElements();
        level.initialize();

        //Presentation
        presentation = new ShapeTopLevelPresentationGroup(
                this,
                true,
                0, 0, 0, 0,
                level
        );
        // Gives the 3D view of the presentation a silver background.
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);

        // The icon descriptors are looked up by this class's fully qualified icon key and then
        // wrapped in the icon group with zero offsets.
        ModelElementDescriptorUtils[] localIconElements = getElementProperty(
                "com.miremex.libraries.material_handling.MaintenanceableMarkupDescriptor_xjal.icon", "modelElementDescriptors"
        );

        icon = new ShapeModelElementsGroup(this, localIconElements);
        icon.setIconOffsets(0, 0);

        //Scale, network, etc
        this.setupSpace(500, 500, 0);

        // Steps are disabled, and both the network and the layout are left user-defined, so
        // nothing here places agents automatically.
        this.disableSteps();
        this.setNetworkUserDefined();
        this.setLayoutType(LAYOUT_USER_DEFINED);

        //Statec charts initialization
        setupInitialConditions_xjal(MaintenanceableMarkupDescriptor_xjal.class);
        // Initial conditions are set up for this class, with a statechart count of 0, before the
        // empty finishing hook runs.
        onCreateFinished();
    }

    @MireMexInternalCodegenAPI
    private void initCustomObjects() {
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        this.initPlainVariables();
    }

    @MireMexInternalCodegenAPI
    private void initPlainVariables() {
        //Variable initialization
    }

    @MireMexInternalCodegenAPI
    private void onCreateFinished() {
    }

    public com.miremex.engine.LinkToAgentCollection<? extends Agent, ? extends Agent> getLinkToAgentStandard_xjal() {
        return connections;
    }

    @Override
    @MireMexInternalCodegenAPI
    public void drawLinksToAgents(boolean attachMode, com.miremex.engine.presentation.LinkToAgentAnimator animator) {
        // Base links are always drawn. This agent's connections collection is added only in attach
        // mode, with both boolean options true.
        super.drawLinksToAgents(attachMode, animator);

        if (attachMode) {
            animator.drawLink(this, connections, true, true);
        }
    }

    @Override
    public com.miremex.engine.AgentList<? extends MaintenanceableMarkupDescriptor_xjal> getPopulation() {
        // Narrows the base population type to lists of this class for callers.
        return (com.miremex.engine.AgentList<? extends MaintenanceableMarkupDescriptor_xjal>) super.getPopulation();
    }

    @Override
    public java.util.List<? extends MaintenanceableMarkupDescriptor_xjal> agentsInRange(double maxRange) {
        return (java.util.List<? extends MaintenanceableMarkupDescriptor_xjal>) super.agentsInRange(maxRange);
    }

    //Custom additional methods

    public double mttr() {
        // A missing controller yields 0 rather than an exception, so callers cannot tell "no
        // controller" from a real zero. getController is called twice.
        if (null == getController()) {
            return 0;
        }
        return getController().getMTTRInModelUnits();
    }

    public double mtbf() {
        if (getController() == null) {
            return 0;
        }
        return getController().getMTBFInModelUnits();
    }

    /**
     * Converts the controller's model-unit value with toTimeUnits. For example, a value in model
     * units is rescaled to the unit requested, and a null controller still returns 0 without
     * conversion.
     */
    public double mttr(com.miremex.engine.TimeUnits timeUnits) {
        if (getController() == null) {
            return 0;
        }
        return this.toTimeUnits(getController().getMTTRInModelUnits(), timeUnits);
    }

    public double mtbf(com.miremex.engine.TimeUnits timeUnits) {
        if (getController() == null) {
            return 0;
        }
        return this.toTimeUnits(getController().getMTBFInModelUnits(), timeUnits);
    }

    public double mttr(IDowntime downtime) {
        // The failure check runs before the controller check, so a non-failure downtime raises the
        // markup error even when there is no controller. An IDowntime that is not a Downtime fails
        // the cast with ClassCastException.
        checkFailureActivity(getMarkup(), (Downtime) downtime);
        if (getController() == null) {
            return 0;
        }
        return getController().getMTTRInModelUnits((Downtime) downtime);
    }

    public double mtbf(IDowntime downtime) {
        checkFailureActivity(getMarkup(), (Downtime) downtime);
        if (getController() == null) {
            return 0;
        }
        return getController().getMTBFInModelUnits((Downtime) downtime);
    }

    /**
     * Combines the per-downtime check with unit conversion: the error check comes first, then the
     * null controller gives 0, otherwise the per-downtime MTTR is converted to timeUnits.
     */
    public double mttr(IDowntime downtime, com.miremex.engine.TimeUnits timeUnits) {
        checkFailureActivity(getMarkup(), (Downtime) downtime);
        if (getController() == null) {
            return 0;
        }
        return this.toTimeUnits(getController().getMTTRInModelUnits((Downtime) downtime), timeUnits);
    }

    /**
     * Mirrors the MTTR overload above but reads the per-downtime MTBF from the controller before
     * converting it.
     */
    public double mtbf(IDowntime downtime, com.miremex.engine.TimeUnits timeUnits) {
        checkFailureActivity(getMarkup(), (Downtime) downtime);
        if (getController() == null) {
            return 0;
        }
        return this.toTimeUnits(getController().getMTBFInModelUnits((Downtime) downtime), timeUnits);
    }
}
