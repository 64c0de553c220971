/*
 * Keeps an ordered list of transporter agents registered at a node, plus a reference to the
 * library block that controls the node. Package code changes the list through addTransporter and
 * removeTransporter, and callers read it through a read-only view, a count or an index. The rest
 * follows the engine's agent lifecycle. The constructor and instantiateBaseStructure_xjal run
 * initStructure, which builds the single level. doCreate then fills that level and wraps it in the
 * presentation group, so the level must exist before doCreate runs.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.material_handling.INodeDescriptor;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Node descriptor agent that keeps track of the transporters registered at the node.
 */
public class NodeDescriptor<T extends Agent> extends Agent implements INodeDescriptor<T> {

    /**
     * Holds plain Agents rather than T so package code can register any Agent. The getters cast to
     * T unchecked, so a mismatched element fails only where the caller uses it. Duplicates are
     * kept because addTransporter does not check for them.
     */
    private ArrayList<Agent> transporters = new ArrayList<>();

    // transporters currently registered at this node
    public List<T> getTransporters() {
        // The cast goes through List<?> because List<Agent> cannot be cast to List<T> directly.
        // Collections.unmodifiableList returns a view, so later add or remove calls show through
        // it while callers cannot change it.
        return (List<T>) (List<?>) Collections.unmodifiableList(transporters);
    }

    public int getNumberOfTransporters() {
        return transporters.size();
    }

    /**
     * Throws IndexOutOfBoundsException unless 0 <= pos < getNumberOfTransporters().
     */
    public T getTransporter(  int pos ) {
        return (T)transporters.get(pos);
    }

    void addTransporter(Agent transporter) {
        transporters.add(transporter);
    }

    void removeTransporter(Agent transporter) {
        // ArrayList.remove drops only the first equal occurrence and does nothing if the agent is
        // absent, so a transporter added twice stays listed once.
        transporters.remove(transporter);
    }

    /**
     * Built once when the class initializes and shared by every NodeDescriptor instance.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor>  elementDescriptors
            = createElementDescriptors( NodeDescriptor.class
            );
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors;
    }


    /** 
     * Returns the current simulation time
     * This is a shortcut for {@link #time() this.time()}
     *
     */
    private double currentTime(){ 
       return time();
    }

    /*********************************************
     * Presentation
     *********************************************/
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible( final Agent embeddedAgent ) {
        return super.isEmbeddedAgentPresentationVisible( embeddedAgent );
    }

    /*********************************************
     * LEVELS
     *********************************************/
    protected Level level;
    private Level[] levels;
    // Model root level presentation elements
    @MireMexInternalCodegenAPI
    private void addLevelElements()
    {
        // Adds an empty array, so the root level holds no presentation elements.
        level.addAll( new LevelElement[0] );
    }
    /** Returns the entities grouped into levels.  */
    public Level[] getLevels() { return levels; }
    @MireMexInternalCodegenAPI
    private void initSettings() {
    }

    /*********************************************
     * PRESENTATION
     *********************************************/
    protected ShapeTopLevelPresentationGroup presentation;
    @Override
    @MireMexInternalCodegenAPI
    public ShapeTopLevelPresentationGroup getPresentationShape() { return presentation; }
    protected ShapeModelElementsGroup icon;
    @MireMexInternalCodegenAPI
    public ShapeModelElementsGroup getModelElementsShape() { return icon; }

    /**
     * Builds the level here so that addLevelElements and level.initialize in doCreate find it set.
     */
    public NodeDescriptor(final Engine engine, final Agent owner, final AgentList<? extends NodeDescriptor> populationOf) {
        super( engine, owner, populationOf );
        initStructure();
    }

    /*********************************************
     * DATABASE (if database logging is enabled)
     *********************************************/

    /**
     * Does this agent do database logging?
     */
    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB( final LoggingType type ) {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        initOwner();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        // Runs initStructure again, replacing level and levels with fresh objects.
        initStructure();
    }

    @MireMexInternalCodegenAPI
    private void initStructure() {
        createLevels();
        initOwner();
    }

    @MireMexInternalCodegenAPI
    private void createLevels() {
        this.level = new Level( this, "level", SHAPE_DRAW_2D3D, 0, true, true );
        // The root level is the only entry, so getLevels() returns a one-element array.
        this.levels = new Level[]{ level };
        initSettings();
    }

    @MireMexInternalCodegenAPI
    private void initOwner() {
    }

    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0, _SHAPE_NEXT_ID_xjal = 1;

    /**
     * Default empty constructor
     */
    public NodeDescriptor(){
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        initPlainVariables();

        // Fetches the root agent's custom object under the key "UsdCollections", passing a
        // supplier of an empty LinkedHashMap for the case where none exists.
        final Map<?, ?> usdManager = (Map<?, ?>) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>() );
        initLayout();
        addLevelElements();
        // The level is filled and initialized before it is handed to the presentation group on the
        // next line.
        level.initialize();
        presentation = new ShapeTopLevelPresentationGroup( this, true, 0, 0, 0, 0, new Object[] { level } );
        presentation.getConfiguration3D().setBackgroundColor( ColorConstants.silver );
        // The icon descriptors are looked up by the class-qualified key of this node class.
        icon = new ShapeModelElementsGroup( this, (ModelElementDescriptorUtils[]) getElementProperty( "com.miremex.libraries.material_handling.NodeDescriptor.icon", "modelElementDescriptors" ), new Object[] {  } );
        icon.setIconOffsets( 0.0, 0.0 );
        // Sets a 500 by 500 space with stepping disabled and a user-defined network and layout.
        setupSpace( 500, 500, 0 );
        disableSteps();
        setNetworkUserDefined();
        setLayoutType( LAYOUT_USER_DEFINED );
        setupInitialConditions_xjal(NodeDescriptor.class);
        initExtras();
    }

    @MireMexInternalCodegenAPI
    private void initLayout() {
    }

    @MireMexInternalCodegenAPI
    private void initExtras() {
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal(){
        initPlainVariables();
    }

    @MireMexInternalCodegenAPI
    private void initPlainVariables(){
    }

    @Override
    public AgentList<? extends NodeDescriptor> getPopulation() {
        // The narrowing cast relies on the population passed to the constructor being typed for
        // NodeDescriptor.
        return (AgentList<? extends NodeDescriptor>)super.getPopulation();
    }

    @Override
    public List<? extends NodeDescriptor> agentsInRange(double range){
        return (List<? extends NodeDescriptor>)super.agentsInRange(range);
    }

	/**
	 * The block of the library that controls this node; it registers itself when it is built.
	 */
	private transient MHLBlock_xjal controller;

	void setController(MHLBlock_xjal controller) {
		// Overwrites any earlier controller. The field is transient, so after Java deserialization
		// it stays null until set again.
		this.controller = controller;
	}

	@SuppressWarnings("unchecked")
	<C extends MHLBlock_xjal> C getController() {
		// Unchecked cast: asking for the wrong block type throws ClassCastException at the caller.
		// Returns null if no controller was ever set.
		return (C) controller;
	}
}
