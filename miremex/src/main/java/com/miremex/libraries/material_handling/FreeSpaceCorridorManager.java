package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Pair;
import com.miremex.engine.Point;
import com.miremex.engine.Utilities;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.PlainMovement;
import com.miremex.engine.routing.PortMovement;
import com.miremex.libraries.modules.core.Animator;
import com.miremex.libraries.modules.core.AnimatorShapeGroups;
import com.miremex.libraries.modules.core.ShapeAnimator;
import com.miremex.libraries.modules.navigation_mesh.NavMeshCorridor;
import com.miremex.libraries.modules.navigation_mesh.NavMeshPlainMovement;
import com.miremex.libraries.modules.navigation_mesh.NavMeshVertex;

import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Tracks which transporters use or wait for each navmesh corridor on one level, and admits them
 * only while the two widest that could meet still fit the corridor width.
 */
class FreeSpaceCorridorManager implements Serializable {

	// maximum amount of top agent collision areas to consider per corridor
	private static int topLimit = 2;

	/**
	 * Compare transporters by rectangular collision area in ascending order 
	 */
	@SuppressWarnings("rawtypes")
	static Comparator<TransporterTrafficInfo> extentComparator = new ExtentComparator();

	/**
	 * Creates the manager for the level system and registers its transporters and corridors
	 */
	public FreeSpaceCorridorManager(LevelSystem levelSystem) {
		this.levelSystem = levelSystem;
		this.corridorInfos = new LinkedHashMap<>();
		this.transporterInfos = new LinkedHashMap<>();

		// initialize starting structures taking all transporters could be already on the level 
		levelSystem.getAgents().stream(). // 
				filter(agent -> TransporterExtension.tryExt(agent) != null) // 
				.map(TransporterExtension::ext)//
				.forEach(ext -> transporterInfos.put(ext, new TransporterTrafficInfo(ext)));

		// initialize corridors traffic info trackers 
		levelSystem.getNavMesh().getCorridors().forEach(mc -> corridorInfos.put(mc, new CorridorTrafficInfo(mc)));
	}

	/**
	 * Registers transporter in highway movement capable get notifications on transporter movements, used on transporter creation
	 */
	void addTransporter(TransporterExtension ext) {
		NavMeshCorridor initialCorridor = levelSystem.getNavMeshGrid().findCorridor(ext.getAgent().getX(),
				ext.getAgent().getY());
		TransporterTrafficInfo trInfo = new TransporterTrafficInfo(ext);
		transporterInfos.put(ext, trInfo);
		if (initialCorridor != null) {
			// Corridors missing from the initial map are created on demand. A transporter created
			// inside a corridor becomes its user at once, with an undefined direction, without
			// queueing.
			corridorInfos.computeIfAbsent(initialCorridor, //
					c -> new CorridorTrafficInfo(c)).addUser(new Pair<>(trInfo, Direction.UNDEFINED));
			trInfo.currentCorridor = initialCorridor;
		}
	}

	TransporterTrafficInfo getTrafficInfo(TransporterExtension ext) {
		return transporterInfos.get(ext);
	}

	/**
	 * Removes registered transporter from highway monitoring Required on transporter removal
	 */
	void removeTransporter(TransporterExtension tExtension) {
		TransporterTrafficInfo trInfo = transporterInfos.remove(tExtension);
		if (trInfo != null) {
			// The flag is true so removeUser leaves corridorLinks alone while it is being
			// iterated. The list is cleared right after.
			trInfo.corridorLinks.forEach(pair -> pair.getFirst().removeUser(trInfo, true));
			trInfo.corridorLinks.clear();
			releaseFromCorridor(trInfo);
		}
	}

	/**
	 * Removes transporter from all corridor monitors except the one of its current corridor
	 */
	void refreshTransporter(TransporterExtension tExtension) {
		TransporterTrafficInfo trInfo = transporterInfos.get(tExtension);
		if (trInfo != null) {
			ListIterator<Pair<CorridorTrafficInfo, Direction>> li = trInfo.corridorLinks.listIterator();
			while (li.hasNext()) {
				Pair<CorridorTrafficInfo, Direction> p = li.next();
				CorridorTrafficInfo cti = p.getFirst();
				// Removal goes through the iterator. The flag keeps removeUser from editing the
				// same list during the walk.
				if (trInfo.currentCorridor != cti.corridor) {
					cti.removeUser(trInfo, true);
					li.remove();
				}
			}
			releaseFromCorridor(trInfo);
		}
	}

