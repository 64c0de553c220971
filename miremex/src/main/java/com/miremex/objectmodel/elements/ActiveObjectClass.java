/*
 * Holds one agent type of the model: its settings, its code, its parameter values and the nodes it
 * shows in the projects tree. Each typed getter filters the element's children by class through
 * childrenOf on every call, so nothing is stored per kind except the statechart lists, and the
 * paths while usePathsCache(true) is in force. Each setter keeps the old value, assigns the new
 * one and fires a property change under the same name its @Property uses, so listeners get both
 * values. setParent fills in default dataset update times once the type is placed in a model, and
 * the paths cache must be switched off again after the edit it served.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.metadata.annotation.ComplexProperty;
import com.miremex.objectmodel.metadata.util.WidgetType;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.agents.Environment;
import com.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.miremex.objectmodel.elements.agents.NetworkTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.statechart.AbstractStateChartElement;
import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.DimensionProperties;
import com.miremex.objectmodel.elements.graphical.OMDimensionProperties;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMRouteProvider;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.connections.OMLink;
import com.miremex.objectmodel.elements.graphical.event.OMDynamicEvent;
import com.miremex.objectmodel.elements.graphical.event.OMEvent;
import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.event.RecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.graphical.markup.OMScale;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailyard;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.shapes.SkyboxEnum;
import com.miremex.objectmodel.elements.graphical.statechart.OMAbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.OMAbstractStateConnection;
import com.miremex.objectmodel.elements.graphical.statechart.OMStatechart;
import com.miremex.objectmodel.elements.graphical.variables.OMAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMCausalLoop;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.elements.treegroups.ActionChartsGroup;
import com.miremex.objectmodel.elements.treegroups.AgentLinksGroup;
import com.miremex.objectmodel.elements.treegroups.AnalysisDataGroup;
import com.miremex.objectmodel.elements.treegroups.CollectionsGroup;
import com.miremex.objectmodel.elements.treegroups.ConnectivityGroup;
import com.miremex.objectmodel.elements.treegroups.ConnectorsGroup;
import com.miremex.objectmodel.elements.treegroups.CustomDistributionsGroup;
import com.miremex.objectmodel.elements.treegroups.DynamicEventsGroup;
import com.miremex.objectmodel.elements.treegroups.DynamicVariablesGroup;
import com.miremex.objectmodel.elements.treegroups.EmbeddedObjectsGroup;
import com.miremex.objectmodel.elements.treegroups.EventsGroup;
import com.miremex.objectmodel.elements.treegroups.FunctionsGroup;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.objectmodel.elements.treegroups.LinksGroup;
import com.miremex.objectmodel.elements.treegroups.ParametersGroup;
import com.miremex.objectmodel.elements.treegroups.PlainVariablesGroup;
import com.miremex.objectmodel.elements.treegroups.PortsGroup;
import com.miremex.objectmodel.elements.treegroups.PresentationGroup;
import com.miremex.objectmodel.elements.treegroups.SchedulesGroup;
import com.miremex.objectmodel.elements.treegroups.StatechartsGroup;
import com.miremex.objectmodel.elements.treegroups.UnresolvedActionChartElementsGroup;
import com.miremex.objectmodel.elements.treegroups.UnresolvedStatechartElementsGroup;
import com.miremex.objectmodel.elements.treegroups.ViewAreasGroup;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.elements.units.TimeUnits;

import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;
import java.util.ArrayList;
import java.util.stream.Collectors;

/**
 * An agent type: a diagram of parameters, variables, events, statecharts, flowcharts, markup and
 * embedded agents, with the code run at startup and destruction, the class it extends and its
 * generic parameters. The typed getters give the children of one kind in drawing order.
 */
public class ActiveObjectClass extends AbstractContainerElement implements OMActiveObjectClass {

	/**
	 * Changed only through setFolder, which fires "Folder".
	 */
	private OMFolder folder;

	private OMAgentLink agentLink;

	/**
	 * The setter fires under this same string, including its trailing space, so the annotation and
	 * the event name must stay identical.
	 */
	@Property("CURRENT_LEVEL ")
	private OMLevel currentLevel;

	/** The paths getPaths() hands out while the paths cache is on; see usePathsCache. */
	private transient Collection<OMPath> pathsCache;

	/**
	 * Transient and false by default, so a freshly read instance always collects paths anew until
	 * usePathsCache(true) is called.
	 */
	private transient boolean usePathsCache;

