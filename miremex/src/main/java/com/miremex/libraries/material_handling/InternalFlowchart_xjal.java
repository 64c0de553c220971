package com.miremex.libraries.material_handling;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorSimpleStation;
import com.miremex.engine.markup.ConveyorSpur;
import com.miremex.engine.markup.ConveyorStation;
import com.miremex.engine.markup.ConveyorTransferTable;
import com.miremex.engine.markup.ConveyorTurnStation;
import com.miremex.engine.markup.ConveyorTurntable;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.LiftPortImpl;
import com.miremex.engine.markup.Node;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.Exit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p>Represents a block that integrates a conveyor or a lift subsystem into a
 * flowchart.</p>
 *
 */
@SuppressWarnings("all")
public class InternalFlowchart_xjal<T extends com.miremex.engine.Agent> extends com.miremex.libraries.material_handling.MHLBlock_xjal  {

	/**
	 * Selects which admit, remove and cancel branch handles an agent. Each value pairs with one
	 * controller class.
	 */
	enum FlowchartType {
		CONVEYOR_STATION,
		CONVEYOR_TURN_STATION,
		CONVEYOR_TRANSFER_TABLE,
		CONVEYOR_TURNTABLE,
		CONVEYOR_SPUR,
		LIFT,
		TRANSPORTER_NODE_TRANSFER
		;
	}
	
	/**
	 * <p>Determines the type of a flowchart block.</p>
	 */
	public FlowchartType type;

	/**
	 * <p>Determines the type of a flowchart block.</p>
	 */
	public static final FlowchartType CONVEYOR_STATION = FlowchartType.CONVEYOR_STATION;
	/**
	 * Aliases of the enum values, so model code can name them through this class.
	 */
	public static final FlowchartType CONVEYOR_TURN_STATION = FlowchartType.CONVEYOR_TURN_STATION;
	public static final FlowchartType CONVEYOR_TRANSFER_TABLE = FlowchartType.CONVEYOR_TRANSFER_TABLE;
	public static final FlowchartType CONVEYOR_TURNTABLE = FlowchartType.CONVEYOR_TURNTABLE;
	public static final FlowchartType LIFT = FlowchartType.LIFT;

	/**
	 * <p>Determines the type of a flowchart block.</p>
	 */
	public static final FlowchartType CONVEYOR_SPUR = FlowchartType.CONVEYOR_SPUR;
	public static final FlowchartType TRANSPORTER_NODE_TRANSFER = FlowchartType.TRANSPORTER_NODE_TRANSFER;


	@MireMexInternalCodegenAPI
	public FlowchartType _type_DefaultValue_xjal() {
		return CONVEYOR_STATION;
	}

	/**
	 * <p>Determines the type of a flowchart block.</p>
	 */
	public void set_type (FlowchartType newValue) {
		// An equal value returns early, so no change handlers fire.
		if (newValue == type)
			return;
		
		FlowchartType oldValue = this.type;
		this.type = newValue;
		// The type-specific handler gets the previous value; onChange() follows once the field
		// already holds the new one.
		onChange_type_xjal(oldValue);
		onChange();
	}


