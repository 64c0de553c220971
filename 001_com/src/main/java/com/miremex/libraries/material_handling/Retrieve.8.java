package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.modules.rack_system_module.RackBayQueue;
import com.miremex.libraries.modules.rack_system_module.RackRemoveInternal;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.MoveTo;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.Release;
import com.miremex.libraries.processmodeling.ResourcePool;
import com.miremex.libraries.processmodeling.Seize;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Retrieve<T extends Agent> extends MHLBlock_xjal {
	/** Where the agent is taken from. */
	public enum TakeAgentFrom {
		TAKE_FROM_CELL,
		TAKE_FROM_AISLE
	}

	/** Destination of a move: a node, an attractor, a resource pool, an agent, a point, or a point in a node. */
	private static class Destination implements Serializable {
		Destination(INode node) {
			this.node = node;
			type=DestinationType.DEST_NODE;
		}

		Destination(Attractor attractor) {
			this.attractor = attractor;
			type=DestinationType.DEST_ATTRACTOR;
		}

		Destination(ResourcePool resourcePool) {
			this.resourcePool = resourcePool;
			type=DestinationType.DEST_RESOURCE;
		}

		Destination(Agent agent) {
			this.agent = agent;
			type=DestinationType.DEST_AGENT;
		}

		Destination(Point point) {
			this.point = point;
			type=DestinationType.DEST_XYZ;
		}

		Destination(INode node, Point point) {
			this.node = node;
			this.point = point;
			type=DestinationType.DEST_NODE_XYZ;
		}

		private DestinationType type;
		private INode node;
		private Attractor attractor;
		private ResourcePool resourcePool;
		private Agent agent;
		private Point point;
	}
	private LinkedHashMap<T, AgentState> agentStates = new LinkedHashMap<>();

	@MireMexInternalCodegenAPI
	private void onInitDone() {
		// The info group refreshes its own visibility before the superclass updates its dynamic
		// properties. Clicks on it are forwarded to the block's onShapeClick.
		iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 480, -390, 0, 0, iconInfoSize, iconInfoOut, iconInfoIn) {
			@Override
			public void updateDynamicProperties() {
				updateIconInfoVisibility(this);
				super.updateDynamicProperties();
			}

			@MireMexInternalCodegenAPI
			public boolean onClick(double x, double y){
				return Retrieve.this.onShapeClick(5,0, x, y);
			}
		};
		iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 505, -390, 0, 0, rectangle, iconBarActive, line, line1, line2, rectangle1, rectangle2, polyline3, polyline4);
	}

	@MireMexInternalCodegenAPI
	private void createLevels(){}
	private void initStructure() {
		level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.000d, true, true);
		// This block's level is appended after the levels returned by super.getLevels(), so it is
		// always last in levels26.
		levels26 = (Level[])UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level});
		onBeforeInit();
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
	public String getNameOf(Port<?,?> port) {
		// Ports are matched by identity. Any other port is named by the superclass.
		if (port == this.in) return "in";
		if (port == this.out) return "out";
		return super.getNameOf(port);
	}

	public FlowchartMappedPort in;
	public FlowchartMappedPort out;
/**
 * Ports are created first, then onStructureReady builds the embedded blocks and the level.
 */