	/**
	 * Main traffic info update cycle
	 */
	void update2() {
		try {
			// start new corridors book if needed
			for (Map.Entry<TransporterExtension, TransporterTrafficInfo> e : transporterInfos.entrySet()) {
				TransporterTrafficInfo ti = e.getValue();
				TransporterExtension ext = e.getKey();

				// reset the moving flag for this update cycle
				if (ti.moving) {
					ti.moving = false;
				}

				// skip transporters whose command holder is idle
				AgentBinding ab = AgentBinding.of(ext.getAgent());
				CommandHolder ch = ab.getCommandHolder();
				if (ch.isIdle()) {
					continue;
				}

				FreeSpaceCommand fsc = getSendToMovement(ext);
				if (fsc == null) {
					continue;
				}

				// check if transporter is already registered as a user of a corridor
				if (!ti.corridorLinks.isEmpty()) {
					continue;
				}

				// look ahead along the planned path
				NavMeshCorridor positionHere = findCorridorAhead(ext, fsc, 3);

				// no corridor ahead, do nothing
				if (positionHere == null) {
					continue;
				}

				// retrieve traffic data of the corridor
				CorridorTrafficInfo cti = corridorInfos.computeIfAbsent(positionHere, c -> new CorridorTrafficInfo(c));

				// check if we already had registered in this corridor
				if (ti.corridorLinks.stream().anyMatch(p -> p.getFirst() == cti)
						|| (ti.corridorLink != null && ti.corridorLink.getFirst() == cti)) {
					continue;
				}

				// free from corridor queue if it was in
				releaseFromCorridor(ti);

				// determine direction of travel forward or back based on the planned path
				Direction direction = getDirection(ext, fsc, cti.corridor);

				// register transporter pair in corridor queue and remember
				Pair<TransporterTrafficInfo, Direction> queuedTransporterData = new Pair<>(ti, direction);
				cti.queue.addLast(queuedTransporterData);
				ti.corridorLink = new Pair<>(cti, direction);

				ti.moving = true;
				// The position is a snapshot taken when the transporter is queued.
				ti.position.setLocation(ti.extension.getAgent().getXYZ());
			}

			// corridor update queues, allow waiting transporters to go if corridor can take them
			for (Map.Entry<NavMeshCorridor, CorridorTrafficInfo> e : corridorInfos.entrySet()) {
				CorridorTrafficInfo cti = e.getValue();

				// process corridor queue
				ListIterator<Pair<TransporterTrafficInfo, Direction>> qLi = cti.queue.listIterator();
				// Every queued entry is tested, not only the head, so a smaller or same-direction
				// transporter can overtake earlier ones.
				while (qLi.hasNext()) {
					Pair<TransporterTrafficInfo, Direction> qche = qLi.next();
					TransporterTrafficInfo qcheTI = qche.getFirst();

					if (cti.canEnter(qcheTI, qche.getSecond())) {
						qLi.remove();
						cti.addUser(qche);
						qcheTI.corridorLink = null;
					}
				}
			}
		} catch (Throwable ex) {
			// Any failure in the cycle is reported and rethrown with the level name.
			ConveyUtils.handleError(ex);
			throw new TransporterFleet.TransporterFleetException(ex, "Error occured during update corridor manager for level %s",
					levelSystem.getLevel().getName());
		}
	}

	/**
	 * Removes the transporter from the queue of the corridor it waits for
	 */
	private static void releaseFromCorridor(TransporterTrafficInfo trInfo) {
		// Clears the waiting link after the transporter leaves the queue, so isInCorridor becomes
		// false.
		if (trInfo.corridorLink != null) {
			CorridorTrafficInfo cti = trInfo.corridorLink.getFirst();
			cti.removeFromQueue(trInfo);
			trInfo.corridorLink = null;
		}
	}