	/**
	 * Final, so the instance the getter returns stays the same for the life of the agent type;
	 * changes go through its own setters.
	 */
	@ComplexProperty
	private final AgentProperties agentProperties = new AgentProperties();

	@ComplexProperty
	private final EnvironmentProperties environmentProperties = new EnvironmentProperties();

	private final OMDimensionProperties dimensionProperties = new DimensionProperties();

	/**
	 * Its recurrence code stays null until setParent seeds it, or until a read or an edit sets it.
	 */
	private final OMRecurringEventProperties datasetsUpdateTimeProperties = new RecurringEventProperties();

	private OMUsdProperties usdProperties = new UsdProperties();

	private IReference<OMAbstractDatabaseTable<?>> contextDatabaseTableReference;

	/**
	 * A change fires "Extends"; the free text form of the same clause is kept separately in
	 * extendsText.
	 */
	@Property("Extends")
	private OMClassReference<?> extendsReference;

	@Property("Extends Text")
	private String extendsText = "";

	@Property("Implements Text")
	private String implementsText = "";

	/**
	 * Stored as passed through formatInputCode and returned through formatOutputCode, so the raw
	 * field and the getter can differ.
	 */
	@Property("Startup Code")
	private String startupCode = "";

	@Property("Destroy Code")
	private String destroyCode = "";

	private List<OMGenericParameter> genericParameters = new ArrayList<>();

	/**
	 * Set on its own; nothing here ties it to whether genericParameters is empty.
	 */
	private boolean generic;

	private List<OMParamNameValue> paramNameValues = new ArrayList<>();

	/**
	 * Final because paramsResolver is built over this same list instance; replacing the list would
	 * leave the resolver working on a stale one.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.TABLE)
	@Label(LabelsRepo.PARAMETERS)
	@Property(value = "Parameter Values", readOnly = true)
	private final List<OMParamValue> paramValues = new ArrayList<>();

	/**
	 * Field initializers run in declaration order, so paramValues is already assigned when it is
	 * handed over here; moving this line above it would pass null.
	 */
	private final ParamsResolver paramsResolver = new ParamsResolver(this, paramValues);

	/**
	 * Replaced as a whole by setStatecharts; the statechart elements themselves are read from the
	 * children.
	 */
	private List<OMStatechart> statecharts = new ArrayList<>();

	/**
	 * getResolvedStateChartElements subtracts this list from all statechart children.
	 */
	private List<OMAbstractStateChartElement> unresolvedStateChartElements = new ArrayList<>();

	private FlowChartsUsage flowChartsUsage = FlowChartsUsage.ENTITY;

	private boolean flowchartBlock;

	private boolean autocreate = true;

	private boolean logging = true;

	private boolean forceAnimationInSpace;

	private boolean makeDefaultViewArea = true;

	private boolean limitNumberOfArrayElements;

	/**
	 * Only a stored number here; limitNumberOfArrayElements is a separate flag and nothing here
	 * reads the two together.
	 */
	private int elementsLimitValue = 100;

	private long samplesToKeep = 100;

	/**
	 * Boxed, so null is possible and stands for a color that was never set; the same holds for
	 * sceneGridColor and sceneSkybox.
	 */
	private Integer sceneBackgroundColor;

	private Integer sceneGridColor;

	private SkyboxEnum sceneSkybox;

	public ActiveObjectClass() {
		super();
	}

	public ActiveObjectClass(String name) {
		super(name);
	}

	/**
	 * The synthetic node of the projects tree that stands for the agent type's additional Java
	 * code; it hangs under the agent type and has no children.
	 */
	public static class AdditionalCodeTreeNode implements ITreeNode {

		/**
		 * Fixed at construction and returned as the tree parent, so this node always hangs under
		 * the agent type it was made for.
		 */
		private final ActiveObjectClass activeObjectClass;

		public AdditionalCodeTreeNode(ActiveObjectClass activeObjectClass) {
			this.activeObjectClass = activeObjectClass;
		}

		@Override
		public ITreeNode getTreeParent() {
			return activeObjectClass;
		}

		@Override
		public ITreeNode[] getTreeChildren() {
			// A new empty array on each call marks the node as a leaf.
			return new ITreeNode[0];
		}
	}

