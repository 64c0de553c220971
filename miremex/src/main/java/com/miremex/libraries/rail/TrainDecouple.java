/*
 * Splits cars off a rail train inside a flowchart, sending the shortened train to out and a new
 * train built from the removed cars to outDecoupled. A train arriving at in is held by the
 * embedded processBlock, a manual Delay, whose onEnter hook schedules a zero-timeout ProcessEvent.
 * The event calls decouple, which moves nCars cars from the front or rear into the agent made by
 * newTrain. The new train goes into the embedded decoupledBlock, and the original is then either
 * released through out or deleted when no cars remain. The originalTrains map carries each
 * original train to onExitDecoupled, and the remaining members build the block's icon, counters,
 * parameters and engine lifecycle.
 */
package com.miremex.libraries.rail;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;
import com.miremex.libraries.processmodeling.Source;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Block to decouple a train's cars.
 */
@SuppressWarnings("all")
public class TrainDecouple<T1 extends Agent, T2 extends Agent> extends RailBlock_xjal implements ResourceCompatibleBlock {

	/**
	 * If <code>true</code>, the number of cars defined by nCars
	 * will be decoupled from the head (front) of the train, otherwise - from the tail (rear).
	 */
	public boolean decoupleFirstCars;

	/**
	 * Number of cars to decouple from the train.
	 */
	public int nCars(T1 agent){
		// The default takes exactly one car from each train. decouple raises an error on a
		// negative result, and on zero it releases the train unchanged with no decoupled train.
		return 1;
	}
	
	/**
	 * Defines an empty train which should be filled in with decoupled cars in appropriate order (see decoupleFirstCars property).
	 */
	public Agent newTrain(){
		// decouple calls this once per decoupling and fills the returned agent with cars, so every
		// call should yield a fresh agent that is not yet in any train.
		return new Agent();
	}
	
	/**
	 * Specifies if the new train is added to a custom population.
	 * Initial value is false.
	 */
	public boolean addToCustomPopulation;
	
	/**
	 * Custom population the new train is added to.
	 */
	public AgentList population(T2 agent){ return null; }

	/**
	 * Called before the decoupling is about to be executed.
	 * <table>
	 * <tr><td><b>Self:</b></td><td>train being processed by the block</td></tr>
	 * </table>
	 */
	public void onEnter(T1 agent){}

	/**
	 * Executed when a train exits the block, i.e. after the decoupling is already performed.
	 * <table>
	 * <tr><td><b>Self:</b></td><td>train being processed by the block</td></tr>
	 * </table>
	 */
	public void onExit(T1 agent){}

	/**
	 * Executed when the resulting decoupled train exits the block.
	 * <table>
	 * <tr><td><b>Self:</b></td><td>train from which cars were decoupled</td></tr>
	 * <tr><td><b>decoupledTrain:</b></td><td>train with decoupled cars</td></tr>
	 * </table>
	 */
	public void onExitDecoupled(T1 agent, T2 decoupledTrain){}


	/**
	 * Named Flowchart input port for connecting relevant blocks.
	 */
	public FlowchartMappedPort in = new FlowchartMappedPort(this);

	/**
	 * Named Flowchart output port for connecting relevant blocks.
	 */
	public FlowchartMappedPort out = new FlowchartMappedPort(this);

	/**
	 * Named Flowchart output port for connecting relevant blocks.
	 */
	public FlowchartMappedPort outDecoupled = new FlowchartMappedPort(this);


	/**
	 * Event that decouples cars from a train held in the process block.
	 */
	public static class ProcessEvent<T1 extends Agent, T2 extends Agent> extends DynamicEvent {
		
		/**
		 * The train this event will decouple; it is held in processBlock until the event fires.
		 */
		public T1 train;

		public ProcessEvent(TrainDecouple decouple,double time,T1 train){
			// absolute is false, so time is an offset from the moment of scheduling.
			this(decouple,time,false,train);
		}

		public ProcessEvent(TrainDecouple decouple,double time,TimeUnits units,T1 train){
			this(decouple,time,units,false,train);
		}
		
		/**
		 * The engine-level DynamicEvent is bound to the decouple block, which execute later
		 * retrieves through getAgent.
		 */
		public ProcessEvent(TrainDecouple decouple, double time, boolean absolute, T1 train){
			super(decouple, time, absolute);
			this.train = train;
		}

		public ProcessEvent(TrainDecouple decouple, double time, TimeUnits timeUnits, boolean absolute, T1 train){
			super(decouple, time, timeUnits, absolute);
			this.train = train;
		}