public Retrieve(Engine engine, Agent parent, AgentList<? extends Retrieve> owner) {
		super(engine, parent, owner);
		in = new FlowchartMappedPort(this);
		out = new FlowchartMappedPort(this);
		onStructureReady();
	}
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		// resetPlainVariables is empty here, so an owner change resets nothing beyond what the
		// superclass does.
		super.onOwnerChanged_xjal();

		resetPlainVariables();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		onStructureReady();
	}

	/**
	 * Creates every embedded block before initStructure, which builds the level and then calls
	 * onBeforeInit. Each call creates a fresh set of blocks and replaces the previous ones.
	 */
	@MireMexInternalCodegenAPI
	private void onStructureReady() {
		release = instantiate_release_xjal();
		plainTransfer = instantiate_plainTransfer_xjal();
		moveToDest = instantiate_moveToDest_xjal();
		seizeTrans = instantiate_seizeTrans_xjal();
		moveToDestT = instantiate_moveToDestT_xjal();
		seize = instantiate_seize_xjal();
		seizeCr = instantiate_seizeCr_xjal();
		moveToDestC = instantiate_moveToDestC_xjal();
		rackRemoveInternal = instantiate_rackRemoveInternal_xjal();
		selectOutput = instantiate_selectOutput_xjal();
		transporterSeize = instantiate_transporterSeize_xjal();
		selectOutputIn1 = instantiate_selectOutputIn1_xjal();
		craneSeize = instantiate_craneSeize_xjal();
		resourceSeize = instantiate_resourceSeize_xjal();
		withoutResource = instantiate_withoutResource_xjal();
		transporterRelease = instantiate_transporterRelease_xjal();
		craneRelease = instantiate_craneRelease_xjal();
		resourceRelease = instantiate_resourceRelease_xjal();
		selectOutputIn2 = instantiate_selectOutputIn2_xjal();
		rackBayQueue = instantiate_rackBayQueue_xjal();
		WA_1 = instantiate_WA_1_xjal();
		moveToDestTWithoutRelease = instantiate_moveToDestTWithoutRelease_xjal();
		transporterWithoutRelease = instantiate_transporterWithoutRelease_xjal();
		transporterAlreadySeized = instantiate_transporterAlreadySeized_xjal();
		setTransporter = instantiate_setTransporter_xjal();
		resourceAlreadySeized = instantiate_resourceAlreadySeized_xjal();
		setPML = instantiate_setPML_xjal();
		clearPML = instantiate_clearPML_xjal();
		initStructure();
		resetPlainVariables();
	}

	@MireMexInternalCodegenAPI
	private void resetPlainVariables() {
	}

	/**
	 * Unlike the engine constructor, this constructor and the next one do not call
	 * onStructureReady. The embedded blocks stay null until instantiateBaseStructure_xjal runs.
	 */
	public Retrieve() {
		super();
		in = new FlowchartMappedPort(this);
		out = new FlowchartMappedPort(this);
	}

	/**
	 * Sets all nine parameters directly. Like the no-argument constructor, it creates ports but no
	 * embedded blocks.
	 */
	public Retrieve(RackResourceType resourceType, boolean retrieveFromDeepPosition, DestinationType destinationType, DestinationType destinationTypeTransporter, TakeAgentFrom takeAgentFrom, ReleaseTransporter.DestinationType transporterReleaseDestinationType, boolean customizeResourceChoice, boolean customizeTransporterChoice, SeizeTransporter.DispatchingPolicy dispatchingPolicy) {
		super();
		in = new FlowchartMappedPort(this);
		out = new FlowchartMappedPort(this);
		markParametersAreSet();
		this.resourceType = resourceType;
		this.retrieveFromDeepPosition = retrieveFromDeepPosition;
		this.destinationType = destinationType;
		this.destinationTypeTransporter = destinationTypeTransporter;
		this.takeAgentFrom = takeAgentFrom;
		this.transporterReleaseDestinationType = transporterReleaseDestinationType;
		this.customizeResourceChoice = customizeResourceChoice;
		this.customizeTransporterChoice = customizeTransporterChoice;
		this.dispatchingPolicy = dispatchingPolicy;
	}

	public RackResourceType resourceType;
	public boolean retrieveFromDeepPosition;
	public DestinationType destinationType;
	public DestinationType destinationTypeTransporter;
	public TakeAgentFrom takeAgentFrom;
	public ReleaseTransporter.DestinationType transporterReleaseDestinationType;
	public boolean customizeResourceChoice;
	public boolean customizeTransporterChoice;
	public SeizeTransporter.DispatchingPolicy dispatchingPolicy;

	/** Embedded process element Release */
	public Release<T> release;

	/** Embedded process element PlainTransfer */
	public PlainTransfer<T> plainTransfer;

	/** Embedded process element MoveTo */
	public MoveTo<T> moveToDest;

	/** Embedded process element SeizeTransporter */
	public SeizeTransporter<T> seizeTrans;

	/** Embedded process element MoveByTransporter */
	public MoveByTransporter<T> moveToDestT;

	/** Embedded process element Seize */
	public Seize<T> seize;

	/** Embedded process element SeizeCrane */
	public SeizeCrane<T> seizeCr;

	/** Embedded process element MoveByCrane */
	public MoveByCrane<T> moveToDestC;

	/** Embedded process element RackRemoveInternal */
	public RackRemoveInternal rackRemoveInternal;

	/** Embedded process element SelectOutput */
	public SelectOutput<Agent> selectOutput;

	/** Embedded process element SelectOutputOut */
	public SelectOutputOut<T> transporterSeize;

	/** Embedded process element SelectOutputIn */
	public SelectOutputIn<T> selectOutputIn1;

	/** Embedded process element SelectOutputOut */
	public SelectOutputOut<T> craneSeize;

	/** Embedded process element SelectOutputOut */
	public SelectOutputOut<T> resourceSeize;

	/** Embedded process element SelectOutputOut */
	public SelectOutputOut<T> withoutResource;

	/** Embedded process element SelectOutputOut */
	public SelectOutputOut<T> transporterRelease;

	/** Embedded process element SelectOutputOut */
	public SelectOutputOut<T> craneRelease;

	/** Embedded process element SelectOutputOut */
	public SelectOutputOut<T> resourceRelease;

	/** Embedded process element SelectOutputIn */
	public SelectOutputIn<T> selectOutputIn2;

	/** Embedded process element RackBayQueue */
	public RackBayQueue rackBayQueue;

	/** Embedded process element Delay */
	public Delay<T> WA_1;

	/** Embedded process element MoveByTransporter */
	public MoveByTransporter<T> moveToDestTWithoutRelease;

	/** Embedded process element SelectOutputOut */
	public SelectOutputOut<T> transporterWithoutRelease;

	/** Embedded process element SelectOutputOut */
	public SelectOutputOut<T> transporterAlreadySeized;

	/** Embedded process element Delay */
	public Delay<T> setTransporter;

	/** Embedded process element SelectOutputOut */
	public SelectOutputOut<T> resourceAlreadySeized;

	/** Embedded process element Delay */
	public Delay<T> setPML;

	/** Embedded process element Delay */
	public Delay<T> clearPML;

	protected ShapeText iconInfoSize;
	protected ShapeText iconInfoOut;
	protected ShapeText iconInfoIn;
	protected ShapeGroup iconInfo;
	protected ShapeRectangle rectangle;
	protected ShapeRectangle iconBarActive;
	protected ShapeLine line;
	protected ShapeLine line1;
	protected ShapeLine line2;
	protected ShapeRectangle rectangle1;
	protected ShapeRectangle rectangle2;
	protected ShapePolyLine polyline3;
	protected ShapePolyLine polyline4;
	protected ShapeGroup iconMnemonic;
	protected ShapePolyLine iconInfoButton;
	protected ShapeLine iconInfoButtonLine;

	protected Level level;
	private Level[] levels26;

	private static volatile int cachedIndices[];
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors29 = createElementDescriptors(Retrieve.class);

	@MireMexInternalCodegenAPI
	private void getTopBlock() {
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		getTopBlock();
		resetState();
		Map<String, Object> collections = (Map<String, Object>) ((ExtRootModelAgent) getRootAgent().ext(ExtRootModelAgent.class)).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
		onInitDone();
		this.onLevelsCreated();
		// The level is initialized before the presentation, which receives it in the next call.
		level.initialize();
		presentation.initialize_xjal(false, false, this.level);
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
getTopBlock();
	// iconInfo and iconMnemonic passed here are built in onInitDone, so onInitDone must run before
	// this call.
	icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.Retrieve.icon", "modelElementDescriptors"), true, true, iconInfo, iconMnemonic, iconInfoButton, iconInfoButtonLine);
	icon.setIconOffsets(480,-400);

		// Each block gets two setup calls and then createAsEmbedded. The null TableInput means no
		// table supplies values, so every setting comes from these methods.
		configureRelease(release, (TableInput)null);
		configureReleaseDefaults(release, (TableInput)null);
		release.createAsEmbedded();

		configurePlainTransfer(plainTransfer, (TableInput)null);
		configurePlainTransferDefaults(plainTransfer, (TableInput)null);
		plainTransfer.createAsEmbedded();

		configureMoveTo(moveToDest, (TableInput)null);
		configureMoveToDefaults(moveToDest, (TableInput)null);
		moveToDest.createAsEmbedded();

		configureSeizeTransporter(seizeTrans, (TableInput)null);
		configureSeizeTransporterDefaults(seizeTrans, (TableInput)null);
		seizeTrans.createAsEmbedded();

		applyMoveByTransporterDefaults(moveToDestT, (TableInput)null);
		finishMoveByTransporter(moveToDestT, (TableInput)null);
		moveToDestT.createAsEmbedded();

		applySeizeDefaults(seize, (TableInput)null);
		finishSeize(seize, (TableInput)null);
		seize.createAsEmbedded();

		applySeizeCraneDefaults(seizeCr, (TableInput)null);
		finishSeizeCrane(seizeCr, (TableInput)null);
		seizeCr.createAsEmbedded();

		applyMoveByCraneDefaults(moveToDestC, (TableInput)null);
		finishMoveByCrane(moveToDestC, (TableInput)null);
		moveToDestC.createAsEmbedded();

		rackRemoveStart(rackRemoveInternal, (TableInput)null);
		finishRackRemove(rackRemoveInternal, (TableInput)null);
		rackRemoveInternal.createAsEmbedded();

		applySelectOutputDefaults(selectOutput, (TableInput)null);
		finishSelectOutput(selectOutput, (TableInput)null);
		selectOutput.createAsEmbedded();

		applyTransporterSeizeOutput(transporterSeize, (TableInput)null);
		finishTransporterSeizeOutput(transporterSeize, (TableInput)null);
		transporterSeize.createAsEmbedded();

		applySelectOutputIn1Defaults(selectOutputIn1, (TableInput)null);
		finishSelectOutputIn1(selectOutputIn1, (TableInput)null);
		selectOutputIn1.createAsEmbedded();

		applyCraneSeizeOutput(craneSeize, (TableInput)null);
		finishCraneSeizeOutput(craneSeize, (TableInput)null);
		craneSeize.createAsEmbedded();

		applyResourceSeizeOutput(resourceSeize, (TableInput)null);
		finishResourceSeizeOutput(resourceSeize, (TableInput)null);
		resourceSeize.createAsEmbedded();

		applyWithoutResourceOutput(withoutResource, (TableInput)null);
		finishWithoutResourceOutput(withoutResource, (TableInput)null);
		withoutResource.createAsEmbedded();

		applyTransporterReleaseOutput(transporterRelease, (TableInput)null);
		finishTransporterReleaseOutput(transporterRelease, (TableInput)null);
		transporterRelease.createAsEmbedded();

		applyCraneReleaseOutput(craneRelease, (TableInput)null);
		finishCraneReleaseOutput(craneRelease, (TableInput)null);
		craneRelease.createAsEmbedded();

		applyResourceReleaseOutput(resourceRelease, (TableInput)null);
		finishResourceReleaseOutput(resourceRelease, (TableInput)null);
		resourceRelease.createAsEmbedded();

		applySelectOutputIn2Defaults(selectOutputIn2, (TableInput)null);
		finishSelectOutputIn2(selectOutputIn2, (TableInput)null);
		selectOutputIn2.createAsEmbedded();

		setupRackBayQueue(rackBayQueue, (TableInput)null);
		initRackBayQueue(rackBayQueue, (TableInput)null);
		rackBayQueue.createAsEmbedded();

		setupDelay(WA_1, (TableInput)null);
		initDelay(WA_1, (TableInput)null);
		WA_1.createAsEmbedded();

		setupMoveByTransporter(moveToDestTWithoutRelease, (TableInput)null);
		initMoveByTransporter(moveToDestTWithoutRelease, (TableInput)null);
		moveToDestTWithoutRelease.createAsEmbedded();

		setupTransporterWithoutReleaseOutput(transporterWithoutRelease, (TableInput)null);
		initTransporterWithoutReleaseOutput(transporterWithoutRelease, (TableInput)null);
		transporterWithoutRelease.createAsEmbedded();

		setupTransporterAlreadySeizedOutput(transporterAlreadySeized, (TableInput)null);
		initTransporterAlreadySeizedOutput(transporterAlreadySeized, (TableInput)null);
		transporterAlreadySeized.createAsEmbedded();

		setupSetTransporterDelay(setTransporter, (TableInput)null);
		initSetTransporterDelay(setTransporter, (TableInput)null);
		setTransporter.createAsEmbedded();

		setupResourceAlreadySeizedOutput(resourceAlreadySeized, (TableInput)null);
		initResourceAlreadySeizedOutput(resourceAlreadySeized, (TableInput)null);
		resourceAlreadySeized.createAsEmbedded();

		setupSetPmlDelay(setPML, (TableInput)null);
		initSetPmlDelay(setPML, (TableInput)null);
		setPML.createAsEmbedded();

		setupClearPmlDelay(clearPML, (TableInput)null);
		initClearPmlDelay(clearPML, (TableInput)null);
		clearPML.createAsEmbedded();

// Ports are connected only after every embedded block above has been configured and created. The
// three seize blocks, withoutResource, setTransporter and setPML all feed the same rackBayQueue
// input, so every agent passes the bay queue and then rackRemoveInternal, whichever resource path
// it took.
rackBayQueue.in.connect(seizeTrans.out);
rackBayQueue.in.connect(seize.out);
rackBayQueue.in.connect(seizeCr.out);
moveToDestC.out.connect(plainTransfer.in);
// The block's outer out port is plainTransfer's output. Every path below ends in plainTransfer.in:
// release, moveToDestT, moveToDestC, moveToDestTWithoutRelease and clearPML. That makes
// plainTransfer the single exit.
this.out.map(plainTransfer.out);
selectOutputIn2.in.connect(rackRemoveInternal.out);
moveToDest.out.connect(selectOutput.in);
selectOutput.outF.connect(release.in);
release.out.connect(plainTransfer.in);
moveToDestT.out.connect(plainTransfer.in);
// Each seize-side exit leads to one path: seizeTrans, seizeCr, seize, or straight into
// rackBayQueue with no seize.
transporterSeize.out.connect(seizeTrans.in);
craneSeize.out.connect(seizeCr.in);
resourceSeize.out.connect(seize.in);
withoutResource.out.connect(rackBayQueue.in);
// Each release-side exit leads to its own move block. Only resourceRelease continues through
// selectOutput before reaching plainTransfer.
transporterRelease.out.connect(moveToDestT.in);
craneRelease.out.connect(moveToDestC.in);
resourceRelease.out.connect(moveToDest.in);
rackBayQueue.out.connect(rackRemoveInternal.in);
selectOutputIn1.in.connect(WA_1.out);
// Agents entering the block go first into WA_1, whose output drives selectOutputIn1.
this.in.map(WA_1.in);
moveToDestTWithoutRelease.out.connect(plainTransfer.in);
transporterWithoutRelease.out.connect(moveToDestTWithoutRelease.in);
transporterAlreadySeized.out.connect(setTransporter.in);
setTransporter.out.connect(rackBayQueue.in);
resourceAlreadySeized.out.connect(setPML.in);
setPML.out.connect(rackBayQueue.in);
// After moveToDest, selectOutput sends the true branch through clearPML and the false branch
// through release. Both rejoin at plainTransfer.
selectOutput.outT.connect(clearPML.in);
clearPML.out.connect(plainTransfer.in);
		setupInitialConditions_xjal((Class<? extends Retrieve>)Retrieve.class);

this.createLevels();
	}


	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		// Blocks start in the same order they were created in doCreate and are listed by
		// getEmbeddedObjects.
		super.doStart();
		this.release.startAsEmbedded();
		this.plainTransfer.startAsEmbedded();
		this.moveToDest.startAsEmbedded();
		this.seizeTrans.startAsEmbedded();
		this.moveToDestT.startAsEmbedded();
		this.seize.startAsEmbedded();
		this.seizeCr.startAsEmbedded();
		this.moveToDestC.startAsEmbedded();
		this.rackRemoveInternal.startAsEmbedded();
		this.selectOutput.startAsEmbedded();
		this.transporterSeize.startAsEmbedded();
		this.selectOutputIn1.startAsEmbedded();
		this.craneSeize.startAsEmbedded();
		this.resourceSeize.startAsEmbedded();
		this.withoutResource.startAsEmbedded();
		this.transporterRelease.startAsEmbedded();
		this.craneRelease.startAsEmbedded();
		this.resourceRelease.startAsEmbedded();
		this.selectOutputIn2.startAsEmbedded();
		this.rackBayQueue.startAsEmbedded();
		this.WA_1.startAsEmbedded();
		this.moveToDestTWithoutRelease.startAsEmbedded();
		this.transporterWithoutRelease.startAsEmbedded();
		this.transporterAlreadySeized.startAsEmbedded();
		this.setTransporter.startAsEmbedded();
		this.resourceAlreadySeized.startAsEmbedded();
		this.setPML.startAsEmbedded();
		this.clearPML.startAsEmbedded();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		resetState();
	}

	/**
	 * Runs from doCreate and from setupPlainVariables_xjal, so a newly created or reset block
	 * starts with both flags false.
	 */
	@MireMexInternalCodegenAPI
	private void resetState() {
		this.pmlDelayElapsedAfterTake = false;
		this.moveFlagSim = false;
	}

	private boolean pmlDelayElapsedAfterTake;
	private boolean moveFlagSim;

	@Override
	public List<Object> getEmbeddedObjects() {
		// The superclass may return null. In that case a new list holds only this block's embedded
		// objects.
		List<Object> retVal = super.getEmbeddedObjects();
		if(retVal == null){
			retVal = new LinkedList<>();
		}
		retVal.add(this.release);
		retVal.add(this.plainTransfer);
		retVal.add(this.moveToDest);
		retVal.add(this.seizeTrans);
		retVal.add(this.moveToDestT);
		retVal.add(this.seize);
		retVal.add(this.seizeCr);
		retVal.add(this.moveToDestC);
		retVal.add(this.rackRemoveInternal);
		retVal.add(this.selectOutput);
		retVal.add(this.transporterSeize);
		retVal.add(this.selectOutputIn1);
		retVal.add(this.craneSeize);
		retVal.add(this.resourceSeize);
		retVal.add(this.withoutResource);
		retVal.add(this.transporterRelease);
		retVal.add(this.craneRelease);
		retVal.add(this.resourceRelease);
		retVal.add(this.selectOutputIn2);
		retVal.add(this.rackBayQueue);
		retVal.add(this.WA_1);
		retVal.add(this.moveToDestTWithoutRelease);
		retVal.add(this.transporterWithoutRelease);
		retVal.add(this.transporterAlreadySeized);
		retVal.add(this.setTransporter);
		retVal.add(this.resourceAlreadySeized);
		retVal.add(this.setPML);
		retVal.add(this.clearPML);
		return retVal;
	}

	@Override
	public AgentList<? extends Retrieve> getPopulation() {
		return (AgentList<? extends Retrieve>)super.getPopulation();
	}

	@Override
	public List<? extends Retrieve> agentsInRange(double r) {
		return (List<? extends Retrieve>)super.agentsInRange(r);
	}


}
