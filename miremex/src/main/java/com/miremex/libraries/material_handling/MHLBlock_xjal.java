/*
 * Serves as the base agent for the library's flowchart blocks. It builds one default level and the
 * presentation groups, and it ties each block to a shared startup configuration that holds the
 * settings agent. At startup a block creates a settings agent only if the configuration has none,
 * and at destroy the block that owns that agent tears it down, drops its cached reference and
 * unregisters. The error overrides flag the outermost enclosing block of this type before
 * delegating. Construction builds the levels, which doCreate then fills and wraps in shapes.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The generated agent base class.
 */
public class MHLBlock_xjal extends FlowchartBlock
{	
    /**
     * Cached copy of the shared settings, taken in build. When it is null, getSettings falls back
     * to the startup configuration.
     */
    @MireMexCustomSerialization
    private transient MHLSettings settings;
	
	/**
	 * Set by the error overrides on the top-level block only, and cleared by resetPlainVariables.
	 */
	boolean hasError;

	
	/**
	 * Element descriptors of this class.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String,IElementDescriptor> elementDescriptors = createElementDescriptors( MHLBlock_xjal.class );
	
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}
	

	/*
	 * Block initialization.
	 */
	void build() {
		settings = getStartupConf().getSettings();
	}
	
	
	/*
	 * Settings singleton.
	 */
	@MireMexInternalAPI
	public MHLSettings getSettings() {
		// A null cache means build has not run or the cache was cleared, so the value is looked up
		// fresh on each call. The result can still be null before any block's onStartup has
		// created a settings agent.
		if (settings == null) {
			return getStartupConf().getSettings();
		} else {
			return settings;
		}
	}
	
	void clearSettings() {
		settings = null;
	}

	
	MHLStartupConf getStartupConf() {
		return MHLUtils.getStartupConf(this);
	}	
	
	
	private double currentTime() {
		return time();
	}	

	/**
	 * Statechart count
	 */
	@MireMexInternalCodegenAPI
	protected final static int _STATECHART_COUNT_xjal = 0;
	