	/**
	 * Looks ahead along the planned path from the actual position of transporter and returns the next entered corridor,
	 * or the current corridor if none is entered within the distance
	 */
	NavMeshCorridor findCorridorAhead(TransporterExtension tExt, FreeSpaceCommand fsc, double distance) {

		// fail on level change
		if (isLevelChange(fsc.getCurrentMovement())) {
			return null;
		}

		List<IMovement> mmm = fsc.getMovements();

		// Current corridor as last recorded for the transporter.
		NavMeshCorridor corrViaCast = transporterInfos.get(tExt).currentCorridor;
		Point transporterPos = tExt.getAgent().getXYZ();

		// current corridor on m
		IMovement movement = fsc.getCurrentMovement();
		// The look-ahead budget is in meters. The first step costs the remaining distance from the
		// agent to the current target. Later steps cost their whole movement length.
		if (movement instanceof NavMeshPlainMovement) {
			// convert distance to move to current move
			double distance2target = transporterPos.distance2D(targetPoint((NavMeshPlainMovement) movement));
			double distance2targetM = tExt.getSpace().toLengthUnits(distance2target, AgentConstants.METER);

			int i = fsc.getCurrentMovementIndex();
			for (int movePosition = 0; i < mmm.size() && distance > 0; movePosition++, i++) {

				IMovement mi_n = mmm.get(i);
				if (isLevelChange(mi_n)) {
					return null;
				}

				double costToPreviousPoint = movePosition == 0 ? distance2targetM
						: mi_n.distance(AgentConstants.METER);

				// The budget is reduced before the target is inspected, so the target of the step
				// that exhausts it is still checked. For example, with 3 m, remaining 1.5 m and a
				// next move of 2 m, both targets are checked.
				distance -= costToPreviousPoint;

				if (mi_n instanceof NavMeshPlainMovement) {
					NavMeshPlainMovement mi_n_plain = (NavMeshPlainMovement) mi_n;
					NavMeshCorridor tc = mi_n_plain.getTargetVertex().getCorridor();
					// Returns the first target corridor other than the current one. If the
					// movements or the budget run out first, the current corridor is returned.
					if (tc != null && tc != corrViaCast) {
						return tc;
					}
				} else {
					// unmapped move ahead...
					return null;
				}
			}
		} else {
			// The look-ahead supports only navmesh plain movements as the current movement.
			throw new TransporterFleet.TransporterFleetException(tExt.getAgent(), "Unsupported movement type");
		}
		return corrViaCast;
	}

	/**
	 * Updates the current corridor of the transporter from the target of its current movement
	 */
	void updateCurrentCorridor(TransporterExtension ext, FreeSpaceCommand fsc) {

		// Only navmesh movements carry a target corridor. The current corridor may become null if
		// the target vertex has none.
		if (!(fsc.getCurrentMovement() instanceof NavMeshPlainMovement)) {
			// ignore other movement types
			return;
		}

		TransporterTrafficInfo trInfo = transporterInfos.get(ext);

		if (trInfo == null) {
			throw new TransporterFleet.TransporterFleetException(ext.getAgent(), "Transporter not registered in FreeSpaceCorridorManager");
		}

		NavMeshCorridor target = ((NavMeshPlainMovement) fsc.getCurrentMovement()).getTargetVertex().getCorridor();

		// corridor unchanged
		if (trInfo.currentCorridor == target) {
			return;
		}

		// update current corridor for traffic manager
		if (trInfo.currentCorridor != null) {
			CorridorTrafficInfo cti = corridorInfos.get(trInfo.currentCorridor);
			if (cti != null) {
				// clear transporter coming from currentCorridor user reg
				cti.removeUser(trInfo, false);
			}
		}
		
		trInfo.currentCorridor = target;
	}

	/**
	 * Port movements, movements between vertices on different levels and any non-navmesh movement
	 * all count as a level change, which ends the look-ahead.
	 */
	private boolean isLevelChange(IMovement movement) {
		if (movement instanceof PortMovement) {
			return true;
		} else if (movement instanceof NavMeshPlainMovement) {
			NavMeshPlainMovement nmx = (NavMeshPlainMovement) movement;
			NavMeshVertex source = nmx.getSourceVertex();
			NavMeshVertex target = nmx.getTargetVertex();
			return source.getLevel() != target.getLevel();
		} else {
			return true;
		}
	}

