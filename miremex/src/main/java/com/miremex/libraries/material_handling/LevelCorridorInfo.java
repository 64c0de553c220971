/*
 * Tracks the agents occupying one navigation-mesh corridor and the largest agent size among them.
 * Adding an agent can only raise the cached maximum. Removing one recomputes the maximum from the
 * remaining agents and also drops the agent from the traffic info when one is set. Point tests
 * check the corridor's vertices.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Point;
import com.miremex.libraries.modules.navigation_mesh.NavMeshCorridor;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

class LevelCorridorInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private final NavMeshCorridor corridor;
	private final List<Agent> agents = new LinkedList<>();
	/**
	 * Largest AgentGeometry size among agents that have a space; 0 when empty or when no agent has
	 * one.
	 */
	private double maxSize = 0;
	
	@MireMexCustomSerialization
	transient FreeSpaceCorridorManager.CorridorTrafficInfo trafficInfo;
	
	LevelCorridorInfo(NavMeshCorridor corridor) {
		this.corridor = corridor;
	}
	
	NavMeshCorridor getCorridor() {
		return corridor;
	}
	
	/**
	 * Returns the live list, so changes made through it do not update maxSize.
	 */
	List<Agent> getAgents() {
		return agents;
	}
	
	synchronized void addAgent(Agent agent) {
		agents.add(agent);
		updateMaxSize(agent);
	}
	
	synchronized void removeAgent(Agent agent) {
		agents.remove(agent);
		// A full recompute is needed because the removed agent may have held the maximum, e.g.
		// sizes 2 and 5 with 5 removed leaves 2.
		recalcMaxSize();
		if (trafficInfo != null) 
			trafficInfo.removeAgent(agent);
	}
	
	boolean isEmpty() {
		return agents.isEmpty();
	}
	
	boolean containsAgent(Agent agent) {
		return agents.contains(agent);
	}
	
	boolean containsPoint(Point point) {
		return containsCoordinates(point.x, point.y);
	}
	
	boolean containsCoordinates(double x, double y) {
		// True when any element of getVertices reports containing the coordinates.
		return corridor.getVertices().stream()
				.filter(v -> v.contains(x, y))
				.findFirst()
				.isPresent();
	}
	
	double getMaxSize() {
		return maxSize;
	}
	
	private void recalcMaxSize() {
		maxSize = 0.0;
		agents.forEach(this::updateMaxSize);
	}
	
	private void updateMaxSize(Agent agent) {
		// Agents without a space are skipped and leave the maximum unchanged.
		if (agent.getSpace() == null)
			return;
		
		double size = AgentGeometry.getSize(agent);
		if (maxSize < size) {
			maxSize = size;
		}
	}
}