	/**
	 * In the projects tree an agent type gathers its elements by kind under groups, shows only the
	 * groups that hold something, and puts its remaining graphical elements under the presentation
	 * group.
	 */
	@Override
	public ITreeNode[] getTreeChildren() {
		// List.of is immutable, so it is wrapped in an ArrayList to allow removeIf and add; the
		// order written here is the order the groups appear in.
		List<AbstractGroup> groups = new ArrayList<>(List.of(new ParametersGroup(this), new PlainVariablesGroup(this),
				new CollectionsGroup(this), new DynamicVariablesGroup(this), new LinksGroup(this), new EventsGroup(this),
				new DynamicEventsGroup(this), new FunctionsGroup(this), new SchedulesGroup(this),
				new CustomDistributionsGroup(this), new StatechartsGroup(this), new UnresolvedStatechartElementsGroup(this),
				new ActionChartsGroup(this), new UnresolvedActionChartElementsGroup(this), new EmbeddedObjectsGroup(this),
				new PortsGroup(this), new ConnectorsGroup(this), new AgentLinksGroup(this), new AnalysisDataGroup(this),
				new ConnectivityGroup(this), new ViewAreasGroup(this)));
		// Drops empty groups before the presentation group is built, so it sees only the groups
		// that hold something.
		groups.removeIf(group -> !group.hasTreeChildren());
		// The copy is taken before the presentation group is added, so that group never finds
		// itself in the list it is given.
		PresentationGroup presentation = new PresentationGroup(this, List.copyOf(groups));
		if (presentation.hasTreeChildren()) {
			groups.add(presentation);
		}
		// Typed as ITreeNode[] so the caller gets the tree interface rather than the group
		// classes.
		return groups.toArray(new ITreeNode[0]);
	}

	@Override
	public Collection<OMActionChart> getActionCharts() {
		// Like every typed getter below, this calls childrenOf anew each time, so the result
		// reflects the children at that moment.
		return childrenOf(OMActionChart.class);
	}

	@Override
	public Collection<OMAgentLink> getAgentLinks() {
		return childrenOf(OMAgentLink.class);
	}

	@Override
	public List<OMAuxVariable> getAuxVariables() {
		return childrenOf(OMAuxVariable.class);
	}

	@Override
	public List<OMCausalLoop> getCausalLoops() {
		return childrenOf(OMCausalLoop.class);
	}

	@Override
	public List<OMConnector> getConnectors() {
		return childrenOf(OMConnector.class);
	}

	@Override
	public Collection<OMContainerLink> getContainerLinks() {
		return childrenOf(OMContainerLink.class);
	}

	@Override
	public Collection<OMConveyorNetwork> getConveyorNetworks() {
		return childrenOf(OMConveyorNetwork.class);
	}

	@Override
	public List<OMDynamicEvent> getDynamicEvents() {
		return childrenOf(OMDynamicEvent.class);
	}

	@Override
	public Collection<OMDynamicVariable> getDynamicVariables() {
		return childrenOf(OMDynamicVariable.class);
	}

	@Override
	public List<EmbeddedObject> getEmbeddedObjects() {
		return childrenOf(EmbeddedObject.class);
	}

	@Override
	public List<OMEvent> getEvents() {
		return childrenOf(OMEvent.class);
	}

	@Override
	public List<OMFlow> getFlows() {
		return childrenOf(OMFlow.class);
	}

	@Override
	public Collection<OMLevel> getLevels() {
		return childrenOf(OMLevel.class);
	}

	@Override
	public List<OMLink> getLinks() {
		return childrenOf(OMLink.class);
	}

	@Override
	public Collection<OMNetwork> getNetworks() {
		return childrenOf(OMNetwork.class);
	}

	@Override
	public List<OMOutput> getOutputs() {
		return childrenOf(OMOutput.class);
	}

	@Override
	public List<OMParameter> getParameters() {
		return childrenOf(OMParameter.class);
	}

	@Override
	public Collection<OMPath> getPaths() {
		// Cache off: a fresh collection on every call, and any stored cache is ignored.
		if (!usePathsCache) {
			return childrenOf(OMPath.class);
		}
		// Cache on: filled on the first call only; later calls return the same collection.
		if (pathsCache == null) {
			pathsCache = childrenOf(OMPath.class);
		}
		// Paths added or removed while the cache is on are not seen until usePathsCache is called
		// again.
		return pathsCache;
	}

	/**
	 * While on (during an edit command), getPaths() collects the paths once and hands out that
	 * collection; switching it on or off drops what was collected.
	 */
	public void usePathsCache(boolean use) {
		usePathsCache = use;
		// Clearing on both switches means turning the cache back on never hands out paths gathered
		// in an earlier session.
		pathsCache = null;
	}

