package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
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
import com.miremex.libraries.processmodeling.InputBlock;
import com.miremex.libraries.processmodeling.OutputBlock;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Describes the behavior of a transporter entering a node.
 * </p>
 * 
 */
@SuppressWarnings("all")
public class TransporterNodeEnter_xjal<T extends Agent> extends MHLBlock_xjal {
	/**
	 * Contains registered entries.
	 */
	@MireMexCustomSerialization
	private transient LinkedHashMap<T, NodeEntry> entriesByAgent = new LinkedHashMap<>();
	
	/**
	 * Built once per class and shared by all instances.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(TransporterNodeEnter_xjal.class);

	@MireMexInternalCodegenAPI
	protected static final int PARAM_ID_DEFAULT = 0;
	// Presentation identifiers
	@MireMexInternalCodegenAPI
	protected static final int PARAM_ID_CLICK_RECT = 2;
	@MireMexInternalCodegenAPI
	protected static final int PARAM_ID_3 = 3;
	@MireMexInternalCodegenAPI
	protected static final int PARAM_ID_4 = 4;
	@MireMexInternalCodegenAPI
	protected static final int PARAM_ID_5 = 5;
	@MireMexInternalCodegenAPI
	protected static final int PARAM_ID_6 = 6;
	@MireMexInternalCodegenAPI
	protected static final int PARAM_ID_7 = 7;
	@MireMexInternalCodegenAPI
	protected static final int PARAM_ID_8 = 8;
	@MireMexInternalCodegenAPI
	protected static final int PARAM_ID_9 = 9;
	@MireMexInternalCodegenAPI
	protected static final int PARAM_ID_10 = 10;
	//Input block object.
	public InputBlock<T> input;
	//Output block object.
	public OutputBlock<T> output;

	/* PRESENTATION */
	protected ShapeRectangle rectangleShape;
	protected ShapePolyLine polyLineShape;
	protected ShapeOval ovalShape;
	protected ShapeArc arcShape;
	protected ShapeArc arcShape2;
	protected ShapePolyLine polyLineShape2;
	protected ShapePolyLine polyLineShape3;
	protected ShapeGroup shapeGroup;
	protected Level mainLevel;
	private Level[] allLevels;

	/*
	 * Aliases provide the access from both external elements and subagents to the ports of the
	 * block
	 */
	public Port<Object, Object> in = new Port<Object, Object>(this);
	public Port<Object, Object> out = new Port<Object, Object>(this);

	/**
	 * Reference to the Retrieve element of the owning transfer, if any.
	 */
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient Retrieve retrieve;

	/**
	 * Reference to the Store element of the owning transfer, if any.
	 */
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient Store store;

	/**
	 * Returns location of the given transporter agent {@code t} at which the agent 
	 * should stop at the particular node. Must not return {@code null}.
	 * @param t the transporter agent
	 * @return location at which the agent should stop
	 */
	public LocationNode location(T t) {
		// The default returns null, which makes registerEntry report the location parameter as not
		// specified when an agent arrives.
		return null;
	}

	/**
	 * This code is executed when the agent arrives at the node.
	 * @param t the transporter agent
	 */
	public void onEnter(T t) {
	}

	/**
	 * This code is executed when the agent leaves the node.
	 * @param t the transporter agent
	 */
	public void onExit(T t) {
	}

