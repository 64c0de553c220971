/*
 * Builds one pedestrian level block around a markup Level and acts as that Level's data source.
 * When doCreate ends it calls onCreated, which builds a PedLevelSystem and reads the scale factor.
 * It then makes descriptor agents for the markup's escalator groups, services and flow statistics.
 * Each descriptor sits both in a LinkedHashMap keyed by its markup object and in one of four
 * populations, and is made lazily by a get*Descriptor lookup that calls an add_* factory.
 * Pedestrians join and leave through attachAgent and detachAgent, which keep the level system and
 * the area descriptors in step. Elevation, neighbour, constraint and visibility requests are
 * forwarded to the level system, and the lifecycle methods pass each step on to the four
 * populations in a fixed order.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.Point;
import com.miremex.engine.Scale;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Escalator;
import com.miremex.engine.markup.EscalatorGroup;
import com.miremex.engine.markup.ExceededQueuePolicy;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelDataSource;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.PedFlowStatistics;
import com.miremex.engine.markup.QueuePath;
import com.miremex.engine.markup.QueueUnit;
import com.miremex.engine.markup.ServiceBase;
import com.miremex.engine.markup.ServiceWLine;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;
import com.miremex.libraries.modules.level_system.Constraint;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.locationtech.jts.geom.Envelope;

/**
 * Most behaviour here is delegation to levelSystem, which exists only after onCreated has run, so
 * getPeds, size, elevationAt and the visibility setters need onCreated first.
 */
public class PedLevel_xjal extends PedBlock_xjal implements LevelDataSource
{

	/**
	 * Built in onCreated from the settings and the markup; pedestrian registration, spatial
	 * queries and the views below all go through it.
	 */
	private PedLevelSystem levelSystem;

	/**
	 * Copy of the markup's z, refreshed by resetPlainVariables in onCreated and returned by
	 * initLabels; attachAgent reads the markup's z directly instead.
	 */
	private double levelZ;

	/**
	 * Each value in these four maps is also a member of the matching population, and the
	 * remove*Descriptor helpers drop it from both.
	 */
	@MireMexCustomSerialization
	private transient LinkedHashMap<PedFlowStatistics, PedFlowStatisticsDescriptor_xjal> flowStatisticsDescriptors = new LinkedHashMap<>();
	/**
	 * Insertion order is kept, so attachAgent, detachAgent and currentTime visit area descriptors
	 * in the order they were registered.
	 */
	@MireMexCustomSerialization
	private transient LinkedHashMap<AreaNode<?>, PedAreaDescriptor> areaDescriptors = new LinkedHashMap<>();
	@MireMexCustomSerialization
	private transient LinkedHashMap<ServiceBase, PedServices_xjal> servicesDescriptors = new LinkedHashMap<>();
	@MireMexCustomSerialization
	private transient LinkedHashMap<EscalatorGroup, PedEscalators_xjal> escalatorsDescriptors = new LinkedHashMap<>();

	/**
	 * Multiplier from model units to pixels for toModelUnits and toPixelUnits; set to NaN in
	 * doCreate and setupPlainVariables_xjal and read from the settings in onCreated, so
	 * conversions before then give NaN.
	 */
	private double scaleFactor;


	/**
	 * Population hooks for flow statistics descriptors: instantiateAgent reuses the factory that
	 * already appends the agent, callSetupParameters loads defaults, and callCreate sets the speed
	 * before create. Presentation is off for the whole list.
	 */
	public class _pedFlowStatistics_xjal_Population extends AgentArrayList<PedFlowStatisticsDescriptor_xjal>
	{
	
		_pedFlowStatistics_xjal_Population(Agent owner)
		{
			super(owner);
		}
	
		@Override
		@MireMexInternalCodegenAPI
		public PedFlowStatisticsDescriptor_xjal instantiateAgent(int pos)
		{
			return instantiate_pedFlowStatistics_xjal_xjal(pos);
		}
		
		@Override
		@MireMexInternalCodegenAPI
		public void callSetupParameters(PedFlowStatisticsDescriptor_xjal agent, int idx, TableInput input)
		{
			applyFlowStatisticsDefaults(agent,idx, input);
		}
		
		@Override
		@MireMexInternalCodegenAPI
		public void callCreate(PedFlowStatisticsDescriptor_xjal agent, int idx, TableInput input)
		{
			applyFlowStatisticsSpeed(agent,idx, input);
			agent.create();
		}
	
		@MireMexInternalCodegenAPI
		public boolean isPresentationEnabled()
		{
			return false;
		 }
	
	}


	/**
	 * Default path: the index is the size before the factory appends the agent, so it equals the
	 * new agent's position; with three descriptors present the new one gets index 3. Defaults are
	 * applied, then create and start run in that order.
	 */
	public PedFlowStatisticsDescriptor_xjal add_pedFlowStatistics_xjal()
	{
		int idx = pedFlowStatistics_xjal.size();
		PedFlowStatisticsDescriptor_xjal agent = instantiate_pedFlowStatistics_xjal_xjal(idx);
		pedFlowStatistics_xjal.callSetupParameters(agent,idx);
		pedFlowStatistics_xjal.callCreate(agent,idx);
		agent.start();
		return agent;
	}

	/**
	 * Explicit path used by getFlowStatisticsDescriptor: no defaults are applied;
	 * markParametersAreSet is called and the statistics object is stored before callCreate sets
	 * the speed and creates the agent, then it starts.
	 */
	public PedFlowStatisticsDescriptor_xjal add_pedFlowStatistics_xjal(PedFlowStatistics flowStatistics)
	{
		int idx = pedFlowStatistics_xjal.size();
		PedFlowStatisticsDescriptor_xjal agent = instantiate_pedFlowStatistics_xjal_xjal(idx);
		agent.markParametersAreSet();
		agent.flowStatistics = flowStatistics;
		pedFlowStatistics_xjal.callCreate(agent,idx);
		agent.start();
		return agent;
	}


