/*
 * Keeps track of which agents currently sit on one conveyor station and links that station to a
 * maintenance controller. Conveyor edge callbacks rewrite each item's edge position relative to
 * the station span, add or remove its agent from the local list, and pass the event on to the
 * markup object. Questions about processing state, statistics and downtime go to a separate
 * station process object, and scheduling answers are built from its busy, waiting and failed
 * flags. The station's offset and length are read from the markup at startup, and the edge
 * callbacks rely on those values. The maintenance controller is either handed over through
 * attachMaintenance or created on demand by the conveyor system.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Scale;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.ConveyorSimpleStationState;
import com.miremex.engine.markup.IMaintenanceableMarkup;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ViewArea;
import com.miremex.libraries.processmodeling.Downtime;
import com.miremex.libraries.processmodeling.StatisticManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ConveyorSimpleStation_xjal extends MHLBlock_xjal implements IMaintenanceableController
{

	/**
	 * Agents whose leading edge has entered the station and whose trailing edge has not yet left
	 * it, in order of entry; this list backs size, getAgent and contains.
	 */
	protected LinkedList<Agent> agents = new LinkedList<Agent>();

	public com.miremex.engine.markup.ConveyorSimpleStation<Agent> markup;

	@MireMexInternalCodegenAPI
	private static  String[] parameterNames;
	public ConveyorSimpleStation_xjal() {
		super();
	}
	
	/**
	 * Marks the parameters as already set, so this markup is kept and not replaced by the default
	 * value.
	 */
	public ConveyorSimpleStation_xjal(com.miremex.engine.markup.ConveyorSimpleStation<Agent> markup) {
		super();
		markParametersAreSet();
		this.markup = markup;
	}
	
	@MireMexInternalCodegenAPI
	public com.miremex.engine.markup.ConveyorSimpleStation<Agent> _markup_DefaultValue_xjal() {
	   //Default value
		return null;
	}
	
	/**
	* Applies new value to parameter 'Station markup'
	* @param markup - new value
	* @see #markup
	*/
	public void set_markup(com.miremex.engine.markup.ConveyorSimpleStation<Agent> markup) {
		// The check compares references, so passing the current object again returns early and
		// fires neither change callback.
		if(markup == this.markup) {
			return;
		}
		com.miremex.engine.markup.ConveyorSimpleStation<Agent> oldMarkup = this.markup;
		this.markup = markup;
		onChange_markup_xjal(oldMarkup);
		onChange();
	}

	/**
	 * Passes the current markup as the old value, so the hook sees the same object as both old and
	 * current.
	 */
	protected void onChange_markup() {
		onChange_markup_xjal(markup);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_markup_xjal(com.miremex.engine.markup.ConveyorSimpleStation<Agent> oldValue) {
	}

	/**
	 * Station length and its offset along the conveyor, in nanometers, filled in by onStartup.
	 * Until then both keep Java's default of zero.
	 */
	protected long lengthNm;
	protected long offsetNm;

	
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		markup = _markup_DefaultValue_xjal();
	}
	
	@Override
	public boolean setParameter(String name,
			Object value,
			boolean isInternal) {
		// The switch on hashCode quickly picks out a candidate name, and the equals check guards
		// against other names with the same hash. Any other name goes to the superclass.
		switch(name.hashCode()) {
			case -1081305560:
			
				if(name.equals("markup")) {
					// An internal set goes through set_markup and fires the change callbacks,
					// while an external set only assigns the field and fires none.
					if(isInternal) {
						set_markup((com.miremex.engine.markup.ConveyorSimpleStation<Agent>) value);
					} else {
						this.markup = ((com.miremex.engine.markup.ConveyorSimpleStation<Agent>) value);
					}
				
					return true;
				}

		}
		return super.setParameter(name,value,isInternal);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String name) {
		switch(name.hashCode()) {
			case -1081305560:
			
				if(name.equals("markup")) {
					return (T)markup;
				}

		}
		return (T)super.getParameter(name);
	}
	
	@Override
	public java.lang.String[] getParameterNames() {
		// The static cache is built on the first call from the superclass names plus "markup".
		// Every instance of this class then gets the same array back.
		if(parameterNames == null) {
			List<String> paramlist = new ArrayList<String>(java.util.Arrays.asList(super.getParameterNames()));
			paramlist.add("markup");
			parameterNames = paramlist.toArray(new String[paramlist.size()]);
		}
		return parameterNames;
	}


	
	
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors10 = createElementDescriptors(ConveyorSimpleStation_xjal.class);
	
	@MireMexInternalCodegenAPI
    @Override
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors10;
    }

	
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Scale scale = new Scale( 10);
	
	@Override
	public Scale getScale() {
		return scale;
	}
	
	
	
	@MireMexInternalCodegenAPI
	protected final static int _STATECHART_COUNT_xjal = 0;
	
	
	@MireMexInternalCodegenAPI
	protected final static int _SHAPE_NEXT_ID_xjal = 2;
	
	
	/** Origin viewArea*/
	public com.miremex.engine.presentation.ViewArea _origin_VA = new com.miremex.engine.presentation.ViewArea(
		this,"[Origin]",
		0.0,
		0.0,
		1.0E3,
		600.0
	);
	
	protected com.miremex.engine.markup.Level level;
	private Level[] levels10;
	
	/**
	 * Set through attachMaintenance and needed by getOrCreateMaintenanceController to create a
	 * controller on demand.
	 */
	@MireMexCustomSerialization
	transient ConveyorSystem_xjal conveyorSystem = null;
	@MireMexCustomSerialization
	transient MaintenanceController_xjal maintenanceController = null;
	/**
	 * True between beginDT_prep and cancelDT_prep. It is reset on create, on plain-variable setup
	 * and at the start of startDowntime.
	 */
	boolean inDowntimePrep;
	Downtime.ActivityType downtimeActivityType;


	void onFlowchartEnter(InternalFlowchart_xjal flowchart, Agent agent)
	{
		throw new RuntimeException("Not implemented");
	}

	void onLeadingEdgeEnter(ConveyorItem item)
	{

		Agent agent = item.getAgent();
		MHLLogger.debug(ConveyorSimpleBatchStation_xjal.class, "onLeadingEdgeEnter: {path=%s, station=%s, item=%s}",
			markup.getConveyor().getName(), markup.getName(), agent);

		// Moves the leading edge to the start of the station span, which is offset minus length.
		// For example, with offsetNm 5,000 and lengthNm 2,000 it is placed at 3,000.
		item.setLeadingEdge(offsetNm - lengthNm);
		// Adding here and removing in onTrailingEdgeExit keeps the list equal to the agents that
		// overlap the station.
		agents.add(agent);
		markup.onLeadingEdgeEnter(agent);

	}

	void onTrailingEdgeEnter(ConveyorItem item)
	{
		Agent agent = item.getAgent();
		MHLLogger.debug(ConveyorSimpleBatchStation_xjal.class, "onTrailingEdgeEnter: {path=%s, station=%s, item=%s}",
			markup.getConveyor().getName(), markup.getName(), agent);

		// The trailing edge is aligned to the same span start as the leading edge, offsetNm -
		// lengthNm.
		item.setTrailingEdge(offsetNm - lengthNm);
		markup.onTrailingEdgeEnter(agent);

	}

	void onLeadingEdgeExit(ConveyorItem item)
	{
		Agent agent = item.getAgent();
		MHLLogger.debug(ConveyorSimpleBatchStation_xjal.class, "onLeadingEdgeExit: {path=%s, station=%s, item=%s}",
			markup.getConveyor().getName(), markup.getName(), agent);
		
		// On exit, the edge is placed at the end of the station span, offsetNm (5,000 in the
		// example above).
		item.setLeadingEdge(offsetNm);
		markup.onLeadingEdgeExit(agent);


	}

	void onTrailingEdgeExit(ConveyorItem item)
	{
		Agent agent = item.getAgent();
		MHLLogger.debug(ConveyorSimpleBatchStation_xjal.class, "onTrailingEdgeExit: {path=%s, station=%s, item=%s}",
			markup.getConveyor().getName(), markup.getName(), agent);

		item.setTrailingEdge(offsetNm);
		// LinkedList.remove drops only the first matching entry, so an agent added twice would
		// stay in the list once.
		agents.remove(agent);		
		markup.onTrailingEdgeExit(agent);
	}
	void onItemRemove(ConveyorItem item)
	{
		// The debug line is logged only when the agent was actually in the list, so removing an
		// item that never entered the station is silent.
		if(agents.remove(item.getAgent())) {
			MHLLogger.debug(ConveyorSimpleBatchStation_xjal.class, "onRemove: {path=%s, station=%s, item=%s}",
			markup.getConveyor().getName(), markup.getName(), item.getAgent());
		}
	}
	
	public int size() {
		return agents.size();
	}

	public Agent getAgent(int i) {
		return agents.get(i);
	}

	/**
	 * Gives a read-only view of the live list, so callers see later changes but cannot change the
	 * list through it.
	 */
	List<Agent> onBeforeInit()
	{
	   return Collections.unmodifiableList(agents);
	}
		
	/**
	 * Without a controller this returns false and does not create one; otherwise it reports
	 * whether the controller has a failure active.
	 */
	boolean onInitDone()
	{
		return maintenanceController == null ? false : maintenanceController.isFailureActive();
	}

	/**
	 * Goes through getOrCreateMaintenanceController, so it can create a controller as a side
	 * effect before starting the downtime task.
	 */
	void createLevels()
	{
		MaintenanceController_xjal mc = getOrCreateMaintenanceController();
		mc.startDowntimeTask();
	}

	void initStructure()
	{
		MaintenanceController_xjal mc = getOrCreateMaintenanceController();
		mc.stopDowntimeTask();

	}

	void onStructureReady()
	{
		ConveyorSimpleStationProcess_xjal cp = getStationProcess();
		cp.stopProcessingForAll();
	}

	public boolean contains(Agent agent)
	{
		return agents.contains(agent);
	}

	@Override
	public Agent remove(Agent agent)
	{
		ConveyorSimpleStationProcess_xjal cp = getStationProcess();
		return cp.remove(agent);
	}

	void onAgentRemoved(Agent agent)
	{
		throw new RuntimeException("Not implemented");
	}

	boolean canAgentLeave(Agent agent)
	{
		throw new RuntimeException("Not implemented");
	}

	/**
	 * Despite its name, this returns whether the station process is currently processing; the
	 * scheduling methods below use it as their busy test.
	 */
	boolean resetPlainVariables()
	{
		ConveyorSimpleStationProcess_xjal cp = getStationProcess();
		return cp.isProcessing();
	}

	ConveyorSimpleStationState getTopBlock()
	{
		ConveyorSimpleStationProcess_xjal cp = getStationProcess();
		return cp.getCurrentState();
	}

	void addLevelElements() {
	}

	public void resetStats()
	{
		ConveyorSimpleStationProcess_xjal cp = getStationProcess();
		cp.resetStats();
	}

	public double totalStateTime(ConveyorSimpleStationState state, TimeUnits units)
	{
		ConveyorSimpleStationProcess_xjal cp = getStationProcess();
		return cp.totalStateTime(state, units);
	}

	public double meanStateTime(ConveyorSimpleStationState state, TimeUnits units)
	{
		ConveyorSimpleStationProcess_xjal cp = getStationProcess();
		return cp.meanStateTime(state, units);
	}

	ConveyorSimpleStationProcess_xjal getStationProcess()
	{
		throw new RuntimeException("Not implemented");
	}

	public Agent removeInternal(Agent agent)
	{
		throw new RuntimeException("Not supported yet");
	}

	public Agent suspend(Agent agent)
	{
		ConveyorSimpleStationProcess_xjal cp = getStationProcess();
		return cp.suspend(agent);

	}

	public void cancel(Agent agent)
	{
	}

	public Agent resume(Agent agent)
	{
		ConveyorSimpleStationProcess_xjal cp = getStationProcess();
		return cp.resume(agent);
	}

	@Override
	public void startDowntime()

	{

		cancelDT_prep();
		getStationProcess().fail();

	}

	@Override
	public void stopDowntime()
	{

	  getStationProcess().repair();

	}

	boolean hasPendingDowntime()
	{
		ConveyorSimpleStationProcess_xjal cp = getStationProcess();
		return cp.isFailed();
	}

	/**
	 * A busy station, meaning processing or waiting for resources, qualifies only for a
	 * non-negative trBlockTime, so -1 gives false and 0 gives true. An idle station always
	 * qualifies.
	 */
	@Override
	public boolean shouldBeProcessedNext(double trBlockTime)
	{

		if (resetPlainVariables() || isProcessFull()) {
			return trBlockTime >= 0;
		} else {
			return true;
		}

	}

	@Override
	public boolean shouldBeProcessedNow(double trBlockTime, boolean canPreempt)
	{

		// A failed process hands the decision to the maintenance controller, creating one if
		// needed.
		if (hasPendingDowntime()) {
			MaintenanceController_xjal mc = getOrCreateMaintenanceController();
			return mc.shouldPreempt(canPreempt, trBlockTime);
		}

		// A busy station needs trBlockTime strictly above zero and preemption allowed. With
		// trBlockTime 0 this returns false, while shouldBeProcessedNext returns true for the same
		// value.
		if (resetPlainVariables() || isProcessFull()) {
			return trBlockTime > 0 && canPreempt;
		} else {
			return true;
		}

	}

	@Override
	public void beginDT_prep(double trBlockTime)
	{
		inDowntimePrep = true;
	}

	boolean isProcessFull()
	{
		ConveyorSimpleStationProcess_xjal cp = getStationProcess();
		return cp.isWaitingForResources();
	}

	/**
	 * It gives the same answer as hasPendingDowntime, the failed flag of the station process.
	 */
	boolean hasPendingProcess()
	{
		ConveyorSimpleStationProcess_xjal cp = getStationProcess();
		return cp.isFailed();
	}

	@Override public void cancelDT_prep() {
		inDowntimePrep = false;
	}

	private double onLevelsCreated() {
		return time();
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getViewAreas(Map<String, ViewArea> viewAreas)
	{
		// A null map is allowed; only the count is returned then. The count is this class's one
		// origin view area plus those of the superclass.
		if(viewAreas != null)
		{
			viewAreas.put("_origin_VA", _origin_VA);
		}
		return 1 + super.getViewAreas(viewAreas);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return super.isPublicPresentationDefined();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(final Agent agent) 
	{
		return super.isEmbeddedAgentPresentationVisible(agent);
	}
	
	@MireMexInternalCodegenAPI
	private void addLevelElements2() {
		this.level.addAll(
		);
	}

	@Override
	public Level[] getLevels() {
		return levels10;
	}
	
	@MireMexInternalCodegenAPI
	private void onLevelsCreated2() {
	}
	
	@MireMexInternalCodegenAPI
	private void prepareCollections() {
	}
	
	@MireMexInternalCodegenAPI
	private void onCreateComplete() {
	}
	

	private void createLevels2() {
		// The level created here is added after the superclass levels in levels10, which getLevels
		// returns. Before initializeShapes runs, getLevels returns null.
		this.level = new Level(this,"level", SHAPE_DRAW_2D3D, 0,true,true  );
		 
		levels10 = UtilitiesArray.concatenateArrays(super.getLevels(), new com.miremex.engine.markup.Level[]{ level});
		onLevelsCreated2();
	}
	
	/**
	* Returns Shape Top Level Presentation Group instance, which represents the model 2D/3D view.
	* @return the value of field <code>presentation</code>
	* @see #presentation
	*/
	@Override
	@MireMexInternalCodegenAPI
	public com.miremex.engine.presentation.ShapeTopLevelPresentationGroup getPresentationShape()
	{
		return presentation;
	}
	
	/**
	* Returns Shape Model Elements Group instance, which represents top-level 2D/3D model elements view.
	* @return the value of field <code>icon</code>
	* @see #icon
	*/
	@Override
	@MireMexInternalCodegenAPI
	public com.miremex.engine.presentation.ShapeModelElementsGroup getModelElementsShape()
	{
		return icon;
	}
	
	/**
	 * Builds the levels at construction time, so level is not null when doCreate later fills and
	 * initializes it.
	 */
	public ConveyorSimpleStation_xjal(Engine engine, Agent owner, AgentList<? extends ConveyorSimpleStation_xjal> population) {
		super(engine, owner, population);
		this.initializeShapes();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		this.onOwnerSet();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		this.initializeShapes();
	}
	
	
	@MireMexInternalCodegenAPI
	private void initializeShapes() {
		this.createLevels2();
		this.onOwnerSet();
	}
	

	@MireMexInternalCodegenAPI
	private void onOwnerSet() {
	}
	
	
	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		super.doCreate();
		this.resetDowntimePrep();
		Map<?,?> collectionsMap = (Map<?,?>)this.getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
		this.prepareCollections();
					
			
		// The level is filled first and then initialized, and only then is the presentation
		// initialized with that level.
		this.addLevelElements2();
		this.level.initialize();
		this.presentation.initialize_xjal(false, false, this.level);
		this.presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		
		this.icon.initialize_xjal((ModelElementDescriptorUtils[])this.getElementProperty("com.miremex.libraries.material_handling.ConveyorSimpleStation_xjal.icon", "modelElementDescriptors"), false, true );
		this.icon.setIconOffsets(0,0);
		
		
		
		
		// Initial conditions are applied after the presentation and icon are set up and before the
		// create-complete hook.
		setupInitialConditions_xjal(ConveyorSimpleStation_xjal.class);
		this.onCreateComplete();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		super.doStart();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void onStartup() {
		super.onStartup();
		// Both values are read in meters and converted to nanometers here. The edge handlers work
		// with these fields, so edge events before startup would see zero.
		this.offsetNm = MHLUtils.toNanometers(markup.getOffset(METER));
		this.lengthNm = MHLUtils.toNanometers(markup.getLength(METER));
	}
	
	
	@MireMexInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		
		this.resetDowntimePrep();
	}
	
	@MireMexInternalCodegenAPI
	private void resetDowntimePrep() {
		inDowntimePrep = false;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public AgentList<? extends ConveyorSimpleStation_xjal> getPopulation(){
		return (AgentList<? extends ConveyorSimpleStation_xjal>)super.getPopulation();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<? extends ConveyorSimpleStation_xjal> agentsInRange(double range) {
		return (List<? extends ConveyorSimpleStation_xjal>)super.agentsInRange(range);
	}

	/**
	 * The superclass build runs first. A null controller argument keeps any controller already
	 * stored, while a non-null one replaces it and is configured at once.
	 */
	void attachMaintenance(MaintenanceController_xjal maintenanceController, ConveyorSystem_xjal conveyorSystem) {
		super.build();
		this.conveyorSystem = conveyorSystem;
		if (maintenanceController != null) {
			this.maintenanceController = maintenanceController;
			configureMaintenanceController();
		}
	}

	MHLMaintenanceTask getMaintenanceTask() {
		MaintenanceController_xjal controller = getOrCreateMaintenanceController();
		return controller.currentTask;
	}

	void releaseMaintenance() {
		if (maintenanceController != null) {
			maintenanceController.notifyBusyListeners();
		}
	}

	/**
	 * Lazily asks the conveyor system for a controller and configures it once. The conveyorSystem
	 * field must already be set, or this call fails.
	 */
	MaintenanceController_xjal getOrCreateMaintenanceController() {
		if (maintenanceController == null) {
			maintenanceController = conveyorSystem.createMaintenanceController(this);
			configureMaintenanceController();
		}
		return maintenanceController;
	}

	public double getUtilization() {
		ConveyorSimpleStationProcess_xjal process = getStationProcess();
		return process.getUtilization();
	}

	@Override
	public StatisticManager.UsageState getCurrentUsageState() {
		ConveyorSimpleStationProcess_xjal process = getStationProcess();
		return process.statistics.currentUsageState();
	}

	@Override
	public void registerDowntimeType(MHLMaintenanceTask task) {
		downtimeActivityType = task.downtimeBlock.activityType;
	}

	/**
	 * Places a point one conveyor width, converted to pixels, along the local y axis. It is then
	 * rotated by the conveyor's rotation at the station offset, moved to that position, and given
	 * the markup level's z.
	 */
	@Override
	public Point getDowntimeResourceDestination(Agent downtime) {
		Position pos = markup.getConveyor().getPositionAtOffset(markup.getOffset(METER), METER, null);
		double width = markup.getSpace().toPixels(markup.getConveyor().getWidth(METER), METER);
		Point destination = new Point(0, width, 0);
		ConveyUtils.rotateAndTranslate(destination, pos.getRotation(), 0, pos.x, pos.y, markup.getLevel().getZ());
		return destination;
	}

	@Override
	public IMaintenanceableMarkup getMarkup() {
		return markup;
	}

	/**
	 * With initialize false this never creates a controller and can return null.
	 */
	@Override
	public MaintenanceController_xjal getMaintenanceController(boolean initialize) {
		if (maintenanceController == null && initialize) {
			getOrCreateMaintenanceController();
		}
		return maintenanceController;
	}

	/**
	 * Gives the controller this station's settings and markup and registers this station with it.
	 * It is called only after the controller field is non-null.
	 */
	private void configureMaintenanceController() {
		maintenanceController.settings = getSettings();
		maintenanceController.mhlEntity = markup;
		maintenanceController.setMaintenanceController(this);
	}

	//METRICS
	@Override
	public double getTimeInBusyState() {
		ConveyorSimpleStationProcess_xjal process = getStationProcess();
		return process.totalBusyTime();
	}

	@Override
	public double getMTTRInModelUnits() {
		ConveyorSimpleStationProcess_xjal process = getStationProcess();
		return process.mttr();
	}

	@Override
	public double getMTBFInModelUnits() {
		ConveyorSimpleStationProcess_xjal process = getStationProcess();
		return process.mtbf();
	}

	@Override
	public double getMTTRInModelUnits(Downtime downtime) {
		ConveyorSimpleStationProcess_xjal process = getStationProcess();
		return process.mttrFor(downtime);
	}

	@Override
	public double getMTBFInModelUnits(Downtime downtime) {
		ConveyorSimpleStationProcess_xjal process = getStationProcess();
		return process.mtbfFor(downtime);
	}}