	/**
	 * Determines the travel direction of the transporter through the given corridor from its planned path
	 */
	Direction getDirection(TransporterExtension tExt, FreeSpaceCommand fsc, NavMeshCorridor corridor) {

		List<IMovement> m = fsc.getMovements();

		int entryIndex = -1, exitIndex = -1;
		boolean corridorChanged = false;

		int i = fsc.getCurrentMovementIndex();

		for (; i < m.size(); i++) {
			IMovement move = m.get(i);
			if (move instanceof NavMeshPlainMovement) {
				NavMeshPlainMovement mp = (NavMeshPlainMovement) move;
				NavMeshVertex v = mp.getTargetVertex();
				NavMeshCorridor c = v.getCorridor();

				// process first fixed corridor move
				if (c == corridor) {
					if (entryIndex == -1) { // init corridor beginning on entry
						entryIndex = corridor.getVertices().indexOf(v);
					} else { // we have seen it before extend its end
						exitIndex = corridor.getVertices().indexOf(v);
					}
				} else if (entryIndex != -1) { // no more corridor points
					corridorChanged = true;
					break;
				}
			}
		}

		// The result is UNDEFINED if the path never leaves the corridor, never enters it, or
		// touches only one vertex of it.
		if (!corridorChanged || entryIndex == -1 || exitIndex == -1 || entryIndex == exitIndex) {
			return Direction.UNDEFINED;
		}

		if (exitIndex == corridor.getVertices().size() - 1) {
			return Direction.FORWARD; // means going from lower to higher v ids
		} else if (exitIndex == 0) {
			return Direction.BACKWARD; // means going from higher to lower v ids
		} else {
			return Direction.UNDEFINED; // going somewhere on corridor interior no matter what direction
		}
	}

	private Point targetPoint(NavMeshPlainMovement m) {
		return ((PlainMovement) m).getTarget();
	}

	/**
	 * Simple getter for command SendTo from command holder
	 */
	private FreeSpaceCommand getSendToMovement(TransporterExtension ext) {
		AgentCommands agentCommands = AgentCommands.of(ext.getAgent());
		return (FreeSpaceCommand) agentCommands.getCommand(ICommand.CommandType.FREE_SPACE_SEND_TO);
	}

	/**
	 * Creates and shows the debug animation of corridor states, once
	 */
	void showDebugAnimation() {
		// The animator is created and attached only once. Later calls do nothing.
		if (debugAnimator == null) {
			debugAnimator = new DebugAnimator(corridorInfos);
			AnimatorShapeGroups.getShapeGroup(levelSystem.getLevel().getSpace()).addAnimator(debugAnimator);
			debugAnimator.show();
			debugAnimator.update();
		}
	}

	/**
	 * Class holding traffic deadlock management info for corridor
	 */
	class CorridorTrafficInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Agents currently stepping in this corridor - directed queue here moving users in one direction are always considered together
		 * with other vehicles moving in same direction. If corridor contains agents moving toward each other, and there is no free space
		 * to maneuver for any of them, a deadlock occurs.
		 */
		private List<Pair<TransporterTrafficInfo, Direction>> users;

		/**
		 * Transporters waiting to enter this corridor in FIFO order
		 */
		LinkedList<Pair<TransporterTrafficInfo, Direction>> queue;

		/**
		 * Set when congestion is present on the corridor
		 */
		private boolean congested;

		/**
		 * Top agent extent on corridor
		 */
		@MireMexCustomSerialization
		transient List<TransporterTrafficInfo> topUsers = new ArrayList<>(FreeSpaceCorridorManager.topLimit);

		/**
		 * Maximum(backward transporters extent) on corridor
		 */
		@MireMexCustomSerialization
		transient TransporterTrafficInfo backwardLeader;

		/**
		 * Maximum(forward transporters extent) on corridor
		 */
		@MireMexCustomSerialization
		transient TransporterTrafficInfo forwardLeader;

		/**
		 * Corridor width in pixels
		 */
		double width;

		/**
		 * Transient fields are left out of default Java serialization.
		 */
		@MireMexCustomSerialization
		transient NavMeshCorridor corridor;