		/**
		* This method is called when the event occurs.
		*/
		@Override
		@MireMexInternalCodegenAPI
		public void execute(){
			// Runs the base event handling first, then routes to the owning block's handler with
			// the stored train.
			super.execute();
			((TrainDecouple)getAgent()).on_ProcessEvent_xjal(train);
		}
	}

	/**
	 * Agent's Parameters.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	/**
	 * Agent's Elements.
	 */
	@MireMexInternalCodegenAPI
	private static  Map<String, IElementDescriptor> elementDescriptors6=createElementDescriptors(TrainDecouple.class);

	/**
	 * Agent's Statecharts
	 */
	@MireMexInternalCodegenAPI
	protected final static int _STATECHART_COUNT_xjal = 0;

	/**
	 * Block through which the decoupled trains exit.
	 */
	public Enter<Agent> decoupledBlock;

	/**
	 * Process block that holds the train until the decoupling is performed.
	 */
	public Delay<T1> processBlock;

	@MireMexInternalCodegenAPI
	protected final static Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);
	
	@MireMexInternalCodegenAPI
	protected final static Font _text16_Font = new Font("SansSerif", Font.BOLD, 14);
	
	@MireMexInternalCodegenAPI
	protected final static Font _iconInfoIn_Font = new Font("SansSerif", Font.PLAIN, 10);
	
	@MireMexInternalCodegenAPI
	protected final static Font _iconInfoOut_Font = _iconInfoIn_Font;
	
	@MireMexInternalCodegenAPI
	protected final static Font _iconInfoOutDecouple_Font = _iconInfoIn_Font;
	
	/**
	 * The true flag makes java.awt.Color read the int's top byte as the alpha channel.
	 */
	protected final static Color _roundRectangle_Fill_Color = new Color(1845483264 , true);
	
	protected final static Color _iconBackground_Fill_Color = new Color(-84223 , true);
	
	/**
	 * Shape identifiers.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _ParametersLabel = 2,
			_roundRectangle1 = 3,
			_roundRectangle = 4,
			_text16 = 5,
			_group10 = 6,
			_iconFakeShape = 7,
			_iconInfoIn = 8,
			_iconInfoOut = 9,
			_iconInfoOutDecouple = 10,
			_iconInfo = 11,
			_iconBackground = 12,
			_line = 13,
			_line1 = 14,
			_line2 = 15,
			_line3 = 16,
			_iconMnemonic = 17,
			_SHAPE_NEXT_ID_xjal = 18;

	protected ShapeText ParametersLabel;
	
	protected ShapeRoundedRectangle roundRectangle1;
	
	protected ShapeRoundedRectangle roundRectangle;
	
	protected ShapeText text16;
	
	protected ShapeGroup group10;
	
	protected ShapeLine iconFakeShape;
	
	protected ShapeText iconInfoIn;
	
	protected ShapeText iconInfoOut;
	
	protected ShapeText iconInfoOutDecouple;
	
	protected ShapeGroup iconInfo;
	
	protected ShapePolyLine iconBackground;
	
	protected ShapeLine line;
	
	protected ShapeLine line1;
	
	protected ShapeLine line2;
	
	protected ShapeLine line3;
	
	protected ShapeGroup iconMnemonic;

	/**
	 * Keeps the inherited behaviour and only restates it for the engine's generated API.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined(){
		return super.isPublicPresentationDefined();
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent){
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	protected Level level1;
	
	@MireMexInternalCodegenAPI
	private Level[] levelArray;
	
	
	/**
	 * Map that links trains passed through decoupledBlock with original trains before decoupling
	 */
	private LinkedHashMap<Agent, T1> originalTrains = new LinkedHashMap<>();

	/**
	 * Points of the icon background polygon.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDX_xjal(){
		// Six x-offsets that pair index by index with the y-offsets below; the count matches the 6
		// passed to ShapePolyLine in onLevelsCreated.
		return new double[]{0,  20,  22,  22,  19,  -2};
	}

	/**
	 * Points of the icon background polygon.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDY_xjal(){
		return new double[]{0,  0,  1,  21,  22,  2};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDZ_xjal(){
		// All z-offsets are zero, so the icon background lies flat in one plane.
		return new double[]{0,  0,  0,  0,  0,  0};
	}

	@MireMexInternalCodegenAPI
	private void addLevelElements(){
		// group10 is built in initCollections, so doCreate must call that before this method, or a
		// null would be added to the level.
		level1.addAll(new LevelElement[]{ParametersLabel, group10});
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shapeId,int subIndex,double x,double y){
		// Both icon cases return false after acting; any other shape id is left to the superclass.
		switch(shapeId){
			
			case _iconInfo:
				{
					
					ShapeGroup source = iconInfo;
					
								// Clicking the counter group always hides the counters and turns
								// the marker line red.
								setCountersVisible(false);
								iconFakeShape.setColor(ColorConstants.red);
						
					return false;
				}
			
			case _iconBackground:
				{
					
					ShapePolyLine source = iconBackground;
					
								// Clicking the background toggles the counters, and the marker
								// shows yellow while they are visible and red while hidden.
								setCountersVisible(!isCountersVisible());
								iconFakeShape.setColor(isCountersVisible() ? ColorConstants.yellow : ColorConstants.red);
						
					return false;
				}
			
			default:
					return super.onShapeClick(shapeId,subIndex,x,y);
		}
	}

	@MireMexInternalCodegenAPI
	private void updateInCounter( final ShapeText self ){
		
			self.setX(0);
			self.setY(0);
			// Called on every dynamic update of iconInfoIn, so the text tracks the in port's count
			// live.
			self.setText(in.count());
		
	}

	@MireMexInternalCodegenAPI
	private void updateOutCounter( final ShapeText self ){
		
			self.setX(24);
			self.setY(0);
			self.setText(out.count());
		
	}

	@MireMexInternalCodegenAPI
	private void updateOutDecoupledCounter( final ShapeText self ){
		
			self.setX(24);
			self.setY(20);
			// Sits below the out counter at y 20, so the two output counts do not overlap.
			self.setText(outDecoupled.count());
		
	}

	@MireMexInternalCodegenAPI
	private void updateIconVisibility( final ShapeGroup self ){
		
			self.setVisible(isCountersVisible());
		
	}

	@MireMexInternalCodegenAPI
	private void updateIconBackground( final ShapePolyLine self ){
		
			// The fill colour switches on whether processBlock's in port count is positive, so the
			// icon looks different once a train has entered.
			self.setFillColor(RailColors.iconFillColor(processBlock.in.count() > 0));
		
	}

	@Override
	public Level[] getLevels(){
		return levelArray;
	}

	@MireMexInternalCodegenAPI
	private void onLevelsCreated(){
		// Creates every leaf shape before initCollections groups them, so createLevels has to run
		// before doCreate.
		ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70,  60,  0,  0, ColorConstants.gray,  "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
		roundRectangle1 = new ShapeRoundedRectangle(true , -350,  -190,  0,  null, ColorConstants.maroon, (double)300, (double)30, (double)10, (double)1, LINE_STYLE_SOLID);
		roundRectangle1.setVisible(false);
		roundRectangle = new ShapeRoundedRectangle(true , -350,  -190,  0,  ColorConstants.black, _roundRectangle_Fill_Color, (double)300, (double)280, (double)10, (double)1, LINE_STYLE_SOLID);
		roundRectangle.setVisible(false);
		text16 = new ShapeText(SHAPE_DRAW_2D, true, -340,  -184,  0,  0, ColorConstants.white,  "Flowchart", _text16_Font, ALIGNMENT_LEFT);
		text16.setVisible(false);
		iconFakeShape = new ShapeLine(SHAPE_DRAW_2D, true , 205,  -295,  0, ColorConstants.red,(double)14,(double)0,(double)0,(double)2,(double)0, LINE_STYLE_SOLID);
		// The anonymous subclass refreshes position and text before the base update, so each
		// redraw shows the current count.
		iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 15,  -1,  0,  0, ColorConstants.blue,  "0", _iconInfoIn_Font, ALIGNMENT_RIGHT){
			@Override
			public void updateDynamicProperties(){ 
				updateInCounter(this); 
				super.updateDynamicProperties(); 
			}
		};
		iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 13,  1,  0,  0, ColorConstants.blue,  "0", _iconInfoOut_Font, ALIGNMENT_LEFT){
			@Override
			public void updateDynamicProperties(){ 
				updateOutCounter(this); 
				super.updateDynamicProperties(); 
			}
		};
		iconInfoOutDecouple = new ShapeText(SHAPE_DRAW_2D, true, 14,  5,  0,  0, ColorConstants.blue,  "0", _iconInfoOutDecouple_Font, ALIGNMENT_LEFT){
			@Override
			public void updateDynamicProperties(){ 
				updateOutDecoupledCounter(this); 
				super.updateDynamicProperties(); 
			}
		};
		// Besides refreshing its fill, the polygon forwards clicks to onShapeClick with its own id
		// so the toggle logic stays in one place.
		iconBackground = new ShapePolyLine(SHAPE_DRAW_2D,true , 200,  -301,  0, null, _iconBackground_Fill_Color,6,_iconBackground_pointsDX_xjal(),_iconBackground_pointsDY_xjal(),_iconBackground_pointsDZ_xjal(),true,(double)10,(double)1, LINE_STYLE_SOLID){
			@Override
			public void updateDynamicProperties(){ 
				updateIconBackground(this); 
				super.updateDynamicProperties(); 
			}
			@MireMexInternalCodegenAPI
			public boolean onClick(double x,double y){
				return TrainDecouple.this.onShapeClick(_iconBackground,0,x,y);
			}
		};
		line = new ShapeLine(SHAPE_DRAW_2D, true,  -12,  -11,  0,  ColorConstants.maroon,  (double)7,  (double)0,  (double)0,  (double)1,  (double)10, LINE_STYLE_SOLID);
		line1 = new ShapeLine(SHAPE_DRAW_2D, true,  -12,  -7,  0,  ColorConstants.maroon,  (double)7,  (double)0,  (double)0,  (double)1,  (double)10, LINE_STYLE_SOLID);
		line2 = new ShapeLine(SHAPE_DRAW_2D, true,  -10,  -12,  0,  ColorConstants.maroon,  (double)0,  (double)6,  (double)0,  (double)1,  (double)10, LINE_STYLE_SOLID);
		line3 = new ShapeLine(SHAPE_DRAW_2D, true,  -7,  -12,  0,  ColorConstants.maroon,  (double)0,  (double)6,  (double)0,  (double)1,  (double)10, LINE_STYLE_SOLID);
	}

	@MireMexInternalCodegenAPI
	private void initCollections(){
		// A hidden group wrapping the three hidden flowchart shapes; it is added to level1 but
		// stays invisible unless made visible.
		group10 = new ShapeGroup(this, SHAPE_DRAW_2D, false, 450,  -190, (double)0, (double)0, roundRectangle1, roundRectangle, text16);
		group10.setVisible(false);
		// Visibility is recomputed from isCountersVisible on each update, which is how the click
		// handlers take effect.
		iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 200,  -300, (double)0, (double)0, iconInfoIn, iconInfoOut, iconInfoOutDecouple){
			@Override
			public void updateDynamicProperties(){ 
				updateIconVisibility(this); 
				super.updateDynamicProperties(); 
			}
			@MireMexInternalCodegenAPI
			public boolean onClick(double x,double y){
				return TrainDecouple.this.onShapeClick(_iconInfo,0,x,y);
			}
		};
		iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 224,  -283, (double)0, (double)0, line, line1, line2, line3);
	}

	@MireMexInternalCodegenAPI
	private void onCreated(){
	}

	private void createLevels(){
		// Level settings here make it both 2D and 3D, and levelArray appends it after any
		// inherited levels.
		level1 = new Level(this , "level1", SHAPE_DRAW_2D3D, 0, true, true);
		levelArray = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level1});
		// levels created 
		onLevelsCreated();
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape(){
		return presentation;
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape(){
		return icon;
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?,?> port) {
		// Ports are compared by identity, so only these exact mapped-port instances get their
		// names.
		if ( port == in ) return "in";
		if ( port == out ) return "out";
		if ( port == outDecoupled ) return "outDecoupled";
		return super.getNameOf(port);
	}

	/**
	 * @param engine - Engine instance of your model.
	 * @param owner - the owner agent of this agent, use <code>null</code> if this is
	 *                the root agent.
	 * @param population - the population this agent belongs to.
	 */
	public TrainDecouple(Engine engine, Agent owner, AgentList<? extends TrainDecouple> population) {
		super(engine, owner, population);
		// Both this constructor and instantiateBaseStructure_xjal call initStructure, so the
		// embedded blocks and levels exist whichever path creates the agent.
		initStructure();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal(){
		super.onOwnerChanged_xjal();
		initOwnerState();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal(){
		super.instantiateBaseStructure_xjal();
		initStructure();
	}

	@MireMexInternalCodegenAPI
	private void initStructure(){
		// The embedded blocks are instantiated here but configured, created and started only later
		// in doCreate and doStart.
		decoupledBlock = instantiate_decoupledBlock_xjal();
		processBlock = instantiate_processBlock_xjal();
		createLevels();
		initOwnerState();
	}

	@MireMexInternalCodegenAPI
	private void initOwnerState(){
	}

	public TrainDecouple () {}

	public TrainDecouple (boolean decoupleFirstCars, boolean addToCustomPopulation) {
		// Marks the parameters as supplied, then stores both flags directly with no change
		// notifications.
		markParametersAreSet();
		this.decoupleFirstCars = decoupleFirstCars;
		this.addToCustomPopulation = addToCustomPopulation;
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		this.decoupleFirstCars = _decoupleFirstCars_DefaultValue_xjal();
		this.addToCustomPopulation = _addToCustomPopulation_DefaultValue_xjal();
	}

	@Override 
	public boolean setParameter(String name, Object value, boolean useSetter) { 
		switch(name){ 
			// With useSetter the set_ method runs and fires change notifications; otherwise the
			// field is written silently. A value that is not a Boolean fails the cast.
			case "decoupleFirstCars": if (useSetter) set_decoupleFirstCars((boolean)value); else decoupleFirstCars = (boolean)value; return true; 
			case "addToCustomPopulation": if (useSetter) set_addToCustomPopulation((boolean)value); else addToCustomPopulation = (boolean)value; return true; 
		} 
		return super.setParameter(name, value, useSetter); 
	}

	@SuppressWarnings("unchecked") 
	@Override 
	public <T> T getParameter(String name) { 
		switch(name){ 
			// Boolean fields are boxed so that they fit the generic return type.
			case "decoupleFirstCars": return (T)Boolean.valueOf(decoupleFirstCars);
			case "addToCustomPopulation": return (T)Boolean.valueOf(addToCustomPopulation);
		} 
		return super.getParameter(name); 
	}

	@Override 
	public String[] getParameterNames() { 
		// The list is built once and kept in a static field, so every instance shares it and
		// inherits the superclass names that were present on the first call.
		if (parameterNames == null) {
			List<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			names.add("decoupleFirstCars");
			names.add("addToCustomPopulation");
			parameterNames = names.toArray(new String[names.size()]);
		}
		return parameterNames;
	}

	@Override 
	@MireMexInternalCodegenAPI 
	public Map<String, IElementDescriptor> getElementDesciptors(){ 
		return elementDescriptors6; 
	}

	/**
	 * @param timeout
	 * @param train
	 */
	public ProcessEvent create_ProcessEvent(double timeout,T1 train){
		// A relative timeout; onDelayEnter passes 0, so the event fires at the current model time.
		return new ProcessEvent<>(this,timeout,train);
	}

	/**
	 * @param timeout
	 * @param timeUnit
	 * @param train
	 */
	public ProcessEvent create_ProcessEvent(double timeout, TimeUnits timeUnit,T1 train){
		return new ProcessEvent<>(this,timeout,timeUnit,train);
	}
	
	/**
	 * @param timeout
	 * @param train
	 */
	@MireMexInternalAPI
	public ProcessEvent create_ProcessEvent_absoluteTime_xjal(double timeout,T1 train){
		// Here the timeout is an absolute model time, not an offset from now.
		return new ProcessEvent<>(this,timeout,true,train);
	}

	@MireMexInternalCodegenAPI
	public void on_ProcessEvent_xjal(T1 train) {
		// The sole path from the event into the decoupling logic.
		decouple(train);
	}

	@Override 
	public String getNameOf(Agent agent) { 
		if ( agent ==  decoupledBlock ) return "decoupledBlock"; 
		if ( agent ==  processBlock ) return "processBlock"; 
		return super.getNameOf(agent); 
	}

	@Override 
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) { 
		return super.getAnimationSettingsOf(agent); 
	}

	@Override 
	public String getNameOf(AgentList<?> list) { 
		return super.getNameOf(list); 
	}

	@Override 
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) { 
		return super.getAnimationSettingsOf(list); 
	}

	protected Enter<Agent> instantiate_decoupledBlock_xjal(){
		// Created with no population, and it never logs to the database. Each decoupled train
		// entering it triggers onDecoupledExit.
		Enter<Agent> obj = new Enter<Agent>(getEngine(), this, null){ 
			@Override @MireMexInternalCodegenAPI public boolean isLoggingToDB(LoggingType type){ return false; }
			@Override public void onEnter(Agent agent) { onDecoupledExit(this,agent); }
		};
		return obj;
	}

	private void setupEnter(Enter<Agent> enter,TableInput table) {
		enter.locationType = enter._locationType_DefaultValue_xjal();
		enter.locationXYZInNetwork = enter._locationXYZInNetwork_DefaultValue_xjal();
		enter.addToCustomPopulation = enter._addToCustomPopulation_DefaultValue_xjal(); 
		// Push protocol is off for the entry block.
		enter.pushProtocol = false; 	
	}

	@MireMexInternalCodegenAPI
	private void setEnterSpeed(Enter<Agent> enter,TableInput table) {
		enter.setSpeed(10, MPS );	}

	protected Delay<T1> instantiate_processBlock_xjal(){
		// Its enter and exit hooks drive the whole cycle: entering schedules the decoupling, and
		// exiting fires the user's onExit.
		Delay<T1> obj = new Delay<T1>(getEngine(), this, null){ 
			@Override @MireMexInternalCodegenAPI public boolean isLoggingToDB(LoggingType type){ return false; }
			@Override public void onEnter(T1 agent, double delayTime) { onDelayEnter(this,agent,delayTime); }
			@Override public void onExit(T1 agent) { onDelayExit(this,agent); }
		};
		return obj;
	}

	private void setupDelay(Delay<T1> delay,TableInput table) {
		// In MANUAL mode a train stays held until decouple calls stopDelay or remove, so the
		// scheduled event, not a timer, ends the hold.
		delay.type = Delay.MANUAL ;

		delay.capacity = delay._capacity_DefaultValue_xjal();
		// maximumCapacity is set to true for the holding block.
		delay.maximumCapacity = true;
		delay.entityLocation = delay._entityLocation_DefaultValue_xjal();
		delay.pushProtocol = delay._pushProtocol_DefaultValue_xjal();
		delay.restoreEntityLocationOnExit = delay._restoreEntityLocationOnExit_DefaultValue_xjal();
		delay.forceStatisticsCollection = delay._forceStatisticsCollection_DefaultValue_xjal(); 	
	}

	@MireMexInternalCodegenAPI
	private void setDelaySpeed(Delay<T1> delay,TableInput table) {
		delay.setSpeed(10, MPS );	}

	private void onDecoupledExit(Enter<Agent> block,Agent agent) {
		// remove both returns the original train and drops the entry, so the map only holds pairs
		// between decouple and the decoupled train's entry. For an agent with no entry,
		// onExitDecoupled gets null as the original.
		onExitDecoupled(originalTrains.remove(agent),(T2)agent);
	}

	private void onDelayEnter(Delay<T1> block,T1 agent,double delayTimeout) {
		// The decoupling is scheduled as an event at zero delay, so it is not run inside the
		// Delay's enter callback.
		create_ProcessEvent(0,agent);
	}

	private void onDelayExit(Delay<T1> block,T1 agent) {
		// Reached only when decouple releases a train that still has cars; trains emptied and
		// deleted in decouple never trigger it.
		onExit(agent);
	}

	@Override
	public String toString() {
		// The counts come from the embedded blocks' ports, not from this block's mapped ports.
		StringBuffer buffer = new StringBuffer();
		buffer.append(getFullName());
		buffer.append(": TrainDecouple\n Trains entered: ");
		buffer.append(processBlock.in.count());
		buffer.append("\nTrains exited: ");
		buffer.append(processBlock.out.count());
		buffer.append("\nTrains exited (decoupled): ");
		buffer.append(decoupledBlock.out.count());
		return buffer.toString();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate(){
		super.doCreate();
		// doCreate builds the collections, adds level elements, and initializes level1 and the
		// presentation, in that order.
		resetState();
		getRootBlock();
		Map uniqueMap = (Map) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
		initCollections();
		addLevelElements();
		level1.initialize();
		presentation.initialize_xjal(false, false,level1);
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		resetState();
		// Registers the four icon shapes with the model-element icon, offset so it lines up with
		// the shapes' 200, -300 origin.
		icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.rail.TrainDecouple.icon","modelElementDescriptors"),true, true, iconFakeShape, iconInfo, iconBackground, iconMnemonic);
		icon.setIconOffsets(200, -300);
		//--------------------------------------------------------------------------------------
		// Initialization of Enter block
		//--------------------------------------------------------------------------------------
		setupEnter(decoupledBlock,null); 		setEnterSpeed(decoupledBlock,null); 		decoupledBlock.createAsEmbedded();
		//--------------------------------------------------------------------------------------
		// Initialization of Delay block
		//--------------------------------------------------------------------------------------
		setupDelay(processBlock,null); 		setDelaySpeed(processBlock,null); 		processBlock.createAsEmbedded();
		// Ports are mapped only after both embedded blocks are created, which lets the outer in,
		// out and outDecoupled forward to them.
		in.map(processBlock.in);
		out.map(processBlock.out);
		outDecoupled.map(decoupledBlock.out);
		setupInitialConditions_xjal(TrainDecouple.class);
		onCreated();
	}


	@Override
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		// Sets speed only when the extension has both spatial metrics and a space type, and the
		// agent's current spatial-metrics extension lacks a space type.
		if( ext instanceof ExtAgentWithSpatialMetrics && 
			ext instanceof ExtWithSpaceType && !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType) ) {
			((ExtAgentWithSpatialMetrics)ext).setSpeed(0.016666666666666666, MPS );
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart(){
		super.doStart();
		// Embedded blocks start after this agent's own start.
		decoupledBlock.startAsEmbedded();
		processBlock.startAsEmbedded();
	}

	@MireMexInternalCodegenAPI
	public boolean _decoupleFirstCars_DefaultValue_xjal(){
		// By default cars are taken from the front of the train.
		return true;
	}

	public void set_decoupleFirstCars(boolean decoupleFirstCars){
		// Setting the same value returns early, so no notifications fire.
		if ( decoupleFirstCars == this.decoupleFirstCars ) return;
		// declaring variable to store the old value.
		boolean oldValue = this.decoupleFirstCars;
		this.decoupleFirstCars = decoupleFirstCars;
		// calling a notification method.
		onChange_decoupleFirstCars_xjal(oldValue);
		// calling a general change notification method.
		onChange();
	}

	protected void onChange_decoupleFirstCars(){
		onChange_decoupleFirstCars_xjal(decoupleFirstCars);
	}


	@MireMexInternalCodegenAPI
	protected void onChange_decoupleFirstCars_xjal(boolean oldValue){
	}


	@MireMexInternalCodegenAPI
	public boolean _addToCustomPopulation_DefaultValue_xjal(){
		// By default the new train goes into no custom population, and Source.initializeNewEntity
		// gets null for it.
		return false;
	}

	public void set_addToCustomPopulation(boolean addToCustomPopulation){
		// The old value is saved before the write so the change hook can see both values.
		if ( addToCustomPopulation == this.addToCustomPopulation ) return;
		// declaring variable to store the old value.
		boolean oldValue = this.addToCustomPopulation;
		this.addToCustomPopulation = addToCustomPopulation;
		// calling a notification method.
		onChange_addToCustomPopulation_xjal(oldValue);
		// calling a general change notification method.
		onChange();
	}

	protected void onChange_addToCustomPopulation(){
		onChange_addToCustomPopulation_xjal(addToCustomPopulation);
	}


	@MireMexInternalCodegenAPI
	protected void onChange_addToCustomPopulation_xjal(boolean oldValue){
	}


	@MireMexInternalCodegenAPI
	private void resetState(){
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal(){
		super.setupPlainVariables_xjal();
		getRootBlock();
	}

	@MireMexInternalCodegenAPI
	private void getRootBlock(){
	}

	@Override
	public List<Object> getEmbeddedObjects(){
		List<Object> embeddedObjects = super.getEmbeddedObjects();
		// The superclass may return null, and a fresh list is used then so both embedded blocks
		// can still be added.
		if( embeddedObjects == null )
			embeddedObjects = new LinkedList<Object>();
		embeddedObjects.add( decoupledBlock );
		embeddedObjects.add( processBlock );
		return embeddedObjects;
	}

	@Override
	@SuppressWarnings ("unchecked")
	public AgentList<? extends TrainDecouple> getPopulation(){
		return (AgentList<? extends TrainDecouple>) super.getPopulation();
	}

	@Override
	@SuppressWarnings ("unchecked")
	public List<? extends TrainDecouple> agentsInRange( double radius){
		return (List<? extends TrainDecouple>) super.agentsInRange(radius);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB( EventOriginator eventOriginator){
		// Decoupling events are never logged to the database, while other originators use the
		// inherited rule.
		if( eventOriginator instanceof ProcessEvent )
			return false;
		return super.isLoggingToDB(eventOriginator );
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy(){
		// Mapped ports are torn down first, then both embedded blocks, and the superclass last.
		in.onDestroy();
		out.onDestroy();
		outDecoupled.onDestroy();
		decoupledBlock.onDestroy();
		processBlock.onDestroy();
		super.onDestroy();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doFinish(){
		super.doFinish();
		decoupledBlock.doFinish();
		processBlock.doFinish();
	}

	/**
	 * Decouples cars from the train when its process event occurs.
	 */
	private void decouple(T1 train) {
		// Rejects an empty or moving train before any user callback, and a moving one is
		// highlighted first.
		TrainExtension trainExt = TrainExtensions.get(train);
		if(trainExt.isEmpty()) error("The train is empty! Probably it has exited the yard but was not disposed");
		if(trainExt.isMoving()){
			trainExt.highlight(true);
		    error("A moving train cannot be decoupled");
		}
		// The user's onEnter runs before nCars is asked, so it can affect the count returned.
		onEnter(train);
		int nCars = nCars(train);
		if(nCars<0){
			error("The number of cars to decouple cannot be negative");
		}
		if(nCars==0){
			// With zero cars the train is released as is: no new train is made and nothing enters
			// decoupledBlock.
			processBlock.stopDelay(train);
			return;
		}
		// Asking for every car is allowed, which leaves the original empty so that it is deleted
		// below.
		if(nCars>trainExt.size()){
			trainExt.highlight(true);
			error("Cannot decouple "+nCars+" cars: the train contains only "+trainExt.size()+" cars");
			return;
		}
		Agent decoupledTrain = newTrain();
		// The population argument is only evaluated when addToCustomPopulation is true.
		Source.initializeNewEntity(decoupledTrain,addToCustomPopulation?population((T2)decoupledTrain):null,this);
		TrainExtension decoupledTrainExt = TrainExtensions.get(decoupledTrain);
		// The new train shares the original's yard before cars are moved into it.
		decoupledTrainExt.setYard(trainExt.getYardImpl());
		// Order is kept either way. With A B C D and 2 cars from the front, A then B go to the
		// back, giving A B and leaving C D. From the rear, D then C go to the front, giving C D
		// and leaving A B.
		for(int i=0;i<nCars;i++){
			if (decoupleFirstCars) {
				decoupledTrainExt.addCarBack(trainExt.removeFrontCar());
			} else { // last cars are to be decoupled
				decoupledTrainExt.addCarFront(trainExt.removeBackCar());
			}
		}
		
		if(!trainExt.isEmpty()){
			// end car of the remaining train next to the decoupled cars
			Agent decoupledCar = decoupleFirstCars?trainExt.getFirst():trainExt.getLast();
			RailCarExtension decoupledCarExt = RailCarExtensions.get(decoupledCar);
			
			// Its partner across the cut: B for front decoupling, or C for rear.
			Agent lastDecoupledCar = decoupleFirstCars?decoupledTrainExt.getLast():decoupledTrainExt.getFirst();
			RailCarExtension lastDecoupledCarExt = RailCarExtensions.get(lastDecoupledCar);
			
			// For a single removed car, the train's orientation flag is cleared when that car's
			// coupled car on the decoupleFirstCars side is the car it was split from.
			if(nCars==1&&lastDecoupledCarExt.getCoupledCar(decoupleFirstCars)==decoupledCar){
				decoupledTrainExt.setOrientedAsItsOnlyCar(false);
			}
			// The boolean tells decoupleAt whether the coupling to break is on the remaining car's
			// true side, found by checking whether that side holds the last decoupled car.
			decoupledCarExt.decoupleAt(decoupledCarExt.getCoupledCar(true)==lastDecoupledCar);
		}
		// Cruise speed, acceleration and deceleration are copied so the new train moves like the
		// original.
		decoupledTrainExt.setCruiseSpeed(trainExt.getCruiseSpeed());
		decoupledTrainExt.setAcceleration(trainExt.getAcceleration());
		decoupledTrainExt.setDeceleration(trainExt.getDeceleration());
		// Must precede take, because decoupledBlock's enter hook looks up and removes this entry.
		originalTrains.put(decoupledTrain, train);
		decoupledBlock.take(decoupledTrain);
		// An emptied original is pulled from processBlock and deleted, so it never leaves through
		// out and onExit is not called for it.
		if(trainExt.isEmpty()){
			processBlock.remove(train);
			train.deleteSelf();
		} else {
			processBlock.stopDelay(train);
		}
	}

	public InPort getInPort(Port<?,?> port) {
		// Both output ports resolve to the in port that processBlock reports for its own out port.
		if (port==this.out || port==this.outDecoupled){
			return processBlock.getInPort(processBlock.out);
		}
		// Any other port gets that same in port if processBlock recognises it or if it is
		// decoupledBlock's out, and null otherwise.
		return 
			processBlock.getInPort(port)!=null?
				processBlock.getInPort(processBlock.out):
				decoupledBlock.out==port?
					processBlock.getInPort(processBlock.out):
					null;
	}

	@MireMexInternalAPI
	public FlowchartActivityType defaultAgentActivityType(){
		// Agents in this block are reported as waiting, matching the manual hold in processBlock.
		return FlowchartActivityType.WAIT;
	}

	private double currentModelTime() {
		return time();
	}

}