	/**
	 * Resets the parameters to their default values.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
	}

	/**
	 * Internal method for code generation needs.
	 * Do not use.
	 * @exclude
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}

	@Override
	public String getNameOf(Agent agent) {
		// Compared by identity, so only these exact embedded blocks get the names.
		if (agent == input) {
			return "input";
		}
		if (agent == output) {
			return "output";
		}
		return super.getNameOf(agent);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> population) {
		return super.getNameOf(population);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> population) {
		return super.getAnimationSettingsOf(population);
	}

	/**
	 * Callbacks of the embedded input block are routed to the private handlers below, and database
	 * logging is off for it.
	 */
	protected InputBlock<T> createInputBlock() {
		return new InputBlock<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			@Override
			public boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			@Override
			public boolean forwardImmediatelyToOutput(T agent, boolean checkOnly) {
				return tryForwardToOutput(this, agent, checkOnly);
			}

			@Override
			public OutputBlock outputBlock(T agent, boolean checkOnly) {
				return output;
			}

			@Override
			public void onAtEnter(T agent) {
				handleAtEnter(this, agent);
			}

			@Override
			public void onCancelEnter(T agent, boolean breakdown) {
				handleCancelEnter(this, agent, breakdown);
			}

			@Override
			public void onEnter(T agent, boolean fromQueue) {
				handleEnter(this, agent, fromQueue);
			}

		};
	}

	/**
	 * <p>
	 * Configure properties of input block after it has been instantiated.
	 * </p>
	 * @param inputBlock
	 *                  instance of input block of type InputBlock.
	 */
	private void configureInputBlock(InputBlock<T> inputBlock, TableInput table) {
	}

	/**
	 * Internal method for code generation needs.
	 * Do not use.
	 * @param inputBlock
	 * @param table
	 * @exclude
	 */
	@MireMexInternalCodegenAPI
	private void configureInputSpeed(InputBlock<T> inputBlock, TableInput table) {
		inputBlock.setSpeed(10.0, MPS);
	}

	/**
	 * Callbacks of the embedded output block are routed to the private handlers below, and
	 * database logging is off for it.
	 */
	protected OutputBlock<T> createOutputBlock() {
		return new OutputBlock<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			@Override
			public boolean isLoggingToDB(LoggingType type) {
				return false;
			}

			@Override
			public boolean instantTransmissionFromInput() {
				return instantTransmission(this);
			}

			@Override
			public InputBlock inputBlock() {
				return findInputBlock(this);
			}

			@Override
			public void onExit(T agent) {
				handleExit(this, agent);
			}

		};
	}

	/**
	 * <p>
	 * Configure properties of output block after it has been instantiated.
	 * </p>
	 * @param outputBlock
	 *                   instance of output block of type OutputBlock.
	 */
	private void configureOutputBlock(OutputBlock<T> outputBlock, TableInput table) {
		// Push protocol and the disconnected out port flag are reset to their defaults each time
		// the block is created.
		outputBlock.pushProtocol = outputBlock._pushProtocol_DefaultValue_xjal();
		outputBlock.allowDisconnectedOutPort = outputBlock._allowDisconnectedOutPort_DefaultValue_xjal();
	}

	/**
	 * Internal method for code generation needs.
	 * Do not use.
	 * @param outputBlock
	 * @param table
	 * @exclude
	 */
	@MireMexInternalCodegenAPI
	private void configureOutputSpeed(OutputBlock<T> outputBlock, TableInput table) {
		outputBlock.setSpeed(10.0, MPS);
	}

	/**
	 * The input block never passes an agent straight to the output; this always returns false, and
	 * checkOnly is not used. The call is used only to refresh readiness of every waiting entry, so
	 * agents leave solely through output notifyReady.
	 */
	private boolean tryForwardToOutput(InputBlock<T> block, T agent, boolean checkOnly) {
		updateAllEntries();
		return false;
	}

	private void handleAtEnter(InputBlock<T> block, T agent) {
		registerEntry(agent);
	}

	/**
	 * Readiness is withdrawn before the entry is removed. After unregisterEntry the entry is no
	 * longer reachable, so a ready notice left on the output could not be cancelled.
	 */
	private void handleCancelEnter(InputBlock<T> block, T agent, boolean breakdown) {
		NodeEntry entry = entriesByAgent.get(agent);
		if (entry != null) {
			entry.cancelOutputReady();
		}
		unregisterEntry(agent);
	}

	private void handleEnter(InputBlock<T> block, T agent, boolean fromQueue) {
		onEnter(agent);
	}

	/**
	 * The output block treats handover from the input as instantaneous.
	 */
	private boolean instantTransmission(OutputBlock<T> block) {
		return true;
	}

	/**
	 * Links the output block back to this block's own input, so both act as one stop at the node.
	 */
	private InputBlock findInputBlock(OutputBlock<T> block) {
		return input;
	}

	/**
	 * Order matters here. The agent is placed while its entry is still in the map, because
	 * placeAgentFromEntry reads the stored location from it. The entry is then unregistered, and
	 * the user onExit callback runs last, when the agent already stands at the node.
	 */
	private void handleExit(OutputBlock<T> block, T agent) {
		placeAgentFromEntry(agent);
		unregisterEntry(agent);
		onExit(agent);
	}

	/**
	 * Reads the location captured when the agent arrived, not a fresh call to location(agent). The
	 * entry must still be registered, so this runs before unregisterEntry.
	 */
	private void placeAgentFromEntry(T agent) {
		TransporterNodeEnter_xjal<T>.NodeEntry listener = entriesByAgent.get(agent);
		LocationNode location = listener.getNodeLocation();
		placeAgentAtNode(agent, location);
	}

	/**
	 * The stop location is resolved once, on arrival, and kept in the entry for the whole stay.
	 * The same entry listens both to the agent's commands and to the node controller, so a change
	 * on either side reaches revalidate.
	 */
	private void registerEntry(T agent) {
		LocationNode location = location(agent);
		if (location == null) {
			error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("location"));
		}
		NodeEntry listener = new NodeEntry(agent, location);
		entriesByAgent.put(agent, listener);
		AgentCommands.of(agent).addListener(listener);
		listener.controller.addListener(listener);
	}

	/**
	 * Removing the entry from the map first makes any later revalidate on it a no-op. Both
	 * listener registrations are detached, and the grant held by this entry is dropped from the
	 * agent's grants. Each registerEntry must be matched by exactly one call here, since the entry
	 * comes only from the map.
	 */
	private void unregisterEntry(T agent) {
		NodeEntry listener = entriesByAgent.remove(agent);
		listener.controller.removeListener(listener);
		AgentCommands.of(agent).removeListener(listener);
		Optimizer.of(agent).remove(listener);
	}

	/**
	 * LinkedHashMap keeps arrival order, so earlier arrivals are re-checked and announced before
	 * later ones.
	 */
	private void updateAllEntries() {
		for (NodeEntry listener : entriesByAgent.values()) {
			updateEntry(listener);
		}
	}

	/**
	 * Output readiness mirrors the grant state. A granted entry is announced ready, and an entry
	 * whose grant is gone has its readiness withdrawn. Repeated calls are harmless because
	 * NodeEntry tracks isReady.
	 */
	private void updateEntry(NodeEntry listener) {
		if (Optimizer.of(listener.getAgent()).isGranted(listener)) {
			listener.notifyOutputReady();
		} else {
			listener.cancelOutputReady();
		}
	}

	/**
	 * Places the agent at the node using the provided location
	 * @param agent
	 * @param location
	 */
	static void placeAgentAtNode(Agent agent, LocationNode location) {
		Position position = agent.getPosition();
		switch (location.getType()) {
			case LOCATION_NODE:
				LocationNode locationNode = location;
				position.setLocation(locationNode.getPoint());
				break;
			case LOCATION_ATTRACTOR:
				LocationAttractor locationAttractor = (LocationAttractor) location;
				// switch position to the attractor location
				locationAttractor.getAttractor().getPosition(position);
				break;
			default:
				throw new RuntimeException();
		}
		Node networkNode = location.getNode();
		TransporterExtension ext = TransporterExtension.ext(agent);
		agent.setNetworkNode((INode) networkNode);
		agent.setPosition(position);
		ext.getFleet().getSettings().getTransporterControl().enterNode(agent, networkNode);
		ext.getFleet().getSettings().getNodeController(networkNode).addAgent(agent);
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

	/**
	 * Each X, Y and Z array pair of a polyline must have as many entries as the point count given
	 * in createShapes: 3, 3 and 4.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] polyLine1X() {
		return new double[] { 0.0, -4.0, -8.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] polyLine1Y() {
		return new double[] { 0.0, 4.0, 0.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] polyLine1Z() {
		return new double[] { 0.0, 0.0, 0.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] polyLine2X() {
		return new double[] { 0.0, 10.0, 10.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] polyLine2Y() {
		return new double[] { 0.0, 0.0, 7.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] polyLine2Z() {
		return new double[] { 0.0, 0.0, 0.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] polyLine3X() {
		return new double[] { 0.0, 26.0, 32.0, 6.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] polyLine3Y() {
		return new double[] { 0.0, 0.0, -6.0, -6.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] polyLine3Z() {
		return new double[] { 0.0, 0.0, 0.0, 0.0 };
	}

	@MireMexInternalCodegenAPI
	private void addLevelElements() {
		mainLevel.addAll(new LevelElement[] {});
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean onShapeClick(int shapeId, int descriptionId, double x, double y) {
		// A click on the icon rectangle toggles counter visibility. It returns false, so the click
		// is not reported as consumed.
		switch (shapeId) {
			case PARAM_ID_CLICK_RECT:
				ShapeRectangle rectangle = rectangleShape;
				if (!isCountersVisible()) {
					setCountersVisible(true);
				} else {
					setCountersVisible(false);
				}
				boolean isConsumed = false;
				return isConsumed;
			default:
				return super.onShapeClick(shapeId, descriptionId, x, y);
		}
	}

	@Override
	public Level[] getLevels() {
		return allLevels;
	}

	@MireMexInternalCodegenAPI
	private void createShapes() {
		rectangleShape = new ShapeRectangle(SHAPE_DRAW_2D, true, 180.0, -215.0, 0.0, 0.0, null, UtilitiesColor.purple, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
			@MireMexInternalCodegenAPI
			@Override
			public boolean onClick(double x, double y) {
				return TransporterNodeEnter_xjal.this.onShapeClick(PARAM_ID_CLICK_RECT, 0, x, y);
			}
		};
		polyLineShape = new ShapePolyLine(SHAPE_DRAW_2D, true, 10.0, -5.0, 0.0, UtilitiesColor.white, null, 3, polyLine1X(), polyLine1Y(), polyLine1Z(), false, 10.0, 2.0, LINE_STYLE_SOLID);
		ovalShape = new ShapeOval(SHAPE_DRAW_2D, true, -11.5, -6.5, 0.0, 0.0, null, UtilitiesColor.white, 2.0, 2.0, 10.0, 1.0, LINE_STYLE_SOLID);
		arcShape = new ShapeArc(SHAPE_DRAW_2D, true, -11.5, -6.5, 0.0, 0.0, UtilitiesColor.white, null, 5.0, 5.0, 10.0, 0.0, Math.PI, Math.PI / 2, 2.0, LINE_STYLE_SOLID);
		arcShape2 = new ShapeArc(SHAPE_DRAW_2D, true, -11.5, -6.5, 0.0, 0.0, UtilitiesColor.white, null, 8.0, 8.0, 10.0, 0.0, Math.PI, Math.PI / 2, 2.0, LINE_STYLE_SOLID);
		polyLineShape2 = new ShapePolyLine(SHAPE_DRAW_2D, true, -4.0, -13.0, 0.0, UtilitiesColor.white, null, 3, polyLine2X(), polyLine2Y(), polyLine2Z(), false, 10.0, 2.0, LINE_STYLE_SOLID);
		polyLineShape3 = new ShapePolyLine(SHAPE_DRAW_2D, true, -19.0, 8.0, 0.0, UtilitiesColor.white, null, 4, polyLine3X(), polyLine3Y(), polyLine3Z(), true, 10.0, 2.0, LINE_STYLE_SOLID);
	}

	@MireMexInternalCodegenAPI
	private void createShapeGroup() {
		shapeGroup = new ShapeGroup(this, SHAPE_DRAW_2D, true, 203.0, -198.0, 0.0, 0.0, new Object[] { polyLineShape, ovalShape, arcShape, arcShape2, polyLineShape2, polyLineShape3 });
	}

	/**
	 * Custom actions to perform after the component was created.
	 * @see #doCreate()
	 */
	@MireMexInternalCodegenAPI
	private void postCreate() {
	}

	private void createLevels() {
		mainLevel = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
		// getLevels returns this array, so createLevels must run before levels are queried. Super
		// levels come first and mainLevel last.
		allLevels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] { mainLevel });
		createShapes();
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
	@Override
	public String getNameOf(Port<?, ?> port) {
		if (port == in) {
			return "in";
		}
		if (port == out) {
			return "out";
		}
		return super.getNameOf(port);
	}

	/**
	 * Constructs the new instance of agent type TransporterNodeEnter_xjal
	 * and performs all mandatory initialization of its blocks and fields.
	 * <p>
	 * For internal use only
	 * @exclude
	 */
	public TransporterNodeEnter_xjal(Engine engine, Agent owner, AgentList<? extends TransporterNodeEnter_xjal> agents) {
		super(engine, owner, agents);
		initializeBlocks();
	}

	/**
	 * Called whenever the owner of the agent is changed.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		// retrieve and store are read from the owner, so they are refreshed whenever the owner
		// changes.
		initializeReferences();
	}

	/**
	 * <p>
	 * Instantiates (but does not create) the embedded blocks and levels of this class.
	 * </p>
	 * For internal use only
	 * @exclude
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		initializeBlocks();
	}

	@MireMexInternalCodegenAPI
	private void initializeBlocks() {
		// Blocks are created before levels and references. This runs from both the engine
		// constructor and instantiateBaseStructure_xjal, so every path gets fresh blocks.
		this.input = createInputBlock();
		this.output = createOutputBlock();
		createLevels();
		initializeReferences();
	}

	@MireMexInternalCodegenAPI
	private void initializeReferences() {
		retrieve = get_Retrieve();
		store = get_Store();
	}

	/**
	 * For internal use only.
	 * @exclude
	 */
	public TransporterNodeEnter_xjal() {
	}

	@MireMexInternalCodegenAPI
	private void preCreate() {
	}

	/**
	 * <p>
	 * Creates (actually initializes) this object:
	 * </p><p>
	 * - creates the presentation and initializes the embedded blocks
	 * - calls setupInitialConditions_xjal method to initialize all variables and sub-agents with initial expressions
	 * </p>
	 * For internal use only
	 * @exclude
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		// The shape group must exist before S is initialized with it. Each block is configured
		// before createAsEmbedded, and the ports are mapped only after both blocks are created.
		super.doCreate();
		preCreate();
		initPlainVariables();
		createShapeGroup();
		addLevelElements();
		mainLevel.initialize();
		presentation.initialize_xjal(false, false, new Object[] { mainLevel });
		preCreate();
		icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.TransporterNodeEnter_xjal.icon", "modelElementDescriptors"), true, true, new Object[] { rectangleShape, shapeGroup });
		icon.setIconOffsets(180.0, -210.0);
		this.configureInputBlock(input, null);
		this.configureInputSpeed(input, null);
		this.input.createAsEmbedded();
		this.configureOutputBlock(output, null);
		this.configureOutputSpeed(output, null);
		this.output.createAsEmbedded();
		// The alias ports forward to the embedded blocks' ports, so connections made to in and out
		// reach input and output.
		in.map((Port) input.in);
		out.map((Port) output.out);
		setupInitialConditions_xjal(TransporterNodeEnter_xjal.class);
		postCreate();
	}

	/**
	 * <p>
	 * Starts execution of the embedded input and output blocks.
	 * </p>
	 * For internal use only
	 * @exclude
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		// The input is started before the output.
		super.doStart();
		this.input.startAsEmbedded();
		this.output.startAsEmbedded();
	}

	/**
	 * <p>
	 * Initializes all plain variables (Java primitives and <code>Object</code>s), declared within this object.
	 * </p>
	 * For internal use only
	 * @exclude
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		initPlainVariables();
	}

	@MireMexInternalCodegenAPI
	private void initPlainVariables() {
	}

	/**
	 * Public interface for accessing owner object.
	 */
	public TransporterTransfer_xjal get_TransporterTransfer_xjal() {
		// Returns null unless the owner is a TransporterTransfer_xjal. Every get_ accessor below
		// then also returns null.
		Agent o = this.getOwner();
		if (o instanceof TransporterTransfer_xjal) {
			return (TransporterTransfer_xjal) o;
		} else {
			return null;
		}
	}

	/**
	 * Public interface for accessing owner subagent.
	 */
	public TransporterSendTo_xjal get_TransporterSendTo_xjal() {

		TransporterTransfer_xjal _TransporterTransfer_xjal = get_TransporterTransfer_xjal();
		if (_TransporterTransfer_xjal != null) {
			TransporterSendTo_xjal r = _TransporterTransfer_xjal.get_TransporterSendTo_xjal();
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Public interface for accessing owner subagent.
	 */
	public SeizeTransporter get_SeizeTransporter() {

		TransporterTransfer_xjal _TransporterTransfer_xjal = get_TransporterTransfer_xjal();
		if (_TransporterTransfer_xjal != null) {
			SeizeTransporter r = _TransporterTransfer_xjal.get_SeizeTransporter();
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Public interface for accessing owner subagent.
	 */
	public MoveByTransporter get_MoveByTransporter() {

		TransporterTransfer_xjal _TransporterTransfer_xjal = get_TransporterTransfer_xjal();
		if (_TransporterTransfer_xjal != null) {
			MoveByTransporter r = _TransporterTransfer_xjal.get_MoveByTransporter();
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Public interface for accessing owner subagent.
	 */
	public Store get_Store() {

		TransporterTransfer_xjal _TransporterTransfer_xjal = get_TransporterTransfer_xjal();
		if (_TransporterTransfer_xjal != null) {
			Store r = _TransporterTransfer_xjal.get_Store();
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Public interface for accessing owner subagent.
	 */
	public Retrieve get_Retrieve() {

		TransporterTransfer_xjal _TransporterTransfer_xjal = get_TransporterTransfer_xjal();
		if (_TransporterTransfer_xjal != null) {
			Retrieve r = _TransporterTransfer_xjal.get_Retrieve();
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Public interface for accessing owner subagent.
	 */
	public ReleaseTransporter get_ReleaseTransporter() {

		TransporterTransfer_xjal _TransporterTransfer_xjal = get_TransporterTransfer_xjal();
		if (_TransporterTransfer_xjal != null) {
			ReleaseTransporter r = _TransporterTransfer_xjal.get_ReleaseTransporter();
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Public interface for accessing owner subagent.
	 */
	public TransporterNodeController_xjal get_TransporterNodeController_xjal() {

		TransporterTransfer_xjal _TransporterTransfer_xjal = get_TransporterTransfer_xjal();
		if (_TransporterTransfer_xjal != null) {
			TransporterNodeController_xjal r = _TransporterTransfer_xjal.get_TransporterNodeController_xjal();
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Public interface for accessing owner subagent.
	 */
	public TransporterNetworkSystem_xjal get_TransporterNetworkSystem_xjal() {

		TransporterTransfer_xjal _TransporterTransfer_xjal = get_TransporterTransfer_xjal();
		if (_TransporterTransfer_xjal != null) {
			TransporterNetworkSystem_xjal r = _TransporterTransfer_xjal.get_TransporterNetworkSystem_xjal();
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Public interface for accessing owner subagent.
	 */
	public MHLSettings get_MHLSettings() {

		TransporterTransfer_xjal _TransporterTransfer_xjal = get_TransporterTransfer_xjal();
		if (_TransporterTransfer_xjal != null) {
			MHLSettings r = _TransporterTransfer_xjal.get_MHLSettings();
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Returns all embedded objects located directly in this agent (e.g. internal state charts,
	 * statechart states, process modeling objects)
	 */
	@Override
	public List<Object> getEmbeddedObjects() {
		// The superclass may return null; a new list is created in that case before the blocks are
		// added.
		List<Object> agents = super.getEmbeddedObjects();
		if (agents == null) {
			agents = new LinkedList<Object>();
		}
		agents.add(input);
		agents.add(output);
		return agents;
	}

	/**
	 * Returns the population that contains this agent.
	 */
	@Override
	public AgentList<? extends TransporterNodeEnter_xjal> getPopulation() {
		return (AgentList<? extends TransporterNodeEnter_xjal>) super.getPopulation();
	}

	@Override
	public List<? extends TransporterNodeEnter_xjal> agentsInRange(double distanceMeters) {
		return (List<? extends TransporterNodeEnter_xjal>) super.agentsInRange(distanceMeters);
	}

	/**
	 * Returns true if object of specified <code>type</code> should be logged into database and false otherwise.
	 * @param type type of object to check
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType type) {
		return false;
	}

	/**
	 * Invoked when final shutdown happens
	 * @exclude
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy() {
		// Ports are destroyed first, then the embedded blocks, then the agent itself.
		in.onDestroy();
		out.onDestroy();
		this.input.onDestroy();
		this.output.onDestroy();
		super.onDestroy();
	}

	/**
	 * <p>
	 * Notifies the agent and its embedded input and output blocks that the simulation has stopped.
	 * Called on replication finish.
	 * </p>
	 * @exclude
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void doFinish() {
		super.doFinish();
		this.input.doFinish();
		this.output.doFinish();
	}

	/**
	 * Entry of a transporter that arrived at the node and waits to leave it
	 */
	class NodeEntry extends Listener {
		/**
		 * For internal use only
		 * @exclude
		 */
		private static final long serialVersionUID = 1L;

		@MireMexCustomSerialization
		private final transient TransporterNodeController_xjal controller;

		@MireMexCustomSerialization
		private final transient AgentMovement transferCommand;

		private boolean isReady = false;

		/**
		 * The controller is looked up for the network node of the given location, not for the
		 * block's own node. The transfer command is taken from the agent's current command set at
		 * arrival time.
		 */
		NodeEntry(Agent agent, LocationNode node) {
			super(agent, node);
			controller = TransporterNodeEnter_xjal.this.getSettings().getNodeController(node.getNode());
			transferCommand = (AgentMovement) AgentCommands.of(agent).getCommand(ICommand.CommandType.TRANSPORTER_NODE_TRANSFER);
		}

		/**
		 * Re-checks the entry while its agent is still registered at the node.
		 */
		@Override
		void revalidate() {
			// Entries already removed from the map are ignored, so callbacks that arrive after the
			// agent left do nothing.
			if (entriesByAgent.containsKey(getAgent())) {
				updateEntry(this);
			}
		}

		/**
		 * The isReady flag keeps notifyReady and cancelReady strictly alternating, so the output
		 * never gets two ready notices or two cancels in a row for one agent.
		 */
		private void notifyOutputReady() {
			if (!isReady) {
				TransporterNodeEnter_xjal.this.output.notifyReady((T) getAgent());
				isReady = true;
			}
		}

		private void cancelOutputReady() {
			if (isReady) {
				TransporterNodeEnter_xjal.this.output.cancelReady((T) getAgent());
				isReady = false;
			}
		}

	}

}