	/**
	 * First shape ID to start numbering the shapes from
	 */
	@MireMexInternalCodegenAPI
	protected final static int _SHAPE_NEXT_ID_xjal = 1;	
	
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible( agent );
	}

	@MireMexInternalCodegenAPI
	private void addLevelElements() {
		// The array is empty, so the default level starts with no elements.
		level_default.addAll(
			new LevelElement[0]
		);

	}
	
	protected Level level_default;
	
	
	private Level[] levels;
	
	public Level[] getLevels() {
		return levels;
	}
	
	@MireMexInternalCodegenAPI
	private void onLevelsCreated() {}
	
	@MireMexInternalCodegenAPI
	private void onBeforeInit() {}
	
	@MireMexInternalCodegenAPI
	private void onInitDone() {}

	
	private void createLevels() {
		level_default = new Level(this, "level_default", SHAPE_DRAW_2D3D, 0.0, true, true);
		levels = new Level[] { level_default };
		
		onLevelsCreated();
		
	}
	/**
	 * Top-level shapes group.
	 */
	protected ShapeTopLevelPresentationGroup presentation;

	@MireMexInternalCodegenAPI
	@Override
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}
	/**
	 * Icon shapes group.
	 */
	protected ShapeModelElementsGroup icon;

	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}
	/**
	 * Levels are built here so that level_default is non-null by the time doCreate initializes it.
	 */
	public MHLBlock_xjal( Engine engine_xjal, Agent owner_xjal, AgentList<? extends MHLBlock_xjal> population_xjal ) {
		super( engine_xjal, owner_xjal, (AgentList) population_xjal );
		initStructure();
	}

	
	@Override()
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		// Only onStructureReady reruns on an owner change; the levels are not rebuilt.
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
	private void onStructureReady() {}
	public MHLBlock_xjal() {
		super();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		super.doCreate();
		// Clears the cached settings and the error flag first, so a re-created block starts
		// without a stale reference or flag.
		resetPlainVariables();	

		
		@SuppressWarnings("rawtypes")
		Map usd = (Map) getRootAgent().ext( ExtRootModelAgent.class ).getCustomObject( "UsdCollections", () -> new LinkedHashMap<>() );
		
		onBeforeInit();
		
		addLevelElements();
		// The level is initialized after its elements are added and before the presentation group
		// refers to it.
		level_default.initialize();
		presentation =  new ShapeTopLevelPresentationGroup( this, true, 
		0.0, 0.0, 0.0, 0.0, new Object[]{  level_default } );
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		
		icon =  new ShapeModelElementsGroup( this, (ModelElementDescriptorUtils[]) getElementProperty( "com.miremex.libraries.material_handling.MHLBlock_xjal.icon", "modelElementDescriptors" ), new Object[0] );
		icon.setIconOffsets( 0.0, 0.0 );
		setupSpace( 500.0, 500.0, 0.0);
		disableSteps();
		setNetworkUserDefined();
		setLayoutType(LAYOUT_USER_DEFINED);
		setupInitialConditions_xjal(MHLBlock_xjal.class);
		
		onInitDone();
		
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		super.doStart();
		
	}
	
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		resetPlainVariables();
	}

	@MireMexInternalCodegenAPI
	private void resetPlainVariables() {
		settings = null;
		hasError = false; 
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends MHLBlock_xjal> getPopulation() {
		return (AgentList<? extends MHLBlock_xjal>) super.getPopulation();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<? extends MHLBlock_xjal> agentsInRange(double radius) {
		return (List<? extends MHLBlock_xjal>)super.agentsInRange(radius);
	}
	
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType loggingType) {
		
		return false;
	}

	
	public void onCreate() {
		// Registers this block with the startup configuration; onDestroy undoes this as its last
		// step.
		getStartupConf().registerBlock(this);
	}	
	
	
	@Override
	public void onStartup()	{
		if (getStartupConf().getSettings() == null) { // create the settings agent only if none exists yet
			// Passing this block as owner is what later lets onDestroy decide which block tears
			// the settings agent down.
			MHLSettings settingsAgent = new MHLSettings(getEngine(), this, null);
			settingsAgent.setParametersToDefaultValues();
			settingsAgent.create();
			settingsAgent.start();			
		}
		
	}

	@Override
	public void onDestroy()	{

		MHLStartupConf startupConf = getStartupConf();
		MHLSettings settings =  startupConf.getSettings();		
		// Only the block that owns the shared settings destroys it; every other block leaves it to
		// the owner.
		if (settings != null && settings.getOwner() == this) { 
			settings.onDestroy();
		}

		clearSettings();
		super.onDestroy();
		
		// Unregistering comes last, after the cache is cleared and the superclass teardown has
		// run.
		startupConf.unregisterBlock(this);
	}
	
	@Override
	public RuntimeException error(String text) {
		// The flag goes on the outermost block rather than this one, so an error in a nested block
		// is visible at the top. The exception is returned, not thrown, and callers must throw it.
		getTopBlock().hasError = true;
		return super.error(text);
	}
	
	@Override
	public RuntimeException error(String text, Object... objects) {
		getTopBlock().hasError = true;
		return super.error(text, objects);
	}
	
	@Override
	public RuntimeException errorInModel(String text) {
		getTopBlock().hasError = true;
		return super.errorInModel(text);	
	}
	
	@Override
	public RuntimeException errorInModel(String text, Object... objects) {
		getTopBlock().hasError = true;
		return super.errorInModel(text, objects);
	}
	
	/**
	 * Climbs the owners for as long as they are blocks of this type. For example, if C is owned by
	 * B, B by A, and A by a plain agent, the loop moves to B, then A, then stops and returns A. A
	 * block whose owner is not such a block returns itself.
	 */
	private MHLBlock_xjal getTopBlock() {
		MHLBlock_xjal topBlock = this;
		Agent owner = getOwner();
		while (owner instanceof MHLBlock_xjal) {
			topBlock = (MHLBlock_xjal)owner;
			owner = owner.getOwner();
		}
		return topBlock;
	}
	
}
