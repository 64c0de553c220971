/*
 * Defines an agent type with one 2D/3D level, one origin view area, a fixed scale of 10.0, no
 * statecharts and a standard collection of links to other agents. The three-argument constructor
 * calls initStructure, which creates the level and then runs the owner hook. doCreate then adds
 * the level's elements, initializes the level, builds the top-level presentation and icon, and
 * sets up a 500 by 500 space with steps disabled and a user-defined network and layout. The hook
 * methods afterLevelsCreated, beforeLevelInit, onCreateFinished, initOwner and initPlainVariables
 * are called at fixed points in that sequence but have empty bodies.
 */
package com.miremex.libraries.modules.level_system;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.LinkToAgentAnimationSettings;
import com.miremex.engine.LinkToAgentAnimationSettingsImpl;
import com.miremex.engine.LinkToAgentCollection;
import com.miremex.engine.LinkToAgentStandardImpl;
import com.miremex.engine.Scale;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LinkToAgentAnimator;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FakeForRunConfiguration extends Agent {
    /**
     * Built once for the class from FakeForRunConfiguration.class and shared by all instances;
     * getElementDesciptors returns it.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = 
        createElementDescriptors(FakeForRunConfiguration.class);
    /**
     * Unlike the three-argument constructor, this one does not call initStructure. level therefore
     * stays null until instantiateBaseStructure_xjal runs, and doCreate needs it set.
     */
    public FakeForRunConfiguration() {
        super();
    }

    public FakeForRunConfiguration(Engine __engine, Agent __parent, AgentList<? extends FakeForRunConfiguration> __population) {
        super(__engine, __parent, __population);
        // Runs after super so that level and levels exist before doCreate uses them.
        initStructure();
    }

    /*
     * -----------------------------
     * Parameters and State Variables
     * -----------------------------
     */
    
    /**
     * Model scale.
     */
    @MireMexCustomProposalPriority(type=MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
    public static final Scale scale = new Scale(10.0);
    
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
    	return elementDescriptors;
    }
    
    /**
     * Returns model scale
     */
    public Scale getScale() {
     return scale;
    }
    
    /**
     * Returns current model time.
     */
    private double currentTime() {
          return time();
    }
    
    /*
    * Statecharts:
    * ---------------
    */
    
    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;
    
    /*
     * Other Agent Service Variables:
     * ---------------
     */
    public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 
        0, 0,
        1000, 600);
    
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 1;
    
    /**
     * Adds this agent's view area under the key "_origin_VA" only when a map is given, but always
     * counts it. If the superclass reports 0 areas, the result is 1.
     */
    @Override
    @MireMexInternalCodegenAPI
    public int getViewAreas(Map<String, ViewArea> __views) {
        if (__views != null) {
            __views.put("_origin_VA", _origin_VA);
        }
        return 1 + super.getViewAreas(__views);
    }
	
	@MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() { 
        return false;}
    
    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent embeddedAgent) {
        return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
    }	
    
    /*
     *  LEVELS
     * ---------------
     */
    protected Level level;
    private Level[] levels;
    
    /**
     * Requires createLevels to have run first, since level is dereferenced here.
     */
    @MireMexInternalCodegenAPI
    private void addLevelElements() {
        level.addAll();
    }
    
        public Level[] getLevels() {
            return levels;
        }
        
        /**
         * Called after level elements were created.
         */
        @MireMexInternalCodegenAPI
         private void afterLevelsCreated() {}
        
        /**
         * Called before level elements are added and the level is initialized.
         */
        @MireMexInternalCodegenAPI
        private void beforeLevelInit() {}
        
        /**
         * Called in doCreate after all initialization.
         */
        @MireMexInternalCodegenAPI
        private void onCreateFinished() {}
        
        /**
         * Creates a single level named "level" with draw mode SHAPE_DRAW_2D3D, makes levels hold
         * only that level, and then fires the afterLevelsCreated hook. Each call replaces both
         * fields with new objects.
         */
        private void createLevels() {
            level = new Level(this,"level",SHAPE_DRAW_2D3D,0, true, true);
            levels = new Level[] { level };
            afterLevelsCreated();
        }
    
    /**
     * Presentation group
     */
    protected ShapeTopLevelPresentationGroup presentation;
	
    @MireMexInternalCodegenAPI
    public ShapeTopLevelPresentationGroup getPresentationShape() {
    	return presentation;
    }
    
    /**
     * Model icon
     */
    protected ShapeModelElementsGroup icon;
    
     @MireMexInternalCodegenAPI
     public ShapeModelElementsGroup getModelElementsShape() {
    	 return icon;
     }
    
    /*
    * -----------------------------------
    * Models Standard API Support Methods
    * -----------------------------------
    */
     
    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        // Superclass handling comes first; the owner-specific step that follows has an empty body
        // here.
        super.onOwnerChanged_xjal();
        initOwner();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        // Builds the structure after the base is instantiated. If the three-argument constructor
        // already ran, this call creates the levels a second time.
        super.instantiateBaseStructure_xjal();
        initStructure();
    }

    @MireMexInternalCodegenAPI
    private void initStructure() {
        // The level must exist before owner setup runs.
        createLevels();
        initOwner();
    }
    
    @MireMexInternalCodegenAPI
    private void initOwner() {
    }

    /*
     * ------------------
     * Init Initial State
     * ------------------
     */
    @MireMexInternalCodegenAPI
    @Override
    public void doCreate() {
        super.doCreate();
        initPlainVariables();
        // Looks up the root agent's shared custom object "UsdCollections", supplying a
        // LinkedHashMap factory for the case where it is absent.
        final Map usdCollections =
            (Map) getRootAgent().ext(ExtRootModelAgent.class)
                        .getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
        beforeLevelInit();
        // Elements are added before level.initialize(), and the presentation is built only
        // afterwards, with the initialized level as its only child.
        addLevelElements();
        level.initialize();
        presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0,    
                new Object[] {
                    level
                }
            );
        // Sets the 3D scene background to silver.
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        icon = new ShapeModelElementsGroup(this, ((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.modules.level_system.FakeForRunConfiguration.icon", "modelElementDescriptors")), new Object[0]);
        icon.setIconOffsets(0, 0);
        setupSpace(500, 500, 0);	
		// Steps are disabled, and the network and layout are set to user-defined, before the
		// initial conditions are applied.
		disableSteps();
		setNetworkUserDefined();
        setLayoutType(LAYOUT_USER_DEFINED);
        // Initial conditions are applied after all structure and presentation setup;
        // onCreateFinished is the last step.
        setupInitialConditions_xjal(FakeForRunConfiguration.class);
        onCreateFinished();
    }
     
    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
    }
     
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        initPlainVariables();
    }
     
    @MireMexInternalCodegenAPI
    private void initPlainVariables() {
    }


     /**
      * Static link styling shared by every instance: black lines of width 1, solid style, no
      * arrows.
      */
     @MireMexInternalCodegenAPI
     public static LinkToAgentAnimationSettings _connections_commonAnimationSettings_xjal = new LinkToAgentAnimationSettingsImpl(
             false, 
             ColorConstants.black, // line color
             1, // line width
             LINE_STYLE_SOLID, 
             ARROW_NONE, 
             0.0
     );

     /**
      * Each agent gets its own link collection, styled by the shared settings above; the raw cast
      * fits the declared type.
      */
     public LinkToAgentCollection<Agent, Agent> connections = (LinkToAgentCollection)(new LinkToAgentStandardImpl<Agent, Agent>(
             this,
             _connections_commonAnimationSettings_xjal
     ));
     
     public LinkToAgentCollection<? extends Agent, ? extends Agent> getLinkToAgentStandard_xjal() {
         return connections;
     }
     
     @MireMexInternalCodegenAPI
    @Override
    public void drawLinksToAgents(boolean currentStyle, LinkToAgentAnimator animator) {
        super.drawLinksToAgents(currentStyle, animator);
        if (currentStyle) {
            animator.drawLink(this, connections, true, true);
        }
    }
    
    @Override
    public AgentList<? extends FakeForRunConfiguration> getPopulation() { return (AgentList<? extends FakeForRunConfiguration>) super.getPopulation(); }
    
    @Override
    public List<? extends FakeForRunConfiguration> agentsInRange(double aRange) { return (List<? extends FakeForRunConfiguration>) super.agentsInRange(aRange); }
}
