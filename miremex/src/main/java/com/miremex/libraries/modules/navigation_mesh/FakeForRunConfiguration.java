/*
 * An agent with no behaviour of its own that gives the engine a minimal structure: one drawing
 * level, one view area, a presentation group with a silver 3D background, an icon group and a
 * standard link-to-agent collection. Both the engine constructor and instantiateBaseStructure_xjal
 * run initStructure, so the level exists before doCreate initializes it and wraps it in the
 * presentation group. doCreate then calls setupSpace with 500, 500 and 0, disables steps and
 * selects a user-defined network and layout, while doStart adds nothing to the superclass.
 */
package com.miremex.libraries.modules.navigation_mesh;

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
import com.miremex.engine.markup.LevelElement;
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

	@MireMexInternalCodegenAPI
	private static Map<String,IElementDescriptor> elementDescriptors=createElementDescriptors(FakeForRunConfiguration.class);
	@MireMexInternalCodegenAPI public Map<String,IElementDescriptor> getElementDesciptors(){return elementDescriptors;}
	/**
	 * A single static scale built from the value 10, shared by all instances and returned by
	 * getScale.
	 */
	@MireMexCustomProposalPriority(type=MireMexCustomProposalPriority.Type.STATIC_ELEMENT)  public static final Scale scale=new Scale(10);
	public Scale getScale(){return scale;}
	private double currentTime(){return time();}

	/**
	 * The only view area of this agent, published under the key _origin_VA by getViewAreas.
	 */
	public ViewArea _origin_VA=new ViewArea(this,"[Origin]",0,0,1000,600);

	@MireMexInternalCodegenAPI public @Override int getViewAreas(Map<String,ViewArea> areas){
		// A null map means the caller only wants the count, so nothing is stored; the result is
		// one plus the superclass count, e.g. 3 if the superclass reports 2.
		if(areas!=null)areas.put("_origin_VA",_origin_VA);
		return 1+super.getViewAreas(areas);
	}

@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal=0;
@MireMexInternalCodegenAPI public boolean isPublicPresentationDefined(){return false;}

@MireMexInternalCodegenAPI public @Override boolean isEmbeddedAgentPresentationVisible(com.miremex.engine.Agent embeddedAgent){return super.isEmbeddedAgentPresentationVisible(embeddedAgent);}
@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal=1;

	@MireMexInternalCodegenAPI
	private void initLevelElements() {

// An empty array is added, so the level holds no elements when level.initialize runs in doCreate.
level.addAll(new LevelElement[0]);
	}
	private Level[] levels;

	protected Level level;
	public Level[] getLevels() {
		return levels;
	}
	protected ShapeTopLevelPresentationGroup presentation;
	protected ShapeModelElementsGroup icon;
	@MireMexInternalCodegenAPI
	private void onLevelsCreated() {}

	@MireMexInternalCodegenAPI
	private void beforeLevelInit() {
	}
	@MireMexInternalCodegenAPI
	private void afterCreate() {}
	private void createLevels(){
// Creates the single level, and the levels array holds only that level; each call replaces both
// fields with new objects.
level = new Level(this, "level", SHAPE_DRAW_2D3D, 0,true,true);
levels= new Level[]{level};
onLevelsCreated();
	}
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape(){
return presentation;
	}
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape(){
return icon;
	}
/**
 * The level is built here through initStructure because doCreate dereferences level and would fail
 * if it were still null.
 */
public FakeForRunConfiguration(Engine eng, Agent owner, AgentList<? extends FakeForRunConfiguration> pop){
		super(eng, owner, pop);
		initStructure();
	}

