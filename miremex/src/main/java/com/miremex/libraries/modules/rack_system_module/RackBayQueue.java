/*
 * Wraps an embedded manual delay so that agents wait in this block until a rack storage controller
 * grants them a bay. An agent arriving at in is forwarded to the delay. On entry the block asks
 * bay(agent) for a target bay and queues the agent at that bay's storage controller, passing a
 * listener. When the controller seizes the bay, the listener stops the delay, the agent leaves
 * through out, and onExit receives the bay held by its reservation. remove, suspend and resume act
 * on the delay and re-issue bay requests to the controller so both stay in step.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LinkToAgentAnimationSettings;
import com.miremex.engine.LinkToAgentAnimationSettingsImpl;
import com.miremex.engine.LinkToAgentCollection;
import com.miremex.engine.LinkToAgentStandardImpl;
import com.miremex.engine.Port;
import com.miremex.engine.Scale;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.Storage;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LinkToAgentAnimator;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Delay;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RackBayQueue extends FlowchartBlock {

	/**
	 * Set in setupHelpers; maps each Storage to its StorageController, which enterBay, remove and
	 * resume look up.
	 */
	private RackModuleHelper helper;

	/**
	 * Created in setupHelpers and handed to the controller on every bay queue entry, so controller
	 * events can release or hold agents in the delay.
	 */
	private IBayQueueListener listener;

	public FlowchartMappedPort in = new FlowchartMappedPort(this);
	public FlowchartMappedPort out = new FlowchartMappedPort(this);

	/**
	 * Passed as BayEnterQueue.EntryType.of(store) on every bay request, so it selects the entry
	 * type for all agents of this block; defaults to true.
	 */
	public boolean store;
	/**
	 * Forwarded unchanged to the controller's bay queue entry; defaults to false.
	 */
	public boolean ignoreAccessibility;

	/**
	 * Chooses the bay each arriving agent queues for; enterBay calls getStorage on the result, so
	 * an override must return a pointer with its storage set.
	 */
	public BayPointer bay(Agent unit) {
		return null;
	}

	/**
	 * Hook called when the delay releases an agent; bayDeviation is read from the agent's
	 * reservation at exit, not recomputed by bay().
	 */
	public void onExit(Agent item, BayPointer bayDeviation) {
	}

	/**
	 * Hook called when the embedded delay reports an agent removed.
	 */
	public void onRemove(Agent item) {
	}

	@MireMexInternalCodegenAPI
	public boolean _store_DefaultValue_xjal(){return true;}
	/**
	 * Returns at once when the value is unchanged; otherwise the field is overwritten first and
	 * then onChange_store_xjal throws, so a real change through this setter always ends in an
	 * exception.
	 */
	public void set_store(boolean _store){
		if (_store==store) return;
		boolean old = store;
		store = _store;
		onChange_store_xjal(old);
		onChange();
	}
	protected void onChange_store(){onChange_store_xjal(store);}
	@MireMexInternalCodegenAPI
	protected void onChange_store_xjal(boolean _oldValue){throw new RuntimeException("cannot be changed");}

	@MireMexInternalCodegenAPI
	public boolean _ignoreAccessibility_DefaultValue_xjal(){return false;}
	/**
	 * Same pattern as set_store: an actual change assigns the field and then throws from the
	 * change handler.
	 */
	public void set_ignoreAccessibility(boolean _ignoreAccessibility){
		if (_ignoreAccessibility==ignoreAccessibility) return;
		boolean old = ignoreAccessibility;
		ignoreAccessibility = _ignoreAccessibility;
		onChange_ignoreAccessibility_xjal(old);
		onChange();
	}
	protected void onChange_ignoreAccessibility(){onChange_ignoreAccessibility_xjal(ignoreAccessibility);}
	@MireMexInternalCodegenAPI
	protected void onChange_ignoreAccessibility_xjal(boolean _oldValue){throw new RuntimeException("cannot be changed");}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		// Defaults are store true and ignoreAccessibility false.
		store = _store_DefaultValue_xjal();
		ignoreAccessibility = _ignoreAccessibility_DefaultValue_xjal();

	}

	@Override
	public boolean setParameter(String name,Object value,boolean callOnChange) {
		// With callOnChange false the field is assigned directly, the only path here that changes
		// a parameter without reaching the throwing change handlers.
		switch(name) {
			case "store": {
				if(callOnChange) set_store((boolean)value);
				else store = (boolean)value;
				return true;
			}
			case "ignoreAccessibility": {
				if(callOnChange) set_ignoreAccessibility((boolean)value);
				else ignoreAccessibility = (boolean)value;
				return true;
			}
		}
		return super.setParameter(name,value,callOnChange);
	}

	@Override
	public <T> T getParameter(String name) {
		switch(name) {
			case "store": return (T)(Boolean.valueOf(store));
			case "ignoreAccessibility": return (T)(Boolean.valueOf(ignoreAccessibility));
		}
		return super.getParameter(name);
	}

	@MireMexInternalCodegenAPI
	private static String[] parameterNameCache;

	@Override
	public String[] getParameterNames() {
		// The name list is built once from the superclass names plus the two parameters and kept
		// in a static field shared by every instance.
		String[] parameterNameCache = RackBayQueue.parameterNameCache;
		if(parameterNameCache==null) {
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("store");
			list.add("ignoreAccessibility");
			parameterNameCache = list.toArray(new String[list.size()]);
			RackBayQueue.parameterNameCache = parameterNameCache;
		}
		return parameterNameCache;
	}

	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Scale scale = new Scale(10.00d);

	/**
	 * Bridges controller events to the delay: seizing a bay stops that agent's delay so it leaves
	 * through out, and an agent counts as ready only while the delay does not hold it suspended.
	 */
	private class DelayBayListener implements IBayQueueListener {
		@Override
		public void onBaySeize(Agent agent, BayPointer bay) {
			delay.stopDelay(agent);
		}
		@Override
		public boolean isReady(Agent agent) {
			return !(delay.isSuspended(agent));
		}
	}


	/**
	 * Scale configured for this agent.
	 * This value is used to configure 2D presentation size.
	 */
	public Scale getScale() {
		return scale;
	}

	public Delay<Agent> delay;

	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return (false);
	}

	@Override
	public String getNameOf(Agent agent) {
		if(agent == this.delay)
			return "delay";
		return super.getNameOf(agent);
	}

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(Port<?, ?> port) {
		if(port == this.in)
			return "in";
		if(port == this.out)
			return "out";
		return super.getNameOf(port);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> agentlist) {
		return super.getNameOf(agentlist);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentlist) {
		return super.getAnimationSettingsOf(agentlist);
	}

	protected Delay<Agent> instantiate_delay_xjal() {
		// The anonymous delay forwards its enter, exit and remove events to this block's private
		// handlers.
		return new Delay<Agent>(getEngine(), this, null){
			public void onEnter(Agent agent, double timeoutDeprecated) {
				onDelayEnter(this, agent, timeoutDeprecated);
			}
			public void onExit(Agent agent) {
				onDelayExit(this, agent);
			}
			public void onRemove(Agent agent) {
				onDelayRemove(this, agent);
			}

		};
	}


	/** Sets the properties of the embedded delay */
	private void configureDelay(Delay<Agent> embeddedDelay, TableInput tableInput) {
		// MANUAL type keeps agents until stopDelay is called, which the listener does on
		// onBaySeize; maximumCapacity lifts the capacity limit so any number of agents can wait
		// for bays.
		embeddedDelay.type = Delay.MANUAL;
		embeddedDelay.capacity = embeddedDelay._capacity_DefaultValue_xjal();
		embeddedDelay.maximumCapacity = true;
		embeddedDelay.entityLocation = embeddedDelay._entityLocation_DefaultValue_xjal();
		embeddedDelay.pushProtocol = embeddedDelay._pushProtocol_DefaultValue_xjal();
		embeddedDelay.restoreEntityLocationOnExit = false;
		embeddedDelay.forceStatisticsCollection = embeddedDelay._forceStatisticsCollection_DefaultValue_xjal();
	}


	@MireMexInternalCodegenAPI
	private void configureDelayTable(Delay<Agent> embeddedDelay, TableInput tableInput) {
	}

	private void onDelayEnter(Delay<Agent> embeddedDelay, Agent agent, double timeoutDeprecated) {
		enterBay(agent);
	}

	private void onDelayExit(Delay<Agent> embeddedDelay, Agent agent) {
		// Reads the reservation made when the bay was seized, so the exit hook sees the bay
		// actually granted.
		BayPointer bayDeviation = RackItemExtension.ext(agent).getReservation().getReservedBay();
		onExit(agent, bayDeviation);
	}

	private void onDelayRemove(Delay<Agent> embeddedDelay, Agent agent) {
		onRemove(agent);
	}

	private void enterBay(Agent i) {
		// Its storage selects which controller queues the agent.
		BayPointer p = bay(i);

		StorageController ctrl = helper.getStorageController(p.getStorage());
		// Registering the listener here is what lets the controller later call onBaySeize and
		// release the agent from the delay.
		ctrl.enterBayQueueWithListener(p, BayEnterQueue.EntryType.of(store), i, listener, ignoreAccessibility);
	}


	/**
	 * Returns null when the agent is not in the delay; only on success is a bay entry requested
	 * from the controller of the reservation's storage, using the reserved bay.
	 */
	public Agent remove(Agent i){
		Agent result = delay.remove(i);
		if(result != null) {
			RackReservation reservation = RackItemExtension.ext(i).getReservation();
			StorageController ctrl = helper.getStorageController(reservation.getStorage());
			ctrl.requestBayEntry(i, reservation.getReservedBay(), BayEnterQueue.EntryType.of(store));
		}
		return result;
	}

	public Agent suspend(Agent i){
		return delay.suspend(i);
	}

	public Agent resume(Agent i){
		// Agents not held by this block yield null without touching the controller.
		if(!contains(i))
			return null;
		Storage storage = RackItemExtension.ext(i).getStorage();
		// Reports an error when the agent's extension carries no storage, since the controller
		// lookup below needs one.
		if(storage == null)
			error("Internal error: storage is null");
		StorageController ctrl = helper.getStorageController(storage);
		Agent result = delay.resume(i);
		// Only when the delay actually resumed the agent is its reserved bay requested again,
		// keeping the controller's queue in step with the delay.
		if(result != null)
			ctrl.requestReservedBayEntry(result, BayEnterQueue.EntryType.of(store));
		return result;
	}

	public boolean contains(Agent i){
		// Linear scan by identity over the agents currently in the delay.
		for(Agent agent : delay) {
			if(agent == i) return true;
		}
		return false;
	}

	private double getCurrentTime(){ return time(); }

	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	protected Level level;

	private Level[] levels;


	@MireMexInternalCodegenAPI
	private void addLevelElements() {
		level.addAll(
		);
	}

	@MireMexInternalCodegenAPI
	protected static final int _rectangle = 1;

	@MireMexInternalCodegenAPI
	protected static final int _text4 = 2;


	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 3;


	@MireMexInternalCodegenAPI
	@Override
	public boolean onShapeClick(int id, int reserved, double dx, double dy) {
		switch (id) {
			// Clicks on the rectangle are consumed and not passed to the superclass.
			case _rectangle: {
				ShapeRectangle shape = rectangle;
				return true;
			}
		}
		return super.onShapeClick(id, reserved, dx, dy);
	}

	public Level[] getLevels() {
		return this.levels;
	}
	protected ShapeRectangle rectangle;
	protected ShapeText text4;

	@MireMexInternalCodegenAPI
	protected static final Font _text4_Font = new Font("SansSerif",Font.PLAIN,9);

	@MireMexInternalCodegenAPI
	private void createShapes() {
		// The rectangle and text form the block's icon, grouped in doCreate with offsets 280 and
		// -90.
		rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 280, -95, 0.0, 0.0, null, ColorConstants.mediumOrchid, 40, 30, 10, 1D, LINE_STYLE_SOLID) {
			@MireMexInternalCodegenAPI
			public boolean onClick(double _dx, double _dy) {
				boolean result = RackBayQueue.this.onShapeClick(_rectangle, 0, _dx, _dy);
				return result;
			}
		};
		text4 = new ShapeText(SHAPE_DRAW_2D, true, 282, -92, 0.0, 0.0, ColorConstants.white, "rack bay\nqueue", _text4_Font, ALIGNMENT_LEFT);
	}

	@MireMexInternalCodegenAPI
	private void initPresentationExtras() {
	}

	@MireMexInternalCodegenAPI
	private void initIconExtras() {
	}

	private void createLevel() {
		level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
		levels = new Level[]{ level };
		createShapes();
	}

	protected ShapeTopLevelPresentationGroup presentation;
	protected ShapeModelElementsGroup icon;

	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}

	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(
		RackBayQueue.class
	);

	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}

	public RackBayQueue(Engine engine, Agent owner, AgentList<? extends RackBayQueue> ownerPopulation) {
		super(engine, owner, (AgentList) ownerPopulation);
		initBaseStructure();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		initOwnerState();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal(){
		super.instantiateBaseStructure_xjal();
		this.initBaseStructure();
	}

	@MireMexInternalCodegenAPI
	private void initBaseStructure(){
		delay = instantiate_delay_xjal();
		createLevel();
		initOwnerState();
	}

	@MireMexInternalCodegenAPI
	private void initOwnerState(){
	}

	@MireMexInternalCodegenAPI
	private void initDefaults() {
	}

	public RackBayQueue() {
	}

	public RackBayQueue(boolean store, boolean ignoreAccessibility){
		this.markParametersAreSet();
		this.store = store;
		this.ignoreAccessibility = ignoreAccessibility;
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		super.doCreate();
		initDefaults();
		setupHelpers();
		Map<Object, Object> collections = (Map<Object, Object>) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
		initPresentationExtras();
		addLevelElements();
		level.initialize();
		presentation = new ShapeTopLevelPresentationGroup(
			this, true, 0, 0, 0, 0, new Object[] {
				level});
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		initDefaults();
		icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.modules.rack_system_module.RackBayQueue.icon","modelElementDescriptors"), new Object[] {
			rectangle, text4
		});
		icon.setIconOffsets(280.0, -90.0);
		setupSpace(500.0, 500.0, 0.0);
		disableSteps();
		setNetworkUserDefined();
		setLayoutType(LAYOUT_USER_DEFINED);
		// The delay is configured before createAsEmbedded, then in and out are mapped straight
		// onto the delay's ports, so no logic of this block sits between them.
		configureDelay(delay, null);
		configureDelayTable(delay, null);
		delay.createAsEmbedded();
		out.map(delay.out);
		in.map(delay.in);
		setupInitialConditions_xjal(RackBayQueue.class);
		initIconExtras();
	}



	@MireMexInternalCodegenAPI
	private void setupHelpers() {
		this.helper = RackModuleHelper.getHelper(this);
		this.listener = new DelayBayListener();
	}


	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		super.doStart();
		// The embedded delay starts together with this block.
		delay.startAsEmbedded();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		// Restores helper and listener through the same call doCreate uses.
		setupHelpers();
	}


	@MireMexInternalCodegenAPI
	@Override
	public void doFinish() {
		super.doFinish();
		delay.doFinish();
	}

	@MireMexInternalCodegenAPI
	public static LinkToAgentAnimationSettings _connections_commonAnimationSettings_xjal = new LinkToAgentAnimationSettingsImpl(false, ColorConstants.black, 1, LINE_STYLE_SOLID, ARROW_NONE, 0);

	public LinkToAgentCollection<Agent, Agent> connections = new LinkToAgentStandardImpl(this, RackBayQueue._connections_commonAnimationSettings_xjal);

	public LinkToAgentCollection<? extends Agent, ? extends Agent> getLinkToAgentStandard_xjal(){
		return connections;
	}

	@MireMexInternalCodegenAPI
	@Override
	public void drawLinksToAgents(boolean isCommonAnimators, LinkToAgentAnimator animator){
		super.drawLinksToAgents(isCommonAnimators, animator);
		if (isCommonAnimators){
			animator.drawLink(this, RackBayQueue.this.connections, true, true);
		}
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> embeddedObjects = super.getEmbeddedObjects();
		// The superclass may return null; the delay is appended either way so it is always listed
		// as embedded.
		if(embeddedObjects == null)
			embeddedObjects = new LinkedList<>();
		embeddedObjects.add(this.delay);
		return embeddedObjects;
	}

	@Override
	public AgentList<? extends RackBayQueue> getPopulation() {
		return (AgentList<? extends RackBayQueue>)super.getPopulation();
	}

	@Override
	public List<? extends RackBayQueue> agentsInRange(double distance) {
		return super.agentsInRange(distance);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy() {
		// Ports and delay are destroyed before the superclass teardown.
		in.onDestroy();
		out.onDestroy();
		delay.onDestroy();
		super.onDestroy();
	}

}