	@Override
	public List<OMPort> getPorts() {
		return childrenOf(OMPort.class);
	}

	@Override
	public Collection<OMRailTrack> getRailTracks() {
		return childrenOf(OMRailTrack.class);
	}

	@Override
	public Collection<OMRailyard> getRailyards() {
		return childrenOf(OMRailyard.class);
	}

	@Override
	public Collection<OMRoadNetwork> getRoadNetworks() {
		return childrenOf(OMRoadNetwork.class);
	}

	@Override
	public List<OMRouteProvider> getRouteProviders() {
		return childrenOf(OMRouteProvider.class);
	}

	@Override
	public Collection<OMAbstractStateConnection> getStateChartConnections() {
		return childrenOf(OMAbstractStateConnection.class);
	}

	@Override
	public Collection<OMAbstractStateChartElement> getStateChartElements() {
		return childrenOf(OMAbstractStateChartElement.class);
	}

	@Override
	public List<OMStockVariable> getStockVariables() {
		return childrenOf(OMStockVariable.class);
	}

	@Override
	public Collection<OMStorage> getStorages() {
		return childrenOf(OMStorage.class);
	}

	@Override
	public List<OMTrafficLight> getTrafficLights() {
		return childrenOf(OMTrafficLight.class);
	}

	@Override
	public Collection<OMAbstractWall> getWalls() {
		return childrenOf(OMAbstractWall.class);
	}

	@Override
	public List<OMAbstractActionElement> getActionChartElements() {
		return childrenOf(OMAbstractActionElement.class);
	}

	@Override
	public OMFolder getFolder() {
		return folder;
	}

	@Override
	public void setFolder(OMFolder folder) {
		// The old value is read before the assignment so the event can carry both; every setter
		// below keeps this order.
		OMFolder old = this.folder;
		this.folder = folder;
		firePropertyChange("Folder", old, this.folder);
	}

	@Override
	public OMAgentLink getAgentLink() {
		return agentLink;
	}

	@Override
	public void setAgentLink(OMAgentLink agentLink) {
		OMAgentLink old = this.agentLink;
		this.agentLink = agentLink;
		firePropertyChange("Agent Link", old, this.agentLink);
	}

	@Override
	public OMLevel getCurrentLevel() {
		return currentLevel;
	}

	@Override
	public void setCurrentLevel(OMLevel currentLevel) {
		OMLevel old = this.currentLevel;
		this.currentLevel = currentLevel;
		firePropertyChange("CURRENT_LEVEL ", old, this.currentLevel);
	}

	@Override
	public OMClassReference<?> getExtendsReference() {
		return extendsReference;
	}

	@Override
	public void setExtendsReference(OMClassReference<?> extendsReference) {
		OMClassReference<?> old = this.extendsReference;
		this.extendsReference = extendsReference;
		firePropertyChange("Extends", old, this.extendsReference);
	}

	@Override
	public String getExtendsText() {
		return extendsText;
	}

	@Override
	public void setExtendsText(String extendsText) {
		String old = this.extendsText;
		this.extendsText = extendsText;
		firePropertyChange("Extends Text", old, this.extendsText);
	}

	@Override
	public String getImplementsText() {
		return implementsText;
	}

	@Override
	public void setImplementsText(String implementsText) {
		String old = this.implementsText;
		this.implementsText = implementsText;
		firePropertyChange("Implements Text", old, this.implementsText);
	}

	@Override
	public FlowChartsUsage getFlowChartsUsage() {
		return flowChartsUsage;
	}

	@Override
	public void setFlowChartsUsage(FlowChartsUsage flowChartsUsage) {
		FlowChartsUsage old = this.flowChartsUsage;
		this.flowChartsUsage = flowChartsUsage;
		firePropertyChange("Flow Charts Usage", old, this.flowChartsUsage);
	}

	@Override
	public int getElementsLimitValue() {
		return elementsLimitValue;
	}

	@Override
	public void setElementsLimitValue(int elementsLimitValue) {
		int old = this.elementsLimitValue;
		this.elementsLimitValue = elementsLimitValue;
		firePropertyChange("Elements Limit Value", old, this.elementsLimitValue);
	}

	@Override
	public long getSamplesToKeep() {
		return samplesToKeep;
	}

