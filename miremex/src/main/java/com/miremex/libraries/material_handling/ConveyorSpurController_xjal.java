/*
 * Coordinates traffic between one main conveyor and the spurs attached to it, through an embedded
 * split controller and an embedded merge controller that both point at the same conveyor. Setting
 * the conveyor parameter pushes the new value into both children, and doCreate binds it before
 * creating each child. build adds a listener to the main conveyor's path controller and a shared
 * listener to each spur's connected path, and it fills a map from connected path to its spurs.
 * Those listeners re-check transfers on direction changes, re-orient spur transitions and copy max
 * speeds onto transitions. Agents entering through a flowchart go to the merge or the split side,
 * and then the spur is checked for a deadlock on a reversible path.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.Scale;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorSpur;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ConveyorSpurController_xjal extends MHLBlock_xjal  {

	/**
	 * The main conveyor; both embedded controllers receive this same reference, and build walks
	 * its spurs.
	 */
	public ConveyorPath<Agent> conveyor;
	@MireMexInternalCodegenAPI
	private static String[] parameterNameCache;

	/**
	 * Groups spurs by the conveyor they lead to, in the order conveyor.getSpurs() returns them. It
	 * is filled only in build, and a path is a key only if at least one spur connects to it. For
	 * example, two spurs s1 and s2 that both lead to path P give P -> [s1, s2], so one direction
	 * change on P updates both spurs.
	 */
	public LinkedHashMap<ConveyorPath<?>, List<ConveyorSpur<?>>> connectedConveyorToSpur = new LinkedHashMap<>();

	@MireMexInternalCodegenAPI
	 public ConveyorPath<Agent> _conveyor_DefaultValue_xjal()  {
		return null;
	}

	/**
	 * Returns early when the same reference is passed, so the children are not notified again.
	 * Otherwise it stores the value, pushes it to both children and then fires the general
	 * onChange.
	 */
	public void set_conveyor(ConveyorPath<Agent> v)  {
		if (v == conveyor) return;
		ConveyorPath<Agent> __old = conveyor;
		conveyor = v;
		onChange_conveyor_xjal(__old);
		onChange();
	}

    /**
     * Pushes the current conveyor to both embedded controllers again.
     */
    protected /**
      * SELECT OBJECT
      * Select a conveyor belt for spur controller using conveyor palette
      */

    void onChange_conveyor() {
        onChange_conveyor_xjal(conveyor);
    }

     @MireMexInternalCodegenAPI
     protected void onChange_conveyor_xjal(ConveyorPath<Agent> __old)  {
         // Keeps the split and merge controllers on the same conveyor as this block; the old value
         // passed in is not read.
         splitController.set_conveyor(conveyor);
         mergeController.set_conveyor(conveyor);
    }

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		conveyor = _conveyor_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String name, Object value, boolean evaluate) {
		switch (name) {
			case "conveyor":
				// With evaluate set, the value goes through set_conveyor and reaches the children.
				// Otherwise only the field is assigned, and the children keep their previous
				// conveyor until doCreate binds it.
				if (evaluate) {
					set_conveyor((ConveyorPath<Agent>) value);
				} else {
					conveyor = (ConveyorPath<Agent>) value;
				}
				return true;
			default:
				return super.setParameter(name, value, evaluate);
		}
	}

	@Override
	public <TResult > TResult getParameter(String name) {
		switch(name) {
			case "conveyor":
				return (TResult) conveyor;
			default:
				return super.<TResult> getParameter(name);
		}
	}

	@Override
	public String[] getParameterNames() {
		// The cached array itself is returned, so all callers share one array.
		if (parameterNameCache != null) return parameterNameCache;
		// The parent's names come first, and "conveyor" is appended after them.
		List<String> res = new ArrayList<>(Arrays.asList(super.getParameterNames()));
		res.add("conveyor");
		parameterNameCache = res.toArray(new String[res.size()]);
		return parameterNameCache;
	}

	@Override
	public /** MIREMEX INTERNAL USE ONLY */
	@MireMexInternalCodegenAPI Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors14;
	}

	/**
	 * Define how much space in your model (in meters) corresponds to 1 unit in the Graphical Editor's canvas.
	 */
	@Override
	public Scale getScale() {
		return scale;
	}

	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Scale scale = new Scale(10.0);

	/**
	 * Static map of all element descriptors. one entry per each user element in the corresponding class
	 */
	@MireMexInternalCodegenAPI private static Map<String, IElementDescriptor> elementDescriptors14 = createElementDescriptors(ConveyorSpurController_xjal.class);


	/** MIREMEX INTERNAL USE ONLY */
	@MireMexInternalCodegenAPI protected static final int _STATECHART_COUNT_xjal = 0;

	public /**
	 * Instance of embedded agent ConveyorSplitController.
	 */
	ConveyorSplitController_xjal<Agent> splitController;
	public /**
	 * Instance of embedded agent ConveyorMergeController.
	 */
	ConveyorMergeController_xjal<Agent> mergeController;
	/**
	 * Recognizes the embedded children by reference; any other agent is resolved by the parent
	 * class.
	 */
	@Override
    public String getNameOf(Agent embeddedObject) {
		if (embeddedObject == splitController)
			return "splitController";
		if (embeddedObject == mergeController)
			return "mergeController";
		return super.getNameOf(embeddedObject);
	}

	@Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent embeddedObject) {
		return super.getAnimationSettingsOf(embeddedObject);
	}

	@Override
    public String getNameOf(AgentList<?> embeddedObjectPopulation) {
		return super.getNameOf(embeddedObjectPopulation);
	}

	@Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> embeddedObjectPopulation) {
		return super.getAnimationSettingsOf(embeddedObjectPopulation);
	}

	protected /** MIREMEX INTERNAL USE ONLY */
	ConveyorSplitController_xjal<Agent> instantiate_splitController_xjal() {
		// The child is created with this block as its owner and no population list.
		return new com.miremex.libraries.material_handling.ConveyorSplitController_xjal<Agent>(getEngine(), this, null);
	}

	private void bindSplitConveyor(ConveyorSplitController_xjal<Agent> agent, TableInput table) {
		// Assigns the field directly and bypasses set_conveyor, so no change callbacks fire during
		// creation; the table argument is not read.
		agent.conveyor = conveyor;
	}

	/**
	 * MIREMEX INTERNAL USE ONLY; may be removed or changes at any time
	 */
	@MireMexInternalCodegenAPI
	private void configureSplitBindings(ConveyorSplitController_xjal<Agent> agent, TableInput table) {
	}

	/** MIREMEX INTERNAL USE ONLY */
	protected ConveyorMergeController_xjal<Agent> instantiate_mergeController_xjal() {
		return new com.miremex.libraries.material_handling.ConveyorMergeController_xjal<Agent>(getEngine(), this, null);
	}

	private void bindMergeConveyor(ConveyorMergeController_xjal<Agent> agent, TableInput table) {
		agent.conveyor = conveyor;
	}

	/**
	 * MIREMEX INTERNAL USE ONLY; may be removed or changes at any time
	 */
	@MireMexInternalCodegenAPI
	private void configureMergeBindings(ConveyorMergeController_xjal<Agent> agent, TableInput table) {
	}

	/**
	 * Merge entries are registered with the merge controller, and other entries are admitted by
	 * the split controller together with their spur. In both cases the spur is then checked for a
	 * deadlock on a reversible path.
	 */
	void dispatchFlowchartEntry(InternalFlowchart_xjal flBlock, Agent agent, ConveyorSpur<?> spur, ConveyorDirection travelDirection, boolean merge) {
		if (merge) {
			mergeController.registerFlowchartAgent(flBlock, agent, travelDirection);
		} else {
			splitController.admitItem(flBlock, agent, spur, travelDirection);
		}
		checkReversibleDeadlock(spur);
	}

	Agent validateAgent(Agent agent) {
		// The split side is asked first, and short-circuit evaluation asks the merge side only
		// when the split side returns null. An agent that neither side knows raises a
		// RuntimeException; otherwise the same agent is returned.
		if (splitController.releaseAgent(agent) == null && mergeController.removeAgent(agent) == null) {
			throw new RuntimeException();
		}
		return agent;
	}

	@Override
	void build() {
		// The parent and both children are built before any listener is registered.
		super.build();
		splitController.build();
		mergeController.build();

		((ConveyorPathController_xjal) getSettings().getPathController(conveyor)).addListener(new SpurPathListener());

		// Generating helper collections

		ConnectedConveyorListener connectionListener = new ConnectedConveyorListener();

		// Spurs without a connected path are skipped, so they get no map entry and no listener,
		// and their transition direction is left as it is.
		for (ConveyorSpur<?> spur : (List<ConveyorSpur<?>>) (List) conveyor.getSpurs()) {
			ConveyorPath<?> connectedPath = spur.getConnectedPath();
			if (connectedPath != null) {
				// One ConnectedConveyorListener instance serves all connected paths, and it finds
				// the spurs in this map by the path that fired.
				connectedConveyorToSpur.computeIfAbsent(connectedPath, p -> new ArrayList<>()).add(spur);
				((ConveyorPathController_xjal) getSettings().getPathController(connectedPath)).addListener(connectionListener);
				// Gives the transition its starting direction, by the same rule the listener
				// applies again when a direction changes.
				setSpurDirection(spur);
			}
		}
	}

	public void cancel(Agent agent) {
		// Both sides are asked to drop the agent, because the caller does not say which side holds
		// it.
		splitController.cancelEnter(agent);
		mergeController.cancelAgentBlock(agent);
	}

	/**
	 * A deadlock is reported only when the connected path is reversible and the split and merge
	 * controllers each hold an agent on this spur. The result is a warning on the conveyor's
	 * space, not an exception.
	 */
	void checkReversibleDeadlock(ConveyorSpur<?> spur) {
		ConveyorPath<?> connectedPath = spur.getConnectedPath();
		if (!connectedPath.isReversible()) {
			return;
		}
		Agent splitAgent = splitController.findAgentBySpur(spur);
		Agent mergeAgent = mergeController.findAgentOnSpur(spur);
		if (mergeAgent == null || splitAgent == null) {
			return;
		}
		conveyor.getSpace().warning(Messages.WarningMessage.DEADLOCK_DETECTED_BETWEEN_AGENTS_ON_REVERSIBLE_CONVEYOR.format(splitAgent, mergeAgent, connectedPath.getName()));
	}

	private double currentTime() {
		// Returns the engine's model time.
		return time();
	}

	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 2;

	/**
	 * Default view area, 1000 by 600, placed at the origin.
	 */
	public /**
	 * Template shape in model space
	 */

	ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, 1000, 600 );

	@Override
	@MireMexInternalCodegenAPI
	public /** MIREMEX INTERNAL USE ONLY */ int getViewAreas(java.util.Map<String, com.miremex.engine.presentation.ViewArea> output) {
		// A null output only counts areas; the result adds one for this class's area to the
		// parent's count.
		if (output != null){
			output.put("_origin_VA", _origin_VA);
		}
		return 1 + super.getViewAreas(output);
	}

	@Override	@MireMexInternalCodegenAPI
	public /** MIREMEX INTERNAL USE ONLY */ boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}

	@Override	@MireMexInternalCodegenAPI
	public /** MIREMEX INTERNAL USE ONLY */ boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	protected Level level;
	@MireMexInternalCodegenAPI
	private void addLevelElements()  {
		level.addAll(
		);
	}

	private Level[] levels14;

	@Override
	public Level[] getLevels()  {
		return levels14;
	}

	@MireMexInternalCodegenAPI
	private void onLevelsCreated()  {
	}

	@MireMexInternalCodegenAPI
	private void onBeforeInit()  {
	}
	@MireMexInternalCodegenAPI
	private void onInitDone()  {
	}

	private void createLevels()  {
		// levels14 holds the parent's levels followed by this new level.
		level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
		levels14 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] {level});
		onLevelsCreated();
	}

	@MireMexInternalCodegenAPI
	@Override
	public ShapeTopLevelPresentationGroup getPresentationShape()  {
		return presentation;
	}

	@MireMexInternalCodegenAPI
	@Override
	public ShapeModelElementsGroup getModelElementsShape()  {
		return icon;
	}

	/**
	 * Default empty constructor
	 */
	public ConveyorSpurController_xjal()  {
		
	}

	public ConveyorSpurController_xjal(ConveyorPath<Agent> conveyor)  
	{
		
		// Marks the parameters as supplied and stores the conveyor; this constructor has no
		// engine, so no children are created here.
		markParametersAreSet();
		this.conveyor = conveyor;
	}

	public ConveyorSpurController_xjal(Engine __engine, Agent __owner,
			AgentList<? extends ConveyorSpurController_xjal> __agentList)  {
		super(__engine, __owner, __agentList);
		// initStructure creates both children and the level, and doCreate later dereferences all
		// of them.
		initStructure();
	}

	/** MIREMEX INTERNAL USE ONLY */
	@Override
	public @MireMexInternalCodegenAPI void onOwnerChanged_xjal()  {
		super.onOwnerChanged_xjal();
		onStructureReady();
	}

	/** MIREMEX INTERNAL USE ONLY */
	@Override
	public @MireMexInternalCodegenAPI void instantiateBaseStructure_xjal()  {
		super.instantiateBaseStructure_xjal();
		initStructure();
	}
	@MireMexInternalCodegenAPI
	private void initStructure()  {
		// Both children exist before createLevels runs.
		splitController = instantiate_splitController_xjal();
		mergeController = instantiate_mergeController_xjal();
		createLevels();
		onStructureReady();
	}

	@MireMexInternalCodegenAPI
	private void onStructureReady()  {
	}

	@MireMexInternalCodegenAPI
	private void resetPlainVariables()  {
	}

	@Override
	public /** MIREMEX INTERNAL USE ONLY */
	@MireMexInternalCodegenAPI void doCreate() {
		super.doCreate();
		resetPlainVariables();
		getTopBlock();
		// resolve collections
		Map<?, ?> map = (Map<?, ?>) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());

		onBeforeInit();

		addLevelElements();
		// The level is initialized before the presentation, which takes it as an argument.
		level.initialize();
		presentation.initialize_xjal(false, false, level);
		presentation.getConfiguration3D().setBackgroundColor( ColorConstants.silver );
		resetPlainVariables();
		icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.ConveyorSpurController_xjal.icon", "modelElementDescriptors"), false, true);
		icon.setIconOffsets( 0, 0);


		// Each child gets the conveyor before createAsEmbedded, so the value is already set when
		// the child is created.
		bindSplitConveyor(splitController, null);
		configureSplitBindings(splitController, null);
		splitController.createAsEmbedded();

		bindMergeConveyor(mergeController, null);
		configureMergeBindings(mergeController, null);
		mergeController.createAsEmbedded();


		setupInitialConditions_xjal(ConveyorSpurController_xjal.class);
		onInitDone();
	}

	@Override
	public /** MIREMEX INTERNAL USE ONLY */
	@MireMexInternalCodegenAPI void doStart() {
		super.doStart();


		// The split controller starts before the merge controller.
		splitController.startAsEmbedded();
		mergeController.startAsEmbedded();
	}

	@Override
	public /** MIREMEX INTERNAL USE ONLY */
    @MireMexInternalCodegenAPI void setupPlainVariables_xjal()  {
		super.setupPlainVariables_xjal();
		getTopBlock();
	}
	@MireMexInternalCodegenAPI
	private void getTopBlock()  {
	}

	public ConveyorSystem_xjal get_ConveyorSystem_xjal()  {
		Agent owner = getOwner();
		// Null when the owner is not a conveyor system.
		if (owner instanceof ConveyorSystem_xjal) return (ConveyorSystem_xjal) owner;
		return null;
	}

	/**
	 * Settings are reached only through an owning conveyor system; without one, or when that
	 * system has none, the result is null.
	 */
	public com.miremex.libraries.material_handling.MHLSettings get_MHLSettings()  {
		ConveyorSystem_xjal owner = get_ConveyorSystem_xjal();
		if (owner != null) {
			MHLSettings res = owner.get_MHLSettings();
			if (res != null) return res;
		}
		return null;
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> objects = super.getEmbeddedObjects();
		// The parent may return null, and then a new list is made before the children are added.
		if (objects == null) {
			objects = new LinkedList<Object>();
		}
		objects.add(splitController);
		objects.add(mergeController);
		return objects;
	}

	@Override
	public AgentList<? extends ConveyorSpurController_xjal> getPopulation()  {
		return (AgentList<? extends ConveyorSpurController_xjal>) super.getPopulation();
	}

	@Override
	public List<? extends ConveyorSpurController_xjal> agentsInRange(double distance)  {
		return (List<? extends ConveyorSpurController_xjal>) super.agentsInRange(distance);
	}

	@MireMexInternalCodegenAPI
	public @Override void onDestroy()  {
		// Children are destroyed before the parent, while doFinish finishes the parent first.
		splitController.onDestroy();
		mergeController.onDestroy();
		super.onDestroy();
		
	}

	@MireMexInternalCodegenAPI
	public @Override void doFinish()  {
		super.doFinish();
		splitController.doFinish();
		mergeController.doFinish();
		
	}

	/**
	 * Scans the items on the spur's transition path. Any item whose transfer is not complete makes
	 * the path throw an error built from its markup and the agent, so the direction change stops
	 * with an error.
	 */
	private void checkTransferToReversible(ConveyorPathController_xjal path, ConveyorSpur<?> spur) {
		for (Object entry : ((ConveyorPathController_xjal) getSettings().getPathController(spur.getTransition())).itemList) {
			ConveyorItem item = (ConveyorItem) entry;
			if (!item.isTransferComplete()) {
				throw path.markup.error(Messages.ErrorMessage.AGENT_TRANSFERING_TO_REVERSIBLE_CONVEYOR_IS_DETECTED.format(path.markup.getName(), item.getAgent()));
			}
		}
	}

	private void setSpurDirection(ConveyorSpur<?> spur) {
		// Merge spurs run their transition forward, and any other spur runs it backward; for
		// example, a split spur's transition gets CONVEYOR_BACKWARD.
		ConveyorDirection d = spur.isMerge() ? CONVEYOR_FORWARD : CONVEYOR_BACKWARD;
		spur.getTransition().setDirection(d);
	}

	/**
	 * Listens to the main conveyor's path controller.
	 */
	class SpurPathListener implements ConveyorPathListener, Serializable {

		@Override
		public void onDirectionChanged(ConveyorPathController_xjal path) {
			// Every spur of the main conveyor is checked, not only the spurs that have a connected
			// path.
			for (ConveyorSpur<?> spur : (List<ConveyorSpur<?>>) path.markup.getSpurs()) {
				checkTransferToReversible(path, spur);
			}
		}

		@Override
		public void onMaxSpeedChanged(ConveyorPathController_xjal path) {
			for (ConveyorSpur<?> spur : (List<ConveyorSpur<?>>) path.markup.getSpurs()) {
				// Only merge transitions follow the main conveyor's max speed, which is read and
				// set in meters per second.
				if (spur.isMerge()) {
					spur.getTransition().setMaxSpeed(path.markup.getMaxSpeed(MPS), MPS);
				}
			}
		}
	}

	/**
	 * Listens to the path controllers of the conveyors that spurs lead to.
	 */
	class ConnectedConveyorListener implements ConveyorPathListener, Serializable {

		@Override
		public void onDirectionChanged(ConveyorPathController_xjal path) {
			// Finds the spurs by the markup of the path that fired.
			connectedConveyorToSpur.get(path.markup).forEach(spur -> {
				checkTransferToReversible(path, spur);
				// The check runs before the spur is re-oriented, so a thrown error leaves the
				// spur's direction unchanged.
				setSpurDirection(spur);
			});
		}

		@Override
		public void onMaxSpeedChanged(ConveyorPathController_xjal path) {
			// Only split transitions follow the connected path's speed, the reverse of
			// SpurPathListener, where merge transitions follow the main conveyor.
			connectedConveyorToSpur.get(path.markup).stream().filter(ConveyorSpur::isSplit)
					.forEach(spur -> spur.getTransition().setMaxSpeed(path.markup.getMaxSpeed(MPS), MPS));
		}
	}

}
