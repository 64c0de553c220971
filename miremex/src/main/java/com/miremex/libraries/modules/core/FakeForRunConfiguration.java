/*
 * An agent type with no behaviour of its own: it reports one origin view area, builds a single
 * level, and on creation wraps that level in a top-level presentation group with a silver 3D
 * background and builds an icon group from its element descriptors. The engine constructor runs
 * initStructure right after super, so the level exists before doCreate adds elements to it,
 * initializes it and hands it to the presentation. The no-argument constructor skips that step,
 * and instantiateBaseStructure_xjal runs initStructure for such instances. Most hook methods are
 * empty bodies.
 */
package com.miremex.libraries.modules.core;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FakeForRunConfiguration extends Agent {
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(FakeForRunConfiguration.class);
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors(){
        return elementDescriptors; 
    }

    private double currentTime() { return time(); }

    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;

    @MireMexInternalCodegenAPI
    @Override
    public int getViewAreas(Map<String, ViewArea> areas) {
        if(areas != null) {
            areas.put( "_origin_VA", _origin_VA );
        }
        // Adds one for _origin_VA to the parent's count; a null map skips the put, so callers can
        // pass null to get only the count.
        return 1 + super.getViewAreas(areas);
    }

    /**
     * The origin view area spans 1000 by 600 starting at (0, 0).
     */
    public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, 1000.0, 600.0);

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean isEmbeddedAgentPresentationVisible(Agent a) {
        return super.isEmbeddedAgentPresentationVisible(a);
    }

    @MireMexInternalCodegenAPI
    private void addLevelElements() {
        level.addAll(
        );
    }

    protected Level level;

    private Level[] levels;

    public Level[] getLevels() { return levels; }

    @MireMexInternalCodegenAPI
    private void onLevelsCreated() {
    }

    @MireMexInternalCodegenAPI
    private void beforeLevelElements() {
    }

    @MireMexInternalCodegenAPI
    private void onCreated() {
    }

    private void createLevels(){
        level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
        // The array holds exactly the one level, and getLevels returns this array itself.
        levels = new Level[] { level };
        onLevelsCreated();
    }

    protected ShapeTopLevelPresentationGroup presentation;

    @MireMexInternalCodegenAPI
    @Override
    public ShapeTopLevelPresentationGroup getPresentationShape(){
        return presentation;
    }

    protected ShapeModelElementsGroup icon;

    @MireMexInternalCodegenAPI
    public ShapeModelElementsGroup getModelElementsShape(){
        return icon;
    }

    public FakeForRunConfiguration(Engine engine, Agent owner, AgentList<? extends FakeForRunConfiguration> ownerPopulation) {
        super(engine, owner, ownerPopulation);
        // Must follow super so that level and levels are set before doCreate dereferences level.
        initStructure();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        // Reapplies ownership setup whenever the owner changes, after the parent has handled the
        // change.
        initOwnership();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        // Gives instances made by the no-argument constructor their level, since that constructor
        // never calls initStructure.
        initStructure();
    }

    @MireMexInternalCodegenAPI
    private void initStructure() {
        createLevels();
        initOwnership();
    }

    @MireMexInternalCodegenAPI
    private void initOwnership() {
    }

    public FakeForRunConfiguration() {
        super();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void doCreate() {
        super.doCreate();
        initPlainVariables();
        // Asks the root agent's extension for the custom object stored under "UsdCollections",
        // supplying a factory for an empty insertion-ordered map, so agents sharing a root look up
        // the same key.
        Map<Agent, Map<Object, Collection<Object>>> usdCollections = (Map<Agent, Map<Object, Collection<Object>>>) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> (new LinkedHashMap<Agent, Map<Object, Collection<Object>>>()));
        beforeLevelElements();
        addLevelElements();
        // The level is initialized after its elements are added and before the presentation group
        // takes it as its only child.
        level.initialize();
        presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0, 0.0, 0.0, 0.0
            , new Object[] {level}
        );

        //noinspection ConstantConditions
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);

        //noinspection ConstantConditions
        icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.modules.core.FakeForRunConfiguration.icon", "modelElementDescriptors")
        );
        icon.setIconOffsets(0 ,0);
        // Space is 500 by 500 with zero depth.
        setupSpace(500.0, 500.0, 0.0);
        // Steps are switched off, and the network and the layout are both marked user-defined, so
        // no automatic arrangement is chosen here.
        disableSteps();
        this.setNetworkUserDefined();
        setLayoutType(LAYOUT_USER_DEFINED);
        // Initial conditions are set up for this exact class, before the onCreated hook runs as
        // the final step.
        setupInitialConditions_xjal(FakeForRunConfiguration.class);
        onCreated();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void doStart() {
        super.doStart();
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        // The public entry point delegates to the same private initializer that doCreate calls.
        initPlainVariables();
    }

    @MireMexInternalCodegenAPI
    private void initPlainVariables() {
    }

    @Override
    public AgentList<? extends FakeForRunConfiguration> getPopulation() {
        return super.getPopulation();
    }

    @Override
    public List<? extends FakeForRunConfiguration> agentsInRange(double range) {
        return super.agentsInRange(range);
    }
}