	/**
	 * Builds the descriptor with this block as owner and the population as its list, and appends
	 * it before returning; the anonymous subclass turns database logging off for every logging
	 * type. Callers still have to run create and start themselves.
	 */
	protected PedFlowStatisticsDescriptor_xjal instantiate_pedFlowStatistics_xjal_xjal(int idx)
	{
		PedFlowStatisticsDescriptor_xjal agent = new PedFlowStatisticsDescriptor_xjal(getEngine(), this, this.pedFlowStatistics_xjal)
		{
	
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}
	
		};
		pedFlowStatistics_xjal._add(agent);
		return agent;
	}

	/**
	 * Overwrites flowStatistics with the descriptor's own default, so it must run before any
	 * explicit value is assigned.
	 */
	private void applyFlowStatisticsDefaults(PedFlowStatisticsDescriptor_xjal agent, int idx, TableInput input)
	{
		agent.flowStatistics = agent._flowStatistics_DefaultValue_xjal();
	}

	/**
	 * Fixes the descriptor speed at 10 metres per second, the same value applyAreaSpeed uses.
	 */
	@MireMexInternalCodegenAPI
	private void applyFlowStatisticsSpeed(PedFlowStatisticsDescriptor_xjal agent, int idx, TableInput input)
	{
		agent.setSpeed(10.0, MPS);
	}


	/**
	 * Returns false and leaves the agent alone when it is not in this population; otherwise calls
	 * removeFromFlowchart, setDestroyed and removeUsdObjects in that order and returns true.
	 */
	public boolean remove_pedFlowStatistics_xjal(PedFlowStatisticsDescriptor_xjal agent)
	{
		boolean removed = this.pedFlowStatistics_xjal._remove(agent);
		if(!removed)
		{
			// the agent is not in this population
			return false;
		}

		agent.removeFromFlowchart();
		agent.setDestroyed();
		agent.removeUsdObjects();
		return removed;
	}



	/**
	 * Same hook pattern as the flow statistics population, applied to area descriptors; callCreate
	 * sets the speed before create.
	 */
	public class _pedAreas_xjal_Population extends AgentArrayList<PedAreaDescriptor<Agent>>
	{
	
		_pedAreas_xjal_Population(Agent owner)
		{
			super(owner);
		}
	
		@Override
		@MireMexInternalCodegenAPI
		public PedAreaDescriptor<Agent> instantiateAgent(int pos)
		{
			return instantiate_pedAreas_xjal_xjal(pos);
		}
		
		@Override
		@MireMexInternalCodegenAPI
		public void callSetupParameters(PedAreaDescriptor<Agent> agent, int idx, TableInput input)
		{
			applyAreaDefaults(agent,idx, input);
		}
		
		@Override
		@MireMexInternalCodegenAPI
		public void callCreate(PedAreaDescriptor<Agent> agent, int idx, TableInput input)
		{
			applyAreaSpeed(agent,idx, input);
			agent.create();
		}
	
		@MireMexInternalCodegenAPI
		public boolean isPresentationEnabled()
		{
			return false;
		 }
	
	}




	/**
	 * Area descriptor made from defaults only; the index equals its position in the population, as
	 * in the flow statistics factory.
	 */
	public PedAreaDescriptor<Agent> add_pedAreas_xjal()
	{
		int idx = pedAreas_xjal.size();
		PedAreaDescriptor<Agent> agent = instantiate_pedAreas_xjal_xjal(idx);
		pedAreas_xjal.callSetupParameters(agent,idx);
		pedAreas_xjal.callCreate(agent,idx);
		agent.start();
		return agent;
	}

	/**
	 * All nine area parameters are assigned before callCreate, so create sees them rather than the
	 * defaults.
	 */
	public PedAreaDescriptor<Agent> add_pedAreas_xjal(AreaNode<?> locationArea
, boolean speedIsLimited
, double maximumSpeed
, boolean speedIsMultiplied
, double speedFactor
, boolean isMoving
, double movingSpeed
, boolean enableAccessControl
, double throughput)
	{
		int idx = pedAreas_xjal.size();
		PedAreaDescriptor<Agent> agent = instantiate_pedAreas_xjal_xjal(idx);
		agent.markParametersAreSet();
		agent.locationArea = locationArea;
		agent.speedIsLimited = speedIsLimited;
		agent.maximumSpeed = maximumSpeed;
		agent.speedIsMultiplied = speedIsMultiplied;
		agent.speedFactor = speedFactor;
		agent.isMoving = isMoving;
		agent.movingSpeed = movingSpeed;
		agent.enableAccessControl = enableAccessControl;
		agent.throughput = throughput;
		pedAreas_xjal.callCreate(agent,idx);
		agent.start();
		return agent;
	}


	/**
	 * Appends the new area descriptor to pedAreas_xjal before returning and disables its database
	 * logging for every logging type.
	 */
	protected PedAreaDescriptor<Agent> instantiate_pedAreas_xjal_xjal(int idx)
	{
		PedAreaDescriptor<Agent> agent = new PedAreaDescriptor<Agent>(getEngine(), this, this.pedAreas_xjal)
		{
	
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}
	
		};
		pedAreas_xjal._add(agent);
		return agent;
	}

	/**
	 * Loads all nine area parameters from the descriptor's default methods, overwriting any values
	 * already held.
	 */
	private void applyAreaDefaults(PedAreaDescriptor<Agent> agent, int idx, TableInput input)
	{
		agent.locationArea = agent._locationArea_DefaultValue_xjal();
		agent.speedIsLimited = agent._speedIsLimited_DefaultValue_xjal();
		agent.maximumSpeed = agent._maximumSpeed_DefaultValue_xjal();
		agent.speedIsMultiplied = agent._speedIsMultiplied_DefaultValue_xjal();
		agent.speedFactor = agent._speedFactor_DefaultValue_xjal();
		agent.isMoving = agent._isMoving_DefaultValue_xjal();
		agent.movingSpeed = agent._movingSpeed_DefaultValue_xjal();
		agent.enableAccessControl = agent._enableAccessControl_DefaultValue_xjal();
		agent.throughput = agent._throughput_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void applyAreaSpeed(PedAreaDescriptor<Agent> agent, int idx, TableInput input)
	{
		// Same fixed 10 metres per second as for flow statistics descriptors.
		agent.setSpeed(10.0, MPS);
	}


	/**
	 * Same removal sequence as for flow statistics: false when absent, otherwise flowchart
	 * removal, destroyed flag, USD object removal.
	 */
	public boolean remove_pedAreas_xjal(PedAreaDescriptor<Agent> agent)
	{
		boolean removed = this.pedAreas_xjal._remove(agent);
		if(!removed)
		{
			// the agent is not in this population
			return false;
		}

		agent.removeFromFlowchart();
		agent.setDestroyed();
		agent.removeUsdObjects();
		return removed;
	}



	/**
	 * Hooks for services descriptors; callCreate runs an empty preparation step before create, so
	 * no speed is set for them.
	 */
	public class _pedServices_Population extends AgentArrayList<PedServices_xjal<Agent>>
	{
	
		_pedServices_Population(Agent owner)
		{
			super(owner);
		}
	
		@Override
		@MireMexInternalCodegenAPI
		public PedServices_xjal<Agent> instantiateAgent(int pos)
		{
			return instantiate_pedServices_xjal(pos);
		}
		
		@Override
		@MireMexInternalCodegenAPI
		public void callSetupParameters(PedServices_xjal<Agent> agent, int idx, TableInput input)
		{
			applyServicesDefaults(agent,idx, input);
		}
		
		@Override
		@MireMexInternalCodegenAPI
		public void callCreate(PedServices_xjal<Agent> agent, int idx, TableInput input)
		{
			prepareServices(agent,idx, input);
			agent.create();
		}
	
		@MireMexInternalCodegenAPI
		public boolean isPresentationEnabled()
		{
			return false;
		 }
	
	}




	/**
	 * Services descriptor built from defaults; its index equals its position in pedServices.
	 */
	public PedServices_xjal<Agent> add_pedServices()
	{
		int idx = pedServices.size();
		PedServices_xjal<Agent> agent = instantiate_pedServices_xjal(idx);
		pedServices.callSetupParameters(agent,idx);
		pedServices.callCreate(agent,idx);
		agent.start();
		return agent;
	}

	/**
	 * Used by getServicesDescriptor; stores the service markup before create and start, with no
	 * defaults applied.
	 */
	public PedServices_xjal<Agent> add_pedServices(ServiceBase markup)
	{
		int idx = pedServices.size();
		PedServices_xjal<Agent> agent = instantiate_pedServices_xjal(idx);
		agent.markParametersAreSet();
		agent.markup = markup;
		pedServices.callCreate(agent,idx);
		agent.start();
		return agent;
	}


	/**
	 * Appends to pedServices before returning; database logging is off for every logging type.
	 */
	protected PedServices_xjal<Agent> instantiate_pedServices_xjal(int idx)
	{
		PedServices_xjal<Agent> agent = new PedServices_xjal<Agent>(getEngine(), this, this.pedServices)
		{
	
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}
	
		};
		pedServices._add(agent);
		return agent;
	}

	private void applyServicesDefaults(PedServices_xjal<Agent> agent, int idx, TableInput input)
	{
		agent.markup = agent._markup_DefaultValue_xjal();
	}


	/**
	 * Runs between the defaults and create but has no body, unlike the speed step of flow
	 * statistics and areas.
	 */
	@MireMexInternalCodegenAPI
	private void prepareServices(PedServices_xjal<Agent> agent, int idx, TableInput input)
	{
	}

	/**
	 * Returns false for an agent outside pedServices; otherwise tears it down in the same three
	 * steps as the other populations.
	 */
	public boolean remove_pedServices(PedServices_xjal<Agent> agent)
	{
		boolean removed = this.pedServices._remove(agent);
		if(!removed)
		{
			// the agent is not in this population
			return false;
		}

		agent.removeFromFlowchart();
		agent.setDestroyed();
		agent.removeUsdObjects();
		return removed;
	}



	/**
	 * Hooks for escalator group descriptors, following the services pattern with an empty
	 * preparation step before create.
	 */
	public class _pedEscalators_Population extends AgentArrayList<PedEscalators_xjal<Agent>>
	{
	
		_pedEscalators_Population(Agent owner)
		{
			super(owner);
		}
	
		@Override
		@MireMexInternalCodegenAPI
		public PedEscalators_xjal<Agent> instantiateAgent(int pos)
		{
			return instantiate_pedEscalators_xjal(pos);
		}
		
		@Override
		@MireMexInternalCodegenAPI
		public void callSetupParameters(PedEscalators_xjal<Agent> agent, int idx, TableInput input)
		{
			applyEscalatorsDefaults(agent,idx, input);
		}
		
		@Override
		@MireMexInternalCodegenAPI
		public void callCreate(PedEscalators_xjal<Agent> agent, int idx, TableInput input)
		{
			prepareEscalators(agent,idx, input);
			agent.create();
		}
	
		@MireMexInternalCodegenAPI
		public boolean isPresentationEnabled()
		{
			return false;
		 }
	
	}




	/**
	 * Escalator descriptor built from defaults; its index equals its position in pedEscalators.
	 */
	public PedEscalators_xjal<Agent> add_pedEscalators()
	{
		int idx = pedEscalators.size();
		PedEscalators_xjal<Agent> agent = instantiate_pedEscalators_xjal(idx);
		pedEscalators.callSetupParameters(agent,idx);
		pedEscalators.callCreate(agent,idx);
		agent.start();
		return agent;
	}

	/**
	 * Used by getEscalatorsDescriptor; stores the group markup before create and start, with no
	 * defaults applied.
	 */
	public PedEscalators_xjal<Agent> add_pedEscalators(EscalatorGroup markup)
	{
		int idx = pedEscalators.size();
		PedEscalators_xjal<Agent> agent = instantiate_pedEscalators_xjal(idx);
		agent.markParametersAreSet();
		agent.markup = markup;
		pedEscalators.callCreate(agent,idx);
		agent.start();
		return agent;
	}


	/**
	 * Appends to pedEscalators before returning; database logging is off for every logging type.
	 */
	protected PedEscalators_xjal<Agent> instantiate_pedEscalators_xjal(int idx)
	{
		PedEscalators_xjal<Agent> agent = new PedEscalators_xjal<Agent>(getEngine(), this, this.pedEscalators)
		{
	
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}
	
		};
		pedEscalators._add(agent);
		return agent;
	}

	private void applyEscalatorsDefaults(PedEscalators_xjal<Agent> agent, int idx, TableInput input)
	{
		agent.markup = agent._markup_DefaultValue_xjal();
	}


	/**
	 * Empty step run between the defaults and create.
	 */
	@MireMexInternalCodegenAPI
	private void prepareEscalators(PedEscalators_xjal<Agent> agent, int idx, TableInput input)
	{
	}

	/**
	 * Returns false for an agent outside pedEscalators; otherwise the usual three-step teardown
	 * follows.
	 */
	public boolean remove_pedEscalators(PedEscalators_xjal<Agent> agent)
	{
		boolean removed = this.pedEscalators._remove(agent);
		if(!removed)
		{
			// the agent is not in this population
			return false;
		}

		agent.removeFromFlowchart();
		agent.setDestroyed();
		agent.removeUsdObjects();
		return removed;
	}


	/**
	 * Registers a pedestrian: its extension gets the markup's z as base height and this level as
	 * its level, the level system starts tracking it, and tryEnterAgent is then called on each
	 * area descriptor in registration order.
	 */
	void attachAgent(Agent agent)
	{
		PedExtension extension = PedExtension.getPedExtension(agent);
		extension.setBaseZ(markup.getZ());
		extension.setLevel(this);
		levelSystem.addPed(agent);
		for (PedAreaDescriptor areaDescriptor : areaDescriptors.values())
		{
			areaDescriptor.tryEnterAgent(agent);
		}
	}

	/**
	 * Returns at once when removePed reports false, leaving the extension and areas unchanged;
	 * otherwise clears the extension's level and removes the agent from each area descriptor.
	 */
	void detachAgent(Agent agent)
	{
		if (!levelSystem.removePed(agent))
		{
			return;
		}
		PedExtension.getPedExtension(agent).setLevel((PedLevel_xjal) null);
		for (PedAreaDescriptor areaDescriptor : areaDescriptors.values())
		{
			areaDescriptor.removeAgent(agent);
		}
	}

	/**
	 * Returns the level system's pedestrian collection; size counts the same collection.
	 */
	public Collection<Agent> getPeds()
	{
		return levelSystem.getPeds();
	}

	/**
	 * Asks the spatial index for pedestrians within a fixed radius of 2 metres around the point.
	 */
	Iterator<Agent> agentsNear(Point point)
	{
		return levelSystem.getSpatialIndex().pedsAround(point, 2, METER);
	}


	/**
	 * Only the point's x and y are passed on; the level system decides the elevation.
	 */
	double elevationAt(Point point)
	{
		return elevationAtXY(point.x, point.y);
	}

	double elevationAtXY(double x, double y)
	{
		return levelSystem.elevationAt(x, y);
	}

	/**
	 * Each visibility setter maps true to a show call and false to a hide call on one level-system
	 * view; this one toggles the navigation mesh, setTopologyVisible its topology.
	 */
	void setNavMeshVisible(boolean visible)
	{
		if (visible)
		{
			levelSystem.getNavMesh().showNavMesh();
		}
		else
		{
			levelSystem.getNavMesh().hideNavMesh();
		}
	}

	void setTopologyVisible(boolean visible)
	{
		if (visible)
		{
			levelSystem.getNavMesh().showTopology();
		}
		else
		{
			levelSystem.getNavMesh().hideTopology();
		}
	}

	void setLayerVisible(boolean visible)
	{
		if (visible)
		{
			levelSystem.getLayerView().show();
		}
		else
		{
			levelSystem.getLayerView().hide();
		}
	}

	void setFlowVisible(boolean visible)
	{
		if (visible)
		{
			levelSystem.getFlowView().showFlow();
		}
		else
		{
			levelSystem.getFlowView().hideFlow();
		}
	}




	/**
	 * Lazy lookup: the first request for a statistics object creates, starts and caches its
	 * descriptor, and later requests return the cached one.
	 */
	PedFlowStatisticsDescriptor_xjal getFlowStatisticsDescriptor(PedFlowStatistics statistics)
	{
		PedFlowStatisticsDescriptor_xjal descriptor = flowStatisticsDescriptors.get(statistics);
		if(descriptor == null)
		{
			descriptor = createFlowStatisticsDescriptor(statistics);
			flowStatisticsDescriptors.put(statistics, descriptor);
		}
		return descriptor;
	}

	private PedFlowStatisticsDescriptor_xjal createFlowStatisticsDescriptor(PedFlowStatistics statistics)
	{
		return add_pedFlowStatistics_xjal(statistics);
	}

	/**
	 * Expects a cached descriptor for the key; it is taken out of the map, disposed, and only then
	 * removed from its population.
	 */
	private void removeFlowStatisticsDescriptor(PedFlowStatistics statistics)
	{
		PedFlowStatisticsDescriptor_xjal descriptor = flowStatisticsDescriptors.remove(statistics);
		descriptor.dispose();
		remove_pedFlowStatistics_xjal(descriptor);
	}



	/**
	 * Same lazy pattern, but caches through putAreaDescriptor.
	 */
	PedAreaDescriptor getAreaDescriptor(AreaNode node)
	{
		PedAreaDescriptor descriptor = areaDescriptors.get(node);
		if (descriptor == null)
		{
			descriptor = createAreaDescriptor(node);
			putAreaDescriptor(node, descriptor);
		}
		return descriptor;
	}

	/**
	 * Arguments follow add_pedAreas_xjal's order: speed limit, multiplier and movement flags all
	 * false, with 1 as maximum speed, speed factor and moving speed, access control off and
	 * unlimited throughput.
	 */
	private PedAreaDescriptor createAreaDescriptor(AreaNode node)
	{
		return add_pedAreas_xjal(
			node,
			false,
			1,
			false,
			1,
			false,
			1,
			false,
			Double.POSITIVE_INFINITY);
	}

	/**
	 * Same removal order as for flow statistics: map entry, dispose, then population.
	 */
	private void removeAreaDescriptor(AreaNode node)
	{
		PedAreaDescriptor descriptor = areaDescriptors.remove(node);
		descriptor.dispose();
		remove_pedAreas_xjal(descriptor);
	}

	/**
	 * Package-visible so other code can register a descriptor directly; put replaces any
	 * descriptor already mapped to that node without disposing it.
	 */
	void putAreaDescriptor(AreaNode node, PedAreaDescriptor descriptor)
	{
		areaDescriptors.put(node, descriptor);
	}


	/**
	 * Forwards currentTime to each area descriptor in registration order.
	 */
	void currentTime()
	{
		for (PedAreaDescriptor value : areaDescriptors.values())
		{
			value.currentTime();
		}
	}

	/**
	 * Returns the level height stored by resetPlainVariables, not the markup's current z.
	 */
	double initLabels()
	{
		return levelZ;
	}


	void setRoutesVisible(boolean visible)
	{
		if (visible)
		{
			levelSystem.getRoutesView().show();
		}
		else
		{
			levelSystem.getRoutesView().hide();
		}
	}

	/**
	 * Only one mover is kept per level: moveTo replaces it and onLevelsCreated clears it.
	 */
	private PedPathMover pathMover;

	/**
	 * Deactivates any earlier mover before building one for the target point on this level system
	 * and activating it.
	 */
	public void moveTo(Point point)
	{
		onLevelsCreated();
		pathMover = new PedPathMover(levelSystem, point);
		pathMover.activate();
	}

	/**
	 * Deactivates and forgets the current mover; with no mover it does nothing.
	 */
	void onLevelsCreated()
	{
		if(pathMover != null)
		{
			pathMover.deactivate();
			pathMover = null;
		}
	}


	public int size()
	{
		return levelSystem.getPeds().size();
	}

	/**
	 * Pairs a route with a point list that starts empty.
	 */
	class PathRecord
	{
		PedRoute route;
		List<Point> points;

		PathRecord(PedRoute route)
		{
			this.route = route;
			points = new ArrayList<>();
		}
	}


	public PedLevel_xjal()
	{
	}

	/**
	 * Sets the parameter flag and stores the markup; unlike the engine constructor it builds no
	 * presentation level or settings binding.
	 */
	public PedLevel_xjal(Level markup)
	{
		markParametersAreSet();
		this.markup = markup;
	}

	/**
	 * Divides by the scale factor: with a factor of 10, 25 pixels become 2.5 model units.
	 */
	double toModelUnits(double pixels)
	{
		return pixels / onPresentationCreated();
	}

	/**
	 * Inverse of toModelUnits: 2.5 model units times a factor of 10 gives 25 pixels.
	 */
	double toPixelUnits(double modelUnits)
	{
		return modelUnits * onPresentationCreated();
	}

	double onPresentationCreated()
	{
		return scaleFactor;
	}


	/**
	 * A new services descriptor is cached before initLabels runs on it; cached lookups skip that
	 * call.
	 */
	PedServices_xjal getServicesDescriptor(ServiceBase service)
	{
		PedServices_xjal descriptor = servicesDescriptors.get(service);
		if(descriptor == null)
		{
			descriptor = createServicesDescriptor(service);
			putServicesDescriptor(service, descriptor);
			descriptor.initLabels();
		}
		return descriptor;
	}

	private PedServices_xjal createServicesDescriptor(ServiceBase service)
	{
		return add_pedServices(service);
	}

	private void removeServicesDescriptor(ServiceBase service)
	{
		PedServices_xjal descriptor = servicesDescriptors.remove(service);
		descriptor.dispose();
		remove_pedServices(descriptor);
	}

	void putServicesDescriptor(ServiceBase service, PedServices_xjal descriptor)
	{
		servicesDescriptors.put(service, descriptor);
	}

	/**
	 * A new escalator descriptor is cached before onLevelsCreated runs on it; cached lookups skip
	 * that call.
	 */
	PedEscalators_xjal getEscalatorsDescriptor(EscalatorGroup escalator)
	{
		PedEscalators_xjal descriptor = escalatorsDescriptors.get(escalator);
		if(descriptor == null)
		{
			descriptor = createEscalatorsDescriptor(escalator);
			putEscalatorsDescriptor(escalator, descriptor);
			descriptor.onLevelsCreated();
		}
		return descriptor;
	}

	private PedEscalators_xjal createEscalatorsDescriptor(EscalatorGroup escalator)
	{
		return add_pedEscalators(escalator);
	}

	private void removeEscalatorsDescriptor(Escalator escalator)
	{
		PedEscalators_xjal descriptor = escalatorsDescriptors.remove(escalator);
		descriptor.dispose();
		remove_pedEscalators(descriptor);
	}

	void putEscalatorsDescriptor(EscalatorGroup escalator, PedEscalators_xjal descriptor)
	{
		escalatorsDescriptors.put(escalator, descriptor);
	}



	/**
	 * Called from onPostCreate at the end of doCreate. Builds the level system and reads the scale
	 * factor first, then refreshes levelZ, makes escalator, service and flow statistics
	 * descriptors in that order, registers queue paths, and only then sets this block as the
	 * markup's data source.
	 */
	void onCreated()
	{
		levelSystem = new PedLevelSystem(getSettings(), markup);
		scaleFactor = getSettings().getScaleFactor(this.markup);
		resetPlainVariables();
		loadEscalators();

		getTopBlock();

		refreshOwner();
		loadServiceQueues();

		markup.setDataSource(this);
	}


	/**
	 * Creates or fetches a descriptor for each flow statistics object in the markup, in markup
	 * order.
	 */
	private void refreshOwner()
	{
		for (PedFlowStatistics flowStatistics : this.markup.getPedFlowStatistics())
		{
			getFlowStatisticsDescriptor(flowStatistics);
		}
	}

	private void resetPlainVariables()
	{
		this.levelZ = this.markup.getZ();
	}

	/**
	 * Creates or fetches a services descriptor for each service in the markup, in markup order.
	 */
	private void getTopBlock()
	{
		for (ServiceBase service : markup.getServices())
		{
			getServicesDescriptor(service);
		}
	}

	/**
	 * Scans each service's queues and, for a ServiceWLine, also its reverse queues.
	 */
	private void loadServiceQueues()
	{
		for (ServiceBase service : markup.getServices())
		{
			attachQueuePaths(service.getQueues());
			if ((Object)service instanceof ServiceWLine)
			{
				ServiceWLine serviceWLine = (ServiceWLine)(Object)service;
				attachQueuePaths(serviceWLine.getReverseQueues());
			}
		}
	}

	/**
	 * Only QueuePath units are looked at: the matching PedQueuePath comes from the settings'
	 * locator, and this level is added to it only when the path's exceeded-queue policy is to
	 * extend to the free space.
	 */
	void attachQueuePaths(List<QueueUnit> queueUnits)
	{
		for (QueueUnit unit : queueUnits)
		{
			if (unit instanceof QueuePath)
			{
				QueuePath queuePath = (QueuePath)unit;
				PedQueuePath path = getSettings().getLocator().getQueuePath(queuePath);
				if (queuePath.getExceededQueuePolicy() == ExceededQueuePolicy.EXCEEDED_QUEUE_EXTEND_TO_THE_FREE_SPACE)
				{
					path.addLevel(this);
				}
			}
		}
	}

	/**
	 * Creates or fetches a descriptor for each escalator group in the markup.
	 */
	private void loadEscalators()
	{
		for (EscalatorGroup escalator : markup.getEscalators())
		{
			getEscalatorsDescriptor(escalator);
		}
	}


	public PedLevelSystem getLevelSystem()
	{
		return levelSystem;
	}

	/**
	 * Returns the level system's JTS Envelope, an axis-aligned bounding rectangle.
	 */
	Envelope createLevels()
	{
		return levelSystem.getEnvelope();
	}

	List<Constraint> setupBlock()
	{
		return levelSystem.getConstraints();
	}


	/**
	 * Registers the constraint with the level system's spatial index, the same index agentsNear
	 * queries.
	 */
	void addConstraint(Constraint constraint)
	{
		levelSystem.getSpatialIndex().addConstraint(constraint);
	}


	void removeConstraint(Constraint constraint)
	{
		levelSystem.getSpatialIndex().removeConstraint(constraint);
	}


	void setQueuesVisible(boolean visible)
	{
		if (visible)
		{
			levelSystem.getFlowView().showQueues();
		}
		else
		{
			levelSystem.getFlowView().hideQueues();
		}
	}


	void setDensityVisible(boolean visible)
	{
		if (visible)
		{
			levelSystem.getDensityView().show();
		}
		else
		{
			levelSystem.getDensityView().hide();
		}
	}

	/**
	 * Keeps the area crossings whose geometry contains the point's x and y, in stream order, as a
	 * new list that is empty when none match.
	 */
	List<AreaCrossing> findAreasAt(Point point)
	{
		return levelSystem.getAreaCrossings().stream().filter(s->s.getGeometry().contains(point.x, point.y)).collect(Collectors.toList());
	}

	/**
	 * Returns the value of the inherited time().
	 */
	private double currentTime2()
	{
		return time();
	}


	/**
	 * Markup level represented by this block.
	 */
	public Level markup;
	/**
	 * Shared by all instances and filled on the first getParameterNames call.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	/**
	 * This method handles the changes of <code>markup</code> parameter.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_markup_xjal(Level _markup_OldValue)
	{
	}

	/**
	 * This method handles the changes of <code>markup</code> parameter.
	 */
	protected void onChange_markup()
	{
		onChange_markup_xjal(this.markup);
	}

	/**
	 * Sets the <code>markup</code> parameter and handles its change.
	 */
	public void set_markup(Level newValue)
	{
		// Compares references: assigning the same Level object runs no handlers.
		if (newValue == markup)
		{
			return;
		}

		final Level _markup_OldValue = markup;
		markup = newValue;

		// The old value is handed to the specific handler, which runs before the generic onChange.
		onChange_markup_xjal(_markup_OldValue);
		onChange();
	}

	/**
	 * Returns default value of <code>markup</code> parameter.
	 */
	@MireMexInternalCodegenAPI
	public Level _markup_DefaultValue_xjal()
	{
		return null;
	}


	/**
	 * Inherited defaults are restored first, then markup takes its default of null.
	 */
	@Override
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
		markup = _markup_DefaultValue_xjal();
	}



	/**
	 * Handles only "markup": with raiseOnChangeEvent the setter and its handlers run, without it
	 * the field is written directly, and both return true. A value that is not a Level fails the
	 * cast with ClassCastException. Other names go to the superclass.
	 */
	@Override
	public boolean setParameter(String parameterName, Object value, boolean raiseOnChangeEvent)
	{
		switch (parameterName)
		{
			case "markup":
				if (raiseOnChangeEvent)
				{
					set_markup((Level)value);
				}
				else
				{
					this.markup = (Level)value;
				}
				return true;
		}

		return super.setParameter(parameterName, value, raiseOnChangeEvent);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String parameterName)
	{
		switch (parameterName)
		{
			case "markup":
				return (T)markup;
		}

		return super.getParameter(parameterName);
	}

	/**
	 * Appends "markup" to the superclass names once and reuses that array afterwards; if the
	 * superclass lists two names, callers get those two followed by "markup". The array is shared,
	 * so callers must not change it.
	 */
	@Override
	public String[] getParameterNames()
	{
		if(parameterNames == null)
		{
			List<String> tmpNames = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			tmpNames.add("markup");
			parameterNames = tmpNames.toArray(new String[tmpNames.size()]);
		}
		return parameterNames;
	}


	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors()
	{
		return elementDescriptors;
	}

	@Override
	public Scale getScale()
	{
		return scale;
	}

	@Override
	public String getNameOf(Agent agent)
	{
		return super.getNameOf(agent);
	}


	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent)
	{
		return super.getAnimationSettingsOf(agent);
	}


	/**
	 * Matches populations by reference and returns the field name of the match; any other list
	 * goes to the superclass.
	 */
	@Override
	public String getNameOf(AgentList<?> agentList)
	{
		if (agentList == this.pedFlowStatistics_xjal)
		{
			return "pedFlowStatistics_xjal";
		}
		if (agentList == this.pedAreas_xjal)
		{
			return "pedAreas_xjal";
		}
		if (agentList == this.pedServices)
		{
			return "pedServices";
		}
		if (agentList == this.pedEscalators)
		{
			return "pedEscalators";
		}
		return super.getNameOf(agentList);
	}


	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList)
	{
		return super.getAnimationSettingsOf(agentList);
	}


	/**
	 * Returns the agent with specified index from the flow statistics agent list.
	 */
	public PedFlowStatisticsDescriptor_xjal pedFlowStatistics_xjal(int index)
	{
		return this.pedFlowStatistics_xjal.get(index);
	}


	/**
	 * Returns the agent with specified index from the pedAreas agent list.
	 */
	public PedAreaDescriptor<Agent> pedAreas_xjal(int index)
	{
		return this.pedAreas_xjal.get(index);
	}


	/**
	 * Returns the agent with specified index from the services agent list.
	 */
	public PedServices_xjal<Agent> pedServices(int index)
	{
		return this.pedServices.get(index);
	}


	/**
	 * Returns the agent with specified index from the escalators agent list.
	 */
	public PedEscalators_xjal<Agent> pedEscalators(int index)
	{
		return this.pedEscalators.get(index);
	}

	/**
	 * pedSettings depends on the owner, so it is rebound after every owner change.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();

		bindPedSettings();
	}

	/**
	 * Rebuilds level1, the level array and the labels and rebinds settings, the same step the
	 * engine constructor runs.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();

		initializeStructure();
	}

	/**
	 * Levels and labels must exist before doCreate, whose addLabelsToLevel puts the three labels
	 * into level1.
	 */
	@MireMexInternalCodegenAPI
	private void initializeStructure()
	{
		createLevels3();
		bindPedSettings();
	}


	@MireMexInternalCodegenAPI
	private void bindPedSettings()
	{
		pedSettings = get_PedSettings();
	}


	public PedLevel_xjal(Engine engine, Agent owner, AgentList<? extends PedLevel_xjal> _ownerPopulation_xjal)
	{
		super(engine, owner, _ownerPopulation_xjal);
		initializeStructure();
	}


	/**
	 * Creates replications of agents contained in embedded to this agent populations
	 */
	@MireMexInternalCodegenAPI
	private void instantiateDescriptors()
	{
		//for flow statistics agent
		int agentsLimit_pedFlowStatistics_xjal = 0;
		// Each loop tops a population up to its limit; with size 0 and limit 0 the loop body does
		// not run.
		for(int i=pedFlowStatistics_xjal.size(); i < agentsLimit_pedFlowStatistics_xjal; i++)
		{
			instantiate_pedFlowStatistics_xjal_xjal(i);
		}
		//for area agent
		int agentsLimit_pedAreas_xjal = 0;
		for(int i=pedAreas_xjal.size(); i < agentsLimit_pedAreas_xjal; i++)
		{
			instantiate_pedAreas_xjal_xjal(i);
		}
		//for services agent
		int agentsLimit_pedServices = 0;
		for(int i=pedServices.size(); i < agentsLimit_pedServices; i++)
		{
			instantiate_pedServices_xjal(i);
		}
		//for escalators agent
		int agentsLimit_pedEscalators = 0;
		for(int i=pedEscalators.size(); i < agentsLimit_pedEscalators; i++)
		{
			instantiate_pedEscalators_xjal(i);
		}
	}


	@Override
	@MireMexInternalCodegenAPI
	public void doCreate()
	{
		// Order matters: labels go into level1 before level1 and the presentation are initialized,
		// descriptors already in the populations are created as embedded agents, initial
		// conditions are set, and onPostCreate then calls onCreated to build the level system and
		// add the descriptors the markup needs.
		super.doCreate();
		instantiateDescriptors();

		// The scale factor becomes NaN here and gets its real value only in onCreated.
		resetScaleFactor();

		Map customObject = getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());

		onPreCreate();
		
		addLabelsToLevel();

		level1.initialize( );

		presentation.initialize_xjal(false, false, level1);

		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);

		instantiateDescriptors();
		icon.initialize_xjal( (ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.pedestrian.PedLevel_xjal.icon", "modelElementDescriptors"), false, true );
		icon.setIconOffsets(0.0,0.0);
		// Embedded descriptors get defaults and their per-kind create step with no table input,
		// then createAsEmbedded; flow statistics come first, then areas, services and escalators.
		for(int i_flowStatistics = 0; i_flowStatistics<pedFlowStatistics_xjal.size(); i_flowStatistics++)
		{
			PedFlowStatisticsDescriptor_xjal agent = pedFlowStatistics_xjal.get(i_flowStatistics);
			applyFlowStatisticsDefaults(agent, i_flowStatistics, null);
			applyFlowStatisticsSpeed(agent, i_flowStatistics, null);
			agent.createAsEmbedded();
		}


		for(int i_pedAreas = 0; i_pedAreas<pedAreas_xjal.size(); i_pedAreas++)
		{
			PedAreaDescriptor<Agent> agent = pedAreas_xjal.get(i_pedAreas);
			applyAreaDefaults(agent, i_pedAreas, null);
			applyAreaSpeed(agent, i_pedAreas, null);
			agent.createAsEmbedded();
		}


		for(int i_services = 0; i_services<pedServices.size(); i_services++)
		{
			PedServices_xjal<Agent> agent = pedServices.get(i_services);
			applyServicesDefaults(agent, i_services, null);
			prepareServices(agent, i_services, null);
			agent.createAsEmbedded();
		}


		for(int i_escalators = 0; i_escalators<pedEscalators.size(); i_escalators++)
		{
			PedEscalators_xjal<Agent> agent = pedEscalators.get(i_escalators);
			applyEscalatorsDefaults(agent, i_escalators, null);
			prepareEscalators(agent, i_escalators, null);
			agent.createAsEmbedded();
		}


		setupInitialConditions_xjal(PedLevel_xjal.class);
		onPostCreate();
		
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		// Starts this block before its embedded descriptors, in the order flow statistics, areas,
		// services, escalators; descriptors made later by add_* start themselves.
		super.doStart();
		for (Agent agent : pedFlowStatistics_xjal)
		{
			agent.startAsEmbedded();
		}
		for (Agent agent : pedAreas_xjal)
		{
			agent.startAsEmbedded();
		}
		for (Agent agent : pedServices)
		{
			agent.startAsEmbedded();
		}
		for (Agent agent : pedEscalators)
		{
			agent.startAsEmbedded();
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{
		super.setupPlainVariables_xjal();

		// Plain-variable setup also clears the scale factor to NaN.
		resetScaleFactor();

	}

	@MireMexInternalCodegenAPI
	private void resetScaleFactor()
	{
		this.scaleFactor = Double.NaN;
	}

	/**
	 * Holds the owner when it is a PedSettings, else null; set by bindPedSettings at structure
	 * setup and on owner change.
	 */
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	transient public PedSettings pedSettings;
	/**
	 * Returns null for a missing owner too, since instanceof is false for null.
	 */
	public PedSettings get_PedSettings()
	{
		Agent owner = getOwner();
		if (owner instanceof PedSettings)
		{
			return (PedSettings)owner;
		}
		return null;
	}

	/**
	 * Starts from the superclass list, or a new LinkedList when that is null, and appends the four
	 * populations in a fixed order.
	 */
	@Override
	public List<Object> getEmbeddedObjects()
	{
		List<Object> objects = super.getEmbeddedObjects();
		if (objects == null)
		{
			objects = new LinkedList<Object>();
		}
		objects.add(this.pedFlowStatistics_xjal);
		objects.add(this.pedAreas_xjal);
		objects.add(this.pedServices);
		objects.add(this.pedEscalators);
		return objects;
	}

	@Override
	public AgentList<? extends PedLevel_xjal> getPopulation()
	{
		return (AgentList<? extends PedLevel_xjal>)super.getPopulation();
	}


	@Override
	public List<? extends PedLevel_xjal> agentsInRange(double radius)
	{
		return (List<? extends PedLevel_xjal>)super.agentsInRange(radius);
	}


	/**
	 * Registers the origin view area when a map is given; the count includes it even for a null
	 * map, so with no superclass view areas the result is 1.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public int getViewAreas(Map<String, ViewArea> viewAreas)
	{
		if(viewAreas!=null)
		{
			viewAreas.put("_origin_VA", _origin_VA);
		}
		return 1+ super.getViewAreas(viewAreas);
	}


	/**
	 * Descriptors are destroyed before the superclass teardown, whereas doFinish finishes this
	 * block before its descriptors.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy()
	{
		for (Agent agent : pedFlowStatistics_xjal)
		{
			agent.onDestroy();
		}
		for (Agent agent : pedAreas_xjal)
		{
			agent.onDestroy();
		}
		for (Agent agent : pedServices)
		{
			agent.onDestroy();
		}
		for (Agent agent : pedEscalators)
		{
			agent.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doFinish()
	{
		super.doFinish();
		for (Agent agent : pedFlowStatistics_xjal)
		{
			agent.doFinish();
		}
		for (Agent agent : pedAreas_xjal)
		{
			agent.doFinish();
		}
		for (Agent agent : pedServices)
		{
			agent.doFinish();
		}
		for (Agent agent : pedEscalators)
		{
			agent.doFinish();
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return super.isPublicPresentationDefined();
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent _agent)
	{
		return super.isEmbeddedAgentPresentationVisible(_agent);
	}


	/**
	 * The highest-level origin viewarea connected with the animation origin.
	 */
	public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, 1000, 600);
	/**
	 * The presentation level this block adds in createLevels3; it receives the three labels.
	 */
	protected Level level1;
	/**
	 * Superclass levels followed by level1, returned by getLevels.
	 */
	private Level[] levels;

	/**
	 * One bold 16-point sans-serif font shared by all three labels.
	 */
	@MireMexInternalCodegenAPI
	static protected final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);
	@MireMexInternalCodegenAPI
	static protected final Font _VariablesLabel_Font = _ParametersLabel_Font;
	@MireMexInternalCodegenAPI
	static protected final Font _FunctionsLabel_Font = _ParametersLabel_Font;

	@MireMexInternalCodegenAPI
	static protected final int _ParametersLabel = 2;
	@MireMexInternalCodegenAPI
	static protected final int _VariablesLabel = 3;
	@MireMexInternalCodegenAPI
	static protected final int _FunctionsLabel = 4;
	@MireMexInternalCodegenAPI
	static protected final int _SHAPE_NEXT_ID_xjal = 5;

	protected ShapeText ParametersLabel;
	protected ShapeText VariablesLabel;
	protected ShapeText FunctionsLabel;

	/**
	 * Scale object which is used to transform model and presentation dimensions.
	 */
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Scale scale = new Scale(10);

	/**
	 * Needs createLabels to have run, as the label fields are passed as they are to level1.
	 */
	@MireMexInternalCodegenAPI
	private void addLabelsToLevel()
	{
		level1.addAll(new LevelElement[] {ParametersLabel, VariablesLabel, FunctionsLabel});
	}
	@Override
	public Level[] getLevels()
	{
		return levels;
	}

	/**
	 * Population of flow statistics descriptors.
	 */
	@MireMexCustomProposalType(value=MireMexCustomProposalType.Label.POPULATION, customText="PedFlowStatisticsDescriptor_xjal")
	public _pedFlowStatistics_xjal_Population pedFlowStatistics_xjal = new _pedFlowStatistics_xjal_Population(this);

	/**
	 * Population of area descriptors.
	 */
	@MireMexCustomProposalType(value=MireMexCustomProposalType.Label.POPULATION, customText="PedAreaDescriptor<Agent>")
	public _pedAreas_xjal_Population pedAreas_xjal = new _pedAreas_xjal_Population(this);

	/**
	 * Population of services descriptors.
	 */
	@MireMexCustomProposalType(value=MireMexCustomProposalType.Label.POPULATION, customText="PedServices_xjal<Agent>")
	public _pedServices_Population pedServices = new _pedServices_Population(this);

	/**
	 * Population of escalators descriptors.
	 */
	@MireMexCustomProposalType(value=MireMexCustomProposalType.Label.POPULATION, customText="PedEscalators_xjal<Agent>")
	public _pedEscalators_Population pedEscalators = new _pedEscalators_Population(this);


	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape()
	{
		return presentation;
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape()
	{
		return icon;
	}

	@MireMexInternalCodegenAPI
	private void createLabels()
	{
		// Three hidden gray 2D texts on one baseline at y 60, each 300 units right of the
		// previous: x 70, 370 and 670.
		ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false , 70, 60, 0, 0, ColorConstants.gray , "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT );
		ParametersLabel.setVisible( false );

		VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false , 370, 60, 0, 0, ColorConstants.gray , "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT );
		VariablesLabel.setVisible( false );

		FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false , 670, 60, 0, 0, ColorConstants.gray , "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT );
		FunctionsLabel.setVisible( false );

	}

	@MireMexInternalCodegenAPI
	private void createLevels3()
	{
		// level1 is built first so it can be appended after the superclass levels; the labels are
		// made last.
		level1 = new Level(this , "level1", SHAPE_DRAW_2D3D , 0.0 , true, true);

		levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] {level1} );

		createLabels();
	}

	/**
	 * Built once when the class loads and returned by getElementDesciptors.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(PedLevel_xjal.class);

	@MireMexInternalCodegenAPI
	private void onPreCreate()
	{
	}

	/**
	 * The only work done after initial conditions in doCreate is onCreated.
	 */
	@MireMexInternalCodegenAPI
	private void onPostCreate()
	{
		onCreated();
	}

	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;
}