	@Override
	public void setSamplesToKeep(long samplesToKeep) {
		long old = this.samplesToKeep;
		this.samplesToKeep = samplesToKeep;
		firePropertyChange("Samples To Keep", old, this.samplesToKeep);
	}

	@Override
	public Integer getSceneBackgroundColor() {
		return sceneBackgroundColor;
	}

	@Override
	public void setSceneBackgroundColor(Integer sceneBackgroundColor) {
		Integer old = this.sceneBackgroundColor;
		this.sceneBackgroundColor = sceneBackgroundColor;
		firePropertyChange("Scene Background Color", old, this.sceneBackgroundColor);
	}

	@Override
	public Integer getSceneGridColor() {
		return sceneGridColor;
	}

	@Override
	public void setSceneGridColor(Integer sceneGridColor) {
		Integer old = this.sceneGridColor;
		this.sceneGridColor = sceneGridColor;
		firePropertyChange("Scene Grid Color", old, this.sceneGridColor);
	}

	@Override
	public SkyboxEnum getSceneSkybox() {
		return sceneSkybox;
	}

	@Override
	public void setSceneSkybox(SkyboxEnum sceneSkybox) {
		SkyboxEnum old = this.sceneSkybox;
		this.sceneSkybox = sceneSkybox;
		firePropertyChange("Scene Skybox", old, this.sceneSkybox);
	}

	@Override
	public List<OMGenericParameter> getGenericParameters() {
		return genericParameters;
	}

	@Override
	public void setGenericParameters(List<OMGenericParameter> genericParameters) {
		List<OMGenericParameter> old = this.genericParameters;
		// The new list is taken by reference, and the getter returns the live list, so mutating it
		// in place fires no event.
		this.genericParameters = genericParameters;
		firePropertyChange("Generic Parameters", old, this.genericParameters);
	}

	@Override
	public List<OMParamNameValue> getParamNameValues() {
		return paramNameValues;
	}

	@Override
	public void setParamNameValues(List<OMParamNameValue> paramNameValues) {
		List<OMParamNameValue> old = this.paramNameValues;
		this.paramNameValues = paramNameValues;
		firePropertyChange("Param Name Values", old, this.paramNameValues);
	}

	@Override
	public List<OMStatechart> getStatecharts() {
		return statecharts;
	}

	@Override
	public void setStatecharts(List<OMStatechart> statecharts) {
		List<OMStatechart> old = this.statecharts;
		this.statecharts = statecharts;
		firePropertyChange("Statecharts", old, this.statecharts);
	}

	@Override
	public List<OMAbstractStateChartElement> getUnresolvedStateChartElements() {
		return unresolvedStateChartElements;
	}

	@Override
	public void setUnresolvedStateChartElements(List<OMAbstractStateChartElement> unresolvedStateChartElements) {
		List<OMAbstractStateChartElement> old = this.unresolvedStateChartElements;
		this.unresolvedStateChartElements = unresolvedStateChartElements;
		firePropertyChange("Unresolved State Chart Elements", old, this.unresolvedStateChartElements);
	}

	@Override
	public String getStartupCode() {
		// The same transformation is applied on every read; the field keeps the input-formatted
		// text.
		return formatOutputCode(startupCode);
	}

	@Override
	public void setStartupCode(String startupCode) {
		String old = this.startupCode;
		// The event carries the stored forms, so listeners see formatted text, not the argument as
		// passed.
		this.startupCode = formatInputCode(startupCode);
		firePropertyChange("Startup Code", old, this.startupCode);
	}

	@Override
	public String getDestroyCode() {
		return formatOutputCode(destroyCode);
	}

	@Override
	public void setDestroyCode(String destroyCode) {
		String old = this.destroyCode;
		// Same pattern as setStartupCode: stored through formatInputCode, returned through
		// formatOutputCode.
		this.destroyCode = formatInputCode(destroyCode);
		firePropertyChange("Destroy Code", old, this.destroyCode);
	}

	@Override
	public boolean isGeneric() {
		return generic;
	}

	@Override
	public void setGeneric(boolean generic) {
		boolean old = this.generic;
		this.generic = generic;
		firePropertyChange("Generic", old, this.generic);
	}

	@Override
	public boolean isFlowchartBlock() {
		return flowchartBlock;
	}

	@Override
	public void setFlowchartBlock(boolean flowchartBlock) {
		boolean old = this.flowchartBlock;
		this.flowchartBlock = flowchartBlock;
		firePropertyChange("Flowchart Block", old, this.flowchartBlock);
	}

