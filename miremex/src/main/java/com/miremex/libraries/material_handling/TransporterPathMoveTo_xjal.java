/*
 * Moves a transporter agent along its path toward a target offset while the agent sits in an
 * embedded manual Delay, and draws the block's icon. Agents arrive at the in port, which is mapped
 * to the delay's input. When the delay admits an agent, the block stores a PathOffsetState for the
 * agent's target in pathStates, installs an AgentMover as its movement data, adds the state to the
 * agent's commands and resumes its path item. When that state's path is released, the delay is
 * stopped for the agent; on delay exit or removal the state and mover are taken away again.
 * moveListener must exist before any agent enters; doCreate and setupPlainVariables_xjal create
 * it.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.engine.routing.PathMovementDirection;
import com.miremex.engine.routing.PathRouteLocation;
import com.miremex.libraries.processmodeling.Delay;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Move Transporter along a path
 */
@SuppressWarnings({
	"rawtypes",
	"unused",
	"unchecked"
})
public class TransporterPathMoveTo_xjal<T extends Agent> extends MHLBlock_xjal {
	// Created by createMoveListener; every AgentMover returns it as its controller, and enterAgent
	// and exitAgent use it to attach and detach movement data, so it must be non-null before the
	// first agent enters.
	private MovementController moveListener;
	// One entry per agent from enterAgent until exitAgent; remove() relies on this membership to
	// decide whether an agent is inside this block, and attachToPath and detachFromPath look the
	// holder up here.
	@MireMexCustomSerialization
	private transient LinkedHashMap<Agent, OffsetPathHolder> pathStates = new LinkedHashMap<Agent, OffsetPathHolder>();
	// Holds the target offset for one agent; when its path is released it calls cancelDelay, which
	// detaches the agent and stops its delay so the agent can leave.
	class PathOffsetState extends OffsetPathHolder {
		private static final long serialVersionUID = 1L;
		PathOffsetState( LocationPathOffset offset ) {
			super( offset );
		}
		@Override
		void onPathRelease(Agent agent) {
			TransporterPathMoveTo_xjal.this.cancelDelay( agent);
		}
	}
	// attach gives the agent a fresh AgentMover through its AgentBinding; detach clears the
	// movement data by setting it to null, so no mover outlives the agent's stay.
	class MoveListener implements MovementController {
		@Override
		public void attach(Agent agent) {
			AgentBinding.of( agent).setMovementData( new AgentMover( agent));
		}
		@Override
		public void detach(Agent agent) {
			AgentBinding.of( agent).setMovementData( (MovementData) null);
		}
	}
	// Adapts the transporter's path item to the movement interface; every method re-reads the item
	// from TransporterExtension, so it always acts on the agent's current item.
	class AgentMover implements MovementData {
		private static final long serialVersionUID = 1L;
		@MireMexCustomSerialization
		private transient final Agent agent;
		AgentMover( Agent agent1) {
			agent = agent1;
		}
		@Override
		public MovementController getController() {
			return TransporterPathMoveTo_xjal.this.moveListener;
		}
		@Override
		public double getSpeed(SpeedUnits units) {
			// The absolute value is taken because backward items carry negative values, so a raw
			// value of -2 still reports a speed of 2 meters per second before conversion to the
			// requested units.
			double raw = Math.abs( TransporterExtension.ext( agent).getPathItem().getLocationOffset());
			return MPS.convertTo( raw, units);
		}
		@Override
		public void setSpeed(double speed, SpeedUnits units) {
			TransporterPathItem item = TransporterExtension.ext( agent).getPathItem();
			// The speed is first normalised to meters per second; for a BACKWARD item a request of
			// 1 meter per second reaches the controller as -1.
			double mps = units.convertTo( speed, MPS);
			// Backward items move with negative speeds.
			item.getController().setItemSpeed( item, item.getDirection() == PathMovementDirection.BACKWARD ? -mps : mps);
		}
		@Override
		public void updatePosition() {
			TransporterPathItem item = TransporterExtension.ext( agent).getPathItem();
			// The route location is built in meters from the item's path, position and direction,
			// and the agent's world position is set from the item as well, so both stay in step
			// after each update.
			PathRouteLocation loc = new PathRouteLocation( item.getPath(), item.getPosition(), METER, item.getDirection());
			AgentBinding.of( agent).setLocation( loc);
			agent.setPosition( item.getWorldPosition());
		}
		/**
		 * Pausing and stopping both refresh the item on its controller, and resuming calls
		 * resumeItem; attachToPath and detachFromPath use the same two controller calls.
		 */
		public void pauseMovement() {
			TransporterPathItem item = TransporterExtension.ext( agent).getPathItem();
			item.getController().refreshItem( item);
		}
		public void resumeMovement() {
			TransporterPathItem item = TransporterExtension.ext( agent).getPathItem();
			item.getController().resumeItem( item);
		}
		public void stopMovement() {
			TransporterPathItem item = TransporterExtension.ext( agent).getPathItem();
			item.getController().refreshItem( item);
		}
		public double getTravelDistance(LengthUnits units) {
			return 0.0;
		}
	}
	// Destination hook; it returns null here, so unless overridden, requireTargetOffset reports
	// that the target parameter is not specified when an agent enters.
	public LocationPathOffset target( T agent) {
		return null;
	}
	@MireMexInternalCodegenAPI
	protected static final int STATE_IDLE = 0;
	// User hooks, empty here; onEnter runs before the path state is created, onExit after the
	// agent has been detached, and onRemove when the delay removes an agent.
	public void onEnter( T agent) {
	}
	public void onExit( T agent) {
	}
	public void onRemove( T agent) {
	}
	public Port<Object, Object> in = new Port( this);
	// Both ports are mapped in doCreate onto the delay's ports, so agents pass from in to out
	// through the embedded delay.
	public Port<Object, Object> out = new Port( this);
	// Child block
	public Delay<T> delay;
	// Retrieve block for direct access to the Retrieve Block within the Send To block
	@MireMexCustomSerialization( MireMexCustomSerializationMode.REFERENCE)
	public transient Retrieve retrieve;
	// Store block for direct access to the Store Block within the Send To block
	@MireMexCustomSerialization( MireMexCustomSerializationMode.REFERENCE)
	public transient Store store;
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
	}
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}
	@Override
	public String getNameOf(Agent agent) {
		// Gives the embedded delay the name "delay"; any other agent is named by the superclass.
		if ( agent == delay) {
			return "delay";
		}
		return super.getNameOf(agent);
	}
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf( agent);
	}
	@Override
	public String getNameOf(AgentList<?> list) {
		return super.getNameOf( list);
	}
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
		return super.getAnimationSettingsOf( list);
	}
	// Builds the embedded delay with database logging off and its enter, exit and remove callbacks
	// forwarded to the private onDelay methods of this block.
	protected Delay<T> createDelay() {
		return new Delay<T>( getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB( LoggingType type) {
				return false;
			}
			@Override
			public void onEnter( T agent, double timeout) {
				TransporterPathMoveTo_xjal.this.onDelayEnter( this, agent, timeout);
			}
			@Override
			public void onExit( T agent) {
				TransporterPathMoveTo_xjal.this.onDelayExit( this, agent);
			}
			@Override
			public void onRemove( T agent) {
				TransporterPathMoveTo_xjal.this.onDelayRemove( this, agent);
			}
		};
	}
	private void applyDelayDefaults( Delay<T> delay, TableInput tableInput) {
		// The delay runs in MANUAL mode, and this block ends an agent's stay by calling stopDelay
		// in cancelDelay, not through a timeout.
		delay.type = Delay.MANUAL;
		delay.capacity = delay._capacity_DefaultValue_xjal();
		delay.maximumCapacity = true;
		delay.entityLocation = delay._entityLocation_DefaultValue_xjal();
		delay.pushProtocol = delay._pushProtocol_DefaultValue_xjal();
		delay.restoreEntityLocationOnExit = delay._restoreEntityLocationOnExit_DefaultValue_xjal();
		delay.forceStatisticsCollection = delay._forceStatisticsCollection_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private void applyDelaySpeed( Delay<T> delay, TableInput tableInput) {
		// The delay's speed is fixed at 10 meters per second.
		double eagerCalc;
		eagerCalc = 10;
		delay.setSpeed( eagerCalc, MPS);
	}
	// Order matters: enterAgent must put the agent's state into pathStates before attachToPath
	// reads it back with get.
	private void onDelayEnter( Delay<T> delay, T agent, double timeout) {
		onEnter( agent);
		this.enterAgent( agent);
		attachToPath( agent);
	}
	// The agent is detached and its state dropped before the user onExit hook runs.
	private void onDelayExit( Delay<T> delay, T agent) {
		exitAgent( agent);
		onExit( agent);
	}
	private void onDelayRemove( Delay<T> delay, T agent) {
		onRemove( agent);
	}
	// The target is resolved first, so a missing target is reported before any state is stored or
	// any mover is attached.
	private void enterAgent(T agent) {
		LocationPathOffset target = requireTargetOffset( agent);
		PathOffsetState state = new PathOffsetState( target);
		pathStates.put( agent, state);
		moveListener.attach( agent);
	}
	// The agent is detached from its path before its delay is stopped.
	private void cancelDelay(Agent agent) {
		detachFromPath( agent);
		delay.stopDelay( agent);
	}
	// detachFromPath still needs the pathStates entry, so the entry is removed only after it,
	// followed by clearing the movement data.
	private void exitAgent(Agent agent) {
		detachFromPath( agent);
		pathStates.remove( agent);
		moveListener.detach( agent);
	}
	// Adds the agent's path state to its commands, resumes its path item on the item's controller,
	// then refreshes the agent's location through its binding.
	private void attachToPath( Agent agent) {
		OffsetPathHolder pathState = pathStates.get( agent);
		AgentCommands.of( agent).add( pathState);
		TransporterExtension transp = TransporterExtension.ext( agent);
		TransporterPathItem item = transp.getPathItem();
		TransporterPathController_xjal mgr = item.getController();
		mgr.resumeItem( item);
		AgentBinding.of( agent).updatePosition();
	}
	// Mirrors attachToPath: it removes the path state from the agent's commands, refreshes the
	// item on its controller, and updates the agent's position.
	private void detachFromPath( Agent agent) {
		OffsetPathHolder pathState = pathStates.get( agent);
		AgentCommands.of( agent).remove( pathState);
		TransporterExtension transp = TransporterExtension.ext( agent);
		TransporterPathItem item = transp.getPathItem();
		TransporterPathController_xjal mgr = item.getController();
		mgr.refreshItem( item);
		AgentBinding.of( agent).updatePosition();
	}
	@MireMexInternalAPI
	public Agent remove(Agent agent, FlowchartBlock block) {
		if ( !pathStates.containsKey( agent)) {
			return null;
		}
		Agent removed = delay.remove( agent, block);
		if ( removed == null) {
			throw new RuntimeException();
		}
		exitAgent( agent);
		return removed;
	}
	private LocationPathOffset requireTargetOffset( T agent) {
		// Calls the target hook and reports an error when it returns null; a non-null offset is
		// returned unchanged.
		LocationPathOffset target = target( agent);
		if ( target == null) {
			error( Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format( "target"));
		}
		return target;
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible( Agent agent) {
		return super.isEmbeddedAgentPresentationVisible( agent);
	}
	@MireMexInternalCodegenAPI
	protected static final double[] topArrowXs() {
		double[] A = {0.0, 4.0, 0.0};
		return A;
	}
	@MireMexInternalCodegenAPI
	protected static final double[] topArrowYs() {
		double[] A = {0.0, 4.0, 8.0};
		return A;
	}
	@MireMexInternalCodegenAPI
	protected static final double[] topArrowZs() {
		double[] A = {0.0, 0.0, 0.0};
		return A;
	}
	@MireMexInternalCodegenAPI
	protected static final double[] bottomArrowXs() {
		double[] A = {0.0, 0.0, 10.0, 10.0};
		return A;
	}
	@MireMexInternalCodegenAPI
	protected static final double[] bottomArrowYs() {
		double[] A = {0.0, 4.0, 4.0, 0.0};
		return A;
	}
	@MireMexInternalCodegenAPI
	protected static final double[] bottomArrowZs() {
		double[] A = {0.0, 0.0, 0.0, 0.0};
		return A;
	}
	// Built in createLevels as the superclass levels followed by this block's level, and returned
	// by getLevels.
	private Level[] allLevels;
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors( TransporterPathMoveTo_xjal.class);
	protected Level level;
	@MireMexInternalCodegenAPI
	private void addLevelElements() {
		level.addAll( new LevelElement[] {
		});
	}
	@MireMexInternalCodegenAPI
	protected static final int COUNTERS_TOGGLE_INDEX = 2;
	@MireMexInternalCodegenAPI
	protected static final int SHAPE_INDEX_3 = 3;
	@MireMexInternalCodegenAPI
	protected static final int SHAPE_INDEX_4 = 4;
	@MireMexInternalCodegenAPI
	protected static final int SHAPE_INDEX_5 = 5;
	@MireMexInternalCodegenAPI
	protected static final int SHAPE_INDEX_6 = 6;
	@MireMexInternalCodegenAPI
	protected static final int SHAPE_INDEX_7 = 7;
	@MireMexInternalCodegenAPI
	protected static final int SHAPE_INDEX_8 = 8;
	@MireMexInternalCodegenAPI
	protected static final int SHAPE_INDEX_9 = 9;
	@MireMexInternalCodegenAPI
	protected static final int SHAPE_INDEX_10 = 10;
	@MireMexInternalCodegenAPI
	protected static final int SHAPE_INDEX_11 = 11;
	@MireMexInternalCodegenAPI
	protected static final int SHAPE_INDEX_12 = 12;
	@MireMexInternalCodegenAPI
	protected static final int SHAPE_INDEX_13 = 13;
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shapeIndex, int button, double shiftX, double shiftY) {
		switch ( shapeIndex) {
		case COUNTERS_TOGGLE_INDEX:
			boolean visible = isCountersVisible();
			if ( !visible) {
				setCountersVisible( true);
			} else {
				setCountersVisible( false);
			}
			break;
		default:
			return super.onShapeClick( shapeIndex, button, shiftX, shiftY);
		}
		return false;
	}
	@Override
	public Level[] getLevels() {
		return allLevels;
	}
	@MireMexInternalCodegenAPI
	private void createShapes() {
		countersToggleRect = new ShapeRectangle( SHAPE_DRAW_2D, true, 180.0, -215.0, 0.0, 0.0, null, UtilitiesColor.purple, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
			// Handle left click
			@MireMexInternalCodegenAPI
			public boolean onClick(double shiftx, double shifty) {
				return TransporterPathMoveTo_xjal.this.onShapeClick( COUNTERS_TOGGLE_INDEX, 0, shiftx, shifty);
			}
		};
		topDot = new ShapeOval( SHAPE_DRAW_2D, true, -4.0, 6.0, 0.0, 0.0, null, UtilitiesColor.white, 2.0, 2.0, 10.0, 1.0, LINE_STYLE_SOLID);
		topLine = new ShapeLine( SHAPE_DRAW_2D, true, 1.0, -1.0, 0.0, UtilitiesColor.white, 8.0, 0.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);
		topArrow = new ShapePolyLine( SHAPE_DRAW_2D, true, 9.0, -5.0, 0.0, UtilitiesColor.white, null, 3, topArrowXs(), topArrowYs(), topArrowZs(), false, 10.0, 2.0, LINE_STYLE_SOLID);
		leftDot = new ShapeOval( SHAPE_DRAW_2D, true, -11.5, -6.5, 0.0, 0.0, null, UtilitiesColor.white, 2.0, 2.0, 10.0, 1.0, LINE_STYLE_SOLID);
		leftOuterArc = new ShapeArc( SHAPE_DRAW_2D, true, -11.5, -6.5, 0.0, 0.0, UtilitiesColor.white, null, 5.0, 5.0, 10.0, 0.0, 3.141592653589793, 1.5707963267948966, 2.0, LINE_STYLE_SOLID);
		leftInnerArc = new ShapeArc( SHAPE_DRAW_2D, true, -11.5, -6.5, 0.0, 0.0, UtilitiesColor.white, null, 8.0, 8.0, 10.0, 0.0, 3.141592653589793, 1.5707963267948966, 2.0, LINE_STYLE_SOLID);
		bottomArrow = new ShapePolyLine( SHAPE_DRAW_2D, true, -12.0, -2.0, 0.0, UtilitiesColor.white, null, 4, bottomArrowXs(), bottomArrowYs(), bottomArrowZs(), false, 10.0, 2.0, LINE_STYLE_SOLID);
		bottomDot = new ShapeOval( SHAPE_DRAW_2D, true, -10.0, 6.0, 0.0, 0.0, null, UtilitiesColor.white, 2.0, 2.0, 10.0, 1.0, LINE_STYLE_SOLID);
		rightLine = new ShapeLine( SHAPE_DRAW_2D, true, 185.0, -188.0, 0.0, UtilitiesColor.white, 30.0, 0.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);
	}
	protected ShapeRectangle countersToggleRect;
	protected ShapeOval topDot;
	protected ShapeLine topLine;
	protected ShapePolyLine topArrow;
	protected ShapeOval leftDot;
	protected ShapeArc leftOuterArc;
	protected ShapeArc leftInnerArc;
	protected ShapePolyLine bottomArrow;
	protected ShapeOval bottomDot;
	protected ShapeGroup shapeGroup;
	@MireMexInternalCodegenAPI
	private void createShapeGroup() {
		// The group places the eight icon shapes at offset (202, -198); it needs createShapes to
		// have run first or it would hold nulls.
		shapeGroup = new ShapeGroup( this, SHAPE_DRAW_2D, true, 202.0, -198.0, 0.0, 0.0, 
			new Object[] {
				topDot,
				topLine,
				topArrow,
				leftDot,
				leftOuterArc,
				leftInnerArc,
				bottomArrow,
				bottomDot
			});
	}
	protected ShapeLine rightLine;
	@MireMexInternalCodegenAPI
	private void afterShapesCreated() {
	}
	// The level is created before the levels array is concatenated so that allLevels contains it.
	private void createLevels() {
		level = new Level( this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
		allLevels = UtilitiesArray.concatenateArrays( super.getLevels(), new Level[] {level});
		createShapes();
	}
	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}
	@Override
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		if ( port == in) {
			return "in";
		} else if ( port == out) {
			return "out";
		} 
		return super.getNameOf( port);
	}
	public TransporterPathMoveTo_xjal(Engine engine, Agent owner, AgentList<? extends TransporterPathMoveTo_xjal> population) {
		// initStructure builds the delay, levels, shapes and store/retrieve bindings at
		// construction.
		super( engine, owner, population);
		initStructure();
	}
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		// store and retrieve are looked up through the owner, so they are re-bound whenever the
		// owner changes.
		super.onOwnerChanged_xjal();
		bindStoreAndRetrieve();
	}
	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		initStructure();
	}
	@MireMexInternalCodegenAPI
	private void initStructure() {
		this.delay = createDelay();
		this.createLevels();
		this.bindStoreAndRetrieve();
	}
	@MireMexInternalCodegenAPI
	private void bindStoreAndRetrieve() {
		this.retrieve = get_Retrieve();
		this.store = get_Store();
	}
	// This constructor builds nothing; delay, level and shapes stay null until
	// instantiateBaseStructure_xjal calls initStructure.
	public TransporterPathMoveTo_xjal() {
	}
	@MireMexInternalCodegenAPI
	private void resetPresentation() {
		//do nothing
	}
	/**
	 * All presentation elements are created and initialized here in proper order.
	 * Subclass can override to initialize additional elements. But first, it must
	 * call super's initialize method!    
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		super.doCreate();
		resetPresentation();
		// The move listener is created before the delay can admit agents, since enterAgent
		// attaches through it.
		createMoveListener();
		// Initialize graphical elements
		createShapeGroup();
		addLevelElements();
		// The level is initialized before the presentation that receives it.
		level.initialize();
		this.presentation.initialize_xjal( false, false, new Object[] { level});
		resetPresentation();
		this.icon.initialize_xjal( 
			(ModelElementDescriptorUtils[]) getElementProperty( "com.miremex.libraries.material_handling.TransporterPathMoveTo_xjal.icon", "modelElementDescriptors"), 
			true, true, new Object[] { countersToggleRect, shapeGroup, rightLine});
		this.icon.setIconOffsets( 180.0, -210.0);
		// Delay parameters are applied before createAsEmbedded, then the ports are mapped onto the
		// delay's ports.
		applyDelayDefaults( this.delay, (TableInput) null);
		applyDelaySpeed( this.delay, (TableInput) null);
		delay.createAsEmbedded();
		this.in.map( (Port) delay.in);
		this.out.map( (Port) delay.out);
		this.setupInitialConditions_xjal( TransporterPathMoveTo_xjal.class);
		afterShapesCreated();
	}
	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		// The embedded delay is started only after the superclass start.
		delay.startAsEmbedded();
	}
	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		// Ensures moveListener is non-null even when doCreate does not run.
		createMoveListener();
	}
	@MireMexInternalCodegenAPI
	private void createMoveListener() {
		moveListener = new MoveListener();
	}
	/**
	 * Returns parent block, which is instance of TransporterSendTo_xjal.
	 * 
	 * @return parent block; null if the owner is not a TransporterSendTo_xjal.
	 */
	public TransporterSendTo_xjal get_TransporterSendTo_xjal() {
		Agent p = getOwner();
		if ( p instanceof TransporterSendTo_xjal) {
			return (TransporterSendTo_xjal) p;
		}
		return null;
	}
	/**
	 * See TransporterSendTo_xjal#SeizeTransporter
	 */
	public SeizeTransporter get_SeizeTransporter() {
		// Each of these accessors returns the parent's block or null; it is null both when the
		// owner is not a TransporterSendTo_xjal and when the parent returns null.
		TransporterSendTo_xjal sendTo = get_TransporterSendTo_xjal();
		if ( sendTo != null) {
			SeizeTransporter nested = sendTo.get_SeizeTransporter();
			if ( nested != null) {
				return nested;
			}
		}
		return null;
	}
	/**
	 * See TransporterSendTo_xjal#MoveByTransporter
	 */
	public MoveByTransporter get_MoveByTransporter() {
		TransporterSendTo_xjal sendTo = get_TransporterSendTo_xjal();
		if ( sendTo != null) {
			MoveByTransporter nested = sendTo.get_MoveByTransporter();
			if ( nested != null) {
				return nested;
			}
		}
		return null;
	}
	/**
	 * See TransporterSendTo_xjal#Store
	 */
	public Store get_Store() {
		TransporterSendTo_xjal sendTo = get_TransporterSendTo_xjal();
		if ( sendTo != null) {
			Store nested = sendTo.get_Store();
			if ( nested != null) {
				return nested;
			}
		}
		return null;
	}
	/**
	 * See TransporterSendTo_xjal#Retrieve
	 */
	public Retrieve get_Retrieve() {
		TransporterSendTo_xjal sendTo = get_TransporterSendTo_xjal();
		if ( sendTo != null) {
			Retrieve nested = sendTo.get_Retrieve();
			if ( nested != null) {
				return nested;
			}
		}
		return null;
	}
	/**
	 * See TransporterSendTo_xjal#ReleaseTransporter
	 */
	public ReleaseTransporter get_ReleaseTransporter() {
		TransporterSendTo_xjal sendTo = get_TransporterSendTo_xjal();
		if ( sendTo != null) {
			ReleaseTransporter nested = sendTo.get_ReleaseTransporter();
			if ( nested != null) {
				return nested;
			}
		}
		return null;
	}
	@Override
	public List<Object> getEmbeddedObjects() {
		// The delay is appended to the superclass list, or to a new list when the superclass
		// returns null.
		List<Object> embeddedObjects = super.getEmbeddedObjects();
		if ( embeddedObjects == null) {
			embeddedObjects = new LinkedList<Object>();
		}
		embeddedObjects.add( delay);
		return embeddedObjects;
	}
	@Override
	public AgentList<? extends TransporterPathMoveTo_xjal> getPopulation() {
		return (AgentList<? extends TransporterPathMoveTo_xjal>) super.getPopulation();
	}
	@Override
	public List<? extends TransporterPathMoveTo_xjal> agentsInRange(double distance) {
		return (List<? extends TransporterPathMoveTo_xjal>) super.agentsInRange( distance);
	}
	@MireMexInternalCodegenAPI
	@Override
	public boolean isLoggingToDB( LoggingType type) {
		return false;
	}
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// The ports and the embedded delay are destroyed before the superclass.
		this.in.onDestroy();
		this.out.onDestroy();
		delay.onDestroy();
		super.onDestroy();
	}
	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		super.doFinish();
		// The embedded delay finishes after the superclass does.
		delay.doFinish();
	}
}