		CorridorTrafficInfo(NavMeshCorridor mc) {
			this.queue = new LinkedList<>();
			this.users = new LinkedList<>();
			this.width = mc.getWidthInPx();
			this.corridor = mc;
		}

		@SuppressWarnings("unused")
		void onAgentMoved(Agent movedAgent, NavMeshCorridor agentCurrentCorridor) {
		}

		void removeAgent(Agent agent) {
			TransporterTrafficInfo u = transporterInfos.get(TransporterExtension.ext(agent));
			if (u == null) {
				return;
			}
			removeUser(u, false);
		}

		private Stream<TransporterTrafficInfo> usersWithDirection(Direction direction) {
			return users.stream().filter(e -> e.getSecond() == direction).map(e -> e.getFirst());
		}

		private void onUserRemoved(TransporterTrafficInfo transporter, Direction direction) {
			switch (direction) {
			case BACKWARD:
				// A leader is recomputed only when the removed transporter was that leader. It
				// becomes null when no user in that direction remains.
				if (backwardLeader == transporter) {
					backwardLeader = usersWithDirection(direction) //
							.max(extentComparator).orElse(null);
				}
				break;
			case FORWARD:
				if (forwardLeader == transporter) {
					forwardLeader = usersWithDirection(direction) //
							.max(extentComparator).orElse(null);
				}
				break;
			case UNDEFINED:
				if (topUsers.contains(transporter)) {
					topUsers = usersWithDirection(direction) //
							.sorted(FreeSpaceCorridorManager.extentComparator.reversed()) //
							.limit(FreeSpaceCorridorManager.topLimit) //
							.collect(Collectors.toList());
				}
				break;
			}
		}

		private void onUserAdded(TransporterTrafficInfo transporter, Direction direction) {
			switch (direction) {
			case BACKWARD:
				// A leader is replaced only by a strictly larger extent, so on a tie the earlier
				// leader stays.
				if (transporter.extent > extentOf(backwardLeader)) {
					backwardLeader = transporter;
				}
				break;
			case FORWARD:
				if (transporter.extent > extentOf(forwardLeader)) {
					forwardLeader = transporter;
				}
				break;
			case UNDEFINED:
				// Undefined users keep only the topLimit widest, sorted in descending order.
				topUsers.add(transporter);
				topUsers = topUsers.stream() //
						.sorted(FreeSpaceCorridorManager.extentComparator.reversed()) //
						.limit(FreeSpaceCorridorManager.topLimit) //
						.collect(Collectors.toList());
				break;
			}
		}

		/**
		 * Get all transporters using this corridor moving in another direction than @param transporter,
		 * or all other users when the direction is undefined
		 * 
		 * @param transporter the transporter looking for conflicts in corridor
		 * 
		 * @param direction the travel direction of transporter in this corridor
		 * 
		 * @return conflicted users for transporter
		 */
		Collection<TransporterTrafficInfo> getOtherUsers(TransporterTrafficInfo transporter, Direction direction) {
			// For a fixed direction, this returns users going the other way plus all undefined
			// ones. The transporter itself is excluded because it shares its own direction.
			if (direction == Direction.UNDEFINED) {
				return users.stream().filter(e -> e.getFirst() != transporter) //
						.map(e -> e.getFirst()) //
						.collect(Collectors.toList());
			} else {
				return users.stream().filter(e -> e.getSecond() != direction) //
						.map(e -> e.getFirst()) //
						.collect(Collectors.toList());
			}
		}

		/**
		 * Returns false if either transporter is not a user here. Returns true if either has an
		 * undefined direction. Otherwise the result is true only for opposite directions.
		 */
		boolean conflictsWith(TransporterTrafficInfo agent1, TransporterTrafficInfo agent2) {
			Direction dir1 = null;
			Direction dir2 = null;
			for (Pair<TransporterTrafficInfo, Direction> e : users) {
				TransporterTrafficInfo user = e.getFirst();
				if (user == agent1) {
					dir1 = e.getSecond();
					if (dir1 == Direction.UNDEFINED) {
						return true;
					}
				} else if (user == agent2) {
					dir2 = e.getSecond();
					if (dir2 == Direction.UNDEFINED) {
						return true;
					}
				}
			}
			if (dir1 == null || dir2 == null) {
				return false;
			}
			return dir1 != dir2;
		}

