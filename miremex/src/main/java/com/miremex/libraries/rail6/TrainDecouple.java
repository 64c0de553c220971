/*
 * Splits a train arriving at the in port into two trains inside a flowchart block, sending the
 * remaining cars through out and the separated cars through outDecoupled. An EventCondition
 * started in doStart watches whether the in port holds a train. Its action in executeActionOf
 * calls onEnter, asks nCars how many cars to detach, moves them one by one into a train built by
 * newTrain, decouples the two touching cars and pushes both trains out before re-arming the
 * condition. The decoupleFirstCars parameter, true by default, picks which end the cars are taken
 * from. The rest of the class registers the three ports and describes a fixed set of numbered
 * shapes and inspect spots for the block's icon.
 */
package com.miremex.libraries.rail6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventCondition;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.enterprise.InPort;
import com.miremex.libraries.enterprise.OutPortPush;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** This block decouples the train that is received from the "in" port. It can decouple a specified number of cars. The result is two trains, 
 * the remaining cars stay on the original train, which goes to the out port.
 * The newly created train contains the specified number of decoupled cars. It will be sent to the outDecoupled port.
 * The parameter decoupleFirstCars determines from which side of the train the cars will be decoupled.
*/
public class TrainDecouple<T extends Train> extends FlowchartBlock {
	/** Returns the number of cars to decouple from the given train. */
	public int nCars(T train) { return 1; }

	/** Called when a new train is created upon decoupling. */
	public Train newTrain() { return new Train(); }

	/**
	 * Hook run on each incoming train before nCars is called, so it can prepare anything nCars
	 * reads; it does nothing by default.
	 */
	public void onEnter(T train) {}

	/**
	 * Hook run just before a train is handed to the out port. It runs both for a train passed
	 * through unchanged with zero cars requested and for the shortened original after a split.
	 */
	public void onExit(T train) {}

	/**
	 * Hook run before a hand-off to outDecoupled. It receives either the whole incoming train when
	 * all of its cars are requested, or the newly built train cast to T.
	 */
	public void onExitDecoupled(T train) {}

	/**
	 * When true, cars are taken from the front with removeFirstCar and appended to the new train;
	 * when false, they are taken from the rear with removeLastCar and prepended. Either way the
	 * new train keeps the cars' original order. Changing it through set_decoupleFirstCars also
	 * calls onChange.
	 */
	public boolean decoupleFirstCars;

	/**
	 * Condition that drives the block: testConditionOf makes it true while the in port has a train
	 * ready, and executeActionOf does the decoupling. It is started in doStart and restarted at
	 * the end of each action.
	 */
	public com.miremex.engine.EventCondition inMonitor = new com.miremex.engine.EventCondition(this);
	
	/** Input port receiving the trains to be decoupled. */
	public com.miremex.libraries.enterprise.InPort in;
	/** Generic Train block out port. */
	public com.miremex.libraries.enterprise.OutPortPush out;
	/** Generic Train block out port. */
	public com.miremex.libraries.enterprise.OutPortPush outDecoupled;
	
	
	@MireMexInternalCodegenAPI
	private void onInitHook() {
	}

	@MireMexInternalCodegenAPI
	private static void onStaticInitHook() {
	}

	private void onDestroyHook() {
	}
 
	@MireMexInternalCodegenAPI
	private static void onStaticDestroyHook() {
	}

	/**
	 * Supplies the value used by setParametersToDefaultValues, so a block without an explicit
	 * setting takes cars from the front.
	 */
	@MireMexInternalCodegenAPI
	public boolean _decoupleFirstCars_DefaultValue_xjal() {
		return true;
	}

