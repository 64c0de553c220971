/*
 * Takes each agent that arrives through the "in" port off the network node it stands on, leaving
 * it on that node's network, and then runs the onExit hook. "in" and "out" are mapped onto the
 * matching ports of an embedded PlainTransfer named enter, and enter's onEnter callback starts the
 * release. Both constructors' paths (engine constructor or instantiateBaseStructure_xjal) build
 * enter, the levels and shapes, and the retrieve/store getters before doCreate wires ports,
 * presentation and transfer speed. doStart, doFinish and onDestroy pass the lifecycle on to enter
 * and the ports. The parent getters walk up the owner chain through TransporterTransfer_xjal or
 * LiftController_xjal.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Node;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.PlainTransfer;

import java.util.Map;

/**
 * Transporter Node Exit: takes an entering transporter off the network node
 * it is standing on and passes it on through the "out" port.
 */
@SuppressWarnings({"unused","unchecked","rawtypes"})
public  class TransporterNodeExit_xjal<T extends Agent>
  extends com.miremex.libraries.material_handling.MHLBlock_xjal  {

	// Adds no defaults of its own; all values come from the superclass.
	@Override
	public void setParametersToDefaultValues()	{
		super.setParametersToDefaultValues();
	}

	@MireMexInternalCodegenAPI
	static private Map<String,IElementDescriptor> elementDescriptors = createElementDescriptors(com.miremex.libraries.material_handling.TransporterNodeExit_xjal.class);
	@MireMexInternalCodegenAPI
	static final protected int counterShapeId = 0;
	// Created in initEmbeddedObjects, so it exists before doCreate maps the "in" and "out" ports
	// onto its ports.
	public PlainTransfer<T> enter;
	@MireMexInternalCodegenAPI
	static final protected int pathShapeId = 2;
	@MireMexInternalCodegenAPI
	static final protected int arcShapeId = 3;
	@MireMexInternalCodegenAPI
	static final protected int ovalShapeId = 4;
	@MireMexInternalCodegenAPI
	static final protected int lineShapeId = 5;
	@MireMexInternalCodegenAPI
	static final protected int polyShapeId = 6;
	@MireMexInternalCodegenAPI
	static final protected int rectShapeId = 7;
	@MireMexInternalCodegenAPI
	static final protected int groupShapeId = 8;
	@MireMexInternalCodegenAPI
	static final protected int iconShapeId = 9;
	@MireMexInternalCodegenAPI
	static final protected int levelShapeId = 10;

	/**
	 * Attached presentation: Shape of counter of the Transporter Node Exit
	 */
	protected ShapeRectangle counterShape;
	/**
	 * Attached presentation: Shape of inlet of the Transporter Node Exit
	 */
	 protected ShapePolyLine inletShape ;
	/**
	 * Attached presentation: Shape of center oval of the Transporter Node Exit
	 */
	protected ShapeOval centerOval;
	/**
	 * Attached presentation: Shape of outer arc of the Transporter Node Exit
	 */
	protected ShapeArc outerArc;
	/**
	 * Attached presentation: Shape of inner arc of the Transporter Node Exit
	 */
	protected ShapeArc innerArc;
	/**
	 * Attached presentation: Shape of outlet of the Transporter Node Exit
	 */
	protected ShapePolyLine outletShape;
	/**
	 * Attached presentation: Shape of arrow of the Transporter Node Exit
	 */
	protected ShapePolyLine arrowShape;
	/**
	 * Attached presentation: Shape group
	 */
	 protected ShapeGroup shapeGroup;
	/**
	 * 3D shapes grouped by level
	 */
	protected Level level;
	// Inherited levels followed by this block's own level; built in createLevels and returned by
	// getLevels.
	private Level[] levels;

	/**
	 * The port named "in"
	 */
	public Port<Object,Object> in = new Port(this);

	/**
	 * The port named "out"
	 */
	public Port<Object,Object> out = new Port(this);

	/**
	 * Embedded getter
	 * @see #get_Retrieve();
	 */
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	transient public Retrieve retrieve;

	/**
	 * Embedded getter
	 * @see #get_Store();
	 */
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	transient public Store store;

	/**
	 * Called after the agent has been taken off the network at this exit.
	 */
	public  void onExit (T agent) {
		// Empty hook for subclasses; when it runs the agent already has no network node, because
		// onTransferEnter calls releaseFromNetwork first.
		TransporterNodeExit_xjal self = this;
	}

	/**
	 * Create, initialize and return the "enter" transfer.
	 */
	protected PlainTransfer<T> createEnterTransfer()	{
		// The transfer never logs to the database and forwards every agent it receives to
		// onTransferEnter of the enclosing block.
		return new PlainTransfer<T>(getEngine(),this,null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)	{
				return false;
			}
			public  void onEnter (T agent) {
				TransporterNodeExit_xjal.this.onTransferEnter(this, agent );
			}
		};
	}

	/**
	 * Used within the initialize() method to configure the parameters of the embedded transfer object.
	 */
	private void setupTransferInput(PlainTransfer<T> self,TableInput dataInput)	{
	}

	/**
	 * Used within the initialize() method to configure the run-time
	 * initialization of the embedded object.
	 */
	@MireMexInternalCodegenAPI
	private void configureTransfer(PlainTransfer<T> enter_,TableInput dataInput)	{
		// Runs on every doCreate and ignores dataInput, so the speed is always 10 in the MPS unit.
		enter_.setSpeed(10, MPS);
	}
 

	// The release must come before onExit, so the hook sees the agent already detached from its
	// node.
	private void onTransferEnter(PlainTransfer<T> collection, T agent)	{
		releaseFromNetwork(agent);

		onExit(agent);
	} 

	// Expects the agent to have a TransporterExtension and to stand on a Node: another INode kind
	// fails the cast with ClassCastException, and with no node the owner is null, so
	// owner.getNetwork() throws NullPointerException if the earlier calls return.
	void releaseFromNetwork(T agent){

		TransporterExtension t = TransporterExtension.ext(agent);
		// Read before the node is cleared below, because every following step needs it.
		Node owner = (Node) agent.getNetworkNode();
		// The fleet's transporter control is told first, while the agent still records the node it
		// is leaving.
		t.getFleet().getSettings().getTransporterControl().exitNode(agent, owner);

		// The node controller comes from this block's settings, not from the fleet's settings used
		// above.
		getSettings().getNodeController(owner).removeAgent(agent);
		agent.setNetworkNode((INode)null);
		// Setting the node's network keeps the agent on the network while it is off every node.
		agent.setNetwork((INetwork) owner.getNetwork());
	}

	// This block never logs to the database, whatever the logging type.
	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType loggingType)	{
		return false;
	}


	@Override
	@MireMexInternalCodegenAPI
		public boolean isPublicPresentationDefined()	{
		return super.isPublicPresentationDefined();
	}


	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent)	{
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	// Unlike the engine constructor, creates no embedded objects; instantiateBaseStructure_xjal
	// does that later.
	public TransporterNodeExit_xjal()	{
	}


	/**
	 * Setup hook, invoked twice from doCreate().
	 */
	@MireMexInternalCodegenAPI
		private void onSetupHook()	{
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate()	{
		// Order matters: the shape group needs the shapes from createLevels, the level is filled
		// and initialized before the presentation receives it, and enter is configured before
		// createAsEmbedded and created before its ports are mapped.
		super.doCreate();

		// onSetupHook runs twice, before and after the presentation is set up.
		onSetupHook();

		// Setting up dynamic variables
		onPlainVariablesHook();

		// Create composite shape
		createShapeGroup();

		addLevelElements();
		level.initialize();
		presentation.initialize_xjal(false, false, new Object[]{level});
		onSetupHook();
		// The icon gets the counter rectangle and the shape group together; the counter is not
		// part of the group.
		icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.TransporterNodeExit_xjal.icon", "modelElementDescriptors"), true, true, new Object[]{counterShape, shapeGroup});
		icon.setIconOffsets(180.0,-210.0);
		setupTransferInput(enter,null);

		configureTransfer(enter,null);
		enter.createAsEmbedded();

		// After these two calls, agents sent to this block's "in" reach enter.in, and enter.out
		// feeds this block's "out".
		in.map((Port) enter.in);
		out.map((Port) enter.out);

		// Runs after the ports are mapped; onCreateHook is the last step of creation.
		setupInitialConditions_xjal(com.miremex.libraries.material_handling.TransporterNodeExit_xjal.class);

		onCreateHook();
	}

	@MireMexInternalCodegenAPI
		private void onCreateHook()	{
	}


	@Override
	public Level[] getLevels()	{
		return levels;
	}

	private void createLevels()	{
			// One level drawn in both 2D and 3D at height 0.0, appended after the superclass
			// levels.
			level = new Level(this,"level1",SHAPE_DRAW_2D3D,0.0,true,true);
		levels = UtilitiesArray.concatenateArrays(super.getLevels(),
				new Level[]{
					level
				});
		// The shapes are created here, so they exist as soon as the levels do.
		createShapes();
	}


	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shapeIndex, int shapeDataIndex, double x, double y)	{
		// Index 2 is the click code the counter rectangle passes from its onClick; each click
		// flips counter visibility, for example visible to hidden, and returns false. All other
		// indices go to the superclass.
		switch(shapeIndex)	{
		case 2:
			switch(shapeDataIndex)	{
			default:
			{
				ShapeRectangle self = counterShape;
				if(!isCountersVisible())	{
					setCountersVisible(true);
				}	else	{
					setCountersVisible(false);
				}
				return false;
			}
			}
		default:
			return super.onShapeClick(shapeIndex, shapeDataIndex, x, y);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart()	{
		super.doStart();
		// enter is started only after the block itself has started.
		enter.startAsEmbedded();
	}

	@MireMexInternalCodegenAPI
	private void createShapes()	{
		// The counter rectangle is 40 by 30 at (180, -215) with a purple outline; a click on it
		// reaches onShapeClick with index 2 and data index 0.
		counterShape = new ShapeRectangle(SHAPE_DRAW_2D,true, 180.0, -215.0, 0.000, 0.000, null, UtilitiesColor.purple, 40.0, 30.0, 10.000, 1, LINE_STYLE_SOLID){
		@MireMexInternalCodegenAPI
			public boolean onClick(double globalX, double globalY)	{
			return TransporterNodeExit_xjal.this.onShapeClick(2, 0, globalX, globalY);
		}

		};
		// Every offset helper returns a new array on each call, so no two shapes share an offset
		// array.
		inletShape = new ShapePolyLine(SHAPE_DRAW_2D,true, 7.000, -16.000, 0.000, UtilitiesColor.white, null, 3, counterOffsetsX(), pathOffsetsX(), ovalOffsetsX(), false, 10.000, 2, LINE_STYLE_SOLID);
		centerOval = new ShapeOval(SHAPE_DRAW_2D,true, -11.500, -6.500, 0.000, 0.000, null, UtilitiesColor.white, 2.000, 2.000, 10.000, 1, LINE_STYLE_SOLID);
		outerArc = new ShapeArc(SHAPE_DRAW_2D,true, -11.500, -6.500, 0.000, 0.000, UtilitiesColor.white, null, 5.000, 5.000, 10.000, 0.000, 3.141592653589793, 1.5707963267948966, 2, LINE_STYLE_SOLID);
		innerArc = new ShapeArc(SHAPE_DRAW_2D,true, -11.500, -6.500, 0.000, 0.000, UtilitiesColor.white, null, 8.000, 8.000, 10.000, 0.000, 3.141592653589793, 1.5707963267948966, 2, LINE_STYLE_SOLID);
		outletShape = new ShapePolyLine(SHAPE_DRAW_2D,true, -1.000, -2.000, 0.000, UtilitiesColor.white, null, 3, counterOffsetsY(), counterOffsetsZ(), ovalOffsetsY(), false, 10.000, 2, LINE_STYLE_SOLID);
		arrowShape = new ShapePolyLine(SHAPE_DRAW_2D,true, -19.000, 8.000, 0.000, UtilitiesColor.white, null, 4, arrowOffsetsX(), arrowOffsetsY(), arrowOffsetsZ(), true, 10.000, 2, LINE_STYLE_SOLID);
	}

	// Helpers for the polylines: three values each for the two 3-point lines and four values each
	// for the 4-point arrow.
	@MireMexInternalCodegenAPI
	protected static final double[] counterOffsetsX(){ return new double[]{0.0,4.0,0.0};}
	@MireMexInternalCodegenAPI
		protected static final double[] pathOffsetsX(){ return new double[]{0.0,4.0,8.0};}
	@MireMexInternalCodegenAPI
		protected static final double[] ovalOffsetsX(){ return new double[]{0.0,0.0,0.0};}
	@MireMexInternalCodegenAPI
		protected static final double[] counterOffsetsY(){ return new double[]{0.0,0.0,7.0};}
	@MireMexInternalCodegenAPI
		protected static final double[] counterOffsetsZ(){ return new double[]{0.0,-10.0,-10.0};}
	@MireMexInternalCodegenAPI
		protected static final double[] ovalOffsetsY(){ return new double[]{0.0,0.0,0.0};}
	@MireMexInternalCodegenAPI
		protected static final double[] arrowOffsetsX(){ return new double[]{0.0,26.0,32.0,6.0};}
	@MireMexInternalCodegenAPI
		protected static final double[] arrowOffsetsY(){ return new double[]{0.0,0.0,-6.0,-6.0};}
	@MireMexInternalCodegenAPI
		protected static final double[] arrowOffsetsZ(){ return new double[]{0.0,0.0,0.0,0.0};}
	@MireMexInternalCodegenAPI
		private void createShapeGroup()	{
		// Group placed at (203, -197), holding the six icon shapes in the order they are drawn;
		// counterShape stays outside it.
		shapeGroup = new ShapeGroup(this, SHAPE_DRAW_2D,true, 203.0, -197.0, 0.000, 0.000, new Object[]{inletShape, centerOval, outerArc, innerArc, outletShape, arrowShape});
	}

	@MireMexInternalCodegenAPI
		private void addLevelElements()	{
			// Adds no elements, so the level is initialized empty.
			level.addAll(new LevelElement[]{});
	}


	/**
	 * Returns the descriptors of inner elements.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Map<String,IElementDescriptor> getElementDesciptors()	{
	// Returns the static map shared by all instances, not a copy.
	return elementDescriptors;
	}

	@Override
	public String getNameOf(Agent agent)	{
		// Compared by identity, so only this block's own transfer is named "enter".
		if(agent==enter)	{
			return "enter";
		}
		return super.getNameOf(agent);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent)	{
		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> list)	{
		return super.getNameOf(list);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list)	{
		return super.getAnimationSettingsOf(list);
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape()	{
		return presentation ;
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape()	{
		return icon ;
	}

		@Override
		@MireMexInternalCodegenAPI
	public String getNameOf(Port<?,?> port)	{
		// Ports are matched by identity; any other port is named by the superclass.
		if(port==in)	{
			return "in";
		}
		if(port==out)	{
			return "out";
		}
		return super.getNameOf(port);
	}

	public TransporterNodeExit_xjal(com.miremex.engine.Engine engine,com.miremex.engine.Agent owner,com.miremex.engine.AgentList<? extends TransporterNodeExit_xjal> agentList)	{
		super(engine,owner,agentList);
		// Builds enter, the levels, the shapes and the getters right away, so the object is
		// complete before doCreate.
		initEmbeddedObjects();
	}


	/**
	 * Refreshes the embedded getters after the agent has been moved to another owner.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()	{
		// retrieve and store are found through the owner chain, so they must be looked up again
		// whenever the owner changes.
		super.onOwnerChanged_xjal();
		initRetrieveAndStore();
	}

	@MireMexInternalCodegenAPI
	private void initRetrieveAndStore()	{
		// Either field is null when the owner is not a TransporterTransfer_xjal or that owner
		// returns null.
		this.retrieve = get_Retrieve();
		this.store = get_Store();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal()	{
		super.instantiateBaseStructure_xjal();
		// Same setup the engine constructor does, for instances made with the no-argument
		// constructor.
		initEmbeddedObjects();

	}

	@MireMexInternalCodegenAPI
	private void initEmbeddedObjects()	{
		// The transfer comes first, then the levels with their shapes, then the getters that read
		// the owner.
		this.enter = createEnterTransfer();
		this.createLevels();
		initRetrieveAndStore();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		onPlainVariablesHook();
	}

	/**
	* Hook invoked from {@link #setupPlainVariables_xjal setupPlainVariables_xjal } and from doCreate().
	*/
	@MireMexInternalCodegenAPI
	private void onPlainVariablesHook()	{
	}

	/**
	 * Parent getter to regard package hierarchy.
	 * 
	 */
	public TransporterTransfer_xjal get_TransporterTransfer_xjal(){
		// Only the direct owner is checked; any other owner type gives null.
		final Agent owner = getOwner();
		if (owner instanceof TransporterTransfer_xjal) {
			return (TransporterTransfer_xjal)owner;
		}
			return null;

	}
	/**
	 * Parent getter to regard package hierarchy.
	 * 
	 */
	public LiftController_xjal get_LiftController_xjal(){
		final Agent owner = getOwner();
		if (owner instanceof LiftController_xjal) {
			return (LiftController_xjal)owner;
		}
			return null;

	}
	/**
	 * Parent getter to regard package hierarchy.
	 * 
	 */
	public TransporterSendTo_xjal get_TransporterSendTo_xjal(){
		// This getter and the ones below it resolve only through a TransporterTransfer_xjal owner
		// and return null otherwise.
		TransporterTransfer_xjal ancestor_;
		if ((ancestor_ = get_TransporterTransfer_xjal()) != null) {
			TransporterSendTo_xjal res = ancestor_.get_TransporterSendTo_xjal();
			if (res != null) return res;
		}
		return null;
	}
	/**
	 * Parent getter to regard package hierarchy.
	 * 
	 */
	public SeizeTransporter get_SeizeTransporter(){
		TransporterTransfer_xjal ancestor_;
		if ((ancestor_ = get_TransporterTransfer_xjal()) != null) {
			SeizeTransporter res = ancestor_.get_SeizeTransporter();
			if (res != null) return res;
		}
		return null;
	}
	/**
	 * Parent getter to regard package hierarchy.
	 * 
	 */
	public MoveByTransporter get_MoveByTransporter(){
		TransporterTransfer_xjal ancestor_;
		if ((ancestor_ = get_TransporterTransfer_xjal()) != null) {
			MoveByTransporter res = ancestor_.get_MoveByTransporter();
			if (res != null) return res;
		}
		return null;
	}
	/**
	 * Parent getter to regard package hierarchy.
	 * 
	 */
	public Store get_Store(){
		TransporterTransfer_xjal ancestor_;
		if ((ancestor_ = get_TransporterTransfer_xjal()) != null) {
			Store res = ancestor_.get_Store();
			if (res != null) return res;
		}
		return null;
	}
	/**
	 * Parent getter to regard package hierarchy.
	 * 
	 */
	public Retrieve get_Retrieve(){
		TransporterTransfer_xjal ancestor_;
		if ((ancestor_ = get_TransporterTransfer_xjal()) != null) {
			Retrieve res = ancestor_.get_Retrieve();
			if (res != null) return res;
		}
		return null;
	}
	/**
	 * Parent getter to regard package hierarchy.
	 * 
	 */
	public ReleaseTransporter get_ReleaseTransporter(){
		TransporterTransfer_xjal ancestor_;
		if ((ancestor_ = get_TransporterTransfer_xjal()) != null) {
			ReleaseTransporter res = ancestor_.get_ReleaseTransporter();
			if (res != null) return res;
		}
		return null;
	}
	/**
	 * Parent getter to regard package hierarchy.
	 * 
	 */
	public TransporterNodeController_xjal get_TransporterNodeController_xjal(){
		TransporterTransfer_xjal ancestor_;
		if ((ancestor_ = get_TransporterTransfer_xjal()) != null) {
			TransporterNodeController_xjal res = ancestor_.get_TransporterNodeController_xjal();
			if (res != null) return res;
		}
		return null;
	}
	/**
	 * Parent getter to regard package hierarchy.
	 * 
	 */
	public TransporterNetworkSystem_xjal get_TransporterNetworkSystem_xjal(){
		TransporterTransfer_xjal ancestor_;
		if ((ancestor_ = get_TransporterTransfer_xjal()) != null) {
			TransporterNetworkSystem_xjal res = ancestor_.get_TransporterNetworkSystem_xjal();
			if (res != null) return res;
		}
		return null;
	}
	/**
	 * Parent getter to regard package hierarchy.
	 * 
	 */
	public MHLSettings get_MHLSettings(){
		// Tries a TransporterTransfer_xjal owner first, then a LiftController_xjal owner; null if
		// neither yields settings.
		TransporterTransfer_xjal ancestor_;
		if ((ancestor_ = get_TransporterTransfer_xjal()) != null) {
			MHLSettings res = ancestor_.get_MHLSettings();
			if (res != null) return res;
		}
		LiftController_xjal ancestor_1;
		if ((ancestor_1 = get_LiftController_xjal()) != null) {
			MHLSettings res = ancestor_1.get_MHLSettings();
			if (res != null) return res;
		}
		return null;
	}
	@Override
	public java.util.List<Object > getEmbeddedObjects()	{
		// The superclass may return null, in which case a new list is made before enter is added
		// at the end.
		java.util.List<Object > res = super.getEmbeddedObjects();
		if (res == null)	{
			res = new java.util.LinkedList<Object >();
		}

			res.add(enter);
		return res;
	}

	@Override
	public AgentList<? extends TransporterNodeExit_xjal> getPopulation() {
		// Only narrows the static type; the list comes from the superclass.
		return (AgentList<? extends TransporterNodeExit_xjal>)super.getPopulation();
	}

	@Override
	public java.util.List<? extends TransporterNodeExit_xjal> agentsInRange(double range) {
		// Same narrowing cast of the superclass result.
		return (java.util.List<? extends TransporterNodeExit_xjal>)super.agentsInRange(range);
}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy()	{
		// The ports and enter are destroyed before the block itself.
		in.onDestroy();
		out.onDestroy();
		enter.onDestroy();
		super.onDestroy();
	}

@Override
	@MireMexInternalCodegenAPI
	public void doFinish()	{
		// The block finishes first and enter second, the reverse of the order used in onDestroy.
		super.doFinish();
		enter.doFinish();
	}
}
