/*
 * Base block for road-traffic flowchart blocks. It builds one drawing level, a top-level
 * presentation group and an icon, and registers every block with a CarStartupConf that all blocks
 * under the same top owner share through the root agent's custom objects. It removes the block
 * from that configuration on destroy. Structure is built first, in the constructor or in
 * instantiateBaseStructure_xjal, so that the level exists when doCreate initializes it and wraps
 * it in the presentation. Every error-reporting override marks the outermost enclosing car block
 * as failed before it delegates.
 */
package com.miremex.libraries.road;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentContinuous;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CarBlock_xjal extends FlowchartBlock {
    /**
     * Set to true on the outermost car block by each error and errorInModel override, and cleared
     * by resetFlags during doCreate and setupPlainVariables_xjal.
     */
    private boolean hasError;
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(CarBlock_xjal.class);
    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;
    public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, 1000.0, 600.0);
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 1;
    protected Level level;
    private Level[] levels;
    protected ShapeTopLevelPresentationGroup presentation;
    protected ShapeModelElementsGroup icon;

    static {
        // Runs once when the class loads, before any block instance exists.
        Initializer.initialize();
    }

    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors;
    }

    /**
     * Returns the startup configuration stored on the root agent, creating it on first use.
     */
    CarStartupConf getStartupConf() {
        // Looking the configuration up on the top owner's root extension under a fixed key makes
        // every block in the same hierarchy share one instance.
        ExtRootModelAgent rma = this.getTopOwner().ext(ExtRootModelAgent.class);
        CarStartupConf csc = (CarStartupConf) rma.getCustomObject(RoadTrafficLibraryConstants.StartupStage.STARTUP_CONFIGURATION);
        // The first caller creates and stores the configuration; later callers get the same object
        // back.
        if (csc == null) {
            csc = new CarStartupConf();
            rma.setCustomObject(RoadTrafficLibraryConstants.StartupStage.STARTUP_CONFIGURATION, csc);
        }

        return csc;
    }

    /**
     * Returns the outermost agent of the ownership chain.
     */
    Agent getTopOwner() {
        Agent top;
        // The loop body is empty because the header does the walk, stopping at the agent whose
        // owner is null; a block with no owner returns itself.
        for(top = this; top.getOwner() != null; top = top.getOwner()) {
        }

        return top;
    }

    private double currentTime() {
        return this.time();
    }

    @Override
    @MireMexInternalCodegenAPI
    public int getViewAreas(Map<String, ViewArea> areas) {
        if (areas != null) {
            areas.put("_origin_VA", this._origin_VA);
        }

        // Counts this block's own area as one, plus whatever the superclass reports; the count is
        // the same when areas is null and nothing is stored.
        return 1 + super.getViewAreas(areas);
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    @MireMexInternalCodegenAPI
    private void addLevelElements() {
        this.level.addAll(new LevelElement[0]);
    }

    public Level[] getLevels() {
        return this.levels;
    }

    @MireMexInternalCodegenAPI
    private void initShapes() {
    }

    @MireMexInternalCodegenAPI
    private void initIcon() {
    }

    @MireMexInternalCodegenAPI
    private void finishCreate() {
    }

    private void createLevels() {
        // Called from the constructor path, so the level exists before doCreate calls
        // level.initialize and places it in the presentation.
        this.level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
        this.levels = new Level[]{this.level};
        this.initShapes();
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeTopLevelPresentationGroup getPresentationShape() {
        return this.presentation;
    }

    @MireMexInternalCodegenAPI
    public ShapeModelElementsGroup getModelElementsShape() {
        return this.icon;
    }

    public CarBlock_xjal(Engine engine, Agent owner, AgentList<? extends CarBlock_xjal> population) {
        super(engine, owner, population);
        // The engine-facing constructor builds structure at once; the no-argument constructor
        // leaves it to instantiateBaseStructure_xjal.
        this.initStructure();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        // Owner-dependent setup is repeated whenever the owner changes.
        this.initOwnerState();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        this.initStructure();
    }

    @MireMexInternalCodegenAPI
    private void initStructure() {
        this.createLevels();
        this.initOwnerState();
    }

    @MireMexInternalCodegenAPI
    private void initOwnerState() {
    }

    public CarBlock_xjal() {
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        this.resetFlags();
        // Makes sure the root agent holds a map under this key, creating an empty
        // insertion-ordered map on the first call.
        Map<String, Object> usdCollections = (Map<String, Object>) this.getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<String, Object>());
        this.initIcon();
        this.addLevelElements();
        this.level.initialize();
        // The presentation is created here, after the level is initialized; subclasses
        // re-initialize this same object, so super.doCreate has to run before their own setup.
        this.presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0, 0.0, 0.0, 0.0, new Object[]{this.level});
        this.presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        this.icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[])this.getElementProperty("com.miremex.libraries.road.CarBlock_xjal.icon", "modelElementDescriptors"), new Object[0]);
        this.icon.setIconOffsets(0.0, 0.0);
        this.setupSpace(500.0, 500.0, 0.0);
        this.disableSteps();
        this.setNetworkUserDefined();
        this.setLayoutType(LAYOUT_USER_DEFINED);
        this.setupInitialConditions_xjal(CarBlock_xjal.class);
        this.finishCreate();
    }

    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension ext) {
        // Sets the default speed only when the incoming extension has both capabilities and the
        // block does not already carry a spatial-metrics extension with a space type; the value is
        // one-sixtieth of a metre per second.
        if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType && !(this.tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
            ((ExtAgentWithSpatialMetrics)ext).setSpeed(0.016666666666666666, MPS);
        }

        // Vertical rotation is switched on only for the first continuous-movement extension
        // attached.
        if (ext instanceof ExtAgentContinuous && this.tryExt(ExtAgentContinuous.class) == null) {
            ((ExtAgentContinuous)ext).setAutomaticVerticalRotation(true);
        }

    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        this.resetFlags();
    }

    @MireMexInternalCodegenAPI
    private void resetFlags() {
        this.hasError = false;
    }

    @Override
    public AgentList<? extends CarBlock_xjal> getPopulation() {
        return super.getPopulation();
    }

    @Override
    public List<? extends CarBlock_xjal> agentsInRange(double radius) {
        return super.agentsInRange(radius);
    }

    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(LoggingType ofType) {
        return false;
    }

    public void onCreate() {
        // Each block adds itself to the shared configuration as it is created.
        this.getStartupConf().addBlock(this);
    }

    public void onStartup() {
        // Every block triggers initialization of the same shared configuration at startup.
        this.getStartupConf().initialize();
    }

    @Override
    public void onDestroy() {
        CarStartupConf startupConf = this.getStartupConf();
        // Only network descriptors owned by this block are destroyed; descriptors owned by other
        // blocks are left alone.
        for (RoadNetworkDescriptor descriptor : startupConf.roadNetworkDescriptors.values()) {
            if (descriptor.getOwner() == this) {
                descriptor.onDestroy();
            }
        }

        // The block leaves the shared configuration last, after its own descriptors and the
        // superclass teardown.
        super.onDestroy();
        startupConf.removeBlock(this);
    }

    @Override
    public RuntimeException error(String message) {
        // The failure is recorded on the outermost car block, and the exception is returned for
        // the caller to throw.
        this.getTopBlock().hasError = true;
        return super.error(message);
    }

    @Override
    public RuntimeException error(String template, Object... args) {
        this.getTopBlock().hasError = true;
        return super.error(template, args);
    }

    @Override
    public RuntimeException errorInModel(String message) {
        this.getTopBlock().hasError = true;
        return super.errorInModel(message);
    }

    @Override
    public RuntimeException errorInModel(String template, Object... args) {
        this.getTopBlock().hasError = true;
        return super.errorInModel(template, args);
    }

    /**
     * Walks up through enclosing car blocks and returns the outermost one.
     */
    private CarBlock_xjal getTopBlock() {
        // Unlike getTopOwner, the walk stops at the first owner that is not a car block; for a
        // block inside another car block inside a plain agent, it returns the enclosing car block.
        CarBlock_xjal result = this;
        for (Agent owner = this.getOwner(); owner instanceof CarBlock_xjal; owner = owner.getOwner()) {
            result = (CarBlock_xjal) owner;
        }

        return result;
    }
}