		void addUser(Pair<TransporterTrafficInfo, Direction> user) {
			TransporterTrafficInfo transporter = user.getFirst();
			// Re-adding an equal transporter and direction pair is an error. The transporter also
			// gets a back link to this corridor.
			if (users.contains(user)) {
				throw new TransporterFleet.TransporterFleetException(transporter.extension.getAgent(),
						"Trying to register transporter that already registered in the corridor");
			}
			users.add(user);
			onUserAdded(transporter, user.getSecond());
			transporter.corridorLinks.add(new Pair<>(this, user.getSecond()));
			updateCongestion();
		}

		/**
		 * Removes transporter from corridor processing
		 * 
		 * @param transporter to remove
		 * 
		 * @param forceNotNotify - when set, the transporter's own link to this corridor is not removed here
		 * and is left to the caller
		 */
		void removeUser(TransporterTrafficInfo transporter, boolean forceNotNotify) {

			if (!forceNotNotify) {
				ListIterator<Pair<CorridorTrafficInfo, Direction>> iterator = transporter.corridorLinks.listIterator();
				while (iterator.hasNext()) {
					Pair<CorridorTrafficInfo, Direction> p = iterator.next();
					if (p.getFirst() == this) {
						iterator.remove();
						break;
					}
				}
			}

			ListIterator<Pair<TransporterTrafficInfo, Direction>> iterator = users.listIterator();
			while (iterator.hasNext()) {
				Pair<TransporterTrafficInfo, Direction> p = iterator.next();
				if (p.getFirst() == transporter) {
					iterator.remove();
					onUserRemoved(p.getFirst(), p.getSecond());
					break;
				}
			}
			// Removing a user can only shrink the leaders and top users, so an uncongested
			// corridor cannot become congested here.
			if (congested) {
				updateCongestion();
			}
		}

		/**
		 * Called after every add and after removals from a congested corridor. For example, width
		 * 2.0 with largest extents 1.2 and 1.0 gives 2.2 > 2.0, so the corridor is congested.
		 */
		void updateCongestion() {

			double maxExtentproposal = sumTopExtents(topUsers, forwardLeader, backwardLeader);

			// assume no maneuver on reserved areas is possible.
			// check have 2 largest objects no room to move
			congested = maxExtentproposal > width;
		}

		/**
		 * Admission rule for a queued transporter. In a fixed direction it may enter if it is no
		 * wider than the leader already going that way, because that width is already counted.
		 * Otherwise the two largest of the undefined users, itself and the opposite leader must
		 * fit side by side within the corridor width.
		 */
		boolean canEnter(TransporterTrafficInfo transporter, Direction direction) {

			switch (direction) {
			case FORWARD: // moving from lower index to upper
				return transporter.extent <= extentOf(forwardLeader)
						|| // 
						sumTopExtents(topUsers, transporter, backwardLeader) <= width;
			case BACKWARD: // moving from upper index to lower
				return transporter.extent <= extentOf(backwardLeader) || //
						sumTopExtents(topUsers, transporter, forwardLeader) <= width;
			case UNDEFINED: // direction through the corridor unknown
				// With an unknown direction it must fit next to the leaders of both directions and
				// the undefined top users.
				return sumTopExtents(topUsers, transporter, forwardLeader, backwardLeader) <= width;
			default:
				// this case should never occur
				return true;
			}
		}