	@Override
	public boolean isAutocreate() {
		return autocreate;
	}

	@Override
	public void setAutocreate(boolean autocreate) {
		boolean old = this.autocreate;
		this.autocreate = autocreate;
		firePropertyChange("Autocreate", old, this.autocreate);
	}

	@Override
	public boolean isLogging() {
		return logging;
	}

	@Override
	public void setLogging(boolean logging) {
		boolean old = this.logging;
		this.logging = logging;
		firePropertyChange("Logging", old, this.logging);
	}

	@Override
	public boolean isForceAnimationInSpace() {
		return forceAnimationInSpace;
	}

	@Override
	public void setForceAnimationInSpace(boolean forceAnimationInSpace) {
		boolean old = this.forceAnimationInSpace;
		this.forceAnimationInSpace = forceAnimationInSpace;
		firePropertyChange("Force Animation In Space", old, this.forceAnimationInSpace);
	}

	@Override
	public boolean isMakeDefaultViewArea() {
		return makeDefaultViewArea;
	}

	@Override
	public void setMakeDefaultViewArea(boolean makeDefaultViewArea) {
		boolean old = this.makeDefaultViewArea;
		this.makeDefaultViewArea = makeDefaultViewArea;
		firePropertyChange("Make Default View Area", old, this.makeDefaultViewArea);
	}

	@Override
	public boolean isLimitNumberOfArrayElements() {
		return limitNumberOfArrayElements;
	}

	@Override
	public void setLimitNumberOfArrayElements(boolean limitNumberOfArrayElements) {
		boolean old = this.limitNumberOfArrayElements;
		this.limitNumberOfArrayElements = limitNumberOfArrayElements;
		firePropertyChange("Limit Number Of Array Elements", old, this.limitNumberOfArrayElements);
	}

	@Override
	public OMAgentProperties getAgentProperties() {
		return agentProperties;
	}

	@Override
	public OMEnvironmentProperties getEnvironmentProperties() {
		return environmentProperties;
	}

	/** The space, layout and network types of the environment properties, as the commands name them. */
	public SpaceTypeEnum getSpaceType() {
		// Not stored in this class; it reads and writes environmentProperties directly.
		return environmentProperties.getSpaceType();
	}

	public void setSpaceType(SpaceTypeEnum spaceType) {
		// Read from the properties object before writing, because the event is fired by this class
		// under "Space Type" with that old value.
		SpaceTypeEnum old = environmentProperties.getSpaceType();
		environmentProperties.setSpaceType(spaceType);
		firePropertyChange("Space Type", old, spaceType);
	}

	public LayoutTypeEnum getLayoutType() {
		return environmentProperties.getLayoutType();
	}

	public void setLayoutType(LayoutTypeEnum layoutType) {
		// Same pattern as setSpaceType, under "Layout Type".
		LayoutTypeEnum old = environmentProperties.getLayoutType();
		environmentProperties.setLayoutType(layoutType);
		firePropertyChange("Layout Type", old, layoutType);
	}

	public NetworkTypeEnum getNetworkType() {
		return environmentProperties.getNetworkType();
	}

	public void setNetworkType(NetworkTypeEnum networkType) {
		// Same pattern as setSpaceType, under "Network Type".
		NetworkTypeEnum old = environmentProperties.getNetworkType();
		environmentProperties.setNetworkType(networkType);
		firePropertyChange("Network Type", old, networkType);
	}

	@Override
	public OMDimensionProperties getDimensionProperties() {
		return dimensionProperties;
	}

	@Override
	public OMRecurringEventProperties getDatasetsUpdateTimeProperties() {
		return datasetsUpdateTimeProperties;
	}

	/**
	 * An agent type put in a model has its data updated from 0 every 1 of the model's time unit
	 * until it is given other times: the defaults that a change of the model's time unit carries
	 * over to the new unit.
	 */
	@Override
	public void setParent(OMAbstractModelElement parent) {
		// The parent is set first, so by the time the defaults are written the element is already
		// attached.
		super.setParent(parent);
		// A null recurrence code means the times were never given; a type that already has them,
		// or whose parent is not a model, keeps what it has.
		if (parent instanceof OMModel model && datasetsUpdateTimeProperties.getRecurrenceCode() == null) {
			// TimeUnits.valueOf throws IllegalArgumentException if the model's time unit string
			// names no constant.
			TimeUnits unit = TimeUnits.valueOf(model.getModelTimeUnit());
			// With a model unit of, say, SECOND, the first update is at "0" seconds and the next
			// ones every "1" second.
			datasetsUpdateTimeProperties.setOccurrenceTimeCode(new CodeUnitValue<>("0", unit));
			datasetsUpdateTimeProperties.setRecurrenceCode(new CodeUnitValue<>("1", unit));
		}
	}

