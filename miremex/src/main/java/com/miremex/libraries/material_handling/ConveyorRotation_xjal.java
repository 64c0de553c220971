/*
 * Models a conveyor block that turns each passing agent in place. An agent arrives through the in
 * port into an embedded transfer, where it is registered with a rotation angle, a speed and a
 * derived duration. It then waits in an embedded delay for that duration while a rotation command
 * drives its animation, and it leaves through the out port. The entries map, keyed by agent, is
 * the state these steps share: the transfer fills it, the delay and the animation start and stop
 * read it, and exit or removal clears it. The embedded blocks are built in initStructure,
 * configured and wired in doCreate, and started in doStart.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AngleUnits;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.Port;
import com.miremex.engine.RotationSpeedUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.PlainTransfer;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConveyorRotation_xjal<T extends Agent> extends MHLBlock_xjal{
	/**
	 * Per-agent record made at registration: the delay time in seconds, and the rotation command
	 * that stays attached to the agent's commands while the agent is inside the delay.
	 */
	class RotationEntry implements Serializable{
		private static final long serialVersionUID = 1L;
		
		private final double duration;
		
		/**
		 * The command is transient, so default Java serialization skips it; the annotation marks
		 * it for the engine's own serialization instead.
		 */
		@MireMexCustomSerialization
		private final transient RotationCommand state;
		
		RotationEntry(double duration, RotationCommand state){
			this.duration = duration;
			this.state = state;
		}
	}

	/**
	 * Angle of rotation.
	 * 
	 * @param agent input agent
	 * @return rotation angle in RAD
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.RADIAN)
	public double angle(T agent){
		// The default is no rotation. Override this to give a per-agent angle in radians; a
		// negative angle makes register negate the speed.
		return 0;
	}
	
	public final double angle(T agent, AngleUnits units){
		// Reads the radian value from angle(agent) and converts it to the requested units.
		// register calls this with radians, so overriding angle(agent) alone is enough to drive
		// the rotation.
		return RADIAN.convertTo(angle(agent), units);
	}
	
	@MireMexInternalCodegenAPI
	public AngleUnits getUnitsForCodeOf_angle(){
		return AngleUnits.RADIAN;
	}
	
	@MireMexInternalCodegenAPI
	public AngleUnits getUnitsOf_angle(){
		return AngleUnits.RADIAN;
	}
	
	/**
	 * Angular speed.
	 * 
	 * @param agent input agent
	 * @return rotation speed in RAD_PER_SECOND
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.RAD_PER_SECOND)
	public double rotationSpeed(T agent){
		// The default speed is zero, which register turns into a zero-length delay rather than a
		// division by zero.
		return 0;
	}
	
	public final double rotationSpeed(T agent, RotationSpeedUnits units){
		// Reads the radians-per-second value from rotationSpeed(agent) and converts it to the
		// requested units.
		return RAD_PER_SECOND.convertTo(rotationSpeed(agent), units);
	}
	
	@MireMexInternalCodegenAPI
	public RotationSpeedUnits getUnitsForCodeOf_rotationSpeed(){
		return RotationSpeedUnits.RAD_PER_SECOND;
	}
	
	@MireMexInternalCodegenAPI
	public RotationSpeedUnits getUnitsOf_rotationSpeed(){
		return RotationSpeedUnits.RAD_PER_SECOND;
	}
	
	/**
	 * The code called when an entity enters the block, before its rotation animation starts.
     * <br>&bull; By default, the code is empty.
 	 * 
 	 * @param entity entity that enters the block
	 */
    public void onEnter(T entity) {
    	
    }

    /**
     * The code called when an entity has finished its rotation and is about to exit the block,
     * right after its rotation animation is stopped.
     * <br/>&bull; By default, it is empty.
	 * 
	 * @param entity entity that is about to exit the block
	 */
	public void onAtExit(T entity) {
    	
    }
	
	/**
	 * The code called when an entity leaves the block.
     * <br>&bull; By default, the code is empty.
	 * 
	 * @param entity entity that leaves the block
	 */
	public void onExit(T entity) {
    	
    }
	
	/**
     * The code called when an entity is removed from the block.
     * <br>&bull; By default, the code is empty.
	 * 
	 * @param entity entity that is to be removed from the block
	 */
	public void onRemove(T entity) {
    	
    }
	
	/**
	 * Sets all the parameters of this ConveyorRotation block to their default values.
	 */
	@Override
	public void setParametersToDefaultValues(){
		// This block adds no parameters of its own, so only the parent's defaults are reset.
		super.setParametersToDefaultValues();
	}
	
	
	
	/**
	 * Insertion-ordered map from each agent between transfer entry and delay exit to its rotation
	 * entry. A repeat registration of the same agent replaces the earlier entry.
	 */
	@MireMexCustomSerialization
	private transient LinkedHashMap<T, RotationEntry> entries = new LinkedHashMap<T, RotationEntry>();
	
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors9 = createElementDescriptors(ConveyorRotation_xjal.class);
	
	@MireMexInternalCodegenAPI
	@SuppressWarnings("hiding")
	protected static final int _STATECHART_COUNT_xjal = 0;
		
	/**
	 * Embedded delay that holds each agent for its registered rotation duration; it is recreated
	 * on every initStructure call.
	 */
	public Delay<T> delay;
	/**
	 * Embedded transfer at the block's entry; its onEnter is where each agent gets registered.
	 */
	public PlainTransfer<T> enter;
	/**
	 * External ports. In doCreate, in is mapped onto the transfer's input and out onto the delay's
	 * output.
	 */
	public Port<Object, Object> in = new Port<Object, Object>(this);
	public Port<Object, Object> out = new Port<Object, Object>(this);
	
	/* presentation */
	@MireMexInternalCodegenAPI
	@SuppressWarnings("hiding")
	protected static final int
	_rectangle = 2,
	_iconOval1 = 3,
	_iconOval2 = 4,
	_iconLine4 = 5,
	_iconOval3 = 6,
	_arc = 7,
	_polyline = 8,
	_iconMnemonic = 9,
	_SHAPE_NEXT_ID_xjal = 10;
	
	protected ShapeRectangle rectangle;
	protected ShapeOval iconOval1;
	protected ShapeOval iconOval2;
	protected ShapeLine iconLine4;
	protected ShapeOval iconOval3;
	protected ShapeArc arc;
	protected ShapePolyLine polyline;
	protected ShapeGroup iconMnemonic;
	/* presentation end */
	
	@SuppressWarnings("hiding") 	
	protected Level
		level1;

	/**
	 * Holds the parent's levels followed by level1; createLevels fills it.
	 */
	private Level[] levels9;
	
	protected Delay<T> instantiate_delay_xjal(){
		// Delay subclass that forwards its timing and lifecycle callbacks to this block, so the
		// user hooks and the animation handling live in one place.
		return new Delay<T>(getEngine(), this, null) {
		@Override
		@MireMexInternalCodegenAPI
		public boolean isLoggingToDB(LoggingType loggingType) {
			return false;
		}

		@Override
		public double delayTime(T agent)  {
			// The delay time is the duration stored at registration, in seconds, matching the
			// units this subclass declares.
			return ConveyorRotation_xjal.this.getDuration(this, agent) ;
		}
		
		@Override
			@MireMexInternalCodegenAPI
			public com.miremex.engine.TimeUnits getUnitsForCodeOf_delayTime() {
				return com.miremex.engine.TimeUnits.SECOND;
			}
		
		@Override
		public void onEnter(T entity, double vehicleSlotNo)  {
			// The slot number is ignored; entering the delay starts the rotation animation.
			ConveyorRotation_xjal.this.onDelayEnter(this, entity, vehicleSlotNo) ;
		}
		
		@Override
		public void onAtExit(T entity) {
			ConveyorRotation_xjal.this.onDelayAtExit(this, entity) ;
		}
		
		@Override
		public void onExit(T entity) {
			ConveyorRotation_xjal.this.onDelayExit(this, entity) ;
		}
		
		@Override
		public void onRemove(T entity) {
			ConveyorRotation_xjal.this.onDelayRemove(this, entity) ;
		}
	};
}

	private void setupDelay(Delay<T> mainElement, com.miremex.engine.database.TableInput tableInput)
	{
					// Copies the delay's own defaults, except that maximumCapacity is set to true
					// and restoreEntityLocationOnExit is set to false.
					mainElement.type = mainElement._type_DefaultValue_xjal()
		;
					mainElement.capacity = mainElement._capacity_DefaultValue_xjal()
		;
					mainElement.maximumCapacity = true;
					mainElement.entityLocation = mainElement._entityLocation_DefaultValue_xjal()
		;
					mainElement.pushProtocol = mainElement._pushProtocol_DefaultValue_xjal()
		;
					mainElement.restoreEntityLocationOnExit = false;
					mainElement.forceStatisticsCollection = mainElement._forceStatisticsCollection_DefaultValue_xjal()
		;
	}
	
	@MireMexInternalCodegenAPI
	private void setDelaySpeed(Delay<T> mainElement, com.miremex.engine.database.TableInput tableInput)
	{
				// Fixed speed of 10 in MPS units; the table input is not read.
				mainElement.setSpeed(10D, MPS
		);
	}
	
	protected PlainTransfer<T> instantiate_enter_xjal(){
		return new PlainTransfer<T>(getEngine(), this, null) {
		@Override
		@MireMexInternalCodegenAPI
		public boolean isLoggingToDB(LoggingType loggingType) {
			return false;
		}

		@Override
		public void onEnter(T movableAgent)  {
			ConveyorRotation_xjal.this.onTransferEnter(this, movableAgent) ;
		}
	};
	}
	
	/**
	 * The transfer keeps its defaults; only its speed is set separately.
	 */
	private void setupTransfer(PlainTransfer<T> mainElement, com.miremex.engine.database.TableInput tableInput)
	{

	}
	
	@MireMexInternalCodegenAPI
	private void setTransferSpeed(PlainTransfer<T> mainElement, com.miremex.engine.database.TableInput tableInput)
	{
				mainElement.setSpeed(10D, MPS
		);
	}
	
	private double getDuration(Delay<T> delay, T agent){
		// Requires that the agent was registered first. The transfer's output feeding the delay's
		// input ensures this; for an unregistered agent, get returns null and this line throws
		// NullPointerException.
		return entries.get(agent).duration;
	}
	
	/**
	 * The user hook runs first, then the rotation command is attached.
	 */
	private void onDelayEnter(Delay<T>delay, T agent, double vehicleSlotNo)  {
		onEnter(agent);
		
		// Start the animation.
		startAnimation(agent);
	}
	
	/**
	 * Detaches the command before the user hook runs. The entry is still present at this point,
	 * which stopAnimation needs.
	 */
	private void onDelayAtExit(Delay<T>delay, T agent)  {
		stopAnimation(agent);
		
		onAtExit(agent);
	}
	
	/**
	 * Drops the entry before calling the user hook, so onExit cannot read this agent's entry.
	 */
	private void onDelayExit(Delay<T>delay, T agent)  {
		unregister(agent);
		
		onExit(agent);
	}
	
	/**
	 * Only calls the user hook; remove below handles the animation and entry cleanup for removals
	 * made through this block.
	 */
	private void onDelayRemove(Delay<T>delay, T agent)  {
		onRemove(agent);
	}
		
	private void onTransferEnter(PlainTransfer<T> plainTransfer, T movableAgent)  {
		register(movableAgent);
	}
	
	/**
	 * Reads the angle in radians and the speed in radians per second, and gives the speed a
	 * negative sign when the angle is negative. It stores duration = |angle / speed|, or zero when
	 * the speed is zero. Example: angle -1.5 and speed 0.5 give speed -0.5 and a duration of 3 s.
	 * Angle 1.2 and speed 0.4 also give 3 s. The command records the current time in seconds
	 * together with the angle and the signed speed.
	 */
	void register(T agent){
		double angle = angle(agent, RADIAN);
		double speed = rotationSpeed(agent, RAD_PER_SECOND);
		
		// Only a negative angle flips the speed; a negative speed paired with a positive angle is
		// kept as given.
		if(angle < 0) 
			speed = -speed;
		
		double duration = 0;
		// A zero speed keeps the duration at zero instead of dividing by zero.
		if(speed != 0)
			duration = Math.abs(angle / speed);
		
		RotationCommand co = new RotationCommand(time(SECOND), angle, speed);
	
		// put replaces any earlier entry for the same agent.
		entries.put(agent, new RotationEntry(duration, co));
	}
	
	void unregister(T agent){
		entries.remove(agent);
	}
	
	/**
	 * Adds the stored command to the agent's command list. The agent must be registered, otherwise
	 * entry is null and the next line throws.
	 */
	void startAnimation(T agent){
		RotationEntry entry = entries.get(agent);
		RotationCommand rc = entry.state;
		
		AgentCommands.of(agent).add(rc);
	}
	
	/**
	 * Removes the same command instance that startAnimation added, found through the entry.
	 */
	void stopAnimation(T agent){
		RotationEntry entry = entries.get(agent);
		RotationCommand rc = entry.state;
		
		AgentCommands.of(agent).remove(rc);
	}
	
	@Override
	public Agent remove(Agent agent) {
		if(!entries.containsKey(agent))
			return null;
		
		T t = (T)agent;
		stopAnimation(t);
		unregister(t);
		return delay.remove(agent);
	}
	
	private double currentTime(){
		return time();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
			return super.isPublicPresentationDefined() || false
			;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent embeddedAgent) {
			return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
	}
	/**
	 * Offsets of the three polyline points relative to the polyline's position; onLevelsCreated
	 * reads them.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX_xjal() { return new double[]{0.0, -4.0, -8.0};
	};
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY_xjal() { return new double[]{0.0, -4.0, 0.0};
	};
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDZ_xjal() { return new double[]{0.0, 0.0, 0.0};
	};
	
	@MireMexInternalCodegenAPI
	private void addLevelElements(){level1.addAll(new LevelElement[] {}
	);}

	@Override 		public Level[] getLevels() {
		return levels9;
	}

	
	@MireMexInternalCodegenAPI
	@SuppressWarnings("unused")
	private void onLevelsCreated(){
		// Builds the icon shapes once level1 exists; onBeforeInit later groups the six small
		// shapes.
		rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 180D, -215D, 0D, Math.toRadians(0D), null, ColorConstants.purple, 40D, 30D, 10D, 1D, LINE_STYLE_SOLID
		);
					iconOval1 = new ShapeOval(SHAPE_DRAW_2D, true, -11D, 5D, 0D, Math.toRadians(0D), ColorConstants.white, null, 3D, 3D, 10D, 2D, LINE_STYLE_SOLID
		);
					iconOval2 = new ShapeOval(SHAPE_DRAW_2D, true, 9D, 5D, 0D, Math.toRadians(0D), ColorConstants.white, null, 3D, 3D, 10D, 2D, LINE_STYLE_SOLID
		);
					iconLine4 = new ShapeLine(SHAPE_DRAW_2D, true, -11D, 2D, 0D, ColorConstants.white, 20D, 0D, 0D, 2D, 10D, LINE_STYLE_SOLID
		);
					iconOval3 = new ShapeOval(SHAPE_DRAW_2D, true, -6D, -3D, 0D, Math.toRadians(0D), null, ColorConstants.white, 2.5D, 2.5D, 10D, 1D, LINE_STYLE_SOLID
		);
					arc = new ShapeArc(SHAPE_DRAW_2D, true, 7.515d, -8.276d, 0D, Math.toRadians(0D), ColorConstants.white, null, 4.814d, 4.814d, 10D, 0D, -1.4695671769160037d, 4.532620280482161d, 2D, LINE_STYLE_SOLID
		);
					polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, 7D, -7D, 0D, null, ColorConstants.white, 3, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), true, 10D, 2D, LINE_STYLE_SOLID
		);
	}

	@MireMexInternalCodegenAPI
	private void onBeforeInit(){
		// Relies on createLevels having already built these six shapes during construction.
		iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 201D, -199D, 0D, Math.toRadians(0D), new Object[]{iconOval1, iconOval2, iconLine4, iconOval3, arc, polyline, }
		);
	}
	
	@MireMexInternalCodegenAPI
	private void onInitDone(){
		
	}
	
	private void createLevels(){
		// level1 must exist before onLevelsCreated runs and before doCreate initializes it.
		level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0, true, true);
		levels9 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level1});
		
		onLevelsCreated();
	}
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape()
	{
		return presentation;
	}
	
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape()
	{
		return icon;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors9;
	}
	
		@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> obj) {
		// Compares by identity to name the two ports, otherwise defers to the parent.
		if (in == obj) return "in";
		if (out == obj) return "out";
		return super.getNameOf(obj);
	}
	@Override 
	public String getNameOf(Agent agent) {	
				// Compares by identity to name the two embedded blocks, otherwise defers to the
				// parent.
				if (agent == delay) {
							return "delay";
					}
				if (agent == enter) {
							return "enter";
					}
		return super.getNameOf(agent);
	}
	
	@Override 
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {	
		return super.getAnimationSettingsOf(agent);
	}
	
	
	@Override
		public String getNameOf(AgentList<?> agentList) {
		return super.getNameOf(agentList);
	}
	

	@Override
		public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
		return super.getAnimationSettingsOf(agentList);
	}
	
	/* Constructor 2 */
	public ConveyorRotation_xjal (Engine __engine, Agent __owner, AgentList<? extends ConveyorRotation_xjal > __population) {
			super(__engine, __owner, __population);
						
		// Builds the embedded delay, the transfer and the levels during construction.
		initStructure();
	}

	@SuppressWarnings("deprecation")
