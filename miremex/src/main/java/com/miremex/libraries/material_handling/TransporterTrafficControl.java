/*
 * Decides whether transporters may enter paths and nodes, and keeps the collision bookkeeping
 * those decisions read. Path entry asks the path's controller and then, under manual navigation,
 * the transporter control. Node entry can also run a route-ahead check that sorts the situation
 * into collision, block or free, and then looks at the agents already at the node. Lifecycle
 * callbacks fill the CollisionRegistry only while avoidCollisions is on, and path or node entries
 * make other waiting agents retry. A node entry that stays blocked gets a timed
 * CollisionResolution that forces it through, and that task is cancelled when the node entry
 * starts or ends.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.routing.PathMovementDirection;
import com.miremex.libraries.processmodeling.ResourceUnitExtension;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class TransporterTrafficControl implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These fields are transient and restored through MireMex custom serialization rather than
	 * default Java serialization.
	 */
	@MireMexCustomSerialization
	private final transient MHLSettings settings;
	/**
	 * Shared registry of active routes, path occupants, node reservations and pending resolutions;
	 * every check and callback below reads or updates it.
	 */
	@MireMexCustomSerialization
	private final transient CollisionRegistry collisions;

	TransporterTrafficControl(MHLSettings settings) {
		this.settings = settings;
		this.collisions = new CollisionRegistry(settings);
	}

	/**
	 * The path controller's answer comes first. The transporter control is asked only when that
	 * answer is true and navigation is manual, so it can refuse entry but never grant it.
	 */
	boolean canEnterPath(AgentPathEntry pathEntry) {
		Path path = pathEntry.offset.getPath();
		boolean avoidCollisions = settings.getPathController(path).canEnterPath(pathEntry);
		TransporterControl transporterControl = settings.getTransporterControl();
		if (avoidCollisions && !transporterControl.automaticNavigation) {
			ResourceUnitExtension extension = pathEntry.agent.ext(ResourceUnitExtension.class);
			avoidCollisions = transporterControl.canEnterPath(pathEntry.agent, extension.getServicedEntity(), pathEntry.offset.getPath());
		}
		return avoidCollisions;
	}

	boolean canEnterNode(Listener listener) {
		// A listener becomes forced when its CollisionResolution fires; it then skips every check
		// so a stuck transporter can move on.
		if (listener.isForced()) {
			return true;
		} else {
			TransporterControl transporterControl = settings.getTransporterControl();
			if (!transporterControl.automaticNavigation) {
				ResourceUnitExtension extension = listener.getAgent().ext(ResourceUnitExtension.class);
				if (!transporterControl.canEnterNode(listener.getAgent(), extension.getServicedEntity(), listener.getNodeLocation().getNode())) {
					return false;
				}
			}

			AgentCommands pa = AgentCommands.of(listener.getAgent());
			AgentMovement entry = (AgentMovement)pa.getCommand(ICommand.CommandType.TRANSPORTER_NODE_TRANSFER);
			// Without a pending node transfer there is no route context to check, so entry is
			// allowed.
			if (entry == null) {
				return true;
			} else {
				boolean canEnter = true;
				if (transporterControl.automaticNavigation && transporterControl.avoidCollisions) {
					// Moving occupants are the agents on the path being left, travelling against
					// this agent's direction there. Blocking occupants are those on the path being
					// entered, travelling against the entry direction.
					Set<Agent> movingOccupants = occupantsOf(entry.agent, entry.source.getPath(), entry.source.getMovementDirection());
					Set<Agent> blockingOccupants = occupantsOf(entry.agent, entry.target.getPath(), entry.target.getMovementDirection());
					CollisionCheck check = checkCollision(entry.agent, movingOccupants, blockingOccupants);
					switch (check) {
						case COLLISION:
							// A collision does not refuse entry here. With resolution disabled it
							// is reported as an error, and in both cases the node-occupancy check
							// below still decides.
							if (!transporterControl.resolveCollisions) {
								settings.error(Messages.ErrorMessage.COLLISION_DETECTED.format(new Object[]{listener.getNodeLocation().getNode().getName(), listener.getAgent().getId()}));
							}
							break;
						case BLOCK:
							//a block is tolerated when leaving onto the same path
							//or when the transporter waits in a loop
							if (entry.source.getPath() == entry.target.getPath() 
									|| isInLoop(entry.agent)) {
								break;
							}
							return false;
						default:
					}
				}
				Node node = listener.getNodeLocation().getNode();
				TransporterNodeController_xjal controller = settings.getNodeController(node);
				Iterator<Agent> walk = controller.getAgents().iterator();

				// The result is set by the last agent scanned unless a ready agent heading onto
				// our source path is found, which allows the swap at once. For example, a node
				// holding A (heading to our source path, not ready) and then B (no transfer)
				// schedules a resolution for A and then ends false because of B. An empty node
				// leaves the result true.
				while (walk.hasNext()) {
					Agent nodeAgent = walk.next();
					AgentCommands oa = AgentCommands.of(nodeAgent);
					AgentMovement other = (AgentMovement)oa.getCommand(ICommand.CommandType.TRANSPORTER_NODE_TRANSFER);
					if (other == null || other.target.getPath() != entry.source.getPath()) {
						canEnter = false;
					} else if (other.isReady()) {
						canEnter = true;
						break;
					} else {
						// The other agent wants our source path but is not ready yet, so a timed
						// resolution is scheduled instead of waiting forever.
						scheduleCollisionResolution(listener);
						canEnter = false;
					}
				}
				return canEnter;
			}
		}
	}
	
	/**
	 * Follows the chain of blocking agents and returns true only when it comes back to the
	 * starting agent. With A blocked by B, B by C and C by A, the result is true. With A, B, C and
	 * back to B, the seen set stops the walk with false.
	 */
	private boolean isInLoop(Agent agent) {
		Set<Agent> seenAgents = new HashSet<>();
		Agent blocking = findBlockingAgent(agent);
		while (blocking != null && !seenAgents.contains(blocking)) {
			if (blocking == agent) {
				return true;
			}
			seenAgents.add(blocking);
			blocking = findBlockingAgent(blocking);
		}
		return false;
	}
	
	// the agent whose node reservation leads into the given agent's next reservation
	private Agent findBlockingAgent(Agent agent) {
		AgentCommands attachments = AgentCommands.of(agent);
		BaseRoute route = (BaseRoute)attachments.getCommand(ICommand.CommandType.TRANSPORTER_SEND_TO);
		if (route == null) {
			return null;
		} else {
			List commands = route.getCommands();

			// Scans only the commands still ahead of the route's current index. At each node
			// transfer it returns the first other listener at that node whose reservation starts
			// where this agent's reservation ends.
			for (int i = route.getCurrentIndex(); i < commands.size(); ++i) {
				ICommand command = (ICommand)commands.get(i);
				switch (command.getType()) {
					case TRANSPORTER_NODE_TRANSFER:
						AgentMovement transfer = (AgentMovement)command;
						Node node = transfer.node;
						TransporterNodeController_xjal controller = settings.getNodeController(node);
						CollisionRegistry.Reservation reservation = collisions.getReservation(transfer.node, agent);
						List<Listener> listeners = controller.getListeners();
						Iterator iterator = listeners.iterator();

						while (iterator.hasNext()) {
							Listener other = (Listener)iterator.next();
							Agent agentOther = other.getAgent();
							if (agentOther != agent) {
								CollisionRegistry.Reservation reservationOther = collisions.getReservation(transfer.node, agentOther);
								if (reservationOther != null && reservationOther.from == reservation.to) {
									return reservationOther.agent;
								}
							}
						}
				}
			}

			return null;
		}
	}
	
	/**
	 * Joins the registry's occupants with the transporters physically on the path, keeping only
	 * those whose direction differs from the given one. The linked set drops duplicates and keeps
	 * registry entries first; registry entries of the given agent are skipped.
	 */
	private Set<Agent> occupantsOf(Agent agent, Path path, PathMovementDirection pathDirection) {
		Set<Agent> occupants = new LinkedHashSet<>();
		List<CollisionRegistry.PathOccupant> occupantsPathRegistry = collisions.getPathOccupants(path);

		Iterator<CollisionRegistry.PathOccupant> iterator = occupantsPathRegistry.iterator();

		while (iterator.hasNext()) {
			CollisionRegistry.PathOccupant entry = iterator.next();
			if (entry.agent != agent 
					//only occupants moving against the given direction
					&& entry.direction != pathDirection) {
					occupants.add(entry.agent);
			}
		}
		List<Agent> transportersInPath = path.getTransporters();
		for (Agent transporterInPath : transportersInPath) {
			if (!occupants.contains(transporterInPath)) {
				if (pathDirection != TransporterExtension.ext(transporterInPath).getPathItem().getDirection()) {
					occupants.add(transporterInPath);
				}
			}
		}
		return occupants;
	}

	/**
	 * Walks the rest of the route. A transporter or node agent among the moving occupants ends the
	 * walk with COLLISION at once. One among the blocking occupants only marks BLOCK, and the walk
	 * goes on in case a collision lies further ahead.
	 */
	private CollisionCheck checkCollision(Agent agent, Set<Agent> movingOccupants, Set<Agent> blockingOccupants) {
		AgentCommands attachments = AgentCommands.of(agent);
		BaseRoute route = (BaseRoute)attachments.getCommand(ICommand.CommandType.TRANSPORTER_SEND_TO);
		List commands = route.getCommands();
		List<Agent> tmpMovingOccupants = new LinkedList<>();
		List<Agent> tmpBlockingOccupants = new LinkedList<>();
		
		CollisionCheck ret = CollisionCheck.FREE;
		//to avoid infinite loop in a transporter move
		Set<Path> pathsInRoute = new HashSet<>();
		Set<Node> nodesInRoute = new HashSet<>();
		for (int i = route.getCurrentIndex(); i < commands.size(); ++i) {
			ICommand command = (ICommand)commands.get(i);
			switch (command.getType()) {
				case TRANSPORTER_PATH_MOVE_TO:
					OffsetPathHolder entry = (OffsetPathHolder)command;
					Path path = entry.getLocation().getPath();
					// A route that returns to a path it already passed would loop here, so the
					// walk stops with the result gathered so far.
					if (!pathsInRoute.add(path)) {
						return ret;
					}
					PathMovementDirection pathDirection = entry.getLocation().getMovementDirection();
					List<Agent> transportersInPath = path.getTransporters();
					for (Agent transporter : transportersInPath) {
						if (transporter == agent) {
							continue;
						}
						// Transporters going the same way as this route step cannot meet it
						// head-on and are skipped.
						if (pathDirection == TransporterExtension.ext(transporter).getPathItem().getDirection()) {
							continue;
						}
						if (movingOccupants.contains(transporter)) {
							MHLLogger.debug(TransporterTrafficControl.class, "Collision detected {agent1={id=%s, location=%s}, agent2={id=%s, location=%s}}", new Object[]{agent.getId(), TransporterExtension.ext(agent).getCurrentLocation(), transporter.getId(), TransporterExtension.ext(transporter).getCurrentLocation()});
							// When the global flag is set, the engine is paused at the moment a
							// collision is found.
							if (MHLSettings.COLLISION_DETECTION_PAUSE) {
								settings.getEngine().pause();
							}
							return CollisionCheck.COLLISION;
						}
						else if (blockingOccupants.contains(transporter)) {
							ret =  CollisionCheck.BLOCK;
						}
					}
					break;
				case TRANSPORTER_NODE_TRANSFER:
					AgentMovement transfer = (AgentMovement)command;
					//to avoid infinite loop in a transporter move
					if (!nodesInRoute.add(transfer.node)) {
						return ret;
					}
					Node node = transfer.node;
					TransporterNodeController_xjal controller = settings.getNodeController(node);
					Iterator<Agent> iterator = controller.getAgents().iterator();
					while (iterator.hasNext()) {
						Agent otherAgent = iterator.next();
						if (otherAgent == agent) {
							continue;
						}
						if (movingOccupants.contains(otherAgent)) {
							MHLLogger.debug(TransporterTrafficControl.class, "Collision detected {agent1={id=%s, location=%s}, agent2={id=%s, location=%s}}", new Object[]{agent.getId(), TransporterExtension.ext(agent).getCurrentLocation(), otherAgent.getId(), TransporterExtension.ext(otherAgent).getCurrentLocation()});
							if (MHLSettings.COLLISION_DETECTION_PAUSE) {
								settings.getEngine().pause();
							}
							return CollisionCheck.COLLISION;
						}
						else if (blockingOccupants.contains(otherAgent)) {
							ret =  CollisionCheck.BLOCK;
						}
					}
			}
		}

		return ret;
	}

	/**
	 * Reports an error when resolution is disabled, but still schedules the timeout. The check
	 * against the registry keeps at most one pending resolution per listener.
	 */
	private void scheduleCollisionResolution(Listener listener) {
		TransporterControl transporterControl = settings.getTransporterControl();
		if (!transporterControl.resolveCollisions) {
			settings.error(Messages.ErrorMessage.COLLISION_DETECTED.format(new Object[]{listener.getNodeLocation().getNode().getName(), listener.getAgent().getId()}));
		}

		if (!collisions.hasResolution(listener)) {
			// The timeout comes from the transporter control for this agent, expressed in seconds.
			double ttl = transporterControl.collisionDetectionTimeout(listener.getAgent(), AgentConstants.SECOND);
			CollisionResolution resolution = new CollisionResolution(ttl, listener);
			collisions.setResolution(listener, resolution);
		}
	}

	/**
	 * Only cancels a task that is still scheduled; a task that has already run or was never made
	 * is left alone.
	 */
	private void cancelCollisionResolution(Listener listener) {
		EventExecutor.ScheduledTask task = collisions.getResolution(listener);
		if (task != null && task.isScheduled()) {
			task.cancel();
		}

	}

	/**
	 * Routes are registered at send-to start and removed at send-to end, and only while
	 * avoidCollisions is on, so the two calls must stay paired under the same setting.
	 */
	void onSendToStart(Agent agent, BaseRoute trip) {
		TransporterControl transporterControl = settings.getTransporterControl();
		if (transporterControl.avoidCollisions) {
			collisions.addRoute(trip);
		}
	}

	void onSendToEnd(Agent agent, BaseRoute route) {
		TransporterControl transporterControl = settings.getTransporterControl();
		if (transporterControl.avoidCollisions) {
			collisions.removeRoute(route);
		}

	}

	void onPathMoveToStart(Agent agent, OffsetPathHolder pathRoute) {
		TransporterControl transporterControl = settings.getTransporterControl();
		if (transporterControl.avoidCollisions) {
			collisions.addPathMove(agent, pathRoute);
		}
	}

	void onNodeTransferStart(Agent agent, AgentMovement agentMovement) {
		TransporterControl transporterControl = settings.getTransporterControl();
		if (transporterControl.avoidCollisions) {
			collisions.addNodeTransfer(agent, agentMovement);
		}
	}

	void onPathEnterEnd(AgentPathEntry pathEntry) {
	}

	void onPathExitEnd(AgentPathEntry pathEntry) {
	}

	/**
	 * Occupancy of this path has changed, so every other registered occupant retries its pending
	 * node transfer and revalidates its node entry, which may now give a different answer.
	 */
	void onPathEnter(Path path, Agent agent) {
		TransporterControl transporterControl = settings.getTransporterControl();
		if (transporterControl.avoidCollisions) {
			List<CollisionRegistry.PathOccupant> occupants = collisions.getPathOccupants(path);
			Iterator iterator = occupants.iterator();

			while (iterator.hasNext()) {
				CollisionRegistry.PathOccupant occupant = (CollisionRegistry.PathOccupant)iterator.next();
				if (occupant.agent != agent) {
					AgentCommands pa = AgentCommands.of(occupant.agent);
					AgentMovement entry = (AgentMovement)pa.getCommand(ICommand.CommandType.TRANSPORTER_NODE_TRANSFER);
					if (entry != null) {
						entry.retry();
					}

					Listener listener = (Listener)pa.getCommand(ICommand.CommandType.TRANSPORTER_NODE_ENTER);
					if (listener != null) {
						listener.revalidate();
					}
				}
			}
		}

	}

	/**
	 * The node entry is proceeding, so its pending forced resolution is no longer needed.
	 */
	void onNodeEnterStart(Listener listener) {
		cancelCollisionResolution(listener);
	}

	void onNodeEnterEnd(Listener listener) {
		cancelCollisionResolution(listener);
	}

	/**
	 * Mirrors onPathEnter for node reservations: every other agent holding a reservation at this
	 * node re-runs its pending transfer and node-entry checks.
	 */
	void onNodeEnter(Node node, Agent agent) {
		TransporterControl transporterControl = settings.getTransporterControl();
		if (transporterControl.avoidCollisions) {
			List<CollisionRegistry.Reservation> reservations = collisions.getReservations(node);
			Iterator iterator = reservations.iterator();

			while (iterator.hasNext()) {
				CollisionRegistry.Reservation reservation = (CollisionRegistry.Reservation)iterator.next();
				if (reservation.agent != agent) {
					AgentCommands pa = AgentCommands.of(reservation.agent);
					AgentMovement entry = (AgentMovement)pa.getCommand(ICommand.CommandType.TRANSPORTER_NODE_TRANSFER);
					if (entry != null) {
						entry.retry();
					}

					Listener listener = (Listener)pa.getCommand(ICommand.CommandType.TRANSPORTER_NODE_ENTER);
					if (listener != null) {
						listener.revalidate();
					}
				}
			}
		}

	}

	enum CollisionCheck {
		COLLISION, BLOCK, FREE;
	}

	/**
	 * Creating an instance schedules it at once. When it runs it forces the listener, so the
	 * revalidation passes canEnterNode's first branch, and the collision is counted.
	 */
	class CollisionResolution extends EventExecutor.ScheduledTask {
		private static final long serialVersionUID = 1L;
		@MireMexCustomSerialization
		private final transient Listener listener;
		/**
		 * Kept only so the timeout shows in the debug log.
		 */
		private double delay;

		CollisionResolution(double ttl, Listener listener) {
			this.listener = listener;
			this.delay = ttl;
			settings.getEventExecutor().schedule(ttl, this);
		}

		@Override
		public void execute() {
			MHLLogger.debug(TransporterTrafficControl.class, "resolveCollision {node=%s, agentId=%s, delay=%s}", new Object[]{listener.getNodeLocation().getNode().getName(), listener.getAgent().getId(), this.delay});
			this.listener.setForced(true);
			this.listener.revalidate();
			settings.getTransporterControl().addCollision();
		}
	}
}