	@MireMexInternalCodegenAPI
	private static void onStaticStartHook() {
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		// Only an extension that is both a spatial-metrics extension and a space-type extension
		// gets a speed; any other extension is left untouched.
		if (ext instanceof ExtAgentWithSpatialMetrics && (Object) ext instanceof ExtWithSpaceType) {
				double v0;
				// The speed is 10 divided by the scale's pixels per meter and then by 60, passed
				// in meters per second. For example, at 10 pixels per meter v0 is 10/10/60, about
				// 0.0167.
				v0 = 10./(getScale().pixelsPerUnit(METER))/60;
				((ExtAgentWithSpatialMetrics) ext).setSpeed(v0, MPS);
		}
	}

	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
	}
 
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		// Starting the monitor here arms the check of the in port for arriving trains.
		inMonitor.start();	
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		setupInitialConditions_xjal(TrainDecouple.class);
	}

	@Override
	public void onChange() {
		super.onChange();
		// Forwarding the change lets the monitor react as well, so a train already waiting at in
		// can be picked up after a parameter change.
		inMonitor.onChange();
		
	}

	
	/**
	 * Shared by all instances: it is filled on the first getParameterNames call and returned as
	 * the same array afterwards.
	 */
	private static String[] parameterNameCache;
		
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();	
		// Runs after the base class has reset its own parameters, then puts decoupleFirstCars back
		// to true through the default supplier.
		decoupleFirstCars = _decoupleFirstCars_DefaultValue_xjal();
	}

	
	@Override
	public boolean setParameter(String name, Object value, boolean updateCDPParameter) {
		// Only decoupleFirstCars is handled here; any other name goes to the base class, and its
		// result is returned.
		switch (name) {
			case "decoupleFirstCars":
	    		// With updateCDPParameter set, the setter runs, which ignores an unchanged value
	    		// and otherwise calls onChange. Without it, the field is written directly with no
	    		// notification. The value must be a Boolean: unboxing null throws
	    		// NullPointerException, and any other type throws ClassCastException.
	    		if (updateCDPParameter) {
	    			set_decoupleFirstCars((Boolean)value);
	    		} else {
	    			decoupleFirstCars = (Boolean)value;
	    		}
		        return true;
		}
		return super.setParameter(name, value, updateCDPParameter);
	}
	
	
	@Override
	public <T> T getParameter(String name) {
		switch (name) {
			case "decoupleFirstCars":
				// The primitive is boxed so that the unchecked cast to the caller's T compiles. A
				// caller expecting a type other than Boolean fails with ClassCastException where
				// it uses the result.
				return (T)(Boolean)decoupleFirstCars;
		}
		return super.getParameter(name);
	}
	
	
	
	@Override
	public String[] getParameterNames() {
		// The list is built once: the base names followed by decoupleFirstCars. For example, base
		// names [a, b] give [a, b, decoupleFirstCars]. Callers all receive this one cached array.
		if (parameterNameCache == null) {
			List<String> collected = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			collected.add("decoupleFirstCars");
			parameterNameCache = collected.toArray(new String[collected.size()]);
		}
		return parameterNameCache;
	}
	
	
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptorCache = null;
	
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// The map is built lazily from the base descriptors plus this class's own elements and
		// kept in a static field, so every instance returns the same map.
		if (elementDescriptorCache == null) {
			elementDescriptorCache = createElementDescriptors(super.getElementDesciptors(), TrainDecouple.class);
		}
		return elementDescriptorCache;
	}

	
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(com.miremex.engine.EventCondition eventCondition) {
	
		// Matched by identity, because the monitor is the only event condition this class names
		// itself.
		if (eventCondition == inMonitor) {
			return "inMonitor";
		}
		return super.getNameOf(eventCondition);
	}
	
	
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean testConditionOf(com.miremex.engine.EventCondition eventCondition) {
		if (eventCondition == inMonitor) {
			// True while the in port holds a train ready to be taken.
			return in.isEntityReady();
		}
		return super.testConditionOf(eventCondition);
	}

	

	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(com.miremex.engine.EventCondition eventCondition) {
		if (eventCondition == inMonitor) {  
			// in.getEntity yields the waiting train. The null check skips all processing but still
			// lets the monitor be restarted below.
			T trainIn = (T)in.getEntity();
			if (trainIn != null) {
				// An empty train is reported before any car count is asked for.
				if (trainIn.isEmpty()) {
					error("The train is empty! Probably it has exited the yard but was not disposed");
				}
				
				if (trainIn.isMoving()) {
					// The train is highlighted before the error is reported so it can be found in
					// the animation; only a stopped train may be split.
					trainIn.highlight(true);
					error("A moving train cannot be decoupled");
				}
				int ncars;
				onEnter(trainIn);
				// nCars is called after onEnter and once per train. Its result picks one of four
				// branches: zero, equal to the train size, below the size, or above it.
				ncars = nCars(trainIn);
				if (ncars < 0) {
					error("The nomber of cars to decouple cannot be negative");
				}
	
				if (ncars == 0) {
					// Nothing to decouple: the train exits unchanged via the out port
					onExit(trainIn);
					this.out.take(trainIn);
				}
				
				else if (ncars == trainIn.size()) {
					// When every car is requested, no new train is built: the incoming train
					// itself goes to outDecoupled, and neither onExit nor the out port is used for
					// it.
					onExitDecoupled(trainIn);
					this.outDecoupled.take(trainIn);
				}	else if (ncars < trainIn.size()) {
					// The train comes from the overridable newTrain, so subclasses choose its
					// type. This is the only branch in which cars are actually moved between
					// trains.
					Train trainOut = newTrain();
					
					// Put the needed number of cars from the train to be decoupled 
					for (int i = 0; i < ncars; i++) {
						// Example with cars 1 2 3 4 5 and ncars 2: with the flag true the loop
						// moves 1 then 2, giving a new train 1 2 and leaving 3 4 5. With it false
						// the loop moves 5 and then 4 to the front, giving 4 5 and leaving 1 2 3.
						if (decoupleFirstCars) {
							trainOut.addLastCar(trainIn.removeFirstCar());
						} else {
							trainOut.addFirstCar(trainIn.removeLastCar());
						}
					}
					//Determine the two cars which are getting decoupled
					RailCar carLast = (decoupleFirstCars)?trainIn.getFirst():trainIn.getLast();
					// Continuing the example, carLast and carOut are the two cars that were
					// touching: 3 and 2 when taking from the front, and 3 and 4 when taking from
					// the rear.
					RailCar carOut = (decoupleFirstCars)?trainOut.getLast():trainOut.getFirst();
					
					// A single decoupled car that was coupled to the remaining train on this side gets its orientation flag reset
					if (ncars == 1 && carOut.getCoupledCar(this.decoupleFirstCars) == carLast) { 
						// The side asked of carOut reuses decoupleFirstCars as the side flag, so
						// the check looks toward the remaining train.
						trainOut.setOrientedAsItsOnlyCar(false); 
					}
					RailCar coupledCarThreadSource = carLast;
					// The break is made on carLast, the car that stays with the original train.
					// The flag passed is whether carOut is carLast's coupled car on the true side,
					// so the side that faced the new train is the one released.
					coupledCarThreadSource.decoupleAt(coupledCarThreadSource.getCoupledCar(true) == carOut);
	
					// Passing on properties of the source train to the new one 
					trainOut.setCruiseSpeed(trainIn.getCruiseSpeed());
					// Only cruise speed, acceleration and deceleration are copied here, so the new
					// train moves with the same limits as its source.
					trainOut.setAcceleration(trainIn.getAcceleration());
					trainOut.setDeceleration(trainIn.getDeceleration());
					
					// Sending outputs
					onExitDecoupled((T) trainOut);
					// The new train is pushed first and the shortened original second, each
					// preceded by its hook.
					this.outDecoupled.take(trainOut);
					onExit(trainIn);
					this.out.take(trainIn);
				} else {
					// Reached when ncars exceeds the car count, for example 7 requested from a
					// 5-car train; the message reports both numbers.
					trainIn.highlight(true);
					error("Cannot decouple " + ncars + " cars: the train contains only " + trainIn.size() + " cars");
				}
			}

			// Re-arms the monitor for the next arrival. This runs after whichever branch was
			// taken, and also when getEntity returned null.
			this.inMonitor.restart();

		} else {
			super.executeActionOf(eventCondition);
		}

	}
	
	@Override
	public String toString() {
		// The port objects are concatenated directly, so each port's own toString supplies the
		// content of its line.
		String res = getFullName() + ": TrainDecouple\n";
		res += "Trains entered: " + in + "\n";
		res += "Trains exited: " + out + "\n";
		res += "Trains exited (decoupled): " + outDecoupled;
		return res;
	}

	public TrainDecouple(Engine engine, Agent owner, AgentList<? extends TrainDecouple> population) {
		// Shapes are created before the ports. decoupleFirstCars is not set here and is left to
		// the parameter setup.
		super(engine, owner, population);
		createShapes();
		this.in = new com.miremex.libraries.enterprise.InPort(this);
		this.out = new com.miremex.libraries.enterprise.OutPortPush(this);
		this.outDecoupled = new com.miremex.libraries.enterprise.OutPortPush(this);
	}
 
	/**
	 * Takes the parameter directly: it marks the parameters as set and then stores the given flag.
	 */
	public TrainDecouple(boolean decoupleFirstCars_p) {
		createShapes();
		this.in = new com.miremex.libraries.enterprise.InPort(this);
		this.out = new com.miremex.libraries.enterprise.OutPortPush(this);
		this.outDecoupled = new com.miremex.libraries.enterprise.OutPortPush(this);
		markParametersAreSet();
		this.decoupleFirstCars = decoupleFirstCars_p;
	}

	@Override
	public AgentList<? extends TrainDecouple> getPopulation() {
		return super.getPopulation();
	}
 
	@Override
	public List<? extends TrainDecouple> agentsInRange(double radius) {
		return super.agentsInRange(radius);
	}

	/**
	 * Builds the same shapes and ports as the other constructors, leaving decoupleFirstCars to
	 * setParametersToDefaultValues or setParameter.
	 */
	public TrainDecouple() {
		createShapes();
		this.in = new com.miremex.libraries.enterprise.InPort(this);
		this.out = new com.miremex.libraries.enterprise.OutPortPush(this);
		this.outDecoupled = new com.miremex.libraries.enterprise.OutPortPush(this);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator eventOriginator) {
		// Events from the monitor are kept out of database logging; other originators defer to the
		// base class.
		if (eventOriginator == inMonitor) {
			return false;	
		}
		return super.isLoggingToDB(eventOriginator);
	}


	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// The monitor is destroyed before the ports it reads. Then all three ports are destroyed
		// and unregistered, and the base class is torn down last.
		inMonitor.onDestroy();
		
		in.onDestroy();
		out.onDestroy();
		outDecoupled.onDestroy();

		
	
		in.unregister();
		out.unregister();
		outDecoupled.unregister();
		super.onDestroy();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onStartup() {
		super.onStartup();
		// The ports are registered after the base startup; onDestroy unregisters the same three.
		in.register();
		out.register();
		outDecoupled.register();
		
	}

	


	public void set_decoupleFirstCars(boolean decoupleFirstCars_p) {
		// An unchanged value returns early, so onChange, and through it the monitor, are only
		// notified of a real change.
		if (decoupleFirstCars_p == this.decoupleFirstCars)	return;
		
		this.decoupleFirstCars = decoupleFirstCars_p;
		onChange();
	}	

	
	
	@MireMexInternalCodegenAPI
	private static short spareShortFlag = 0;
	
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}
	
	@MireMexInternalCodegenAPI
	private static Font inTextFont;
	@MireMexInternalCodegenAPI
	private static Font outTextFont;
	
	@MireMexInternalCodegenAPI
	private static Font textFont;

	static {
		// All three text fonts end up as one shared 8-point plain SansSerif Font object.
		inTextFont = textFont = new Font("SansSerif", Font.PLAIN, 8);
		outTextFont = textFont;
	}

	
	/**
	 * The numeric ids below key every shape switch in this class, so a shape added to the icon
	 * needs an id here, an entry in allShapeIds and cases in the switches that apply to it.
	 */
	private static final int outCopyCountTextId = 1;
	
	private static final int inCountTextId = 2;
	
	private static final int outCountTextId = 3;
	
	private static final int clickAreaId = 4;
	
	private static final int cannotExitIndicatorId = 5;
	
	private static final int cannotExitCopyIndicatorId = 6;
	
	private static final int upperLeftTrackId = 7;
	
	private static final int lowerLeftTrackId = 8;
	
	private static final int firstCarWallId = 9;
	
	private static final int secondCarWallId = 10;
	
	private static final int thirdCarWallId = 11;
	
	private static final int decouplerOvalId = 12;
	
	@MireMexInternalCodegenAPI
	private static final int lowerCouplingLineId = 13;
	
	@MireMexInternalCodegenAPI
	private static final int upperCouplingLineId = 14;
	
	private static final int upperRightTrackId = 15;
	
	private static final int lowerRightTrackId = 16;
	
	private static final int fourthCarWallId = 17;
	
	private static final int fifthCarWallId = 18;
	
	private static final int sixthCarWallId = 19;
	
	@MireMexInternalCodegenAPI
	private static int spareShapeId = 20;
	
	@MireMexInternalCodegenAPI
	private void createShapes() {
		
		// Unlike the id-described shapes, the two coupling polylines are real shape objects built
		// once per instance. The lower one uses the points (0,0), (5,-4), (0,-8), and the upper
		// one (0,0), (0,15), (12,15), all with z 0.
		lowerCouplingLine = new com.miremex.engine.presentation.ShapePolyLine(SHAPE_DRAW_2D, true, 79, 74, 0, null, UtilitiesColor.maroon, 3, lowerLineXCoords(), lowerLineYCoords(), lowerLineZCoords(), false, 10, 1, LINE_STYLE_SOLID);
		upperCouplingLine = new com.miremex.engine.presentation.ShapePolyLine(SHAPE_DRAW_2D, true, 70, 55, 0, UtilitiesColor.maroon, null, 3, upperLineXCoords(), upperLineYCoords(), upperLineZCoords(), false, 10, 1, LINE_STYLE_SOLID);
	}
	
	@MireMexInternalCodegenAPI
	private static int[] emptyShapeGroupIds = new int[] {};
	private static final int noneShapeId = 0;	
	@MireMexInternalCodegenAPI
	private static int[] allShapeIds = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
	private static final int topGroupId = -1;
 	 	 	
	
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int id) {
		
		switch (id) {
			
	 	 	// Both the top group and the none id report a group type; getShapeGroupContent gives
	 	 	// them all ids and an empty array respectively.
	 	 	case topGroupId: return SHAPE_GROUP;
	 	 	case noneShapeId: return SHAPE_GROUP;
	 	 	case outCopyCountTextId: return SHAPE_TEXT;
	 	 	case inCountTextId: return SHAPE_TEXT;
	 	 	case outCountTextId: return SHAPE_TEXT;
	 	 	case clickAreaId: return SHAPE_ROUNDED_RECTANGLE;
	 	 	case cannotExitIndicatorId: return SHAPE_OVAL;
	 	 	case cannotExitCopyIndicatorId: return SHAPE_OVAL;
	 	 	case upperLeftTrackId: return SHAPE_LINE;
	 	 	case lowerLeftTrackId: return SHAPE_LINE;
	 	 	case firstCarWallId: return SHAPE_LINE;
	 	 	case secondCarWallId: return SHAPE_LINE;
	 	 	case thirdCarWallId: return SHAPE_LINE;
	 	 	case decouplerOvalId: return SHAPE_OVAL;
	 	 	case upperRightTrackId: return SHAPE_LINE;
	 	 	case lowerRightTrackId: return SHAPE_LINE;
	 	 	case fourthCarWallId: return SHAPE_LINE;
	 	 	case fifthCarWallId: return SHAPE_LINE;
	 	 	case sixthCarWallId: return SHAPE_LINE;

			default: return super.getShapeType(id);
		}
	
	}

	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int id) {
		switch (id) {
	 	 	case topGroupId: return allShapeIds;
	 	 	case noneShapeId: return emptyShapeGroupIds;

		}
		return super.getShapeGroupContent(id);
	}
	
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int id) {
	    switch (id) {
			
	 	 	case outCopyCountTextId: return "textOutCopyCount";
	 	 	case inCountTextId: return "textInCount";
	 	 	case outCountTextId: return "textOutCount";
	 	 	case clickAreaId: return "clickSensitiveArea";
	 	 	case cannotExitIndicatorId: return "cannotExitIndicator";
	 	 	case cannotExitCopyIndicatorId: return "cannotExitCopyIndicator";
	 	 	case upperLeftTrackId: return "line4";
	 	 	case lowerLeftTrackId: return "line5";
	 	 	case firstCarWallId: return "line7";
	 	 	case secondCarWallId: return "line8";
	 	 	case thirdCarWallId: return "line10";
	 	 	case decouplerOvalId: return "oval1";
	 	 	case upperRightTrackId: return "line6";
	 	 	case lowerRightTrackId: return "line9";
	 	 	case fourthCarWallId: return "line11";
	 	 	case fifthCarWallId: return "line12";
	 	 	case sixthCarWallId: return "line13";

		}
		return super.getNameOfShape(id);
	}
	
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int id, int modifiers, double x, double y) {
		switch (id) {
	 	 	case clickAreaId: return true;

		}
		return super.onShapeClick(id, modifiers, x, y);
	 	 	
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int id) {
		switch (id) {
	 	 	// Each red circle is visible only while its output port reports a time violation: the
	 	 	// one for out is at y 50 and the one for outDecoupled at y 70.
	 	 	case cannotExitIndicatorId: return out.timeViolation();
	 	 	case cannotExitCopyIndicatorId: return outDecoupled.timeViolation();

		}
		return super.isShapeVisible(id);
	 	 	
	}
	
	@MireMexInternalCodegenAPI
	private static double[] lowerLineXCoords() { 
		return new double[]{0, 5, 0};
	}
	
	@MireMexInternalCodegenAPI
	private static double[] lowerLineYCoords() { 
		return new double[]{0, -4, -8};
	}
	
	@MireMexInternalCodegenAPI
	private static double[] lowerLineZCoords() { 
		return new double[]{0, 0, 0};
	}
	
	@MireMexInternalCodegenAPI	
	public Color getShapeLineColor(int id, int index) {
		
		switch (id) {
	 	 	case clickAreaId:  return null;
	 	 	case cannotExitIndicatorId:  return UtilitiesColor.red;
	 	 	case cannotExitCopyIndicatorId:  return UtilitiesColor.red;
	 	 	case upperLeftTrackId:  return UtilitiesColor.maroon;
	 	 	case lowerLeftTrackId:  return UtilitiesColor.maroon;
	 	 	case firstCarWallId:  return UtilitiesColor.maroon;
	 	 	case secondCarWallId:  return UtilitiesColor.maroon;
	 	 	case thirdCarWallId:  return UtilitiesColor.maroon;
	 	 	case decouplerOvalId:  return UtilitiesColor.maroon;
	 	 	case upperRightTrackId:  return UtilitiesColor.maroon;
	 	 	case lowerRightTrackId:  return UtilitiesColor.maroon;
	 	 	case fourthCarWallId:  return UtilitiesColor.maroon;
	 	 	case fifthCarWallId:  return UtilitiesColor.maroon;
	 	 	case sixthCarWallId:  return UtilitiesColor.maroon;

		}
		return super.getShapeLineColor(id, index);
	}
	
	@MireMexInternalCodegenAPI	
	public double getShapeLineWidth(int id, int index) {
		
		switch (id) {
	 	 	case cannotExitIndicatorId:  return 3;
	 	 	case cannotExitCopyIndicatorId:  return 3;

		}
		return super.getShapeLineWidth(id, index);
	}
	
	@MireMexInternalCodegenAPI	
	public LineStyle getShapeLineStyle(int id, int index) {
		
		switch (id) {
	 	 	case clickAreaId:  return LINE_STYLE_SOLID;
	 	 	case cannotExitIndicatorId:  return LINE_STYLE_SOLID;
	 	 	case cannotExitCopyIndicatorId:  return LINE_STYLE_SOLID;
	 	 	case upperLeftTrackId:  return LINE_STYLE_SOLID;
	 	 	case lowerLeftTrackId:  return LINE_STYLE_SOLID;
	 	 	case firstCarWallId:  return LINE_STYLE_SOLID;
	 	 	case secondCarWallId:  return LINE_STYLE_SOLID;
	 	 	case thirdCarWallId:  return LINE_STYLE_SOLID;
	 	 	case decouplerOvalId:  return LINE_STYLE_SOLID;
	 	 	case upperRightTrackId:  return LINE_STYLE_SOLID;
	 	 	case lowerRightTrackId:  return LINE_STYLE_SOLID;
	 	 	case fourthCarWallId:  return LINE_STYLE_SOLID;
	 	 	case fifthCarWallId:  return LINE_STYLE_SOLID;
	 	 	case sixthCarWallId:  return LINE_STYLE_SOLID;

		}
		return super.getShapeLineStyle(id, index);
	}
	
	@MireMexInternalCodegenAPI	
	public Color getShapeFillColor(int id, int index) {
		
		switch (id) {
	 	 	case outCopyCountTextId:  return UtilitiesColor.royalBlue;
	 	 	case inCountTextId:  return UtilitiesColor.royalBlue;
	 	 	case outCountTextId:  return UtilitiesColor.royalBlue;
	 	 	case decouplerOvalId:  return UtilitiesColor.white;

		}
		return super.getShapeFillColor(id, index);
	}
	
	@MireMexInternalCodegenAPI	
	public double getShapeLineDx(int id, int index) {
		
		switch (id) {
	 	 	case upperLeftTrackId:  return 8;
	 	 	case lowerLeftTrackId:  return 8;
	 	 	case firstCarWallId:  return 0;
	 	 	case secondCarWallId:  return 0;
	 	 	case thirdCarWallId:  return 0;
	 	 	case upperRightTrackId:  return 8;
	 	 	case lowerRightTrackId:  return 8;
	 	 	case fourthCarWallId:  return 0;
	 	 	case fifthCarWallId:  return 0;
	 	 	case sixthCarWallId:  return 0;

		}
		return super.getShapeLineDx(id, index);
	}
	
	@MireMexInternalCodegenAPI	
	public double getShapeLineDy(int id, int index) {
		
		switch (id) {
	 	 	case upperLeftTrackId:  return 0;
	 	 	case lowerLeftTrackId:  return 0;
	 	 	case firstCarWallId:  return 6;
	 	 	case secondCarWallId:  return 6;
	 	 	case thirdCarWallId:  return 6;
	 	 	case upperRightTrackId:  return 0;
	 	 	case lowerRightTrackId:  return 0;
	 	 	case fourthCarWallId:  return 6;
	 	 	case fifthCarWallId:  return 6;
	 	 	case sixthCarWallId:  return 6;

		}
		return super.getShapeLineDy(id, index);
	}
	
	@MireMexInternalCodegenAPI	
	public double getShapeWidth(int id, int index) {
		
		switch (id) {
	 	 	case clickAreaId:  return 35;
	 	 	case cannotExitIndicatorId:  return 20;
	 	 	case cannotExitCopyIndicatorId:  return 20;
	 	 	case decouplerOvalId:  return 6;

		}
		return super.getShapeWidth(id, index);
	}
	
	@MireMexInternalCodegenAPI	
	public double getShapeHeight(int id, int index) {
		
		switch (id) {
	 	 	case clickAreaId:  return 30;
	 	 	case cannotExitIndicatorId:  return 20;
	 	 	case cannotExitCopyIndicatorId:  return 20;
	 	 	case decouplerOvalId:  return 6;

		}
		return super.getShapeHeight(id, index);
	}
	
	@MireMexInternalCodegenAPI	
	public double getShapeRadiusX(int id, int index) {
		
		switch (id) {
	 	 	case clickAreaId:  return 5;
	 	 	case cannotExitIndicatorId:  return 10;
	 	 	case cannotExitCopyIndicatorId:  return 10;
	 	 	case decouplerOvalId:  return 3;

		}
		return super.getShapeRadiusX(id, index);
	}
	
	@MireMexInternalCodegenAPI	
	public double getShapeRadiusY(int id, int index) {
		
		switch (id) {
	 	 	case clickAreaId:  return 5;
	 	 	// Radius Y reuses radius X, so the indicators and the decoupler oval are circles, for
	 	 	// example radius 10 on a 20-by-20 indicator.
	 	 	case cannotExitIndicatorId:  return getShapeRadiusX(id, index);
	 	 	case cannotExitCopyIndicatorId:  return getShapeRadiusX(id, index);
	 	 	case decouplerOvalId:  return getShapeRadiusX(id, index);

		}
		return super.getShapeRadiusY(id, index);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int id, int index) {
		
		switch (id) {
	 	 	case outCopyCountTextId:  return 85;
	 	 	case inCountTextId:  return 60;
	 	 	case outCountTextId:  return 85;
	 	 	case clickAreaId:  return 55;
	 	 	case cannotExitIndicatorId:  return 90;
	 	 	case cannotExitCopyIndicatorId:  return 90;
	 	 	case upperLeftTrackId:  return 56;
	 	 	case lowerLeftTrackId:  return 56;
	 	 	case firstCarWallId:  return 57;
	 	 	case secondCarWallId:  return 60;
	 	 	case thirdCarWallId:  return 63;
	 	 	case decouplerOvalId:  return 70;
	 	 	case upperRightTrackId:  return 76;
	 	 	case lowerRightTrackId:  return 76;
	 	 	case fourthCarWallId:  return 77;
	 	 	case fifthCarWallId:  return 80;
	 	 	case sixthCarWallId:  return 83;

		}
		return super.getShapeX(id, index);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int id, int index) {
		
		switch (id) {
	 	 	case outCopyCountTextId:  return 76;
	 	 	case inCountTextId:  return 56;
	 	 	case outCountTextId:  return 37;
	 	 	case clickAreaId:  return 45;
	 	 	case cannotExitIndicatorId:  return 50;
	 	 	case cannotExitCopyIndicatorId:  return 70;
	 	 	case upperLeftTrackId:  return 48;
	 	 	case lowerLeftTrackId:  return 52;
	 	 	case firstCarWallId:  return 47;
	 	 	case secondCarWallId:  return 47;
	 	 	case thirdCarWallId:  return 47;
	 	 	case decouplerOvalId:  return 50;
	 	 	case upperRightTrackId:  return 48;
	 	 	case lowerRightTrackId:  return 52;
	 	 	case fourthCarWallId:  return 47;
	 	 	case fifthCarWallId:  return 47;
	 	 	case sixthCarWallId:  return 47;

		}
		return super.getShapeY(id, index);
	}
	
	@MireMexInternalCodegenAPI
	private static double[] upperLineXCoords() { 
		return new double[]{0, 0, 12};
	}
	
	@MireMexInternalCodegenAPI
	private static double[] upperLineYCoords() { 
		return new double[]{0, 15, 15};
	}
	
	@MireMexInternalCodegenAPI
	private static double[] upperLineZCoords() { 
		return new double[]{0, 0, 0};
	}
 	
	@MireMexInternalCodegenAPI
	private static void onStaticInitHookR() {
	}
	
	@MireMexInternalCodegenAPI
	public Object getShapeText(int id, int index) {
		
		switch (id) {
	 	 	// The three labels show the count of outDecoupled, in and out, passed through format.
	 	 	case outCopyCountTextId:  return format(outDecoupled.count());
	 	 	case inCountTextId:  return format(in.count());
	 	 	case outCountTextId:  return format(out.count());

		}
		return super.getShapeText(id, index);
	}
	
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int index, int font_style) {
		// The switch is keyed by shape id even though the parameter is named index; all three
		// labels resolve to the shared font.
		switch (index) {
			
	 	 	case outCopyCountTextId: return textFont;
	 	 	case inCountTextId: return inTextFont;
	 	 	case outCountTextId: return outTextFont;

		}
		return super.getShapeFont(index, font_style);
	}

	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int index, int textAlignment) {
		switch (index) {
			
	 	 	case outCopyCountTextId: return ALIGNMENT_LEFT;
	 	 	case inCountTextId: return ALIGNMENT_RIGHT;
	 	 	case outCountTextId: return ALIGNMENT_LEFT;

		}
		return super.getShapeTextAlignment(index, textAlignment);
	}


	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int handle) {
		// Handle 0 yields null, and handles 13 and 14 yield the two polyline objects.
		switch (handle) {
			case noneShapeId: 
				return null;
			case upperCouplingLineId: 
				return upperCouplingLine;	
			case lowerCouplingLineId: 
				return lowerCouplingLine;	
		}
		return super.getPersistentShape(handle);
	}


	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape_xjal(Object shape) {
	
		String res;
		if (shape == null) return null;
		// Any exception while matching makes the lookup return null instead of falling back to the
		// base class.
		try {
			if ((res = checkNameOfShape_xjal(shape, lowerCouplingLine, "polyline2")) != null) return res;
			if ((res = checkNameOfShape_xjal(shape, upperCouplingLine, "polyline3")) != null) return res;
		} catch (Exception e) {
			return null;
		}
		return super.getNameOfShape_xjal(shape);
	}
	
	@MireMexInternalCodegenAPI
	private void drawPorts(Panel panel, Graphics2D g, boolean selected, boolean toReplaceDrawModelMethod) {
		// When the draw method is being replaced for a selected block, the ports are not drawn.
		if(toReplaceDrawModelMethod  && selected) return;
		// The port positions 50,50, 90,50 and 90,70 match the spots that inspectPorts tests for
		// clicks.
		drawPort(panel, g, 50, 50, -30, -10, null, in);
		drawPort(panel, g, 90, 50, 10, -10, null, out);
		drawPort(panel, g, 90, 70, 10, 10, null, outDecoupled);
	}
	
	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D g, boolean selected) {
		// Only decoupleFirstCars is drawn with a value. The five overridable methods are drawn by
		// name with null and the flag 4096, stacked 50 apart from y 50 to 300.
		if (!selected) drawParameter(panel, g, 350, 50, 10, 0, "decoupleFirstCars", decoupleFirstCars, 0);
	if (!selected) drawParameter(panel, g, 350, 100, 10, 0, "nCars", null, 4096);
if (!selected) drawParameter(panel, g, 350, 150, 10, 0, "newTrain", null, 4096);
if (!selected) drawParameter(panel, g, 350, 200, 10, 0, "onEnter", null, 4096);
if (!selected) drawParameter(panel, g, 350, 250, 10, 0, "onExit", null, 4096);
if (!selected) drawParameter(panel, g, 350, 300, 10, 0, "onExitDecoupled", null, 4096);

	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean selected, boolean toReplaceDrawModelMethod) {
		// The base class always receives true for toReplaceDrawModelMethod, while the caller's own
		// value is passed only to drawPorts.
		super.drawModelElements(panel, g, selected, true);
		drawPorts(panel, g, selected, toReplaceDrawModelMethod);
		drawParameters(panel, g, selected);
	}
	
	@MireMexInternalCodegenAPI
	private boolean inspectParameters(Panel panel, double x, double y, boolean selected) {
		// Only the decoupleFirstCars spot is inspectable, and only when the block is not selected.
		if (!selected && modelElementContains(x, y, 350, 50)) {
			panel.addInspect(350, 50, this, "decoupleFirstCars");
			return true;
		}
		return false;
	}
	
	@MireMexInternalCodegenAPI
	private boolean inspectPorts(Panel panel, double x, double y, boolean selected, boolean toReplaceDrawModelMethod) {
		if(toReplaceDrawModelMethod && selected) return false;
		
		if (modelElementContains(x, y, 50, 50)) {
			panel.addInspect(50, 50, this, "in");
			return true;
		}
		if (modelElementContains(x, y, 90, 50)) {
			panel.addInspect(90, 50, this, "out");
			return true;
		}
		if (modelElementContains(x, y, 90, 70)) {
			panel.addInspect(90, 70, this, "outDecoupled");
			return true;
		}
		return false;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double x, double y, int modifiers, boolean selected, boolean toReplaceOnClickModelAt) {
		// Parameter spots are tried first, then ports, then the base class, which again receives
		// true for the replace flag.
		if (inspectParameters(panel, x, y, selected)) return true;
		if (inspectPorts(panel, x, y, selected, toReplaceOnClickModelAt)) return true;
		return super.onClickModelAt(panel, x, y, modifiers, selected, true);
	}
 
	
	
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		
		// Ports are matched by identity, with the same names used in inspectPorts.
		if (port == in) {
			return "in";
		}
		if (port == out) {
			return "out";
		}
		if (port == outDecoupled) {
			return "outDecoupled";
		}
		
		return super.getNameOf(port);
	}

	private com.miremex.engine.presentation.ShapePolyLine lowerCouplingLine;
		
	private com.miremex.engine.presentation.ShapePolyLine upperCouplingLine;

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -9078692612915704040L;

}