@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		// Reruns the structure hook after the parent handles the owner change.
		onStructureReady();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		// After the parent rebuilds its base structure, this block recreates its embedded blocks
		// and levels.
		initStructure();
	}

	@MireMexInternalCodegenAPI
	private void initStructure() {
		// Each call creates a fresh delay and transfer, then the levels and shapes.
		delay = instantiate_delay_xjal();;
		enter = instantiate_enter_xjal();;
				createLevels();
		onStructureReady();
	}
	
	@SuppressWarnings("unused")
	@MireMexInternalCodegenAPI
	private void onStructureReady() {
	}
	
public ConveyorRotation_xjal() {
	}
	
	@MireMexInternalCodegenAPI
	private void resetPlainVariables(){	}
	/* doCreate() */
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		// Setup order: parent creation, variables, the icon group, then the level, presentation
		// and icon initialization, and finally the embedded blocks and their wiring.
		super.doCreate();	
		resetPlainVariables();	
		setupPlainVariables();
						
		Map<Object, Object> usdCollections = (Map<Object, Object>)getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<Object, Object>());
		// Groups the icon shapes before icon.initialize_xjal below uses iconMnemonic.
		onBeforeInit();
		
		addLevelElements();		
		level1.initialize();
				presentation.initialize_xjal(false, false, 
			level1 );
					presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
			

				// plain vars
		resetPlainVariables();
		// end of plain vars
		
		icon.initialize_xjal((com.miremex.engine.presentation.ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.ConveyorRotation_xjal.icon", "modelElementDescriptors"), true, true, 
			rectangle, iconMnemonic );
					icon.setIconOffsets(180.0, -210.0);
			
				// Each embedded block is configured and given its speed before createAsEmbedded.
				setupDelay(delay, null);
		setDelaySpeed(delay, null);
				delay.createAsEmbedded();;
				setupTransfer(enter, null);;
		setTransferSpeed(enter, null);
				enter.createAsEmbedded();;
				// Wiring chain: block in → transfer → delay → block out. This order is what
				// guarantees registration happens before getDuration reads the entry.
				out.map((Port) delay.out);
				in.map((Port) enter.in);
				enter.out.connect(delay.in);;
				setupInitialConditions_xjal(ConveyorRotation_xjal.class);
		onInitDone();
		
	}
	/* doStart() */
	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
				// Starts the delay, then the transfer, after the parent has started.
				delay.startAsEmbedded();
				enter.startAsEmbedded();
		
	}
	
		@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		setupPlainVariables();
				
	}
	
		@MireMexInternalCodegenAPI
	private void setupPlainVariables(){
	}
	
	
		// Tree-related code //
	public ConveyorTurntableController_xjal get_ConveyorTurntableController_xjal() {
		// Returns the owner only when it is a turntable controller; otherwise returns null.
		Agent parent = getOwner();
		if (parent instanceof ConveyorTurntableController_xjal) {
			return (ConveyorTurntableController_xjal)parent;
		}
		return null;
	}
	public ConveyorTurnStationController_xjal get_ConveyorTurnStationController_xjal() {
		Agent parent = getOwner();
		if (parent instanceof ConveyorTurnStationController_xjal) {
			return (ConveyorTurnStationController_xjal)parent;
		}
		return null;
	}
	public ConveyorSystem_xjal get_ConveyorSystem_xjal() {
		// Looks up through a turntable owner first, then through a turn station owner. Returns
		// null when neither one yields a system.
		ConveyorTurntableController_xjal tt = get_ConveyorTurntableController_xjal();
		if (tt != null) {
			ConveyorSystem_xjal res = tt.get_ConveyorSystem_xjal();
			if (res != null) {
				return res;
			}
		}
		ConveyorTurnStationController_xjal ts = get_ConveyorTurnStationController_xjal();
		if (ts != null) {
			ConveyorSystem_xjal res = ts.get_ConveyorSystem_xjal();
			if (res != null) {
				return res;
			}
		}
		return null;
	}
	public MHLSettings get_MHLSettings() {
		// Uses the same owner lookup order as get_ConveyorSystem_xjal, returning null when neither
		// owner yields settings.
		ConveyorTurntableController_xjal tt = get_ConveyorTurntableController_xjal();
		if (tt != null) {
			MHLSettings res = tt.get_MHLSettings();
			if (res != null) {
				return res;
			}
		}
		ConveyorTurnStationController_xjal ts = get_ConveyorTurnStationController_xjal();
		if (ts != null) {
			MHLSettings res = ts.get_MHLSettings();
			if (res != null) {
				return res;
			}
		}
		return null;
	}
		public java.util.List getEmbeddedObjects() {
		java.util.List result = super.getEmbeddedObjects();
		// Starts a new list when the parent returns none, then appends the delay and the transfer.
		if (result == null) {
			result = new java.util.LinkedList();
		}
				result.add(delay);
				result.add(enter);
				return result;
	}
	
	@Override public AgentList<? extends ConveyorRotation_xjal> getPopulation() {
		return (AgentList<? extends ConveyorRotation_xjal>) super.getPopulation();
	}
		@Override public List<? extends ConveyorRotation_xjal> agentsInRange(double r) {
		return (List<? extends ConveyorRotation_xjal>) super.agentsInRange(r);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType loggingType) {
		return false;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Releases the ports and embedded blocks before the parent is destroyed.
		in.onDestroy();
		out.onDestroy();
		delay.onDestroy();
		enter.onDestroy();
		super.onDestroy();
	}
	
	@SuppressWarnings("unused")
	@Override	
	@MireMexInternalCodegenAPI
	public void doFinish() {
		// Finishes the parent first, then the delay and the transfer.
		super.doFinish();
		delay.doFinish();
		enter.doFinish();
	}
	
}
