/*
 * Takes transporter agents off a transporter path: an agent arriving at the in port passes into
 * the embedded enter transfer, whose onEnter handler releases the agent's path item from its path
 * controller, clears the agent's route location and then calls the onExit hook. Construction
 * creates the transfer, levels and shapes; doCreate then builds the icon, sets the transfer speed,
 * embeds the transfer and maps the in and out ports onto its ports, and doStart, doFinish and
 * onDestroy pass on to the transfer. Store and Retrieve are looked up through an owning
 * TransporterTransfer_xjal and looked up again whenever the owner changes. Clicking the icon
 * rectangle toggles counter visibility.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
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
import com.miremex.engine.routing.IRouteLocation;
import com.miremex.libraries.processmodeling.PlainTransfer;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TransporterPathExit_xjal<T extends Agent> extends MHLBlock_xjal {

	/**
	 * Built once for the class and shared by every instance; getElementDesciptors returns this
	 * same map.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String,IElementDescriptor> elementDescriptors = createElementDescriptors(TransporterPathExit_xjal.class);
	
	@MireMexInternalCodegenAPI
	protected static final int	SHAPE_INDEX_0 = 0;

	/**
	 * Replaced with a new transfer on each initializeEnter call, so it is rebuilt both by the full
	 * constructor and by instantiateBaseStructure_xjal; doCreate maps the block's ports onto
	 * whichever instance is current.
	 */
	public PlainTransfer<T> enter;
	/**
	 * Called from handleEnter only after the agent has been removed from its path. The body here
	 * does nothing, so the agent just continues out of the transfer.
	 */
	public void onExit(T exitedAgent) {
		TransporterPathExit_xjal self = this;
	}
		
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
	}

	@MireMexInternalCodegenAPI public Map<String, IElementDescriptor> getElementDesciptors() { return elementDescriptors ; }
	public String getNameOf(Agent part) {
		// Compared by reference, so only this exact transfer instance is named "enter"; any other
		// part falls through to the superclass.
		if (part==enter) return "enter";
		return super.getNameOf(part);
	}
	public AgentAnimationSettings getAnimationSettingsOf(Agent part) {
		return super.getAnimationSettingsOf(part);
	}
	public String getNameOf(AgentList<?> part) {
		return super.getNameOf(part);
	}
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> part) {
		return super.getAnimationSettingsOf(part);
	}
	/**
	 * Logging is switched off, and every agent that enters is handed to handleEnter together with
	 * the transfer itself.
	 */
	protected PlainTransfer<T> createEnterTransfer() {
		return new PlainTransfer<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			@Override
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}
			@Override
			public void onEnter(T agent) {
				handleEnter(this, agent);
			}
		};
	}
	private void setupEnterTransfer(PlainTransfer<T> transfer,TableInput model) {
	}
	@MireMexInternalCodegenAPI
	private void setEnterSpeed(PlainTransfer<T> transfer, TableInput tableInput) {
		// The speed is always 10 metres per second; the tableInput argument is not read.
		transfer.setSpeed(10.0, MPS);
	}
	/**
	 * The order matters: the path item is released before onExit runs, so the hook sees an agent
	 * that has already left the path.
	 */
	private void handleEnter(PlainTransfer<T> selfTransfer, T agent) {
        removeFromPath(agent);

        onExit(agent);
    }
	
	/**
	 * Requires the agent to carry a TransporterExtension with a current path item, whose
	 * controller is asked to drop it through exitPath. Only after that is the agent's route
	 * location set to null.
	 */
	void removeFromPath(T agent) {
		TransporterExtension extension = TransporterExtension.ext(agent);
		TransporterPathItem agentPathItem = extension.getPathItem();
		TransporterPathController_xjal controller = agentPathItem.getController();
		controller.exitPath(agentPathItem);
		AgentBinding routeController = AgentBinding.of(agent);
        routeController.setLocation((IRouteLocation) null);
		
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}
	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}
	protected ShapeRectangle rectangle;
	protected ShapeLine line;
	protected ShapePolyLine arrowPolyLine;
	protected ShapeOval oval;
	protected ShapeArc arc;
	protected ShapeArc secondArc;
	protected ShapePolyLine stemPolyLine;
	protected ShapeGroup shapeGroup;
	@MireMexInternalCodegenAPI
	protected static final double[] getArrowXCoords() {
		return new double[]{0.0, 4.0, 0.0};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] getArrowYCoords() {
		return new double[]{0.0, 4.0, 8.0};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] getStemXCoords() {
		return new double[]{0.0, 0.0, 0.0};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] getStemYCoords() {
		return new double[]{0.0, 0.0, 7.0};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] getStemZCoords() {
		return new double[]{0.0, -10.0, -10.0};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] getStemOffsetCoords() {
		return new double[]{0.0, 0.0, 0.0};
	}
	/**
	 * The index that the icon rectangle's onClick passes to onShapeClick; it is also the only
	 * index that onShapeClick handles itself.
	 */
	@MireMexInternalCodegenAPI protected static final int SHAPE_INDEX_COUNTERS = 2;
	@MireMexInternalCodegenAPI protected static final int SHAPE_INDEX_3 = 3;
	@MireMexInternalCodegenAPI protected static final int SHAPE_INDEX_4 = 4;
	@MireMexInternalCodegenAPI protected static final int SHAPE_INDEX_5 = 5;
	@MireMexInternalCodegenAPI protected static final int SHAPE_INDEX_6 = 6;
	@MireMexInternalCodegenAPI protected static final int SHAPE_INDEX_7 = 7;
	@MireMexInternalCodegenAPI protected static final int SHAPE_INDEX_8 = 8;
	@MireMexInternalCodegenAPI protected static final int SHAPE_INDEX_9 = 9;
	@MireMexInternalCodegenAPI protected static final int SHAPE_INDEX_10 = 10;

	@MireMexInternalCodegenAPI
	private void addLevelElements() {
		level.addAll(
			
		);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public boolean onShapeClick(int shapeIndex, int faceIndex, double u, double v) {
		// Any shape index other than SHAPE_INDEX_COUNTERS is passed to the superclass.
		switch(shapeIndex) {
			case SHAPE_INDEX_COUNTERS: {
				ShapeRectangle self = this.rectangle;
				// Flips the current counter visibility, so each click turns the counters on or
				// off. The method then returns false.
				if (!isCountersVisible()) {
					setCountersVisible(true);
				} else {
					setCountersVisible(false);
				}
				return false;
			}
			default: return super.onShapeClick(shapeIndex, faceIndex, u, v);
		}
	}

	/**
	 * In doCreate both ports are mapped onto the enter transfer's ports, so agents pass straight
	 * through the transfer.
	 */
	public Port<Object,Object> in = new Port<Object,Object>(this);
	public Port<Object,Object> out = new Port<Object,Object>(this);
	/**
	 * These hold references to blocks found through the owner. They stay null when the owner is
	 * not a TransporterTransfer_xjal or has no such block.
	 */
	@MireMexCustomSerialization(value=MireMexCustomSerializationMode.REFERENCE) public transient Retrieve retrieve;
	@MireMexCustomSerialization(value=MireMexCustomSerializationMode.REFERENCE) public transient Store store;

	protected Level level;
	private Level[] levels;
	@Override
	public Level[] getLevels() {
		return levels;
	}
	@MireMexInternalCodegenAPI
	@Override
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}
	@MireMexInternalCodegenAPI
	@Override
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}
	@MireMexInternalCodegenAPI
	private void createShapes() {
		// A 40 by 30 purple rectangle at (180, -215); a click on it is routed to onShapeClick with
		// SHAPE_INDEX_COUNTERS.
		rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 180.0, -215.0, 0, 0.0,null,UtilitiesColor.purple, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
			@MireMexInternalCodegenAPI
			public boolean onClick(double u, double v) {
				return onShapeClick(SHAPE_INDEX_COUNTERS, 0, u, v);
			}
		};
		line = new ShapeLine(SHAPE_DRAW_2D, true, -16.0, 9.0, 0.0, UtilitiesColor.white, 29.0, 0.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);
		arrowPolyLine = new ShapePolyLine(SHAPE_DRAW_2D, true, 8.0, -12.0, 0.0, UtilitiesColor.white, null, 3, getArrowXCoords(), getArrowYCoords(), getStemXCoords(), false, 10.0, 2.0, LINE_STYLE_SOLID);
		oval = new ShapeOval(SHAPE_DRAW_2D, true, -11.5, -6.5, 0.0, 0.0,null,UtilitiesColor.white, 2.0, 2.0, 10.0, 1.0, LINE_STYLE_SOLID);
		arc = new ShapeArc(SHAPE_DRAW_2D, true, -11.5, -6.5, 0.0, 0.0, UtilitiesColor.white, null, 5.0, 5.0, 10.0, 0.0, Math.PI, Math.PI/2, 2.0, LINE_STYLE_SOLID);
		secondArc = new ShapeArc(SHAPE_DRAW_2D, true, -11.5, -6.5, 0.0, 0.0, UtilitiesColor.white, null, 8.0, 8.0, 10.0, 0.0, Math.PI, Math.PI/2, 2.0, LINE_STYLE_SOLID);
		stemPolyLine = new ShapePolyLine(SHAPE_DRAW_2D, true, 0.0, 2.0, 0.0, UtilitiesColor.white, null, 3, getStemYCoords(), getStemZCoords(), getStemOffsetCoords(), false, 10.0, 2.0, LINE_STYLE_SOLID);
	}
	@MireMexInternalCodegenAPI
	private void createShapeGroup() {
		// Groups the six white shapes at (202, -198). The rectangle is not part of this group and
		// is added to the icon separately in doCreate.
		shapeGroup = new ShapeGroup(this, SHAPE_DRAW_2D, true, 202.0, -198.0, 0.0, 0.0,
				new Object[]{line, arrowPolyLine, oval, arc, secondArc, stemPolyLine});
	}
	@MireMexInternalCodegenAPI
	private void onCreateDone(){}

	/**
	 * This block's level is appended after the superclass levels. Shapes are created here because
	 * createShapeGroup in doCreate and the icon both need them to exist already.
	 */
	private void createLevels() {
		level = new Level(this,	"level1", SHAPE_DRAW_2D3D, 0, true, true);
		levels = UtilitiesArray.concatenateArrays(super.getLevels(),
			level
		);
		createShapes();
	}

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(Port<?,?> port) {
		if (port == in) return "in";
		if (port == out) return "out";
		return super.getNameOf(port);
	}

	/**
	 * The constructor calls initializeEnter, so the transfer, levels, shapes and store and
	 * retrieve references exist before doCreate runs.
	 */
	public TransporterPathExit_xjal(Engine engine, Agent owner, AgentList<? extends TransporterPathExit_xjal> list) {
		super(engine,owner,list);
		initializeEnter();
	}
	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		// Store and retrieve are found through the owner, so they are looked up again after the
		// owner changes.
		super.onOwnerChanged_xjal();
		bindStoreAndRetrieve();
	}
	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		initializeEnter();
	}
	@MireMexInternalCodegenAPI
	private void initializeEnter() {
		enter = createEnterTransfer();
		createLevels();
		bindStoreAndRetrieve();
	}
	@MireMexInternalCodegenAPI
	private void bindStoreAndRetrieve() {
		retrieve = get_Retrieve();
		store = get_Store();
	}

	/**
	 * This constructor creates nothing, so enter, level and the shapes stay null until
	 * instantiateBaseStructure_xjal runs.
	 */
	public TransporterPathExit_xjal() {
	}

