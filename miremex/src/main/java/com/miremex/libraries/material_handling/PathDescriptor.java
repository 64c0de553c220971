/*
 * Keeps a live, ordered list of transporter agents for one path, plus a back-reference to the
 * block that controls it, and sets up this agent's level and presentation. The library updates
 * both through the package-private setters, and outside code reads them through the getters. The
 * level is created by buildBaseStructure, which runs from the embedded constructor or from
 * instantiateBaseStructure_xjal. It must exist before doCreate runs, because doCreate calls
 * initLevels and level.initialize on it.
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
import com.miremex.engine.markup.material_handling.IPathDescriptor;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PathDescriptor<T extends Agent> extends Agent implements IPathDescriptor<T> {

	/**
	 * Stored as raw Agent so the package can add any agent; the getters cast to T unchecked, so a
	 * wrong-typed entry only fails at the caller's use site.
	 */
	private ArrayList<Agent> transporters = new ArrayList<>();
	
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors =
			createElementDescriptors(PathDescriptor.class);

	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}
	
	public List<T> getTransporters() {
		// Wraps the list rather than copying it, so later additions and removals show through this
		// view, while callers cannot modify it themselves.
		return Collections.unmodifiableList((List<T>) (List<?>) transporters);
	}
	
	public int getNumberOfTransporters() {
		return transporters.size();
	}
	
	public T getTransporter(final int index) {
		// Throws IndexOutOfBoundsException for an index outside 0..getNumberOfTransporters()-1.
		return (T) transporters.get(index);
	}
	
	void addTransporter(Agent transporter) {
		// No duplicate check: adding the same agent twice stores it twice, and it then needs two
		// removals.
		transporters.add(transporter);
	}
	
	void removeTransporter(Agent transporter) {
		// Removes only the first equal entry and does nothing if the agent is absent.
		transporters.remove(transporter);
	}

	private double currentTime() {
		return time();
	}

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(final Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	@MireMexInternalCodegenAPI
	private void initLevels() {
		// Adds an empty element array; this throws if createLevel has not set level yet.
		level.addAll(new LevelElement[0]);

	}
	
	protected Level level;
	private Level[] levels;

	public Level[] getLevels() {
		return levels;
	}

	@MireMexInternalCodegenAPI
	private void onLevelsCreated() {
	}

	@MireMexInternalCodegenAPI
	private void onCollectionsReady() {
	}

	@MireMexInternalCodegenAPI
	private void onCreateFinished() {
	}

	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 1;

	private void createLevel() {
		
		// levels always holds exactly this one level, so getLevels returns a one-element array
		// once the level exists.
		level = new Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true);
		levels = new Level[]{level};
		onLevelsCreated();
	}
	
	protected ShapeTopLevelPresentationGroup presentation;

	@MireMexInternalCodegenAPI
	@Override
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}

	protected ShapeModelElementsGroup icon;

	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}
	
	/**
	 * constructor for embedded agents
	 */
	public PathDescriptor(Engine engine, Agent owner, AgentList<? extends PathDescriptor> population) {
		// Embedded agents build their level right away, so doCreate can use it later.
		super(engine, owner, population);

		buildBaseStructure();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		onOwnerInit();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		// Top-level agents reach buildBaseStructure here instead of in their constructor.
		buildBaseStructure();
	}

	@MireMexInternalCodegenAPI
	private void buildBaseStructure() {
		createLevel();
		onOwnerInit();
	}

	@MireMexInternalCodegenAPI
	private void onOwnerInit() {
	}

	/**
	 *  constructor for top level
	 */
	public PathDescriptor() {
		// Creates no level; instantiateBaseStructure_xjal has to run before doCreate, or
		// initLevels meets a null level.
		super();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		super.doCreate();
		initPlainVariables();
		// Reads the root agent's custom object stored under "UsdCollections", passing a supplier
		// of an empty LinkedHashMap.
		Map<String, Object> _collections = (Map<String, Object>) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<String, Object>());
		onCollectionsReady();
		initLevels();
		// The level is initialized before it is wrapped in the presentation group on the next
		// line.
		level.initialize();
		presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[]{level});
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		// Icon descriptors are read from the element property keyed by this class's full name plus
		// ".icon".
		icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.PathDescriptor.icon", "modelElementDescriptors"));
		icon.setIconOffsets(0, 0);
		// Sets up a 500 by 500 space with zero depth; layout and network are left to user
		// definition.
		setupSpace(500, 500, 0);
		disableSteps();
		setNetworkUserDefined();
		setLayoutType(LAYOUT_USER_DEFINED);
		setupInitialConditions_xjal(PathDescriptor.class);
		
		onCreateFinished();
	}
	
	@MireMexInternalCodegenAPI
	@Override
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
	
	@Override
	public com.miremex.engine.AgentList<? extends PathDescriptor> getPopulation() {
		return (com.miremex.engine.AgentList<? extends PathDescriptor>)super.getPopulation();
	}

	@Override
	public java.util.List<? extends PathDescriptor> agentsInRange(double range) {
		return super.agentsInRange(range);
	}

	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(final LoggingType loggingType) {
		return false;
	}

	/**
	 * The block of the library that controls this path; it registers itself when it is built.
	 */
	private transient MHLBlock_xjal controller;

	void setController(MHLBlock_xjal controller) {
		// Overwrites any earlier controller without a check; the field is transient, so it is not
		// serialized along with the path.
		this.controller = controller;
	}

	@SuppressWarnings("unchecked")
	<C extends MHLBlock_xjal> C getController() {
		// Unchecked cast: a caller that asks for the wrong block type gets a ClassCastException at
		// its assignment, not here.
		return (C) controller;
	}
}
