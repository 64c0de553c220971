package com.miremex.libraries.material_handling;

/*
 * More of MHLSettings: the level systems (one a level), the free-space area manager and area
 * states, the free-space update loop and tasks, and the route finder through free space. These
 * members name LevelSystem, FreeSpaceAreaManager and AreaNodeState, which come into the build with
 * the material-handling cluster; move them to the end of MHLSettings then.
 */
public class MHLSettings extends com.miremex.engine.Agent {

	private final java.util.Map<com.miremex.engine.markup.Level, LevelSystem> levelSystems = new java.util.LinkedHashMap<>();
	private FreeSpaceAreaManager freeSpaceAreaManager;
	private transient java.util.concurrent.ExecutorService taskExecutor;

	/**
	 * The level system of the level, created and initialized on first request.
	 */
	LevelSystem getLevelSystem(com.miremex.engine.markup.Level level) {
		LevelSystem levelSystem = levelSystems.get(level);
		if (levelSystem == null) {
			levelSystem = new LevelSystem(this, level);
			levelSystems.put(level, levelSystem);
			levelSystem.init();
		}
		return levelSystem;
	}

	FreeSpaceAreaManager getFreeSpaceAreaManager() {
		if (freeSpaceAreaManager == null)
			freeSpaceAreaManager = new FreeSpaceAreaManager(this);
		return freeSpaceAreaManager;
	}

	/**
	 * The transporters' use of the restricted area, kept by the level system of the area's level.
	 */
	AreaNodeState getAreaState(com.miremex.engine.markup.AreaNode<?> area) {
		return getLevelSystem(area.getLevel()).getAreaState(area);
	}

	/**
	 * Runs the tasks on the library's threads and returns once none of them is still running; a
	 * task's failure is thrown here, for the given controller.
	 */
	<T extends Runnable> void runTasks(Object controller, java.util.List<T> tasks, java.util.function.Predicate<T> running) {
		if (taskExecutor == null)
			taskExecutor = java.util.concurrent.Executors.newFixedThreadPool(threadCount, r -> {
				Thread thread = new Thread(r, "MHL tasks");
				thread.setDaemon(true);
				return thread;
			});
		java.util.List<java.util.concurrent.Future<?>> futures = new java.util.ArrayList<>(tasks.size());
		for (T task : tasks)
			futures.add(taskExecutor.submit(task));
		try {
			for (java.util.concurrent.Future<?> future : futures)
				future.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new TransporterFleet.TransporterFleetException(e, "Interrupted while updating %s", controller);
		} catch (java.util.concurrent.ExecutionException e) {
			throw new TransporterFleet.TransporterFleetException(e.getCause(), "Error occurred while updating %s", controller);
		}
		if (tasks.stream().anyMatch(running))
			throw new TransporterFleet.TransporterFleetException("Tasks of %s did not finish", controller);
	}

	private transient com.miremex.engine.DynamicEvent freeSpaceUpdate;

	/**
	 * Moves the transporters in free space of every level on after one update timestep, and again
	 * after each timestep while any level holds transporters.
	 */
	void scheduleFreeSpaceUpdate() {
		if (freeSpaceUpdate != null)
			return;
		freeSpaceUpdate = new com.miremex.engine.DynamicEvent(this, freeSpaceUpdateTimestep(com.miremex.engine.TimeUnits.SECOND), com.miremex.engine.TimeUnits.SECOND) {
			private static final long serialVersionUID = 1L;

			@Override
			public void execute() {
				super.execute();
				freeSpaceUpdate = null;
				boolean occupied = false;
				for (LevelSystem levelSystem : new java.util.ArrayList<>(levelSystems.values())) {
					levelSystem.updateFreeSpace();
					levelSystem.updateDensityMap();
					occupied |= !levelSystem.getAgents().isEmpty();
				}
				if (occupied)
					scheduleFreeSpaceUpdate();
			}
		};
	}

	/**
	 * The route of a transporter through free space, or null if there is none: over the navigation
	 * mesh of the source's level, and for a target on another level through a level gate of the
	 * source's level paired with one of the target's. Pulled taut, the route keeps the agent's
	 * clearance from the passages' ends.
	 */
	Route findRoute(Agent agent, LocationXYZ source, ILocation target, boolean pullTaut) {
		com.miremex.engine.Point from = ILocation.getXYZ(source);
		com.miremex.engine.Point to = MarkupUtils.getLocationPoint(target);
		com.miremex.engine.markup.Level level = source.getLevel();
		com.miremex.engine.routing.RouteData data = null;
		if (target.getLevel() == level) {
			data = getLevelSystem(level).findMovements(agent, from, to, null);
		} else {
			for (com.miremex.engine.markup.LevelGate gate : level.getGates()) {
				if (!(gate.getPairedPort() instanceof com.miremex.engine.markup.LevelGate)
						|| ((com.miremex.engine.markup.LevelGate) gate.getPairedPort()).getLevel() != target.getLevel())
					continue;
				com.miremex.engine.markup.LevelGate exit = (com.miremex.engine.markup.LevelGate) gate.getPairedPort();
				com.miremex.engine.routing.RouteData toGate = getLevelSystem(level).findMovements(agent, from, gate.getCentroid(), gate);
				com.miremex.engine.routing.RouteData fromGate = getLevelSystem(exit.getLevel()).findMovements(agent, exit.getCentroid(), to, null);
				if (toGate != null && fromGate != null) {
					data = toGate;
					data.addPortMovement(gate, exit);
					data.add(fromGate);
					break;
				}
			}
		}
		if (data == null)
			return null;
		if (pullTaut)
			new com.miremex.libraries.modules.navigation_mesh.NavMeshFunnelAlgorithm().stringPull(data,
					ConveyUtils.getClearanceRadius(agent, com.miremex.engine.AgentConstants.METER), true);
		return new Route(source, target, data);
	}
}