	@Override
	public OMUsdProperties getUsdProperties() {
		return usdProperties;
	}

	@Override
	public IReference<OMAbstractDatabaseTable<?>> getContextDatabaseTableReference() {
		return contextDatabaseTableReference;
	}

	/**
	 * The generic parameters as written after the class name, e.g. "T, U"; empty for a type with
	 * none.
	 */
	@Override
	public String getGenericParametersString() {
		// An empty list joins to "", and a single parameter T gives "T" with no separator.
		return genericParameters.stream().map(OMGenericParameter::getName).collect(Collectors.joining(", "));
	}

	@Override
	public Collection<? extends OMAbstractMarkup> getMarkups() {
		return childrenOf(OMAbstractMarkup.class);
	}

	@Override
	public Stream<OMRailTrack> getRailTracksStream() {
		// Delegates, so it also filters the children on each call.
		return getRailTracks().stream();
	}

	/**
	 * The first scale among the children, or {@code null} if there is none.
	 */
	@Override
	public OMScale getScale() {
		// All scales are collected even though only the first is used; its position follows
		// childrenOf's order.
		List<OMScale> scales = childrenOf(OMScale.class);
		return scales.isEmpty() ? null : scales.get(0);
	}

	/**
	 * The statechart elements whose statechart is known, that is all but the unresolved ones.
	 */
	@Override
	public List<OMAbstractStateChartElement> getResolvedStateChartElements() {
		// Copied into a new list so the removal touches neither the children nor what
		// getStateChartElements returns.
		List<OMAbstractStateChartElement> result = new ArrayList<>(getStateChartElements());
		// removeAll matches by equals and removes every occurrence, so an element in the
		// unresolved list is dropped even if it appears more than once.
		result.removeAll(unresolvedStateChartElements);
		return result;
	}

	/**
	 * The values given to the parameters this type inherits.
	 */
	@Override
	public List<OMParamValue> getParamValues() {
		return paramValues;
	}

	/**
	 * @return the value given to the parameter, or {@code null} if it has none here
	 */
	@Override
	public OMParamValue getParamValue(OMParameter parameter) {
		// Compares by identity, not equals, and returns the first match, so it finds a value only
		// for the very parameter instance it refers to.
		for (OMParamValue value : paramValues) {
			if (value.getParameter() == parameter) {
				return value;
			}
		}
		return null;
	}

	/**
	 * The resolver shares paramValues with this class, so its changes show up in getParamValues.
	 */
	public ParamsResolver getParamsResolver() {
		return paramsResolver;
	}

	/**
	 * @return the environment elements of an old model file, until reading moves them
	 */
	public Collection<Environment> getEnvironments() {
		// Read from the children like the typed getters above.
		return childrenOf(Environment.class);
	}

	/**
	 * @return the action element anywhere in the agent type with that id, or null
	 */
	public AbstractActionElement findActionElement(long id) {
		// Searches the whole agent type through ObjModelUtils.findElements and stops at the first
		// element with the id; if ids repeat, that order decides which is returned.
		return ObjModelUtils.findElements(this, AbstractActionElement.class).stream().filter(e -> e.getId() == id).findFirst()
				.orElse(null);
	}

	/**
	 * @return the statechart element anywhere in the agent type with that id, or null
	 */
	public AbstractStateChartElement findStateChartElement(long id) {
		// Same search as findActionElement, limited to statechart elements.
		return ObjModelUtils.findElements(this, AbstractStateChartElement.class).stream().filter(e -> e.getId() == id).findFirst()
				.orElse(null);
	}

	/**
	 * @return the statechart element anywhere in the agent type with that name, or null
	 */
	public AbstractStateChartElement findStateChartElement(String name) {
		// Called on the argument, so a null name throws NullPointerException; an element whose own
		// name is null never matches.
		return ObjModelUtils.findElements(this, AbstractStateChartElement.class).stream().filter(e -> name.equals(e.getName()))
				.findFirst().orElse(null);
	}
}
