/*
 * Active object class contract: a folder element with parameters, USD properties and container
 * behaviour, carrying the NotEngineClass marker. It groups scalar settings such as autocreate,
 * logging, samples to keep, scene colours and skybox, and array limits. It also holds startup and
 * destroy code, superclass and interface text, generic parameters, and nested property objects for
 * agent, environment, dimension and dataset update time. Children come through List getters and
 * through Collection or Stream getters, some tagged with a PeerReference type: CALCULATED_OWN,
 * CALCULATED_ALIEN, COMPLEX_MANAGEMENT or EXPLICIT.
 */
package com.miremex.objectmodel.elements;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.OMDimensionProperties;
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

import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

public interface OMActiveObjectClass extends NotEngineClass, IFolderElement, IParameterized, IUsdModelElement,
		OMAbstractContainerElement {

	public List<OMAbstractActionElement> getActionChartElements();

	/**
	 * Unlike the plain List of OMAbstractActionElement above, this Collection of OMActionChart is
	 * tagged CALCULATED_OWN.
	 */
	@PeerReference(PeerReference.Type.CALCULATED_OWN)
	public Collection<OMActionChart> getActionCharts();

	/**
	 * A single agent link is settable here, while getAgentLinks returns a collection of them with
	 * no setter on this interface.
	 */
	public OMAgentLink getAgentLink();

	public void setAgentLink(OMAgentLink agentLink);

	public Collection<OMAgentLink> getAgentLinks();

	public OMAgentProperties getAgentProperties();

	public boolean isAutocreate();

	public void setAutocreate(boolean autocreate);

	public List<OMAuxVariable> getAuxVariables();

	public List<OMCausalLoop> getCausalLoops();

	public List<OMConnector> getConnectors();

	public Collection<OMContainerLink> getContainerLinks();

	/**
	 * Redeclared from IParameterized with the same return type.
	 */
	@Override
	public IReference<OMAbstractDatabaseTable<?>> getContextDatabaseTableReference();

	/**
	 * First of the CALCULATED_ALIEN getters; the same tag marks markups, networks, paths, rail
	 * tracks, railyards, road networks, storages and walls.
	 */
	@PeerReference(PeerReference.Type.CALCULATED_ALIEN)
	public Collection<OMConveyorNetwork> getConveyorNetworks();

	public OMLevel getCurrentLevel();

	public void setCurrentLevel(OMLevel currentLevel);

	public OMRecurringEventProperties getDatasetsUpdateTimeProperties();

	public String getDestroyCode();

	public void setDestroyCode(String destroyCode);

	public OMDimensionProperties getDimensionProperties();

	public List<OMDynamicEvent> getDynamicEvents();

	@PeerReference(PeerReference.Type.CALCULATED_OWN)
	public Collection<OMDynamicVariable> getDynamicVariables();

	public int getElementsLimitValue();

	public void setElementsLimitValue(int elementsLimitValue);

	/**
	 * T appears only in the return type and no Class argument is passed, so the implementation
	 * cannot check it; the caller picks T, and a wrong choice surfaces as ClassCastException when
	 * an element is read.
	 */
	public <T extends OMEmbeddedObject> List<T> getEmbeddedObjects();

	public OMEnvironmentProperties getEnvironmentProperties();

	public List<OMEvent> getEvents();

	/**
	 * The superclass is held two ways, as an OMClassReference and as text, each with its own
	 * getter and setter; on this interface, implemented interfaces exist only as text.
	 */
	public OMClassReference<?> getExtendsReference();

	public void setExtendsReference(OMClassReference<?> extendsReference);

	public String getExtendsText();

	public void setExtendsText(String extendsText);

	public FlowChartsUsage getFlowChartsUsage();

	public void setFlowChartsUsage(FlowChartsUsage flowChartsUsage);

	public boolean isFlowchartBlock();

	public void setFlowchartBlock(boolean flowchartBlock);

	public List<OMFlow> getFlows();

	public boolean isForceAnimationInSpace();

	public void setForceAnimationInSpace(boolean forceAnimationInSpace);

	/**
	 * A generic flag, a settable list of generic parameters and a string form of them; the string
	 * form has no setter on this interface.
	 */
	public boolean isGeneric();

	public void setGeneric(boolean generic);

	public List<OMGenericParameter> getGenericParameters();

	public void setGenericParameters(List<OMGenericParameter> genericParameters);

	public String getGenericParametersString();

	public String getImplementsText();

	public void setImplementsText(String implementsText);

	@PeerReference(PeerReference.Type.CALCULATED_OWN)
	public Collection<OMLevel> getLevels();

	public boolean isLimitNumberOfArrayElements();

	public void setLimitNumberOfArrayElements(boolean limitNumberOfArrayElements);

	public List<OMLink> getLinks();

	public boolean isLogging();

	public void setLogging(boolean logging);

	public boolean isMakeDefaultViewArea();

	public void setMakeDefaultViewArea(boolean makeDefaultViewArea);

	/**
	 * The wildcard element type lets callers read markups as OMAbstractMarkup but not add any.
	 */
	@PeerReference(PeerReference.Type.CALCULATED_ALIEN)
	public Collection<? extends OMAbstractMarkup> getMarkups();

	@PeerReference(PeerReference.Type.CALCULATED_ALIEN)
	public Collection<OMNetwork> getNetworks();

	public List<OMOutput> getOutputs();

	/**
	 * Name/value pairs are replaceable through setParamNameValues, while getParamValues below is
	 * tagged COMPLEX_MANAGEMENT and has no setter here.
	 */
	@Override
	public List<OMParamNameValue> getParamNameValues();

	public void setParamNameValues(List<OMParamNameValue> paramNameValues);

	@Override
	@PeerReference(PeerReference.Type.COMPLEX_MANAGEMENT)
	public List<OMParamValue> getParamValues();

	public List<OMParameter> getParameters();

	@PeerReference(PeerReference.Type.CALCULATED_ALIEN)
	public Collection<OMPath> getPaths();

	public List<OMPort> getPorts();

	/**
	 * Deprecated Collection view; getRailTracksStream below has the same tag, but a Stream can be
	 * traversed only once, so fetch a new one for each pass.
	 */
	@Deprecated
	@PeerReference(PeerReference.Type.CALCULATED_ALIEN)
	public Collection<OMRailTrack> getRailTracks();

	@PeerReference(PeerReference.Type.CALCULATED_ALIEN)
	public Stream<OMRailTrack> getRailTracksStream();

	@PeerReference(PeerReference.Type.CALCULATED_ALIEN)
	public Collection<OMRailyard> getRailyards();

	/**
	 * Declared without public, yet interface methods are public anyway; this resolved list is
	 * tagged COMPLEX_MANAGEMENT, while the unresolved list below is tagged EXPLICIT and has a
	 * setter.
	 */
	@PeerReference(PeerReference.Type.COMPLEX_MANAGEMENT)
	List<OMAbstractStateChartElement> getResolvedStateChartElements();

	@PeerReference(PeerReference.Type.CALCULATED_ALIEN)
	public Collection<OMRoadNetwork> getRoadNetworks();

	public List<OMRouteProvider> getRouteProviders();

	public long getSamplesToKeep();

	public void setSamplesToKeep(long samplesToKeep);

	public OMScale getScale();

	/**
	 * Both scene colours are boxed Integer, so unlike the primitive properties they can be null,
	 * and unboxing a null value throws NullPointerException.
	 */
	public Integer getSceneBackgroundColor();

	public void setSceneBackgroundColor(Integer sceneBackgroundColor);

	public Integer getSceneGridColor();

	public void setSceneGridColor(Integer sceneGridColor);

	public SkyboxEnum getSceneSkybox();

	public void setSceneSkybox(SkyboxEnum sceneSkybox);

	public String getStartupCode();

	public void setStartupCode(String startupCode);

	public Collection<OMAbstractStateConnection> getStateChartConnections();

	/**
	 * Three statechart views sit here: this CALCULATED_OWN collection of elements, the settable
	 * List of OMStatechart below, and the untagged collection of connections above.
	 */
	@PeerReference(PeerReference.Type.CALCULATED_OWN)
	public Collection<OMAbstractStateChartElement> getStateChartElements();

	public List<OMStatechart> getStatecharts();

	public void setStatecharts(List<OMStatechart> statecharts);

	public List<OMStockVariable> getStockVariables();

	@PeerReference(PeerReference.Type.CALCULATED_ALIEN)
	public Collection<OMStorage> getStorages();

	public List<OMTrafficLight> getTrafficLights();

	@PeerReference(PeerReference.Type.EXPLICIT)
	public List<OMAbstractStateChartElement> getUnresolvedStateChartElements();

	public void setUnresolvedStateChartElements(List<OMAbstractStateChartElement> unresolvedStateChartElements);

	@PeerReference(PeerReference.Type.CALCULATED_ALIEN)
	public Collection<OMAbstractWall> getWalls();
}