// 	INITIALIZATION
// 	--------------
	@MireMexInternalCodegenAPI
	private void onBaseStructureCreated() {
	}
	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		super.doCreate();
		onBaseStructureCreated();
		onSetupVariables();
			createShapeGroup();
			addLevelElements();
			level.initialize();
			presentation.initialize_xjal(false, false, new Object[]{level});
			onBaseStructureCreated();
			// The icon gets the click rectangle and the grouped white shapes, with the descriptors
			// read from this class's icon element property.
			icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.TransporterPathExit_xjal.icon", "modelElementDescriptors"), true, true, new Object[]{
					rectangle, shapeGroup});
			icon.setIconOffsets(180.0, -210.0);
			setupEnterTransfer(enter, (TableInput)null);
			setEnterSpeed(enter, null);
			enter.createAsEmbedded();
			in.map((Port) enter.in);
			out.map((Port) enter.out);
		setupInitialConditions_xjal(TransporterPathExit_xjal.class);
			onCreateDone();
	}

// CALL START
// ----------
	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		super.doStart();
		// The transfer starts only after the block itself has started.
		enter.startAsEmbedded();
	}
	@MireMexInternalCodegenAPI @Override
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		onSetupVariables();
	}
	@MireMexInternalCodegenAPI
	private void onSetupVariables() {
	}

	//	AGENTS
	//	------
	public TransporterTransfer_xjal get_TransporterTransfer_xjal() { Agent a = getOwner(); return (a!=null) && (a instanceof TransporterTransfer_xjal) ? (TransporterTransfer_xjal)a : null; }
	public LiftController_xjal get_LiftController_xjal() { Agent a = getOwner(); return (a!=null) && (a instanceof LiftController_xjal) ? (LiftController_xjal)a : null; }
	//	OTHER
	//	-----
	public TransporterSendTo_xjal get_TransporterSendTo_xjal() { TransporterTransfer_xjal owner_API = get_TransporterTransfer_xjal(); if(owner_API != null) { TransporterSendTo_xjal result_API = owner_API.get_TransporterSendTo_xjal(); if(result_API != null) return result_API; } return null; }
	public SeizeTransporter get_SeizeTransporter() { TransporterTransfer_xjal owner_API = get_TransporterTransfer_xjal(); if(owner_API != null) { SeizeTransporter result_API = owner_API.get_SeizeTransporter(); if(result_API != null) return result_API; } return null; }
	public MoveByTransporter get_MoveByTransporter() { TransporterTransfer_xjal owner_API = get_TransporterTransfer_xjal(); if(owner_API != null) { MoveByTransporter result_API = owner_API.get_MoveByTransporter(); if(result_API != null) return result_API; } return null; }
	public Store get_Store() { TransporterTransfer_xjal owner_API = get_TransporterTransfer_xjal(); if(owner_API != null) { Store result_API = owner_API.get_Store(); if(result_API != null) return result_API; } return null; }
	public Retrieve get_Retrieve() { TransporterTransfer_xjal owner_API = get_TransporterTransfer_xjal(); if(owner_API != null) { Retrieve result_API = owner_API.get_Retrieve(); if(result_API != null) return result_API; } return null; }
	public ReleaseTransporter get_ReleaseTransporter() { TransporterTransfer_xjal owner_API = get_TransporterTransfer_xjal(); if(owner_API != null) { ReleaseTransporter result_API = owner_API.get_ReleaseTransporter(); if(result_API != null) return result_API; } return null; }
	public TransporterNodeController_xjal get_TransporterNodeController_xjal() { TransporterTransfer_xjal owner_API = get_TransporterTransfer_xjal(); if(owner_API != null) { TransporterNodeController_xjal result_API = owner_API.get_TransporterNodeController_xjal(); if(result_API != null) return result_API; } return null; }
	public TransporterNetworkSystem_xjal get_TransporterNetworkSystem_xjal() { TransporterTransfer_xjal owner_API = get_TransporterTransfer_xjal(); if(owner_API != null) { TransporterNetworkSystem_xjal result_API = owner_API.get_TransporterNetworkSystem_xjal(); if(result_API != null) return result_API; } return null; }
	/**
	 * Tries a TransporterTransfer_xjal owner first and falls back to a LiftController_xjal owner,
	 * returning null if neither gives settings.
	 */
	public MHLSettings get_MHLSettings() { TransporterTransfer_xjal owner_API = get_TransporterTransfer_xjal(); if(owner_API != null) { MHLSettings result_API = owner_API.get_MHLSettings(); if(result_API != null) return result_API; } LiftController_xjal owner_API_1 = get_LiftController_xjal(); if(owner_API_1 != null) { MHLSettings result_API_1 = owner_API_1.get_MHLSettings(); if(result_API_1 != null) return result_API_1; } return null; }

	//	OWNED
	//	-----

	@Override
	public List<Object> getEmbeddedObjects() {
		// If the superclass reports no embedded objects, a new list is made, so the result always
		// contains enter.
		List<Object> list=super.getEmbeddedObjects();
		if(null==list) {
			list=new LinkedList<Object>();
		}
		list.add(enter);
		return list;
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isLoggingToDB(LoggingType loggingType) {
		return false;
	}
	@Override
	public AgentList<? extends TransporterPathExit_xjal> getPopulation() {
		return (AgentList<? extends TransporterPathExit_xjal>) super.getPopulation();
	}
	@Override
	public List<? extends TransporterPathExit_xjal> agentsInRange(double radius) {
		return (List<? extends TransporterPathExit_xjal>) super.agentsInRange(radius);
	}
	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy() {		
	// The ports and the transfer are destroyed before the superclass tears down the block.
	in.onDestroy();
	out.onDestroy();
	enter.onDestroy();
		super.onDestroy();
	}
	@MireMexInternalCodegenAPI
	@Override
	public void doFinish() {
		super.doFinish();
		// The transfer is finished after the block's own finish.
		enter.doFinish();
	}
}