@MireMexInternalCodegenAPI public @Override void onOwnerChanged_xjal(){
	super.onOwnerChanged_xjal();
	onOwnerChangedHook();
}
@MireMexInternalCodegenAPI public @Override void instantiateBaseStructure_xjal(){ 
	super.instantiateBaseStructure_xjal();
	// The base structure path also calls initStructure, so agents made with the no-argument
	// constructor get their level here.
	initStructure();
}
	@MireMexInternalCodegenAPI
	private void initStructure(){
		createLevels();
		onOwnerChangedHook();
	}
	@MireMexInternalCodegenAPI
	private void onOwnerChangedHook(){

	}
	/**
	 * Leaves level null; instantiateBaseStructure_xjal must run before doCreate, which calls
	 * level.initialize.
	 */
	public FakeForRunConfiguration(){
	}

	@MireMexInternalCodegenAPI
	public @Override void doCreate() {
		super.doCreate();
		setupVariables();

		ExtRootModelAgent extRoot = getRootAgent().ext(ExtRootModelAgent.class);
		// Looks up the root agent's "UsdCollections" custom object, passing a supplier of an empty
		// insertion-ordered map as the fallback.
		Map customObject = (Map) extRoot.getCustomObject("UsdCollections", () -> new LinkedHashMap<>());

		// Order matters: hooks and elements are applied before level.initialize, and the
		// presentation group is built on the level only after it is initialized.
		beforeLevelInit();
		initLevelElements();
		level.initialize();
		presentation = new ShapeTopLevelPresentationGroup(this, true, 0,0,0,0,level);
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		
				// The icon descriptors are read from the element property keyed by this class's
				// fully qualified name plus ".icon".
				icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.modules.navigation_mesh.FakeForRunConfiguration.icon","modelElementDescriptors"));
		icon.setIconOffsets(0, 0);
		
		setupSpace(500,500,0);
		disableSteps();
		setNetworkUserDefined();
		setLayoutType(LAYOUT_USER_DEFINED);
		// Initial conditions are applied last, after space, steps, network and layout are set, and
		// only afterCreate follows.
		setupInitialConditions_xjal(com.miremex.libraries.modules.navigation_mesh.FakeForRunConfiguration.class);
		afterCreate();
	}
	@MireMexInternalCodegenAPI
	public @Override void doStart() {
		super.doStart();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal(){
		setupVariables();
	}
	@MireMexInternalCodegenAPI
	private void setupVariables(){
	}

	/**
	 * Every instance's collection uses the one static animation settings object declared below.
	 */
	public LinkToAgentCollection<com.miremex.engine.Agent,com.miremex.engine.Agent> connections = (LinkToAgentCollection) new LinkToAgentStandardImpl(this, _connections_commonAnimationSettings_xjal);
	public LinkToAgentCollection<? extends com.miremex.engine.Agent,? extends com.miremex.engine.Agent> getLinkToAgentStandard_xjal(){return connections;}

	/**
	 * Shared settings: black, width 1, a solid line and no arrow.
	 */
	@MireMexInternalCodegenAPI
	public static LinkToAgentAnimationSettings _connections_commonAnimationSettings_xjal = new LinkToAgentAnimationSettingsImpl(false,
			com.miremex.engine.presentation.ColorConstants.black,
			1,
			LINE_STYLE_SOLID,
			ARROW_NONE,0
	);

	@MireMexInternalCodegenAPI
	public @Override void drawLinksToAgents(boolean toAnimation, com.miremex.engine.presentation.LinkToAgentAnimator animator_){
		super.drawLinksToAgents(toAnimation,animator_);
		// Links are drawn only for animation, after the superclass has drawn its own.
		if (toAnimation) {
			animator_.drawLink(this, connections, true, true);
		}
	}
	/**
	 * Both overrides only narrow the superclass results by casting to this agent's type.
	 */
	public @Override AgentList<? extends FakeForRunConfiguration> getPopulation(){return (AgentList<? extends FakeForRunConfiguration>) super.getPopulation();}
	public @Override List<? extends FakeForRunConfiguration> agentsInRange(double radius){return (List<? extends FakeForRunConfiguration>) super.agentsInRange(radius);}
}