	protected void onChange_type () {
		// Passes the current value as the old value, because no previous one is kept here.
		onChange_type_xjal(type);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_type_xjal(FlowchartType oldValue) {
		//NOP
		;
	}




	/**
	 * Controllers currently handling the agents, keyed by agent.
	 */
	@MireMexCustomSerialization
	transient private LinkedHashMap<com.miremex.engine.Agent, ControllerHolder> controllers = new LinkedHashMap<>();


	
	/**
	 * Wraps the controller agent that handles one admitted agent. The map value is typed loosely
	 * because each flowchart type uses a different controller class.
	 */
	private class ControllerHolder implements Serializable {
	
		private static final long serialVersionUID = 1L;
		
		@MireMexCustomSerialization
		private final transient com.miremex.engine.Agent agent;
	
		ControllerHolder (com.miremex.engine.Agent controller) {
			this.agent = controller;
		}
		
		<T> T controller () {
			// Unchecked cast; T is inferred from the assignment target at the call site. A
			// mismatch throws ClassCastException there, not here.
			return (T) agent;
		}
		
		
	}


	/**
	 * Returns parameter value corresponding to passed field name.
	 */
	@Override
	public <T> T getParameter(String name) {
		// Only "type" is known at this level; every other name is passed to the superclass.
		switch(name) {
			case "type":
				return (T) type;
		}
		return super.getParameter(name);
	}


	/**
	 * Sets parameter with passed name. Returns <code>true</code> if the parameter of the given name is found,
	 * <code>false</code> otherwise. If <code>changeSource</code> is <code>true</code>, the value is set
	 * through the parameter setter, which triggers the change handlers.
	 */
	@Override
	public boolean setParameter(String name, Object value, boolean changeSource) {
		switch(name) {
			case "type":
				// With changeSource false the field is assigned directly and no change handlers
				// run.
				if (changeSource)
					set_type((FlowchartType) value);
				else
					type = ((FlowchartType) value);
				return true;
		}
		return super.setParameter(name, value, changeSource);
	}


	/**
	 * Sets default values to all variables and parameters.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		// The superclass defaults are applied first; the type default is CONVEYOR_STATION.
		type = _type_DefaultValue_xjal();
	}


	@MireMexInternalCodegenAPI
	private static String []parameterNames = null;
	/**
	 * Returns the set of names of visible parameters.
	 *
	 * @return the set of names of visible parameters
	 */
	@Override
	public String[] getParameterNames() {
		// Built on the first call and cached in a static field, so all instances share one array:
		// the superclass names followed by "type".
		if (parameterNames == null) {
			List<String> fieldList = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			fieldList.add("type");
			parameterNames = fieldList.toArray(new String[fieldList.size()]);
		}
		return parameterNames;
	}

	/**
	 * Returns a Conveyor station block for a specified agent.<br>
	 * The method should be defined if the flowchart type is Conveyor station.
	 * 
	 * @param agent  the agent to move
	 */
	public ConveyorStation conveyorStation (T agent) {
		// The default null makes admission report conveyorStation as not specified. The other
		// per-agent methods below work the same way for their flowchart types.
		return null;
	}

	/**
	 * Returns a Conveyor turn station block for a specified agent.<br>
	 * The method should be defined if the flowchart type is Conveyor turn station.
	 * 
	 * @param agent  the agent to move
	 */
	public ConveyorTurnStation conveyorTurnStation (T agent) {
		return null;
	}

	/**
	 * Returns a Conveyor tranfer table block for a specified agent.<br>
	 * The method should be defined if the flowchart type is Conveyor transfer table.
	 * 
	 * @param agent  the agent to move
	 */
	public ConveyorTransferTable conveyorTransferTable (T agent) {
		return null;
	}

	/**
	 * Returns a Conveyor turntable block for a specified agent.<br>
	 * The method should be defined if the flowchart type is Conveyor turntable.
	 * 
	 * @param agent  the agent to move
	 */
	public ConveyorTurntable conveyorTurntable (T agent) {
		return null;
	}

	/**
	 * Returns a Conveyor path that a specified agent should leave.<br>
	 * The method should be defined if the flowchart type is Conveyor turn station, Turntable or Transfer table.
	 * 
	 * @param agent  the agent to move
	 */
	public ConveyorPath sourceConveyorPath (T agent) {
		return null;
	}

	/**
	 * Returns a Conveyor path that a specified agent should enter.<br>
	 * The method should be defined if the flowchart type is Conveyor turn station, Turntable or Transfer table.
	 * 
	 * @param agent  the agent to move
	 */
	public ConveyorPath targetConveyorPath (T agent) {
		return null;
	}

	/**
	 * Returns a Node that a specified agent should enter.
	 * 
	 * @param agent  the agent to move
	 */
	public Node node (T agent) {
		return null;
	}

	/**
	 * Returns a Conveyor path location that a specified agent should leave.
	 * 
	 * @param agent  the agent to move
	 */
	public LocationPathOffset sourcePathLocation (T agent) {
		return null;
	}

	/**
	 * Returns a Conveyor path location that a specified agent should enter.
	 * 
	 * @param agent  the agent to move
	 */
	public LocationPathOffset targetPathLocation (T agent) {
		return null;
	}

	/**
	 * Returns a Lift block for a specified agent.<br>
	 * The method should be defined if the flowchart type is Lift.
	 * 
	 * @param agent  the agent to move
	 */
	public Lift lift (T agent) {
		return null;
	}

	/**
	 * Returns a Lift port that a specified agent should leave.<br>
	 * The method should be defined if the flowchart type is Lift.
	 * 
	 * @param agent  the agent to move
	 */
	public LiftPortImpl sourceLiftPort (T agent) {
		return null;
	}

	/**
	 * Returns a Lift port that a specified agent should enter.<br>
	 * The method should be defined if the flowchart type is Lift.
	 * 
	 * @param agent  the agent to move
	 */
	public LiftPortImpl targetLiftPort (T agent) {
		return null;
	}

	/**
	 * Returns a Conveyor spur for a specified agent.<br>
	 * The method should be defined if the flowchart type is Conveyor spur.
	 * 
	 * @param agent to move
	 */
	public ConveyorSpur spur (T agent) {
		return null;
	}

	/**
	 * Returns a Conveyor direction for a specified agent.<br>
	 * The method should be defined if the flowchart type is Conveyor spur.
	 * 
	 * @param agent to move
	 */
	public ConveyorDirection direction (T agent) {
		return null;
	}

	/**
	 * Returns whether the spur operates as a merge for a specified agent.<br>
	 * The method should be defined if the flowchart type is Conveyor spur.
	 * 
	 * @param agent to move
	 */
	public boolean merge (T agent) {
		// The default false is passed unchanged to the spur controller.
		return false;
	}

	/**
	 * Called when an agent enters the block.
	 * 
	 * @param agent  the entered agent
	 */
	public void onEnter (T agent) {
		//NOP
	}

	/**
	 * Called when an agent exits the block.
	 * 
	 * @param agent  the exited agent
	 */
	public void onExit (T agent) {
		//NOP
	}

	/**
	 * Called when an agent is removed from the block.
	 * 
	 * @param agent  the removed agent
	 */
	public void onRemove (T agent) {
		//NOP
	}

	/**
	 * Called when an agent leaves the block through the cancel port.
	 * 
	 * @param agent  the cancelled agent
	 */
	public void onCancel (T agent) {
		//NOP
	}


	/**
	 * <p>Creates the embedded Exit block ({@link #exit}).</p>
	 */
	protected Exit<T> instantiate_exit_xjal() {
		return new Exit<T>(getEngine(), this, null) {
			public void onExit (T agent) {
				handleExit(this, agent);
			}
			
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB (com.miremex.engine.database.LoggingType forType) {
				return false;
			}
		};
	}
	

	/**
	 * <p>Initialization function for {@link #exit}</p>
	 */
	private void configureExit(Exit<T> _exit, com.miremex.engine.database.TableInput root) {
	}
	
	@MireMexInternalCodegenAPI
	private void setExitSpeed(Exit<T> _exit, com.miremex.engine.database.TableInput root) {
		// All three embedded blocks get 10 metres per second via the MPS unit constant.
		_exit.setSpeed(10.0,MPS);
	}
	
	
	/**
	 * <p>Creates the embedded Enter block ({@link #enter}).</p>
	 */
	protected Enter<T> instantiate_enter_xjal() {
		return new Enter<T>(getEngine(), this, null) {
			public void onEnter (T agent) {
				handleEnterExit(this, agent);
			}
			
			public void onRemove (T agent) {
				handleEnterRemove(this, agent);
			}
			
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB (com.miremex.engine.database.LoggingType forType) {
				return false;
			}
		};
	}
	

	/**
	 * <p>Initialization function for {@link #enter}</p>
	 */
	private void configureEnter(Enter<T> _enter, com.miremex.engine.database.TableInput root) {
		_enter.locationType = _enter._locationType_DefaultValue_xjal();
		_enter.locationXYZInNetwork = _enter._locationXYZInNetwork_DefaultValue_xjal();
		_enter.addToCustomPopulation = _enter._addToCustomPopulation_DefaultValue_xjal();
		_enter.pushProtocol = false;
	}
	
	@MireMexInternalCodegenAPI
	private void setEnterSpeed(Enter<T> _enter, com.miremex.engine.database.TableInput root) {
		_enter.setSpeed(10.0,MPS);
	}
	
	
	/**
	 * <p>Creates the embedded Cancel block ({@link #cancelBlock}).</p>
	 */
	protected Enter<T> instantiate_cancelBlock_xjal() {
		return new Enter<T>(getEngine(), this, null) {
			public void onEnter (T agent) {
				handleCancelBlockCancel(this, agent);
			}
			
			public void onRemove (T agent) {
				handleCancelBlockRemove(this, agent);
			}
			
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB (com.miremex.engine.database.LoggingType forType) {
				return false;
			}
		};
	}
	

	/**
	 * <p>Initialization function for {@link #cancelBlock}</p>
	 */
	private void configureCancelBlock(Enter<T> _cancelBlock, com.miremex.engine.database.TableInput root) {
		_cancelBlock.locationType = _cancelBlock._locationType_DefaultValue_xjal();
		_cancelBlock.locationXYZInNetwork = _cancelBlock._locationXYZInNetwork_DefaultValue_xjal();
		_cancelBlock.addToCustomPopulation = _cancelBlock._addToCustomPopulation_DefaultValue_xjal();
		_cancelBlock.pushProtocol = false;
	}
	
	@MireMexInternalCodegenAPI
	private void setCancelBlockSpeed(Enter<T> _cancelBlock, com.miremex.engine.database.TableInput root) {
		_cancelBlock.setSpeed(10.0,MPS);
	}
	
	
	public Exit<T> exit;


	public Enter<T> enter;


	public Enter<T> cancelBlock;


	@MireMexInternalCodegenAPI
	protected static final int _rectangle=2;
	@MireMexInternalCodegenAPI
	protected static final int _iconOval3=3;
	@MireMexInternalCodegenAPI
	protected static final int _iconLine3=4;
	@MireMexInternalCodegenAPI
	protected static final int _oval=5;
	@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic=6;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 7;
	
	protected ShapeRectangle rectangle;
	
	protected ShapeOval iconOval3;
	
	protected ShapePolyLine iconLine3;
	
	protected ShapeOval oval;
	
	protected ShapeGroup iconMnemonic;
	
	public Port<Object,Object> in = new Port(this);
	
	public Port<Object,Object> out = new Port(this);
	
	public Port<Object,Object> ccl = new Port(this);
	
	protected Level level1;
	
	private Level[] levels18;
	
	@MireMexCustomSerialization(com.miremex.engine.MireMexCustomSerializationMode.REFERENCE)
	public transient Store store; 
	
	@MireMexCustomSerialization(com.miremex.engine.MireMexCustomSerializationMode.REFERENCE)
	public transient Retrieve retrieve; 
	
	@MireMexCustomSerialization(com.miremex.engine.MireMexCustomSerializationMode.REFERENCE)
	public transient TransporterFleet transporterFleet; 
	
	@MireMexInternalCodegenAPI
	private static Map<String, com.miremex.engine.elements.IElementDescriptor> elementDescriptors19 = createElementDescriptors(InternalFlowchart_xjal.class);

	@MireMexInternalCodegenAPI
	@Override
	public Map<String, com.miremex.engine.elements.IElementDescriptor> getElementDesciptors() {
		return elementDescriptors19;
	}
	
	@Override
	public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(com.miremex.engine.Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}
	
	@Override
	public String getNameOf(com.miremex.engine.Agent agent) {
		// Compared by identity, so only these exact embedded instances get these names.
		if (agent == this.exit)
			return "exit";
		if (agent == this.enter)
			return "enter";
		if (agent == this.cancelBlock)
			return "cancelBlock";
		return super.getNameOf(agent);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(Port<?,?> port) {
		// Compared by identity against this block's own three ports.
		if (port == this.in)
			return "in";
		if (port == this.out)
			return "out";
		if (port == this.ccl)
			return "ccl";
		return super.getNameOf(port);
	}
	
	@Override
	public String getNameOf(com.miremex.engine.AgentList<?> population) {
		return super.getNameOf(population);
	}
	
	@Override
	public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(com.miremex.engine.AgentList<?> population) {
		return super.getAnimationSettingsOf(population);
	}
	
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;
	
	/**
	 * <p>Returns the levels of this agent, including the inherited ones.</p>
	 */
	@Override
	public Level[] getLevels() {
		return levels18;
	}
	
	@MireMexInternalCodegenAPI
	private void onBeforeInit() {
		rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 180, -215, 0, 0, null,
			ColorConstants.purple, 40, 30, 10, 1, LINE_STYLE_SOLID);
		iconOval3 = new ShapeOval(SHAPE_DRAW_2D, true, -6, -3, 0, 0, null,
			ColorConstants.white, 2.5, 2.5, 10, 1, LINE_STYLE_SOLID);
		iconLine3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 10, -11, 0,
			ColorConstants.white, null, 3, _iconLine3_pointsDX_xjal(),
			_iconLine3_pointsDY_xjal(), _iconLine3_pointsDZ_xjal(), false, 10, 2, LINE_STYLE_SOLID);
		oval = new ShapeOval(SHAPE_DRAW_2D, true, 8, -8, 0, 0, ColorConstants.white,
			null, 5.875, 5.875, 10, 2, LINE_STYLE_SOLID);
		
	}
	
