package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The class that implements movement of pedestrian agents according
 * to the social force model.
 */
class PedSFMMovementController implements Serializable
{
	/**
	 * Only settings and the helper objects are serialized. The agent set and batches are
	 * transient.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Agents per parallel batch. It also sets the threshold for going parallel: more than 1.5 ×
	 * 100 = 150 agents.
	 */
	private final int batchSize = 100;
	
	private final PedSettings
	settings;
	private final SteeringForce
	steeringForce = new SteeringForce(this);
	private final MovementStep
	pedestrianMover = new MovementStep(this);
	private final ObstacleSensor
	obstacleSensor = new ObstacleSensor(this);
	/**
	 * Insertion-ordered set: agents are processed in the order they were added, and adding the
	 * same agent twice keeps one entry.
	 */
	@MireMexCustomSerialization
	private final transient Set<Agent> 
	agents = new LinkedHashSet<Agent>();
	
	/**
	 * Built lazily and transient, so it is null after construction or deserialization and is
	 * rebuilt on the first parallel step.
	 */
	private transient List<AgentBatch<Agent>> 
	batches;
	
	PedSFMMovementController(PedSettings settings)
	{
		this.settings = settings;
	}
	
	PedSettings getSettings()
	{
		return settings;
	}
	
	/**
	 * Re-adding an agent already present replaces its listener with a new one.
	 */
	void addAgent(Agent agent)
	{
		agents.add(agent);
		PedExtension
		.getPedExtension(agent)
		.setListener(new AgentListener(this, agent));
	}

	/**
	 * The listener is cleared even if the agent was not in the set.
	 */
	void removeAgent(Agent agent)
	{
		agents.remove(agent);
		PedExtension
		.getPedExtension(agent)
		.setListener((AgentListener) null);
	}
	
	/**
	 * Batches are created once, with the parallelism at that time. The supplier returns the live
	 * agent set, so batches see agents added or removed later.
	 */
	private void ensureBatches()
	{
		if(batches != null) return;
		
		batches = AgentBatch.createBatches(
				settings.getParallelism(),
				batchSize,
				() -> agents,
				this::moveAgent);
	}
	
	/**
	 * One simulation step: forces for all agents, then moves, then per-agent finishing and
	 * obstacle updates.
	 */
	void moveAgents()
	{
		// With no agents, even the level obstacle update is skipped.
		if(agents.isEmpty()) return;
		// Forces are computed for every agent in a separate pass on the calling thread before any
		// agent moves. Only the move pass below may run in parallel.
		updateForces();
		// Batches pay off only for large crowds
		if(!getSettings().isParallel() || 
			!(agents.size() > 1.5*batchSize))
		{
			for(Agent agent : agents) moveAgent(agent);
		}
		else
		{
			ensureBatches();
			// Empty batches are filtered out so they are not scheduled.
			getSettings().runInParallel(batches, (Predicate<AgentBatch<Agent>>) batch -> !batch.isEmpty());
		}
		// Runs only after every move has finished, including the parallel ones.
		updateLevels();
	}
	
	private void updateForces()
	{
		for(Agent agent : agents)
		{
			prepareAgent(agent);
			steeringForce.compute(agent);
		}
	}
	
	private void updateLevels()
	{
		// A pedestrian that reaches its target may leave the set here, so a copy is walked.
		for(Agent agent : new java.util.ArrayList<>(agents))
		{
			finishAgent(agent);
		}
		// Each element of getPedLevels() is cast to PedLevel_xjal. Any other type throws
		// ClassCastException.
		Iterator iterator = settings.getPedLevels().iterator();
		while(iterator.hasNext()) 
		{
			for(LevelLink link : ((PedLevel_xjal) iterator.next()).getLevelSystem().getLinks()) 
			{
				// Obstacle data for every level link shape is refreshed once per step, after all
				// agents have moved.
				obstacleSensor.update(link.getShape());
			}
		}
	}
	
	private void prepareAgent(Agent agent)
	{
		// Per-agent preparation before forces are computed; currently empty
	}
	
	/**
	 * Called from worker threads when batches run in parallel.
	 */
	void moveAgent(Agent agent)
	{
		pedestrianMover.move(agent);
	}
	
	/**
	 * Per-agent post-processing after all moves, on the calling thread: the pedestrian takes the
	 * grid cell of its new position, and one walking to a target has its go-to behavior updated,
	 * which may take it out of the set.
	 */
	void finishAgent(Agent agent)
	{
		PedExtension ped = PedExtension.getPedExtension(agent);
		if (ped.getPedLevel() != null)
			ped.getPedLevel().getLevelSystem().getGrid().update(agent);
		if (ped.getRoute().getTarget() != null)
			ped.updateGoTo();
	}
}