		private void removeFromQueue(TransporterTrafficInfo transporter) {
			Iterator<Pair<TransporterTrafficInfo, Direction>> qIter = queue.iterator();
			while (qIter.hasNext()) {
				Pair<TransporterTrafficInfo, Direction> nxt = qIter.next();
				if (nxt.getFirst() == transporter) {
					qIter.remove();
					return;
				}
			}
		}
	}

	/**
	 * Class holding traffic deadlock management info for transporter
	 */
	class TransporterTrafficInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		@MireMexCustomSerialization
		transient TransporterExtension extension;

		/**
		 * Transporter position
		 */
		Point position;

		/**
		 * Robot agent rectangular collision area size
		 */
		double extent;

		/**
		 * Registered link to the corridor in whose queue the transporter waits
		 */
		@MireMexCustomSerialization
		transient Pair<CorridorTrafficInfo, Direction> corridorLink;

		@MireMexCustomSerialization
		transient LinkedList<Pair<CorridorTrafficInfo, Direction>> corridorLinks;

		/**
		 * The corridor which transporter currently steps in.
		 */
		@MireMexCustomSerialization
		transient NavMeshCorridor currentCorridor;

		/**
		 * Set when the transporter was queued for a corridor in the current update cycle
		 */
		boolean moving;

		TransporterTrafficInfo(TransporterExtension ext) {
			this.extension = ext;
			// The extent is the collision diameter. For example, a radius of 0.5 gives 1.0.
			this.extent = ConveyUtils.getCollisionRadius(ext.getAgent()) * 2;
			this.position = ext.getAgent().getXYZ().clone();
			this.corridorLinks = new LinkedList<>();
		}

		boolean isInCorridor() {
			return corridorLink != null;
		}

		/**
		 * True when the other transporter steps in the corridor this one steps in.
		 */
		boolean isInCorridor(Agent agent) {
			TransporterTrafficInfo other = transporterInfos.get(TransporterExtension.ext(agent));
			return currentCorridor != null && other != null && other.currentCorridor == currentCorridor;
		}

		/**
		 * The point the corridor has the transporter steer to instead of its route, null while it
		 * sets none; targetChanged tells that it was set since the transporter last steered.
		 */
		Point target;
		boolean targetChanged;

		boolean isActive() {
			return target != null;
		}

		/**
		 * Returns null, not an empty list, when the transporter uses no corridor. Only congested
		 * corridors contribute blockers.
		 */
		Collection<Agent> getBlockingAgents() {
			if (corridorLinks.isEmpty()) {
				return null;
			}
			return corridorLinks.stream() //
					.filter(p -> p.getFirst().congested) //
					.flatMap(p -> p.getFirst().getOtherUsers(this, p.getSecond()).stream()) //
					.map(u -> u.extension.getAgent()) //
					.collect(Collectors.toList());
		}

		/**
		 * Blocked only through a congested corridor that both transporters use and in which their
		 * directions conflict.
		 */
		boolean isBlockedBy(Agent agent) {
			if (corridorLinks.isEmpty()) {
				return false;
			}
			TransporterTrafficInfo wouldBeBlockerData = transporterInfos.get(TransporterExtension.ext(agent));
			if (wouldBeBlockerData == null) {
				return false;
			}
			Collection<CorridorTrafficInfo> coll = wouldBeBlockerData.corridorLinks //
					.stream() //
					.map(p -> p.getFirst()) // 
					.filter(t -> isQueuedIn(t)) //
					.filter(c -> c.congested) //
					.collect(Collectors.toList());
			if (coll.isEmpty()) {
				return false;
			}
			for (CorridorTrafficInfo ctid : coll) {
				if (ctid.conflictsWith(this, wouldBeBlockerData)) {
					return true;
				}
			}
			return false;
		}

		private boolean isQueuedIn(CorridorTrafficInfo ctid) {
			for (Pair<CorridorTrafficInfo, Direction> l : corridorLinks) {
				if (l.getFirst() == ctid) {
					return true;
				}
			}
			return false;
		}
	}

	private static double extentOf(TransporterTrafficInfo info) {
		if (info == null) {
			return 0d;
		}
		return info.extent;
	}

	private static class ExtentComparator implements Serializable, Comparator<TransporterTrafficInfo> {
		@Override
		public int compare(TransporterTrafficInfo first, TransporterTrafficInfo second) {
			return compareExtents(first, second);
		}

		public int compareExtents(TransporterTrafficInfo first, TransporterTrafficInfo second) {
			return Double.compare(first.extent, second.extent);
		}
	}

	enum Direction {
		FORWARD, BACKWARD, UNDEFINED
	}

	Map<TransporterExtension, TransporterTrafficInfo> transporterInfos;
	Map<NavMeshCorridor, CorridorTrafficInfo> corridorInfos;

	LevelSystem levelSystem;

	private transient DebugAnimator debugAnimator;

	/**
	 * Sums the extents of the topLimit (2) largest transporters among the proposal and the extra
	 * arguments, skipping nulls. For example, top users of 1.0 and 0.8, an extra of 1.2 and a
	 * leader of 0.6 give 1.2 + 1.0 = 2.2. Equal transporters passed twice are not merged.
	 */
	private static double sumTopExtents(Collection<TransporterTrafficInfo> proposal, TransporterTrafficInfo... tt) {
		return Stream.concat(//
				proposal.stream(), //
				Stream.of(tt)) //
				.filter(Objects::nonNull) //
				.sorted(extentComparator.reversed()) //
				.limit(FreeSpaceCorridorManager.topLimit) //
				.mapToDouble(t -> t.extent) //
				.sum();
	}

	private static class DebugAnimator extends ShapeAnimator implements Animator {

		private Map<NavMeshCorridor, CorridorTrafficInfo> corridorInfos;
		private Map<NavMeshCorridor, CorridorLabel> labels;

		DebugAnimator(Map<NavMeshCorridor, CorridorTrafficInfo> corridorInfos) {
			this.corridorInfos = corridorInfos;
			labels = new HashMap<>();
		}

		@Override
		public void setGroup(ShapeGroup sg) {
			setShapeGroup(sg);
		}

		@Override
		public void update() {
			corridorInfos.entrySet().stream().forEach(e -> {
				NavMeshCorridor nmc = e.getKey();
				CorridorTrafficInfo cti = e.getValue();
				CorridorLabel cl = labels.get(nmc);
				// A label is created the first time its corridor is shown, and its shapes are
				// added only then.
				if (cl == null) {
					cl = new CorridorLabel(nmc);
					labels.put(nmc, cl);
					addShapes(cl.getShapes());
					Utilities.traceln("shapes added for corridor: " + nmc.getID());
				}

				StringBuilder qsb = new StringBuilder();
				qsb.append("Queue:");
				if (cti.queue.isEmpty()) {
					qsb.append(" []");
				} else {
					cti.queue.stream().forEach(p -> {
						qsb.append("\n");
						qsb.append("\r");
						qsb.append(p.getFirst().extension.getAgent());
						qsb.append(": ");
						qsb.append(p.getSecond());
					});
				}

				String queueText = qsb.toString();

				StringBuilder usb = new StringBuilder();
				usb.append("Users:");
				if (cti.users.isEmpty()) {
					usb.append(" []");
				} else {
					cti.users.stream().forEach(p -> {
						usb.append("\n");
						usb.append("\r");
						usb.append(p.getFirst().extension.getAgent());
						usb.append(": ");
						usb.append(p.getSecond());
					});
				}
				String usersText = usb.toString();

				cl.setTexts(cti.congested ? "CNGSTD!" : "", queueText, usersText);
			});
		}
	}

	private static class CorridorLabel {
		private static final double TOP_OFFSET = 20;
		private static final double SIDE_OFFSET = 60;

		private ShapeText topText;
		private ShapeText centerText;
		private ShapeText sideText;

		CorridorLabel(NavMeshCorridor nmc) {
			// Labels are anchored at the centroid of the corridor's first vertex polygon. The top
			// text sits 20 above it and the side text 60 to the right.
			org.locationtech.jts.geom.Point geo = nmc.getVertices().get(0).getPolygon().getCentroid();
			double x = geo.getX();
			double y = geo.getY();

			topText = new ShapeText();
			topText.setX(x);
			topText.setY(y - TOP_OFFSET);
			topText.setFont(new Font("SansSerif", Font.BOLD, 5));
			topText.setColor(ColorConstants.red);

			centerText = new ShapeText();
			centerText.setX(x);
			centerText.setY(y);
			centerText.setFont(new Font("SansSerif", Font.BOLD, 5));

			sideText = new ShapeText();
			sideText.setX(x + SIDE_OFFSET);
			sideText.setY(y);
			sideText.setFont(new Font("SansSerif", Font.BOLD, 5));
		}

		void setTexts(Object topTextX, Object centerTextX, Object sideTextX) {
			topText.setText(topTextX);
			centerText.setText(centerTextX);
			sideText.setText(sideTextX);
		}

		Collection<Shape> getShapes() {
			return Arrays.asList(topText, centerText, sideText);
		}
	}

	private static final long serialVersionUID = 1L;
}