	@MireMexInternalCodegenAPI
	private void onInitDone() {
		// Groups the shapes built in onBeforeInit, so initStructure must have run before doCreate
		// reaches this.
		iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 200, -195, 0, 0,
			new Object[]{
			iconOval3, iconLine3, oval});
		
	}
	
	@MireMexInternalCodegenAPI
	private void onLevelsCreated() {
		level1.addAll(new LevelElement[]{
			
		});
		
		
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine3_pointsDX_xjal() {
		return new double []{0,-3,0};
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine3_pointsDY_xjal() {
		return new double []{0,3,5};
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine3_pointsDZ_xjal() {
		return new double []{0,0,0};
	}
	
	@MireMexInternalCodegenAPI
	private void createLevels() {
		;
	}
	
	/**
	 * Creates the level and the shapes.
	 */
	private void initStructure() {
		level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0, true,
			true);
		// The inherited levels come first and level1 last; getLevels returns this array.
		levels18 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level1});
		onBeforeInit();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public com.miremex.engine.presentation.ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public com.miremex.engine.presentation.ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(com.miremex.engine.Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		// The owner chain changed, so the cached store, retrieve and transporterFleet lookups are
		// redone.
		resetPlainVariables();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		onStructureReady();
	}
	
	@MireMexInternalCodegenAPI
	private void onStructureReady() {
		// The embedded blocks must exist before initStructure and before doCreate configures them.
		exit = instantiate_exit_xjal();
		enter = instantiate_enter_xjal();
		cancelBlock = instantiate_cancelBlock_xjal();
		initStructure();
		// store, retrieve and transporterFleet are looked up through the owner, so they are
		// resolved once the structure exists.
		resetPlainVariables();
	}
	
	@MireMexInternalCodegenAPI
	private void resetPlainVariables() {
		store = get_Store( );
		retrieve = get_Retrieve( );
		transporterFleet = get_TransporterFleet( );
	}
	
	public InternalFlowchart_xjal(com.miremex.engine.Engine parent, com.miremex.engine.Agent parentContext, com.miremex.engine.AgentList<? extends InternalFlowchart_xjal> population) {
		super(parent, parentContext, population);
		onStructureReady();
	}
	
	public InternalFlowchart_xjal() {
		super();
	}
	
	/**
	 * Marks parameters as set so the type given here is not later replaced by the default.
	 * Structure is not built here; instantiateBaseStructure_xjal does that.
	 */
	public InternalFlowchart_xjal(FlowchartType type) {
		markParametersAreSet();
		this.type = type;
	}
	
	@MireMexInternalCodegenAPI
	private void getTopBlock() {
		;
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		super.doCreate();
		
		getTopBlock();
		
		setupVariablesHook();
		
		Map<String, Object> usdcollections = (Map<String, Object>) this.getRootAgent().ext(ExtRootModelAgent.class).getCustomObject(
											"UsdCollections", () -> {return new LinkedHashMap<String, Object>();}); 			
		// iconMnemonic is created here and must exist before icon.initialize_xjal below uses it.
		onInitDone();
		onLevelsCreated();
		level1.initialize();
		presentation.initialize_xjal(false, false, new Object[]{
			level1});
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		getTopBlock();
		icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.InternalFlowchart_xjal.icon", "modelElementDescriptors"), true,
			true, new Object[]{
			rectangle, iconMnemonic});
		icon.setIconOffsets(180, -210);
		// Each embedded block is configured and given its speed before createAsEmbedded, and the
		// ports are mapped only after all three exist.
		configureExit(this.exit, null);
		setExitSpeed(this.exit,null);
		exit.createAsEmbedded();
		configureEnter(this.enter, null);
		setEnterSpeed(this.enter,null);
		enter.createAsEmbedded();
		configureCancelBlock(this.cancelBlock, null);
		setCancelBlockSpeed(this.cancelBlock,null);
		cancelBlock.createAsEmbedded();
		// Agents arriving at in feed the embedded Exit, whose onExit admits them. Out and ccl are
		// fed by the two Enter blocks. The Exit/Enter roles are therefore reversed with respect to
		// this block's ports.
		in.map((Port) exit.in);
		out.map((Port) enter.out);
		ccl.map((Port) cancelBlock.out);
		this.setupInitialConditions_xjal(InternalFlowchart_xjal.class);
		createLevels();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public boolean isLoggingToDB (com.miremex.engine.database.LoggingType forType) {
		return false;
	}
	
	
	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		// The superclass starts first, then the three embedded blocks in creation order.
		super.doStart();
		exit.startAsEmbedded();
		enter.startAsEmbedded();
		cancelBlock.startAsEmbedded();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		setupVariablesHook();
	}
	
	@MireMexInternalCodegenAPI
	private void setupVariablesHook() {
		;
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy() {
		// Ports and embedded blocks are destroyed before the superclass.
		in.onDestroy();
		out.onDestroy();
		ccl.onDestroy();
		exit.onDestroy();
		enter.onDestroy();
		cancelBlock.onDestroy();
		super.onDestroy();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void doFinish() {
		super.doFinish();
		exit.doFinish();
		enter.doFinish();
		cancelBlock.doFinish();
	}
	
	public Convey get_Convey () {
		com.miremex.engine.Agent o = this.getOwner();
		// Returns null unless the direct owner is a Convey.
		return (o != null && o instanceof Convey) ? (Convey) o : null;
	}
	
	public FreeSpaceSendTo_xjal get_FreeSpaceSendTo_xjal () {
		com.miremex.engine.Agent o = this.getOwner();
		return (o != null && o instanceof FreeSpaceSendTo_xjal) ? (FreeSpaceSendTo_xjal) o : null;
	}
	
	public LineGuidedSendTo_xjal get_LineGuidedSendTo_xjal () {
		com.miremex.engine.Agent o = this.getOwner();
		return (o != null && o instanceof LineGuidedSendTo_xjal) ? (LineGuidedSendTo_xjal) o : null;
	}
	
	public TransporterFleet get_TransporterFleet () {
		{
			// Only the direct owner is checked: a FreeSpaceSendTo_xjal owner first, then a
			// LineGuidedSendTo_xjal one. The result is null if the owner is neither or both
			// lookups return null. The other get_ methods below follow the same order.
			FreeSpaceSendTo_xjal owner = this.get_FreeSpaceSendTo_xjal();
			if (owner != null) {
				TransporterFleet inherited = owner.get_TransporterFleet( );
				if (inherited != null)
					return inherited;
			}
		}
		{
			LineGuidedSendTo_xjal owner = this.get_LineGuidedSendTo_xjal();
			if (owner != null) {
				TransporterFleet inherited = owner.get_TransporterFleet( );
				if (inherited != null)
					return inherited;
			}
		}
		return null;
	}
	
	
	public SeizeTransporter get_SeizeTransporter () {
		{
			FreeSpaceSendTo_xjal owner = this.get_FreeSpaceSendTo_xjal();
			if (owner != null) {
				SeizeTransporter inherited = owner.get_SeizeTransporter( );
				if (inherited != null)
					return inherited;
			}
		}
		{
			LineGuidedSendTo_xjal owner = this.get_LineGuidedSendTo_xjal();
			if (owner != null) {
				SeizeTransporter inherited = owner.get_SeizeTransporter( );
				if (inherited != null)
					return inherited;
			}
		}
		return null;
	}
	
	
	public MoveByTransporter get_MoveByTransporter () {
		{
			FreeSpaceSendTo_xjal owner = this.get_FreeSpaceSendTo_xjal();
			if (owner != null) {
				MoveByTransporter inherited = owner.get_MoveByTransporter( );
				if (inherited != null)
					return inherited;
			}
		}
		{
			LineGuidedSendTo_xjal owner = this.get_LineGuidedSendTo_xjal();
			if (owner != null) {
				MoveByTransporter inherited = owner.get_MoveByTransporter( );
				if (inherited != null)
					return inherited;
			}
		}
		return null;
	}
	
	
	public Store get_Store () {
		{
			FreeSpaceSendTo_xjal owner = this.get_FreeSpaceSendTo_xjal();
			if (owner != null) {
				Store inherited = owner.get_Store( );
				if (inherited != null)
					return inherited;
			}
		}
		{
			LineGuidedSendTo_xjal owner = this.get_LineGuidedSendTo_xjal();
			if (owner != null) {
				Store inherited = owner.get_Store( );
				if (inherited != null)
					return inherited;
			}
		}
		return null;
	}
	
	
	public Retrieve get_Retrieve () {
		{
			FreeSpaceSendTo_xjal owner = this.get_FreeSpaceSendTo_xjal();
			if (owner != null) {
				Retrieve inherited = owner.get_Retrieve( );
				if (inherited != null)
					return inherited;
			}
		}
		{
			LineGuidedSendTo_xjal owner = this.get_LineGuidedSendTo_xjal();
			if (owner != null) {
				Retrieve inherited = owner.get_Retrieve( );
				if (inherited != null)
					return inherited;
			}
		}
		return null;
	}
	
	
	public ReleaseTransporter get_ReleaseTransporter () {
		{
			FreeSpaceSendTo_xjal owner = this.get_FreeSpaceSendTo_xjal();
			if (owner != null) {
				ReleaseTransporter inherited = owner.get_ReleaseTransporter( );
				if (inherited != null)
					return inherited;
			}
		}
		{
			LineGuidedSendTo_xjal owner = this.get_LineGuidedSendTo_xjal();
			if (owner != null) {
				ReleaseTransporter inherited = owner.get_ReleaseTransporter( );
				if (inherited != null)
					return inherited;
			}
		}
		return null;
	}
	
	
	@Override
	public List<Object>getEmbeddedObjects() {
		List<Object> parent = super.getEmbeddedObjects();
		// A null list from the superclass is replaced by a new one, so the three embedded blocks
		// are always added.
		if (parent == null)
			parent = new LinkedList<>();
		parent.add(exit);
		parent.add(enter);
		parent.add(cancelBlock);
		return parent;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public com.miremex.engine.AgentList<? extends InternalFlowchart_xjal> getPopulation() {
		return (com.miremex.engine.AgentList<? extends InternalFlowchart_xjal>)super.getPopulation( );
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<? extends InternalFlowchart_xjal> agentsInRange(double range) {
		return (List<? extends InternalFlowchart_xjal>)super.agentsInRange( range );
	}
	
	
	/**
	 * Admits agent.
	 */
	@SuppressWarnings("unchecked")
	private void handleExit(Exit<T> block, T agent) {
		// Admission runs before the user callback, so onEnter sees an agent that already has a
		// controller entry.
		admitByType( agent );
		onEnter( agent );
	}
	
	@SuppressWarnings("unchecked")
	private void handleEnterExit(Enter<T> block, T agent) {
		// This Enter's onEnter marks the agent leaving through out, so it maps to this block's
		// onExit. Once the entry is gone, remove returns null and cancel does nothing for this
		// agent.
		controllers.remove(agent);
		onExit( agent );
	}
	
	@SuppressWarnings("unchecked")
	private void handleEnterRemove(Enter<T> block, T agent) {
		controllers.remove(agent);
		onRemove( agent );
	}
	
	@SuppressWarnings("unchecked")
	private void handleCancelBlockCancel(Enter<T> block, T agent) {
		// Agents leaving through ccl lose their entry here, not in cancel(), which only tells the
		// controller.
		controllers.remove(agent);
		onCancel( agent );
	}
	
	@SuppressWarnings("unchecked")
	private void handleCancelBlockRemove(Enter<T> block, T agent) {
		controllers.remove(agent);
		onRemove( agent);
	}
	
	/**
	 * Removes a particular agent from the current block if possible.
	 * @return the removed agent or null if such agent was not found in the block.
	 */
	@SuppressWarnings("unchecked")
	public com.miremex.engine.Agent remove(com.miremex.engine.Agent agent, FlowchartBlock block) {
		// Returns null when the agent has no controller entry, either because it was never
		// admitted or because its entry was already dropped when it left. The cast in each case
		// follows the current type, so type must still match the one the agent was admitted under.
		// Otherwise holder.controller() throws ClassCastException.
		ControllerHolder holder = controllers.get( agent );
		if (holder == null)
			return null;
		
		com.miremex.engine.Agent res = null;
		
		// A holder only exists after admitByType, which checks type for null first.
		switch (type) {
		case CONVEYOR_STATION:
			ConveyorSimpleStation_xjal controller = holder.controller( );
			res =  controller.removeInternal( agent );
			break;
			
		// Cases without braces share one switch scope. The braced cases keep their own c, so the
		// spur case can declare c again.
		case CONVEYOR_TURN_STATION: {
			ConveyorTurnStationController_xjal c = holder.controller( );
			res =  c.removeInternal( agent );
			break;
		}
		
		case CONVEYOR_TRANSFER_TABLE: {
			ConveyorTransferTableController_xjal c = holder.controller( );
			res =  c.removeFromSubBlocks( agent );
			break;
		}
		
		case CONVEYOR_TURNTABLE: {
			ConveyorTurntableController_xjal c = holder.controller( );
			res =  c.removeInternal( agent );
			break;
		}
		
		case CONVEYOR_SPUR:
			ConveyorSpurController_xjal c = holder.controller( );
			res =  c.validateAgent( agent );
			break;
			
		case LIFT:
			LiftController_xjal lc = holder.controller(  );
			res =  lc.removeInternal( agent );
			break;

		case TRANSPORTER_NODE_TRANSFER:
			TransporterNodeController_xjal nc = holder.controller( );
			res = nc.removeInternal( agent );
			break;
		}
		
		// A controller took the agent back, so the entry is dropped and onRemove fires here. The
		// agent passes through neither embedded Enter block on this path, so their remove handlers
		// never run for it.
		if (res != null) {
			controllers.remove( agent );
			onRemove( (T)agent );
			return res;
		}
		
		// If the controller no longer holds the agent, the outgoing Enter block is tried next. If
		// neither gives the agent back even though an entry existed, the exception below is
		// thrown.
		res = enter.remove( agent );
		if (res != null)
			return res;
		
		// Reached only when an entry existed but neither its controller nor the outgoing Enter
		// block held the agent.
		throw new RuntimeException( );
	}
	
	private void admitByType (T agent) {
		
		// Reports a missing type before the switch, which would otherwise throw
		// NullPointerException on a null enum.
		if (type == null)
			error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("type"));
		
		switch (type) {
		
		case CONVEYOR_STATION:
			admitToConveyorStation( agent );
			break;
			
		case CONVEYOR_TURN_STATION:
			admitToTurnStation( agent );
			break;
			
		case CONVEYOR_TRANSFER_TABLE:
			admitToTransferTable( agent );
			break;
			
		case CONVEYOR_TURNTABLE:
			admitToTurntable( agent );
			break;
			
		case CONVEYOR_SPUR:
			admitToSpur( agent );
			break;
			
		case LIFT:
			admitToLift( agent );
			break;

		case TRANSPORTER_NODE_TRANSFER:
			admitToNode( agent );
			break;
		
		default:
			error(Messages.ErrorMessage.UNSUPPORTED.format("flowchart type"));
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private void admitToConveyorStation(T agent) {
		ConveyorStation station = this.conveyorStation( agent );
		if (station == null) {
			error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("conveyorStation"));
		}
		
		// The cast to Object lets the instanceof compile whatever the declared relation of the two
		// types. Only ConveyorSimpleStation gets a controller; any other station is reported as
		// unsupported and gets no map entry.
		if ((Object) station instanceof ConveyorSimpleStation) {
			
			ConveyorSimpleStation_xjal controller =
					this.getSettings().getPathController( (ConveyorSimpleStation) (Object) station );
			
			// The entry is stored before the controller is handed the agent. If the controller
			// passes the agent on to the Enter block during this call, handleEnterExit can then
			// remove the entry. Storing it afterwards would leave a stale entry behind.
			controllers.put( agent, new ControllerHolder( controller ) );
			controller.onFlowchartEnter( this, agent );
			
		} else {
			error( Messages.ErrorMessage.UNSUPPORTED.format("conveyor station type"));
		}
	}

	@SuppressWarnings("unchecked")
	private void admitToTurnStation(T agent) {
		
		ConveyorTurnStation station = conveyorTurnStation(agent);
		if (station == null) {
			error( Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("conveyorTurnStation") );
		}
		ConveyorPath m = sourceConveyorPath( agent );
		if (m == null) {
			error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("sourceConveyorPath"));
		}
		
		ConveyorPath t = targetConveyorPath( agent);
		if (t == null) {
			error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("targetConveyorPath"));
		}
		
		ConveyorTurnStationController_xjal controller =
				this.getSettings().getPathController( station );
		
		// Stored before admitAgent for the same reason as in admitToConveyorStation: the exit
		// handlers must find and drop the entry.
		controllers.put( agent, new ControllerHolder(controller) );
		
		controller.admitItem( this, agent, m, t );
	}

	@SuppressWarnings("unchecked")
	private void admitToTransferTable(T agent) {
		ConveyorTransferTable table =
				conveyorTransferTable( agent );
		
		if (table == null) {
			error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("conveyorTransferTable") );
		}
		
		ConveyorPath m =
				sourceConveyorPath(agent);
		
		if (m == null) {
			error(
					Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("sourceConveyorPath") );
		}
		
		ConveyorPath t =
				targetConveyorPath(agent);
		
		if (t == null) {
			error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("targetConveyorPath") );
		}
		
		ConveyorTransferTableController_xjal controller = getSettings().getPathController( table );
		controllers.put( agent , new ControllerHolder( controller ) );
		
		controller.transferAgent( this, agent, m, t );
	}

	@SuppressWarnings("unchecked")
	private void admitToTurntable(T agent) {
		
		ConveyorTurntable turntable =
				conveyorTurntable(agent);
		
		if (turntable == null)
			error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("conveyorTurntable"));
		
		ConveyorPath m =
				sourceConveyorPath(agent);
		if (m == null)
			error(
					Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("sourceConveyorPath"));
		
		ConveyorPath t =
				targetConveyorPath(agent);
		if (t == null)
			error(
					Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("targetConveyorPath") );
		
		ConveyorTurntableController_xjal controller = getSettings().getPathController( turntable );
		controllers.put( agent , new ControllerHolder( controller ) );
		
		controller.takeItem( this, agent, m, t );
	}

	/**
	 * Passes the agent to the outgoing Enter block.
	 * @param agent
	 */
	void takeAgent (com.miremex.engine.Agent agent) {
		
		// Controllers call this to hand a finished agent to the outgoing Enter block. Its onEnter
		// then drops the controller entry and fires onExit.
		enter.take((T) agent);
	}

	@SuppressWarnings("unchecked")
	private void admitToLift(T agent) {
		
		Lift lift = lift(agent);
		
		if (lift == null)
			error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("lift"));
		
		LiftPortImpl port1 =
				sourceLiftPort(agent);
		if (port1 == null)
			error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("sourceLiftPort"));
		
		LiftPortImpl port2 =
				targetLiftPort(agent);
		
		if (port2 == null)
			error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("targetLiftPort"));

		LiftController_xjal controller = getSettings().getLiftController( lift );
		controllers.put( agent , new ControllerHolder( controller ) );
		controller.admitAgent( this, agent, port1, port2 );
	}

	/**
	 * Hands the agent to the controller of the node it crosses, from its offset on the path it
	 * comes from to its offset on the path it leaves by.
	 */
	private void admitToNode(T agent) {
		Node node = node( agent );
		if (node == null)
			error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("node"));
		LocationPathOffset source = sourcePathLocation( agent );
		if (source == null)
			error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("sourcePathLocation"));
		LocationPathOffset target = targetPathLocation( agent );
		if (target == null)
			error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("targetPathLocation"));

		TransporterNodeController_xjal<?> controller = getSettings().getNodeController( node );
		controllers.put( agent , new ControllerHolder( controller ) );
		controller.enterPath( this, agent, source, target );
	}

	/**
	 * Only the spur is checked for null. Direction and merge reach the controller exactly as the
	 * overrides return them.
	 */
	private void admitToSpur(T agent) {
		
		ConveyorSpur spur = spur(agent);
		if (spur == null)
			error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("spur"));
		ConveyorDirection d = direction(agent);
		boolean operatesAsMerge = merge( agent);
		
		ConveyorSpurController_xjal controller = getSettings().spurControllerOf( spur.getConveyor() );
		controllers.put( agent , new ControllerHolder( controller ) );
		
		controller.dispatchFlowchartEntry( this, agent, spur, d, operatesAsMerge );
	}

	/**
	 * Does nothing for agents without an entry. The entry stays until the agent actually comes out
	 * of cancelBlock.
	 */
	@SuppressWarnings("unchecked")
	public void cancel (com.miremex.engine.Agent agent) {
		
		ControllerHolder holder = controllers.get( agent );
		if (holder == null)
			return;
		
		switch (type) {
		case CONVEYOR_STATION:
			ConveyorSimpleStation_xjal controller = holder.controller( );
			 controller.cancel( agent );
			break;
			
		case CONVEYOR_TURN_STATION: {
			ConveyorTurnStationController_xjal c = holder.controller( );
			 c.cancel( agent );
			break;
		}
			
		case CONVEYOR_TRANSFER_TABLE: {
			ConveyorTransferTableController_xjal c = holder.controller( );
			 c.cancel( agent );
			break;
		}
			
		case CONVEYOR_TURNTABLE: {
			ConveyorTurntableController_xjal c = holder.controller( );
			 c.cancel( agent );
			break;
		}
			
		case CONVEYOR_SPUR:
			ConveyorSpurController_xjal c = holder.controller( );
			 c.cancel( agent );
			break;
			
		case LIFT:
			LiftController_xjal lc = holder.controller();
			 lc.cancel( agent );
			break;
		}
	}


	private double currentTime () {
		return time();
	}

}
