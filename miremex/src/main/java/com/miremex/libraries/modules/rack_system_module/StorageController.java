/*
 * Keeps the runtime state of one rack storage: which agents have reserved or occupy each cell,
 * where stored agents are drawn, and how the agents in a slot shift over time. Rack units, one per
 * rack, hold the per-cell contents; a storage policy decides which bays, slots and cells are
 * available, accessible or next to retrieve; a four-level array of cell handles exposes each cell
 * to user code. A store call checks that the agent may store, reserves a slot, bay or cell, and
 * then places the agent, which updates counters, positions, colours and listeners. A retrieval
 * asks the policy for the next cell, takes the agent out and schedules the bay queue. In flow
 * racks, timed slot motions shift the agents in a slot, and registered in-slot updaters move the
 * targets of agents still heading into a slot.
 */
package com.miremex.libraries.modules.rack_system_module;

import static com.miremex.engine.AgentConstants.METER;
import static com.miremex.engine.markup.StorageCellState.FREE;
import static com.miremex.libraries.modules.rack_system_module.IStoragePolicy.SlotDirection.INSIDE;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.ApiMessage.AGENT_ALREADY_HAS_RESERVATION_IN_RANGE;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.ApiMessage.CANNOT_CANCEL_IMPLICIT_RESERVATION;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.ApiMessage.CANNOT_RESERVE_ALREADY_STORED;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.ApiMessage.CELL_IS_NOT_RESERVED;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.AGENT_CANNOT_RESERVE_DEACTIVATED_CELL;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.CANNOT_BE_STORED_HAS_ALREADY_RESERVED;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.CANNOT_BE_STORED_NO_AVAILABLE;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.CANNOT_DEACTIVATE_RESERVED_CELL;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.CANNOT_RETRIEVE_AGENT_NOT_STORED_IN_THE_STORAGE;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.CANNOT_RETRIEVE_CELL_IS_DISABLED;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.CANNOT_RETRIEVE_CELL_IS_EMPTY;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.CANNOT_RETRIEVE_FLOW_RESTRICTION;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.CANNOT_RETRIEVE_FLOW_RESTRICTION_2;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.CANNOT_RETRIEVE_RANGE_IS_EMPTY;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.CANNOT_STORE_AGENT_CELL_DEACTIVATED;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.CANNOT_STORE_OR_RESERVE_BECAUSE_HAS_ALREADY_RESERVED_ANOTHER;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.CANNOT_STORE_WITHOUT_VIOLATION_OF_ANOTHER_RESERVATIONS;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.CELL_ALREADY_RESERVED;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.INVALID_DEACTIVATION;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.INVALID_RANGE_ADDRESS;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.NO_AVAILABLE_CELLS;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.RANGE_HAS_NO_RESERVABLE_CELLS;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.RESERVATION_FOR_AGENT_NOT_FOUND_INSIDE;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.THERE_ARE_NO_AVAILABLE_CELLS_IN_RANGE;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.UNSUPPORTED_EXPLICIT_CELL_CANCEL_RESERVATION;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.UNSUPPORTED_EXPLICIT_CELL_RESERVATION;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.UNSUPPORTED_EXPLICIT_CELL_RETRIEVE;
import static com.miremex.libraries.modules.rack_system_module.RackModuleMessages.Error.UNSUPPORTED_EXPLICIT_CELL_UNIVERSAL_OPERATION;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.LibraryEventHandler;
import com.miremex.engine.Pair;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.RackUnitAggregator;
import com.miremex.engine.markup.Storage;
import com.miremex.engine.markup.StorageCell;
import com.miremex.engine.markup.StorageCellState;
import com.miremex.engine.markup.StorageSlot;
import com.miremex.engine.markup.rack_system.IStorageSystem;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.libraries.modules.rack_system_module.BayEnterQueue.EntryType;
import com.miremex.libraries.modules.rack_system_module.IStoragePolicy.SlotDirection;
import com.miremex.libraries.modules.rack_system_module.RackReservation.Type;
import com.miremex.libraries.modules.rack_system_module.StorageGeometryBuilder.PositionGrids;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Registers itself as the controller of the markup's descriptor while it is being built, so the
 * markup can reach it; every later call assumes the dimensions read at construction still hold.
 */
public class StorageController implements Serializable {
	/**
	 * Supplies the dimensions, rack type, accessibility flag and rotation, and reports errors
	 * through error().
	 */
	public final Storage markup;
	/**
	 * Taken from markup.getSpace() rather than from the constructor argument; used for warnings,
	 * random picks and the current time.
	 */
	private final Agent hostAgent;
	private DebugAnimator debugAnimator;
	private GeometryAnimator geometryAnimator;

	/**
	 * Set last in initialize() from the markup; it decides availability, accessibility, retrieval
	 * order and slot shift directions.
	 */
	private IStoragePolicy storagePolicy;
	//free - free, agent - reserved, occupied - stored
	private CellAPI[][][][] cellApis;

	/**
	 * Incremented by placeAgent and extractAgent and set back to zero by resetCounters.
	 */
	private int retrievedCount = 0;
	private int storedCount = 0;
	/**
	 * Net number of stored agents (up on place, down on extract); resetCounters leaves it alone
	 * because it describes current contents, and getUtilization divides it by the total cell
	 * count.
	 */
	private int occupiedCount = 0;
	
	/**
	 * Indexed by rack number, with one RackUnit per rack, in the order initialize() created them.
	 */
	@MireMexCustomSerialization
	private transient ArrayList<RackUnit> rackUnits = new ArrayList<>();

	/**
	 * The slot-entrance and path-exit grids are indexed [rack][bay] and come from
	 * StorageGeometryBuilder; the getters return copies, and a path-exit entry may be null.
	 */
	public Position[][] baySEadd;
	public Position[][] bayPEadd;
	public Position[][] baySEremove;
	public Position[][] bayPEremove;
	
	List<Path> paths = new ArrayList<>();
	
	/**
	 * Holds at most one motion per slot; putting a new one replaces and disarms the previous one,
	 * and endSlotMotion removes it.
	 */
	private Map<SlotPointer, SlotMotion> slotMotions = new HashMap<>();
	/**
	 * Cache of storage-local cell positions, filled lazily by getCellPosition.
	 */
	private final Map<CellPointer, Position> cellPositions = new HashMap<>();
	
	/**
	 * Insertion order is kept; entries are added only for FIFO flow racks, and getCellDepth and
	 * updateInSlotTargets read them.
	 */
	Map<Agent, IInSlotTargetUpdater> inSlotUpdaters = new LinkedHashMap<>();

	private static final long serialVersionUID = -8502791743034455014L;
	
	/**
	 * The host agent is taken from the markup, not from the agent argument.
	 */
	public StorageController(Storage markup, Agent agent) {
		this.markup = markup;
		this.hostAgent = markup.getSpace();
		initialize();
	}
	
	/**
	 * Example: 2 racks, 3 bays, 4 shelves and 2 cells per slot give 2 rack units and 2*3*4*2 = 48
	 * cell handles; the descriptor is linked first, geometry is built after the units exist, and
	 * the policy is chosen last.
	 */
	private void initialize() {
		Objects.requireNonNull(markup);
		// The cast requires the library descriptor to be a StorageDescriptor.
		StorageDescriptor descriptor = (StorageDescriptor) markup.getLibraryDescriptor();
		descriptor.setController(this);
		
		// The array sizes come from these four counts; every later index into cellApis relies on
		// them.
		int numOfRacks = markup.getNumberOfRacks();
		int numOfBays = markup.getNumberOfBays();
		int numOfShelves = markup.getNumberOfShelves();
		int numOfCells = markup.getNumberOfCellsPerSlot();
		cellApis = new CellAPI[numOfRacks][numOfBays][numOfShelves][numOfCells];
		
		for (int r = 0; r < numOfRacks; r++) {
			rackUnits.add(new RackUnit(markup, r, this));
			for (int b = 0; b < numOfBays; b++) {
				for (int l = 0; l < numOfShelves; l++) {
					for (int d = 0; d < numOfCells; d++) {
						cellApis[r][b][l][d] = new CellAPI(r, b, l, d);
					}
				}
			}
		}

		// Precomputes the entrance and exit positions per rack and bay once; they are not rebuilt
		// later.
		StorageGeometryBuilder builder = new StorageGeometryBuilder(markup);
		PositionGrids posGrids = builder.build();
		baySEadd = posGrids.slotEntrancesAdd;
		bayPEadd = posGrids.pathExitsAdd;
		baySEremove = posGrids.slotEntrancesRemove;

		bayPEremove = posGrids.pathExitsRemove;
		storagePolicy = RackModuleHelper.getStoragePolicy(markup);
	}

	private boolean isFifoFlowRack() {
		if (markup.getRackType() == AgentConstants.RACK_TYPE_FIFO_FLOW) {
			return true;
		}
		return false;
	}

	private boolean isLifoFlowRack() {
		if (markup.getRackType() == AgentConstants.RACK_TYPE_LIFO_FLOW) {
			return true;
		}
		return false;
	}
	
	/**
	 * Places a stored item's agent at its cell, adding the in-progress shift when its slot is
	 * moving. A positive motion depth shifts depths from that depth to the end; a negative one
	 * shifts the leading cells. With 5 cells per slot, depth 2 shifts depths 2..4, and depth -2
	 * gives end 5-2 = 3, so depths 0..2 shift.
	 */
	public void updateRackItemPosition(RackItemExtension item) {
		CellPointer p = item.getCurrentCell();
		// Items that are not in a cell have nothing to draw.
		if(p == null){
			return;
		}
		SlotPointer slot = p.slot();
		SlotDirection direction = getUnitOf(p).getSlotDirection(slot);
		Position position = getCellPosition(p);

		// A non-null slot direction is only expected while a SlotMotion for the slot is in the
		// map, because the motion's depth is read without a check.
		if (direction != null) {
			SlotMotion motion = slotMotions.get(slot);
			int start = (motion.depth > 0) ? motion.depth : 0;
			int end = markup.getNumberOfCellsPerSlot();
			if (motion.depth < 0) {
				end = end + (motion.depth); //depth is negative => subtract
			}

			if (start <= p.getDepth() && p.getDepth() < end) { //cell lies in the shifting part of the slot
				// The shift offset grows with the motion's progress, so the agent slides between
				// neighbouring cell positions.
				Point delta = RackUtils.getShiftedPointDelta(slot, slotMotions.get(slot).getProgress());
				position.add(delta);
			}
		}
		
		// Positions are computed in storage-local coordinates and converted to outer coordinates
		// only just before being applied to the agent.
		RackUtils.transformInPlaceToOuter(markup, position);
		item.getAgent().setPosition(position);
	}

	/**
	 * Returns a copy of the cached position, so callers can add offsets without changing the
	 * cache.
	 */
	private Position getCellPosition(CellPointer cell) {
		Position position = cellPositions.get(cell);
		if (position == null) {
			position = RackUtils.getAgentCellPosition(cell);
			// The key is cloned because callers such as forEachAgentInSlot reuse and mutate one
			// pointer object for several cells.
			cellPositions.put(cell.clone(), position);
		}
		return position.clone();
	}

	/**
	 * Redraws every stored agent of the slot using the current motion state.
	 */
	private void refreshSlotPositions(SlotPointer slot) {
		forEachAgentInSlot(slot, (a, p) -> updateRackItemPosition(RackItemExtension.ext(a)));
	}
	
	/**
	 * Starts the animated shift for a put; policies without a put direction need no shift, so the
	 * call does nothing for them.
	 */
	public void initiateSmoothShiftStore(SlotPointer slot, int pointDepth, Agent agent) {
		SlotDirection direction = storagePolicy.getSlotDirectionPut();
		if (direction == null) {
			return; //no need for this call
		}
		// Called only for its range check on the unit index; the result is not used.
		getRackUnit(slot.getUnit());
		// The slot is cloned because it becomes a map key and the caller's pointer may change
		// later.
		startSlotMotion(slot.clone(), pointDepth, direction, true, agent);
	}
	
	/**
	 * Sets the removal direction on the slot and, unless the removal is instant, starts a shift.
	 * For INSIDE with 5 cells and removal at depth 1 the motion depth is 1+1-5 = -3, so depths 0
	 * and 1 shift; otherwise the motion depth is the cell depth, so depth 1 shifts depths 1..4.
	 */
	private void startRemoval(CellPointer cell, boolean isInstant, Agent agent) {
		SlotPointer slot = cell.slot();

		SlotDirection direction = storagePolicy.getSlotDirectionRemove();
		if (direction != null) {
			RackUnit unit = getRackUnit(slot.getUnit());
			unit.updateSlotDirection(slot, direction);
			if (!isInstant) {
				int depth = (direction == SlotDirection.INSIDE) ? 1 + cell.getDepth() - markup.getNumberOfCellsPerSlot() : cell.getDepth();
				startSlotMotion(slot, depth, direction, false, agent);
			}
		}
	}

	/**
	 * The speed is the configured in-slot speed, or twice the moving agent's speed in metres per
	 * second; the duration is shift length divided by speed, so a length of 1.2 at speed 0.6 gives
	 * 2 seconds.
	 */
	private void startSlotMotion(SlotPointer slot, int depth, SlotDirection direction, boolean isPut, Agent agent) {
		double speed = markup.isSpecifiedInslotSpeed() ? markup.getInslotSpeed(AgentConstants.MPS) : agent.getSpeed(AgentConstants.MPS) * 2.;
		double shiftLength = RackUtils.getShiftLength(markup);
		double duration = shiftLength / speed;
		
		// Resetting the replaced motion's completion event stops it from later ending the new
		// motion on the same slot.
		SlotMotion previous = slotMotions.put(slot, new SlotMotion(slot, depth, duration, direction, isPut));
		if (previous != null) {
			previous.completionEvent.reset();
		}
		// The unit's slot direction tells updateRackItemPosition to look up this motion.
		getRackUnit(slot.getUnit()).setSlotDirection(slot, direction);
	}
	
	/**
	 * Positions are refreshed before the motion is removed and the direction cleared, because
	 * updateRackItemPosition reads the motion whenever the direction is still set.
	 */
	private void endSlotMotion(SlotPointer slot) {
		refreshSlotPositions(slot);
		SlotMotion motion = slotMotions.remove(slot);
		if (motion != null) {
			motion.completionEvent.reset();
		}
		getRackUnit(slot.getUnit()).setSlotDirection(slot, null);
	}
	
	/**
	 * Exposes the live map through a wildcard type, so callers can read each motion's progress and
	 * start depth but cannot put new entries.
	 */
	Map<? extends StorageSlot, ? extends Supplier<Pair<Double, Integer>>> getSlotMotions(){
		return slotMotions;
	}

	/**
	 * Called when a storing agent reaches its bay and narrows its reservation. Flow racks turn a
	 * bay reservation into a slot. Other rack types turn a bay or slot reservation into a cell,
	 * and a cell reservation is left as it is.
	 */
	public void onBayAccessStoring(RackItemExtension item) {
		RackReservation r = item.getReservation();
		switch (markup.getRackType()) {
			case RACK_TYPE_FIFO_FLOW:
			case RACK_TYPE_LIFO_FLOW:
				if (r.getType() == Type.BAY) {
					BayPointer b = r.getReservedBay();
					RackUnit u = getRackUnit(b.getUnit());
					SlotPointer s = storagePolicy.findNextAvailableSlotInBay(u, b, item.getAgent());
					u.reserveSlot(s, item.getAgent());
					item.reserveSlot(s);
				}
				break;
			default:
				Agent agent = item.getAgent();
				// The search is implicit (accessibility-aware) unless the reserving storage
				// ignores cell accessibility.
				boolean isImplicit = !r.getStorage().isIgnoreCellAccessibility();
				switch (r.getType()) {
					case BAY:
						reserveCellInBay(r.getReservedBay(), agent, isImplicit);
						break;
					case SLOT:
						reserveCellInSlot(r.getReservedSlot(), agent, isImplicit);
						break;
					case CELL: //no need
						break;
				}
				break;
		}
	}

	public void onBayAccessRetrieving(RackItemExtension m) {
	}

	/**
	 * Null both when the agent has no rack extension and when it has no reservation.
	 */
	public RackReservation getReservation(Agent agent) {
		RackItemExtension item = RackItemExtension.tryExt(agent);
		return item != null ? item.getReservation() : null;
	}
	
	/**
	 * Resolves the cell an item will occupy: the cell of an explicit reservation, a unit lookup
	 * through the policy for FIFO flow racks, or otherwise a reservable cell in the reserved slot
	 * or bay. Returns null without a reservation.
	 */
	public CellPointer getReservedCell(RackItemExtension item) {
		RackReservation r = item.getReservation();
		if (r == null) {
			return null;
		}
		CellPointer reservedPointer = null;
		if (r.isExplicit()) {
			reservedPointer = r.getReservedCell();
		} else if (isFifoFlowRack()) {
			RackUnit u = getRackUnit(r.getUnit());
			reservedPointer = u.findReservedCell(r, storagePolicy);
		} else {
			Agent agent = item.getAgent();
			if (r.getType() == Type.SLOT) {
				reservedPointer = findCellInSlot(r.getReservedSlot(), agent, false);
			} else if (r.getType() == Type.BAY) {
				reservedPointer = findCellInBay(r.getReservedBay(), agent, false);
			}
		}
		return reservedPointer;
	}

	/**
	 * The cell is resolved from the agent's current reservation, so it must be called before that
	 * reservation is cleared.
	 */
	public void registerAgentAddition(Agent add, boolean isNew) {
		CellPointer reservedPointer = getReservedCell(RackItemExtension.ext(add));
		placeAgent(add, reservedPointer, isNew);
	}

	/**
	 * Order matters here: LIFO slots are reset (and, for a non-final store, their running shift is
	 * ended) before the unit receives the agent, and listeners are notified last so they see
	 * updated counters, positions and colours.
	 */
	private void placeAgent(Agent add, CellPointer reservePointer, boolean isFinalStore) {
		RackUnit unit = getUnitOf(reservePointer);
		SlotDirection slotDirectionPut = storagePolicy.getSlotDirectionPut();
		if (isLifoFlowRack()) {
			unit.resetSlot(reservePointer.slot());
			if(!isFinalStore) {
				endSlotMotion(reservePointer.slot());
			}
		}
		RackItemExtension item = RackItemExtension.ext(add);
		unit.putAgent(reservePointer, add);
		item.enterCell(reservePointer);
		item.reserveCell(reservePointer);
		item.storageController = this;
		// FIFO put shifts only move the targets of agents still heading into the slot when the
		// store is final.
		if(isFifoFlowRack() && isFinalStore) updateInSlotTargets(reservePointer.slot(), slotDirectionPut);
		updateAgentPositions(reservePointer, add);
		updateDebugAnimation();
		animateAgent(item, reservePointer, true);
		storedCount++;
		occupiedCount++;
		notifyStored(add, reservePointer);
	}
	
	/**
	 * The agent is removed from the cell it currently occupies, as recorded in its extension.
	 */
	public Agent registerAgentRemoval(Agent remove, boolean isInstant) {
		CellPointer currentPointer = RackItemExtension.ext(remove).getCurrentCell();
		return extractAgent(remove, currentPointer, isInstant);
	}
	
	/**
	 * Swaps the given agent into the cell and returns the previous occupant; when the unit reports
	 * none, nothing else changes and null is returned. Otherwise the shift starts at the
	 * occupant's speed, its extension is cleared and detached, and counters, positions, colours
	 * and listeners are updated.
	 */
	private Agent extractAgent(Agent remove, CellPointer cellPointer, boolean isInstant) {
		RackUnit unit = rackUnits.get(cellPointer.getUnit());
		Agent oldAgent = unit.exchangeAgent(cellPointer, remove);
		if (oldAgent != null) {
			startRemoval(cellPointer, isInstant, oldAgent);
			RackItemExtension old = RackItemExtension.ext(oldAgent);
			old.leaveCell();
			old.clearReservation();
			old.storageController = null;
			remove.setVerticalRotation(0.);
			// In FIFO racks a removal also moves the targets of agents heading into the same slot,
			// in the removal direction.
			if (isFifoFlowRack()) {
				SlotDirection slotDirectionRemove = storagePolicy.getSlotDirectionRemove();
				updateInSlotTargets(cellPointer.slot(), slotDirectionRemove);
			}
			// A null agent means only flow racks reposition anything here, by redrawing every
			// agent left in the slot.
			updateAgentPositions(cellPointer, null);
			updateDebugAnimation();
			animateAgent(old, cellPointer, false);
			retrievedCount++;
			occupiedCount--;
			notifyRetrieved(oldAgent, cellPointer);
		}
		return oldAgent;
	}
	
	/**
	 * The storage system is told first when it is an IStorageSystem, then the markup; both receive
	 * the cell handle, not the pointer.
	 */
	private void notifyStored(Agent agent, CellPointer cell) {
		RackUnitAggregator rackSystem = markup.getStorageSystem();
		if (rackSystem instanceof IStorageSystem) {
			((IStorageSystem) rackSystem).onAgentStorage(agent, getCellApi(cell));
		}
		markup.onAgentStorage(agent, getCellApi(cell));
	}
	
	private void notifyRetrieved(Agent agent, CellPointer cell) {
		RackUnitAggregator rackSystem = markup.getStorageSystem();
		if (rackSystem instanceof IStorageSystem) {
			((IStorageSystem) rackSystem).onAgentRetrieval(agent, getCellApi(cell));
		}
		markup.onAgentRetrieval(agent, getCellApi(cell));
	}
	
	/**
	 * In flow racks every agent in the slot is moved because the slot contents shift together;
	 * other racks move only the given agent, and a null agent moves nothing.
	 */
	private void updateAgentPositions(CellPointer p, Agent a) {
		if (isFifoFlowRack() || isLifoFlowRack()) {
			forEachAgentInSlot(p.slot(), (agent, cell) -> moveAgentToCell(agent, cell));
		} else if (a != null) {
			moveAgentToCell(a, p);
		}
	}
	
	private void moveAgentToCell(Agent a, CellPointer p) {
		Position position = getCellPosition(p);
		RackUtils.transformInPlaceToOuter(markup, position);
		a.setPosition(position);
	}
	
	/**
	 * Visits each non-empty depth of the slot, passing the first reserved agent; the same pointer
	 * object is mutated for every depth, so consumers must copy it before keeping it.
	 */
	private void forEachAgentInSlot(SlotPointer slot, BiConsumer<Agent, CellPointer> consumer) {
		CellPointer c = new CellPointer();
		c.set(slot);
		RackUnit u = getRackUnit(slot.getUnit());
		for (int d = 0; d < markup.getNumberOfCellsPerSlot(); d++) {
			c.setDepth(d);
			if(!u.isCellEmptyAt(c)) {
				consumer.accept(u.getReservedAgents(c).get(0), c);
			}
		}
	}
	
	/**
	 * Created only once; later calls keep the first draw mode.
	 */
	void showDebugAnimation(ShapeDrawMode drawMode) {
		if (debugAnimator != null) return;
		debugAnimator = new DebugAnimator(markup, drawMode);
	}
	
	void showGeometryAnimation() {
		if (geometryAnimator != null) return;
		geometryAnimator = new GeometryAnimator(markup);
	}
	
	/**
	 * Only runs when a debug animator has been created.
	 */
	private void updateDebugAnimation() {
		if (debugAnimator != null) debugAnimator.scheduleUpdates();
	}

	/**
	 * With simplified animation the agent is hidden in the rack and the cell is coloured instead
	 * (agent colour on store, none on removal). LIFO slots, and FIFO slots on removal, recolour
	 * every depth because the agents shifted.
	 */
	private void animateAgent(RackItemExtension agent, CellPointer cell, boolean isStored) {
		boolean simplifyAnimation;
		RackUnitAggregator storageSystem = markup.getStorageSystem();
		if( storageSystem instanceof IStorageSystem) {
			simplifyAnimation = ((IStorageSystem) storageSystem).isSimplifiedAnimation(markup);
		}
		else {
			simplifyAnimation = markup.isSimplifiedAgentAnimation();
		}
		if (simplifyAnimation) {
			updateColor(cell, isStored ? agent.getAgent().getColor() : null);
			agent.setShowInRack(!isStored);

			if((!isStored && isFifoFlowRack()) || isLifoFlowRack()){
				RackUnit unit = getUnitOf(cell);
				CellPointer iter = cell.clone();
				for(int depth = 0; depth < markup.getNumberOfCellsPerSlot(); depth++) {
					iter.setDepth(depth);
					updateColor(iter, !unit.isCellEmptyAt(iter) ? unit.getReservedAgents(iter).get(0).getColor() : null);
				}
			}
		}
	}
	
	private void updateColor(CellPointer cell, Color c) {
		markup.updateColorMap(cell.getUnit(), cell.getBay(), cell.getLevel(), cell.getDepth(), c);
	}

	/**
	 * Reads the cell load from the rack unit with no range check on the indices.
	 */
	double getCellValue(int rack, int bay, int level, int depth) {
		return rackUnits.get(rack).getCellLoad(bay, level, depth);
	}

	public Position getSlotEntranceAdd(final int rack, final int bay) {
		return new Position(baySEadd[rack][bay]);
	}
	
	/**
	 * Target depth for a put; in FIFO racks it is lowered by the number of other registered agents
	 * bound for the same slot. A reserved depth of 4 with two such agents gives 2. Every
	 * registered agent must hold a slot reservation.
	 */
	private int getCellDepth(Agent agent) {
		RackItemExtension item = RackItemExtension.ext(agent);
		CellPointer c = getReservedCell(item);
		int depth = c.getDepth();
		
		if (isFifoFlowRack()) {
			depth -= inSlotUpdaters.entrySet().stream()
					.filter(a -> item.getAgent() != a.getKey())
					.filter(a -> RackItemExtension.ext(a.getKey()).getReservation().getReservedSlot().equals(c.slot()))
					.count();
		}
		return depth;
	}
	
	/**
	 * Builds the put target from the reserved slot and the adjusted depth, and reports an internal
	 * error when that cell is outside the storage.
	 */
	public RackProgram getProgramPut(IProgramInfo programInfo, boolean isScheduledCall) {
		int depth = getCellDepth(programInfo.getAgent());
		
		SlotPointer s = programInfo.getAgent().ext(RackItemExtension.class).getReservation().getReservedSlot();
		CellPointer cell = new CellPointer(markup, s.getUnit(), s.getBay(), s.getLevel(), depth);
		if (!cell.isValid()) {
			markup.error("Internal error: cannot calculate target cell");
		}
		
		programInfo.setTarget(cell);
		return storagePolicy.getProgram(programInfo, RackProgramType.PROGRAM_PUT, isScheduledCall);
	}
	
	/**
	 * For a store, asks the policy with no agent; otherwise uses the same unit test as
	 * hasFreeCell.
	 */
	public boolean hasAvailableCells(boolean calledByStore) {
		if (calledByStore) {
			return rackUnits.stream().anyMatch(r -> storagePolicy.hasAvailableCellsInAnyBay(r, null));
		} else {
			return rackUnits.stream().anyMatch(r -> r.containsAgent(null));
		}
	}
	
	/**
	 * Same as the overload above, but the given agent is passed to the policy and to the unit
	 * test.
	 */
	public boolean hasAvailableCells(Agent agent, boolean forStorageRequest) {
		if (forStorageRequest) {
			return rackUnits.stream().anyMatch(r -> storagePolicy.hasAvailableCellsInAnyBay(r, agent));
		} else {
			return rackUnits.stream().anyMatch(r -> r.containsAgent(agent));
		}
	}

	/**
	 * Reports an out-of-range index through the markup before indexing the list.
	 */
	public RackUnit getRackUnit(final int rackUnit) {
		if (rackUnit < 0 || rackUnit >= rackUnits.size()) {
			markup.error(INVALID_RANGE_ADDRESS.getMessage(RackModuleHelper.unitToString(markup, rackUnit)));
		}
		return rackUnits.get(rackUnit);
	}
	
	/**
	 * Indexes the unit list directly, with no range check.
	 */
	private RackUnit getUnitOf(CellPointer cell) {
		return rackUnits.get(cell.getUnit());
	}
	
	/**
	 * Requires explicit cell operations to be supported; canReserve may warn and return without
	 * reserving.
	 */
	private void reserveCell(CellPointer pointer, Agent agent) {
		RackUtils.ensureExplicitCellOperationSupported(markup, "Internal error: unsupported operation for specified rackType");
		RackItemExtension item = RackItemExtension.ext(agent);
		if(!canReserve(item, pointer)) return;

		rackUnits.get(pointer.getUnit()).reserveCell(pointer, agent);
		item.reserveCell(pointer);
		updateDebugAnimation();
	}
	
	
	/**
	 * An agent with any existing reservation is reported as an internal error; the bay must be
	 * reservable for this agent before both the unit and the extension record it.
	 */
	public void reserveBay(final BayPointer bayPointer, Agent agent) {
		if(RackItemExtension.ext(agent).getReservation() != null) {
			markup.error("Internal error in storage reservations");
		}
		RackItemExtension item = RackItemExtension.ext(agent);
		if(!canReserve(item, bayPointer)) return;
		RackUnit u = rackUnits.get(bayPointer.getUnit());
		if(!u.isBayAvailableFor(bayPointer, agent)) {
			RackModuleHelper.highlightBay(bayPointer);
			markup.error(RANGE_HAS_NO_RESERVABLE_CELLS.getMessage(bayPointer));
		}
		u.reserveBay(bayPointer, agent);
		item.reserveBay(bayPointer);
		updateDebugAnimation();
	}

	/**
	 * An existing BAY reservation may be narrowed to a slot, but an existing CELL or SLOT
	 * reservation is reported as an internal error.
	 */
	public void reserveSlot(SlotPointer slot, Agent agent) {
		RackReservation r = RackItemExtension.ext(agent).getReservation();
		if(r != null && (r.getType() == Type.CELL || (r.getType() == Type.SLOT))) {
			markup.error("Internal error in storage reservations");
		}
		RackItemExtension item = RackItemExtension.ext(agent);
		if(!canReserve(item, slot)) return;
		RackUnit u = rackUnits.get(slot.getUnit());
		if(!u.isSlotAvailableFor(slot, agent)) {
			RackModuleHelper.highlightSlot(slot);
			markup.error(RANGE_HAS_NO_RESERVABLE_CELLS.getMessage(slot));
		}
		u.reserveSlot(slot, agent);
		item.reserveSlot(slot);
		updateDebugAnimation();
	}
	
	
	/**
	 * A reservation held in another storage only produces a warning and is kept; a matching one is
	 * removed from its unit by type and then cleared on the extension.
	 */
	public void unreserve(Agent cleaner) {
		Objects.requireNonNull(cleaner, "null reservator");
		RackItemExtension item = RackItemExtension.ext(cleaner);
		if(!canCancelReservation(item)) return;
		RackReservation r = item.getReservation();
		if (r == null || r.getStorage() != markup) {
			hostAgent.warning(RESERVATION_FOR_AGENT_NOT_FOUND_INSIDE.getMessage(), cleaner, markup.getName());
		} else {
			// Called only for its range check on the reserved unit.
			getRackUnit(r.getUnit());
			switch (r.getType()) {
				case BAY:
					cancelBayReservation(r.getReservedBay(), cleaner);
					break;
				case SLOT:
					cancelSlotReservation(r.getReservedSlot(), cleaner);
					break;
				case CELL:
					cancelCell(r.getReservedCell(), cleaner);
					break;
				default:
					break;
			}
			item.clearReservation();
		}
	}
	
	private void cancelCell(CellPointer cell, Agent cleaner) {
		rackUnits.get(cell.getUnit()).removeAgent(cell, cleaner);
		updateDebugAnimation();
	}
	
	private void cancelBayReservation(final BayPointer bayPointer, final Agent cleaner) {
		rackUnits.get(bayPointer.getUnit()).removeBayReservation(bayPointer, cleaner);
		updateDebugAnimation();
	}
	
	private void cancelSlotReservation(final SlotPointer slotPointer, final Agent cleaner) {
		rackUnits.get(slotPointer.getUnit()).removeSlotReservation(slotPointer, cleaner);
		updateDebugAnimation();
	}
	
	/**
	 * For a store, uses the first available bay and its next available slot; otherwise the first
	 * bay with an available slot and its next reservable slot. Returns null when no bay qualifies.
	 */
	public SlotPointer findNextAvailableSlotInUnit(int unit, Agent agent, boolean isStore) {
		SlotPointer s = null;
		BayPointer b = null;
		if(isStore) {
			b = storagePolicy.findFirstAvailableBay(rackUnits.get(unit), agent);
			s = b == null ? null : storagePolicy.findNextAvailableSlotInBay(rackUnits.get(unit), b, agent);
		} else {
			b = storagePolicy.findFirstBayWithAvailableSlot(rackUnits.get(unit), agent);
			s = b == null ? null : storagePolicy.findNextReservableSlotInBay(rackUnits.get(unit), b, agent);
		}
		return s;
	}

	private SlotPointer findSlotInBay(BayPointer bayPointer, Agent agent, boolean isStore) {
		if(isStore) {
			return storagePolicy.findNextAvailableSlotInBay(rackUnits.get(bayPointer.getUnit()), bayPointer, agent);
		} else {
			return storagePolicy.findNextReservableSlotInBay(rackUnits.get(bayPointer.getUnit()), bayPointer, agent);
		}
	}

	/**
	 * Asks the unit for the inside cell of the slot.
	 */
	CellPointer findInsideCell(SlotPointer slot) {
		RackUnit unit = getRackUnit(slot.getUnit());
		return unit.findInsideCell(slot);
	}

	public Position getSlotEntranceRemove(final int rack, final int bay) {
		return new Position(baySEremove[rack][bay]);
	}

	/**
	 * Moves the entrance by half the agent's length, converted from metres to pixels, toward the
	 * side the rack is accessed from. For example, a half-length of 10 gives (10, 0) for right
	 * access or (-10, 0) otherwise, rotated by the storage rotation before being added.
	 */
	public Position getLengthAdjustedSlotEntrance(final int rack, final int bay, final Agent agent, final boolean add) {
		Position p = add ? new Position(getSlotEntranceAdd(rack, bay)) : new Position(getSlotEntranceRemove(rack, bay));
		double length = markup.getSpace().toPixels(agent.getLength(), METER) / 2;

		int right = (add ? markup.isUnitAccessibleFromRightAdd(rack) : markup.isUnitAccessibleFromRightRemove(rack)) ? 1 : -1;
		Point p1 = new Point(length * right, 0);
		RackUtils.rotateInPlace(p1, markup.getRotation());
		p.add(p1);
		return p;
	}

	/**
	 * Null when the geometry has no path exit for this rack and bay.
	 */
	public Position getPathExitAdd(final int rack, final int bay) {
		return bayPEadd[rack][bay] != null ? new Position(bayPEadd[rack][bay]) : null;
	}

	public Position getPathExitRemove(final int rack, final int bay) {
		return bayPEremove[rack][bay] != null ? new Position(bayPEremove[rack][bay]) : null;
	}

	public Collection<SlotPointer> getAvailableSlots() {
		return getAvailableSlots(null);
	}
	
	/**
	 * When accessibility matters, the policy lists the reservable slots; when it is ignored, each
	 * unit collects its own. The optional agent is passed to both.
	 */
	public Collection<SlotPointer> getAvailableSlots(Agent agentForDynamicStorage) {
		Collection<SlotPointer> result = new ArrayList<>();
		boolean implicit = !markup.isIgnoreCellAccessibility();
		for(RackUnit unit: rackUnits) {
			if(implicit) {
				result.addAll(storagePolicy.getReservableSlots(unit, agentForDynamicStorage));
			} else {
				unit.collectReservableSlots(result, agentForDynamicStorage);
			}
		}
		return result;
	}

	/**
	 * The target cell comes from the agent's reservation, so the reservation must still be in
	 * place.
	 */
	public RackProgram getProgramRemove(IProgramInfo programInfo, boolean onScheduled) {
		
		Agent agent = programInfo.getAgent();
		RackItemExtension item = RackItemExtension.ext(agent);
		CellPointer cell = getReservedCell(item); //depends on agent and reservations 
		if (!cell.isValid()) {
			markup.error("Internal error: cannot calculate target cell");
		}

		programInfo.setTarget(cell);
		return storagePolicy.getProgram(programInfo, RackProgramType.PROGRAM_REMOVE, onScheduled);
	}
	
	/**
	 * Requires the item to be stored; with accessibility ignored any stored item counts as
	 * reachable.
	 */
	public boolean isAccessibleToRetrieve(RackItemExtension item) {
		CellPointer p = item.getCurrentCell();
		
		return  p.getStorage().isIgnoreCellAccessibility()
				||
				storagePolicy.isAccessibleToRemove(getRackUnit(p.getUnit()), p);
	}

	/**
	 * Assumes the cell has at least one reserved agent and returns the first.
	 */
	Agent getAgentAt(CellPointer cell) {
		return getUnitOf(cell).getReservedAgents(cell).get(0);
	}
	
	/**
	 * Walks cells in the policy's increment order, starting from null and stopping when the policy
	 * returns null.
	 */
	List<Agent> getAllAgents(){
		List<Agent> result = new ArrayList<>();
		for(CellPointer iter = storagePolicy.increment(null, rackUnits); iter != null; iter = storagePolicy.increment(iter, rackUnits)) {
			result.addAll(getUnitOf(iter).getReservedAgents(iter));
		}
		return result;
	}
	
	/**
	 * Same walk as getAllAgents, keeping only agents in cells the policy can reach for removal, or
	 * all of them when accessibility is ignored.
	 */
	List<Agent> getAccessibleAgents(){
		List<Agent> result = new ArrayList<>();
		for(CellPointer iter = null; (iter = storagePolicy.increment(iter, rackUnits)) != null;) {
			RackUnit u = getUnitOf(iter);
			boolean isImplicit = iter.getStorage().isIgnoreCellAccessibility() || storagePolicy.isAccessibleToRemove(u, iter);
			if(isImplicit) {
				result.addAll(u.getReservedAgents(iter));
			}
		}
		return result;
	}
	
	/**
	 * Preallocates for every cell (cells per slot times shelves times bays times racks), but only
	 * the cells the policy's increment visits are added.
	 */
	List<StorageCell> getAllCells() {
		List<StorageCell> resultList = new ArrayList<StorageCell>(markup.getNumberOfCellsPerSlot() * markup.getNumberOfShelves()
				* markup.getNumberOfBays() * markup.getNumberOfRacks());
		for (CellPointer cp = storagePolicy.increment(null, rackUnits); cp != null; cp = storagePolicy.increment(cp, rackUnits)) {
			resultList.add(getCellApi(cp));
		}
		return resultList;
	}
	
	/**
	 * Reports an error when the slot has no usable cell; a null from the cell search after that
	 * check is treated as an internal error and thrown.
	 */
	private CellAPI reserveCellInSlot(SlotPointer slot, Agent agent, boolean isImplicit) {
		RackUtils.ensureExplicitCellOperationSupported(markup, "Internal error: unsupported operation for specified rackType");
		if(!slotHasAvailableCells(slot, agent, isImplicit)) {
			RackModuleHelper.highlightSlot(slot);
			markup.error(THERE_ARE_NO_AVAILABLE_CELLS_IN_RANGE.getMessage(slot));
		}
		CellPointer cell = findCellInSlot(slot, agent, isImplicit);
		if (cell != null) {
			reserveCell(cell, agent);
			return getCellApi(cell);
		} else {
			RackModuleHelper.highlightSlot(slot);
			throw new RuntimeException("Internal error: Couldn't find available cell in slot");
		}
	}

	/**
	 * Same checks as reserveCellInSlot, widened to the bay; findCellInBay throws when it finds no
	 * slot or cell.
	 */
	private CellAPI reserveCellInBay(BayPointer bay, Agent agent, boolean isImplicit) {
		RackUtils.ensureExplicitCellOperationSupported(markup, "Internal error: unsupported operation for specified rackType");
		if(!bayHasAvailableCells(bay, agent, isImplicit)) {
			RackModuleHelper.highlightBay(bay);
			markup.error(THERE_ARE_NO_AVAILABLE_CELLS_IN_RANGE.getMessage(bay));
		}
		CellPointer c = findCellInBay(bay, agent, isImplicit);
		reserveCell(c, agent);
		return getCellApi(c);
	}
	
	/**
	 * The implicit flag also selects the slot search: implicit uses the next available slot,
	 * otherwise the next reservable one. Both not-found cases highlight the range and throw.
	 */
	private CellPointer findCellInBay(BayPointer bay, Agent agent, boolean isImplicit) {
		SlotPointer s = findSlotInBay(bay, agent, isImplicit);
		if (s != null) {
			CellPointer c = findCellInSlot(s, agent, isImplicit);
			if(c != null) {
				return c;
			} else {
				RackModuleHelper.highlightSlot(s);
				throw new RuntimeException("Internal error: Couldn't find available cell in slot");
			}
		} else {
			RackModuleHelper.highlightBay(bay);
			throw new RuntimeException("Internal error: Couldn't find available slot in bay");
		}
	}

	/**
	 * Implicit searches ask the policy for the next available cell; otherwise for the next
	 * reservable one.
	 */
	private CellPointer findCellInSlot(SlotPointer slot, Agent agent, boolean isImplicit) {
		if (isImplicit) {
			return storagePolicy.findNextAvailableCellInSlot(rackUnits.get(slot.getUnit()), slot, agent);
		} else {
			return storagePolicy.findNextReservableCellInSlot(rackUnits.get(slot.getUnit()), slot, agent);
		}
	}
	
	/**
	 * Picks uniformly from the reservable slots (or the available ones when accessibility is
	 * ignored) using the host agent's random source; an empty set is reported as an error first.
	 */
	StorageSlot getRandomSlot() {
		Collection<SlotPointer> slots = new ArrayList<>();
		if(!markup.isIgnoreCellAccessibility()) {
			for(RackUnit unit: rackUnits) {
				slots.addAll(storagePolicy.getReservableSlots(unit, null));
			}
		} else {
			for(RackUnit unit: rackUnits) {
				slots.addAll(storagePolicy.getAvailableSlots(unit, null));
			}
		}

		if (slots.isEmpty()) {
			markup.error(NO_AVAILABLE_CELLS.getMessage());
		}
		SlotPointer s = hostAgent.getRandom(slots);
		return s;
	}
	
	/**
	 * Builds the candidate list per unit from the policy, then picks one with the host agent's
	 * random source.
	 */
	StorageCell getRandomCell() {
		RackUtils.ensureExplicitCellOperationSupported(markup, UNSUPPORTED_EXPLICIT_CELL_UNIVERSAL_OPERATION.getMessage(markup.getName()));
		Collection<CellPointer> slots = new ArrayList<>();
		if(!markup.isIgnoreCellAccessibility()) {
			for(RackUnit unit: rackUnits) {
				slots.addAll(storagePolicy.findNextAvailableCells(unit));
			}
		} else {
			for(RackUnit unit: rackUnits) {
				slots.addAll(storagePolicy.findNextReservableCells(unit));
			}
		}

		if (slots.isEmpty()) {
			markup.error(NO_AVAILABLE_CELLS.getMessage());
		}
		CellPointer p = hostAgent.getRandom(slots);
		return getCellApi(p);
	}
	
	/**
	 * Each cell's state is computed fresh by its handle, so these lists reflect the contents at
	 * call time.
	 */
	List<StorageCell> getCellsInRack(StorageCellState state, int rack) {
		return streamRackCells(rack).filter(c -> c.getState() == state).collect(Collectors.toList());
	}
	
	List<StorageCell> getCellsInBay(StorageCellState state, BayPointer bay) {
		return streamBayCells(bay.getUnit(), bay.getBay()).filter(c -> c.getState() == state).collect(Collectors.toList());
	}
	
	List<StorageCell> getCellsInSlot(StorageCellState state, SlotPointer slot) {
		return Arrays.stream(cellApis[slot.getUnit()][slot.getBay()][slot.getLevel()])
				.filter(c -> c.getState() == state)
				.collect(Collectors.toList());
	}
	
	/**
	 * When accessibility matters the policy is asked without an agent; otherwise the unit test
	 * uses the given agent.
	 */
	public boolean unitHasAvailableCells(int rack, Agent agent) {
		boolean implicit = !markup.isIgnoreCellAccessibility();
		if(implicit) {
			return storagePolicy.hasAvailableCellsInAnyBay(rackUnits.get(rack), null);
		} else {
			return rackUnits.get(rack).containsAgent(agent);
		}
	}
	
	/**
	 * Implicit checks go through the policy; otherwise the unit decides whether the bay is
	 * available for the agent.
	 */
	private boolean bayHasAvailableCells(BayPointer bay, Agent agent, boolean implicit) {
		if(implicit) {
			return storagePolicy.hasAvailableCellsInBay(rackUnits.get(bay.getUnit()), bay, agent);
		} else {
			return rackUnits.get(bay.getUnit()).isBayAvailableFor(bay, agent);
		}
	}
	
	private boolean slotHasAvailableCells(SlotPointer slot, Agent agent, boolean implicit) {
		if(implicit) {
			return storagePolicy.canReserveSlot(rackUnits.get(slot.getUnit()), slot, agent);
		} else {
			return rackUnits.get(slot.getUnit()).isSlotAvailableFor(slot, agent);
		}
	}
	
	/**
	 * Unlike other API accepting target as parameters, this method accepts bay position to points out which orientation is desired
	 */
	Position getBaySlotEntrance(int rack, int bay, boolean isStore) {
		// Validates the rack and bay, then returns a copy of the store or retrieve entrance.
		if (!BayPointer.isValid(markup, rack, bay)) {
			markup.error(INVALID_RANGE_ADDRESS.getMessage(new BayPointer(markup, rack, bay)));
		}
		
		Position result;
		if (isStore) {
			result = baySEadd[rack][bay];
		}
		else {
			result = baySEremove[rack][bay];
		}
		return new Position(result);
	}
	
	/**
	 * Validates the address before indexing the handle array.
	 */
	StorageCell getCell(int rack, int bay, int level, int deep) {
		if(!CellPointer.isValid(markup, rack, bay, level, deep)) {
			markup.error(RackModuleMessages.Error.INVALID_CELL_ADDRESS.getMessage(new CellPointer(markup, rack, bay, level, deep)));
		}
		return cellApis[rack][bay][level][deep];
	}
	
	/**
	 * Indexes the handle array directly, with no validation.
	 */
	private CellAPI getCellApi(CellPointer cell) {
		return cellApis[cell.getUnit()][cell.getBay()][cell.getLevel()][cell.getDepth()];
	}
	
	/**
	 * Flattens the handles in rack, bay, shelf, depth order.
	 */
	private Stream<CellAPI> streamAllCells(){
		return Arrays.stream(cellApis)
				.flatMap(a -> Arrays.stream(a))
				.flatMap(a -> Arrays.stream(a))
				.flatMap(a -> Arrays.stream(a));
	}
	
	private Stream<CellAPI> streamRackCells(int rack){
		return Arrays.stream(cellApis[rack])
				.flatMap(a -> Arrays.stream(a))
				.flatMap(a -> Arrays.stream(a));
	}
	
	private Stream<CellAPI> streamBayCells(int rack, int bay){
		return Arrays.stream(cellApis[rack][bay])
				.flatMap(a -> Arrays.stream(a));
	}
	
	/**
	 * FIFO flow racks let only store entries into a bay; every other rack type admits both kinds.
	 */
	private boolean canEnterBay(EntryType type) {
		boolean result = true;
		if(markup.getRackType() == AgentConstants.RACK_TYPE_FIFO_FLOW) {
			result = type == EntryType.STORE;
		}
		return result;
	}
	
	/**
	 * With accessibility ignored nothing can block a retrieval.
	 */
	Collection<Agent> getRetrieveBlockers(CellPointer cell) {
		if(markup.isIgnoreCellAccessibility()) {
			return Collections.emptyList();
		}
		return storagePolicy.getRetrieveBlockers(getUnitOf(cell), cell);
	}

	/**
	 * Schedules the next bay entry, with the entry permission computed for a retrieval.
	 */
	void requestBayRetrieval(BayPointer p) {
		RackUnit u = getRackUnit(p.getUnit());
		u.scheduleEnter(p.getBay(), canEnterBay(EntryType.RETRIEVE));
	}

	void enterBayQueue(BayPointer p, EntryType type, boolean canPreempt) {
		RackUnit u = getRackUnit(p.getUnit());
		u.drainQueue(p.getBay(), canEnterBay(type), canPreempt);
	}
	
	void enterBayQueueWithListener(BayPointer p, EntryType type, Agent agent, IBayQueueListener listener, boolean canPreempt) {
		RackUnit u = getRackUnit(p.getUnit());
		u.enqueueAgent(p.getBay(), canEnterBay(type), type, agent, listener, canPreempt);
	}
	
	void requestBayEntry(Agent agent, BayPointer p, EntryType type) {
		RackUnit u = getRackUnit(p.getUnit());
		u.takeAgent(agent, p, canEnterBay(type));
	}
	
	/**
	 * Only reservations held in this storage schedule a bay entry; the bay is taken from the
	 * reservation.
	 */
	void requestReservedBayEntry(Agent ag, EntryType type) {
		RackReservation r = RackItemExtension.ext(ag).getReservation();
		if(r != null && r.getStorage() == markup) {
			RackUnit u = getRackUnit(r.getUnit());
			int bay = r.getReservedBay().getBay();
			u.scheduleEnter(bay, canEnterBay(type));
		}
	}
	
	/**
	 * Reservations of agents being put in or already stored stay in place; a warning is issued
	 * instead.
	 */
	private boolean canCancelReservation(RackItemExtension item) {
		if (item.isInsidePutInternal() || item.isStored()) {
			String message = RackModuleMessages.ApiMessage.RESERVATION_CANNOT_BE_CANCELED.getMessage();
			hostAgent.warning(message, item.getAgent());
			return false;
		}
		return true;
	}

	/**
	 * A stored agent gets a warning, and an agent already being put in gets an error naming its
	 * current reservation; in both cases nothing is reserved.
	 */
	private boolean canReserve(RackItemExtension item, Object target) {
		if(item.isStored()) {
			hostAgent.warning(CANNOT_RESERVE_ALREADY_STORED.getMessage(), item.getAgent());
			return false;
		}
		if (item.isInsidePutInternal()) {
			RackReservation r = item.getReservation();
			markup.error(
					RackModuleMessages.Error.CANNOT_STORE_OR_RESERVE_BECAUSE_HAS_ALREADY_RESERVED_ANOTHER.getMessage(item.getAgent(), target, r.toAddressString()));
			return false;
		}
		return true;
	}

	/**
	 * Reports an empty or invalid cell. In flow racks the check supplied by the caller chooses the
	 * message: when it is true (for example, the unit still holds agents), the flow restriction is
	 * reported instead of an empty range.
	 */
	private boolean checkRetrievable(RackUnit unit, CellPointer c, BooleanSupplier storedFristCheck, Runnable highlight, Object target) {
		if (c == null || !c.isValid()) {
			highlight.run();

			String message;
			if ((isFifoFlowRack() || isLifoFlowRack()) && storedFristCheck.getAsBoolean()) {
				message = CANNOT_RETRIEVE_FLOW_RESTRICTION_2.getMessage(target);
			} else {
				message = CANNOT_RETRIEVE_RANGE_IS_EMPTY.getMessage(target);
			}
			markup.error(message);
			return false;
		}
		return true;
	}

	/**
	 * If an agent is both storing and retrieving, the retrieving warning wins because it is
	 * assigned last.
	 */
	private boolean checkStoreAllowed(Agent agent) {
		RackItemExtension item = RackItemExtension.ext(agent);
		String warning = null;
		if(item.isInsidePutInternal() || item.isStored()) {
			warning=RackModuleMessages.ApiMessage.STORE_API_CALLED_WHEN_STORING.getMessage();
		}
		if(item.isInsideRemoveInternal()) {
			warning = RackModuleMessages.ApiMessage.STORE_API_CALLED_WHEN_RETRIEVING.getMessage();
		}
		if(warning != null) {
			hostAgent.warning(warning, agent);
			return false;
		}
		return true;
	}

	/**
	 * The shelf and cell arguments are passed as level and depth.
	 */
	List<Agent> getAgentsInCell(int rack, int bay, int shelf, int cell) {
		RackUnit u = getRackUnit(rack);
		return u.getReservedAgents(new CellPointer(markup, rack, bay, shelf, cell));
	}
	
	/**
	 * Returns the agent together with its cell, or null after a warning when a retrieval is
	 * already running. Agents not stored in this storage are reported. Flow racks also report
	 * cells the policy cannot reach and blocked slots before the agent is taken out.
	 */
	Pair<Agent, CellPointer> prepareAgentRetrieval(Agent agent) {
		RackItemExtension item = RackItemExtension.tryExt(agent);
		if (item != null && item.isInsideRemoveInternal()) {
			String message = RackModuleMessages.ApiMessage.RETRIEVE_API_CALLED_WHEN_RETRIEVING.getMessage();
			hostAgent.warning(message, agent);
			return null;
		}
		CellPointer cell;
		if ((item == null) || ((cell = item.getCurrentCell()) == null) || cell.getStorage() != markup) {
			markup.error(CANNOT_RETRIEVE_AGENT_NOT_STORED_IN_THE_STORAGE.getMessage(agent, markup.getName()));
			return null;
		}
		
		if(isFifoFlowRack() || isLifoFlowRack()) {
			if(!storagePolicy.isAccessibleToRemove(getUnitOf(cell), cell) || getRackUnit(cell.getUnit()).isSlotBlocked(cell.slot())) {
				RackModuleHelper.highlightCell(cell);
				markup.error(CANNOT_RETRIEVE_FLOW_RESTRICTION.getMessage(agent, cell, markup.getName()));
			}
		}
		return new Pair<Agent, CellPointer>(takeAgentFromCell(cell), cell);
	}
	
	/**
	 * The policy chooses the cell; the check reports a flow restriction when bays still hold
	 * agents.
	 */
	Pair<Agent, CellPointer> prepareUnitRetrieval(int unit) {
		RackUnit u = getRackUnit(unit);
		CellPointer c = storagePolicy.findNextCellToRetrieve(u);
		checkRetrievable(u, c, () -> !u.areAllBaysEmpty(), () -> RackModuleHelper.highlightUnit(markup, unit), RackModuleHelper.unitToString(markup, unit));
		Agent agent = takeAgentFromCell(c);
		return new Pair<Agent, CellPointer>(agent, c);
	}
	
	/**
	 * Same as the unit case, limited to one bay; the restriction check uses whether that bay is
	 * empty.
	 */
	Pair<Agent, CellPointer> prepareBayRetrieval(BayPointer bay) {
		RackUnit u = getRackUnit(bay.getUnit());
		CellPointer c = storagePolicy.findNextCellToRetrieve(u, bay);
		checkRetrievable(u, c, () -> !u.isBayEmpty(bay.getBay()), () -> RackModuleHelper.highlightBay(bay), bay);
		Agent agent = takeAgentFromCell(c);
		return new Pair<Agent, CellPointer>(agent, c);
	}
	
	/**
	 * For a slot, the flow-restriction message is chosen when the slot is blocked.
	 */
	Pair<Agent, CellPointer> prepareSlotRetrieval(SlotPointer slot) {
		RackUnit u = getRackUnit(slot.getUnit());
		CellPointer c = storagePolicy.findNextCellToRetrieve(u, slot);
		checkRetrievable(u, c, () -> u.isSlotBlocked(slot), () -> RackModuleHelper.highlightSlot(slot), slot);
		Agent agent = takeAgentFromCell(c);
		return new Pair<Agent, CellPointer>(agent, c);
	}

	/**
	 * Returns null, with no side effects, for an empty cell. Otherwise the first agent is
	 * extracted instantly (no shift motion) and the bay queue is scheduled for the next entry.
	 */
	private Agent takeAgentFromCell(CellPointer cell) {
		RackUnit unit = getUnitOf(cell);
		List<Agent> list = unit.getReservedAgents(cell);
		if(list == null || list.isEmpty()) {
			return null;
		}
		Agent agent = list.get(0);
		extractAgent(agent, cell, true);
		requestBayRetrieval(cell.slot().bay());
		return agent;
	}
	
	

	/**
	 * Requires a reservation; explicit ones also need explicit cell support. The agent is then
	 * placed as a final store and the reserved bay's queue is scheduled.
	 */
	private void finalizeReservation(Agent agent) {
		RackReservation r = getReservation(agent);
		if(r.isExplicit()) {
			RackUtils.ensureExplicitCellOperationSupported(markup, UNSUPPORTED_EXPLICIT_CELL_RESERVATION.getMessage(markup.getName()));
		}
		registerAgentAddition(agent, true);
		requestBayRetrieval(r.getReservedBay());
	}

	/**
	 * Without a reservation, the first unit (lowest index) with available cells is chosen and its
	 * next reservable slot is reserved; a reservation in another storage is reported.
	 */
	void storeAgent(Agent agent) {
		if(!checkStoreAllowed(agent)) {
			return;
		}
		RackReservation r = getReservation(agent);
		if (r == null) { //quick storage
			int rack = -1;
			for (int i = 0; i < rackUnits.size(); i++) {
				if (unitHasAvailableCells(i, agent)) {
					rack = i;
					break;
				}
			}
			if (rack == -1) {
				markup.error(CANNOT_BE_STORED_NO_AVAILABLE.getMessage(agent, markup.getName()));
			}
			reserveSlot(findNextAvailableSlotInUnit(rack, agent, false), agent);
		} else if(r.getStorage() != markup) {
			markup.error(RackModuleMessages.Error.CANNOT_STORE_OR_RESERVE_BECAUSE_HAS_ALREADY_RESERVED_ANOTHER.getMessage(agent, markup.getName(), r.toAddressString()));
		}
		finalizeReservation(agent);
	}
	
	/**
	 * A reservation compatible with the slot only produces a warning and the method returns
	 * without storing.
	 */
	void storeAgentInSlot(Agent agent, SlotPointer slot) {
		if(!checkStoreAllowed(agent)) {
			return;
		}
		RackReservation r = getReservation(agent);
		if (r != null) {
			//check if compatible
			if (r.isCompatible(slot)) {
				hostAgent.warning(AGENT_ALREADY_HAS_RESERVATION_IN_RANGE.getMessage(agent));
				return;
			} else {
				markup.error(CANNOT_BE_STORED_HAS_ALREADY_RESERVED.getMessage(agent, slot, r.toAddressString()));
			}
			
			switch (r.getType()) {
				case BAY:
					RackUnit u = getRackUnit(slot.getUnit());
					if(u.isSlotAvailableFor(slot, agent)) {
						CellPointer p = reserveCellInSlot(slot, agent, false).cellPointer;
					} else {
						RackModuleHelper.highlightSlot(slot);
						markup.error(CANNOT_BE_STORED_NO_AVAILABLE.getMessage(agent, slot));
					}
					break;
				case CELL:
					r.getReservedCell();
					break;
				case SLOT:
					CellPointer p = reserveCellInSlot(slot, agent, false).cellPointer;
					break;
				default:
					break;
			}
			
			
		} else {
			// With no reservation, the slot must have reservable cells for this agent before it is
			// reserved.
			if(!slotHasAvailableCells(slot, agent, false)) {
				RackModuleHelper.highlightSlot(slot);
				markup.error(CANNOT_BE_STORED_NO_AVAILABLE.getMessage(agent, slot));
			}
			reserveSlot(slot, agent);
		}
		finalizeReservation(agent);
	}
	
	/**
	 * A compatible reservation warns and returns; without one, the bay's next reservable slot is
	 * reserved.
	 */
	void storeAgentInBay(Agent agent, BayPointer bayPointer) {
		if(!checkStoreAllowed(agent)) {
			return;
		}
		RackReservation r = getReservation(agent);
		if (r != null) {
			if (r.isCompatible(bayPointer)) {
				hostAgent.warning(AGENT_ALREADY_HAS_RESERVATION_IN_RANGE.getMessage(agent));
				return;
			} else {
				markup.error(CANNOT_BE_STORED_HAS_ALREADY_RESERVED.getMessage(agent, bayPointer, r.toAddressString()));
			}
		} else {
			SlotPointer s = findSlotInBay(bayPointer, agent, false);
			if (s == null || !s.isValid()) {
				RackModuleHelper.highlightBay(bayPointer);
				markup.error(CANNOT_BE_STORED_NO_AVAILABLE.getMessage(agent, bayPointer));
			}
			reserveSlot(s, agent);
		}
		finalizeReservation(agent);
	}
	
	/**
	 * A reservation compatible with the rack is kept and used as it is; without one, the rack's
	 * next reservable slot is reserved.
	 */
	void storeAgentInUnit(Agent agent, int rack) {
		if(!checkStoreAllowed(agent)) {
			return;
		}
		RackReservation r = getReservation(agent);
		if (r != null) {
			if (r.isCompatible(markup, rack)) {
			} else {
				markup.error(RackModuleMessages.Error.CANNOT_STORE_OR_RESERVE_BECAUSE_HAS_ALREADY_RESERVED_ANOTHER.getMessage(agent, rack, r.toAddressString()));
			}
		} else {
			if (!unitHasAvailableCells(rack, agent)) {
				RackModuleHelper.highlightUnit(markup, rack);
				markup.error(CANNOT_BE_STORED_NO_AVAILABLE.getMessage(agent, RackModuleHelper.unitToString(markup, rack)));
			}
			SlotPointer s = findNextAvailableSlotInUnit(rack, agent, false);
			reserveSlot(s, agent);
		}
		finalizeReservation(agent);
	}
	
	/**
	 * Null when the agent is not in a cell.
	 */
	StorageCell getAgentCell(Agent agent) {
		CellPointer p = RackItemExtension.ext(agent).getCurrentCell();
		return p == null ? null : getCellApi(p);
	}

	/**
	 * Share of cells occupied: 12 occupied out of 48 gives 0.25; a storage with no cells gives 0.
	 */
	double getUtilization() {
		int totalCells = getTotalCells();
		if(totalCells == 0) {
			return 0.;
		}
		return (double)getOccupiedCount()/ totalCells;
	}
	
	void resetCounters() {
		retrievedCount = 0;
		storedCount = 0;
	}
	
	int getOccupiedCount() {
		return occupiedCount;
	}
	
	/**
	 * Sums each unit's capacity.
	 */
	int getTotalCells() {
		return rackUnits.stream().mapToInt(unit -> unit.getCellCapacity()).sum();
		
	}
	
	/**
	 * True only when the agent's recorded cell belongs to this storage and the unit lists the
	 * agent in it.
	 */
	boolean isAgentStored(Agent agent) {
		RackItemExtension item = RackItemExtension.tryExt(agent);
		if(item == null) {
			return false;
		}
		CellPointer cell = item.getCurrentCell();
		if(cell == null || cell.getStorage() != markup) {
			return false;
		}
		RackUnit unit = getUnitOf(cell);
		List<Agent> list = unit.getReservedAgents(cell);
		return list.contains(agent);
	}
	
	/**
	 * Passes no agent, so the check is not relative to any particular agent.
	 */
	boolean isSlotFree(SlotPointer slot) {
		return rackUnits.get(slot.getUnit()).isSlotAvailableFor(slot, null);
	}
	
	boolean hasFreeCell() {
		return rackUnits.stream().anyMatch(r -> r.containsAgent(null));
	}
	
	int getRetrievedCount() {
		return retrievedCount;
	}
	
	int countCellsInState(StorageCellState state) {
		return (int) streamAllCells().filter(c -> c.getState() == state).count();
	}
	
	int countCellsInRack(StorageCellState state, int rack) {
		return (int) streamRackCells(rack).filter(c -> c.getState() == state).count();
	}
	
	int countCellsInBay(StorageCellState state, int rack, int bay) {
		return (int) streamBayCells(rack, bay).filter(c -> c.getState() == state).count();
	}
	
	int countCellsInSlot(StorageCellState state, int rack, int bay, int level) {
		return (int) Arrays.stream(cellApis[rack][bay][level])
		.filter(c -> c.getState() == state)
		.count();
	}
	
	int getStoredCount() {
		return storedCount;
	}
	
	/**
	 * Deactivation is kept in the unit's occupied flag for the cell.
	 */
	boolean isCellDeactivated(CellPointer cell) {
		return getUnitOf(cell).isOccupied(cell);
	}
	
	/**
	 * The debug view is refreshed after the flag changes.
	 */
	void setCellDeactivation(CellPointer cell, boolean isDeactivated) {
		getUnitOf(cell).setCellOccupied(cell, isDeactivated);
		updateDebugAnimation();
	}
	
	/**
	 * Each handle's deactivate runs its own checks, so one failing cell is reported individually.
	 */
	void deactivateSlot(int rack, int bay, int level) {
		Arrays.stream(cellApis[rack][bay][level]).forEach(c -> c.deactivate());
	}
	
	void deactivateBay(int rack, int bay) {
		streamBayCells(rack, bay).forEach(c -> c.deactivate());
	}
	
	void deactivateRack(int rack) {
		streamRackCells(rack).forEach(c -> c.deactivate());
	}
	
	
	private double currentTimeSeconds() {
		return hostAgent.time(AgentConstants.SECOND);
	}

	
	/**
	 * Updaters are only kept for FIFO flow racks; other types ignore the call.
	 */
	void registerInSlotUpdater(Agent agent, IInSlotTargetUpdater updater) {
		if(isFifoFlowRack()) {
			inSlotUpdaters.put(agent, updater);
		}
	}
	
	void unregisterInSlotUpdater(Agent agent) {
		if(isFifoFlowRack()) {
			inSlotUpdaters.remove(agent);
		}
	}
	
	/**
	 * Moves the pending targets of agents heading into the slot by one cell step: +1 for INSIDE,
	 * -1 otherwise, rotated by the storage rotation. A null direction means no shift.
	 */
	private void updateInSlotTargets(SlotPointer slot, SlotDirection direction) {
		if(direction == null) {
			return;
		}
		
		Point delta = RackUtils.getShiftedPointDelta(slot, direction == INSIDE ? 1 : -1);
		RackUtils.rotateInPlace(delta, markup.getRotation());
		inSlotUpdaters.entrySet().stream()
		.filter(a -> RackItemExtension.ext(a.getKey()).getReservation().getReservedSlot().equals(slot))
		.forEach(a -> a.getValue().updateTarget(a.getKey(), delta));
	}
	
	/**
	 * Per-cell handle for user code; its pointer is fixed at construction, and its state and agent
	 * are read from the rack unit on each call.
	 */
	public class CellAPI implements StorageCell, Serializable {
		private final CellPointer cellPointer;
		/**
		 * Not serialized; it is recomputed from the storage on first use after loading.
		 */
		private transient Position cachedCenter = null;
		private static final long serialVersionUID = -1L;
		
		private Position getCenter() {
			if(cachedCenter == null) {
				cachedCenter = cellPointer.getStorage().getCellCenter(getRack(), getBay(), getShelf(),getDeepPosition());
			}
			return cachedCenter;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("Cell: [")
			.append("Storage: ")
			.append(getStorage().getName())
			.append(", Rack: ")
			.append(getRack())
			.append(", Bay: ")
			.append(getBay())
			.append(", Shelf: ")
			.append(getShelf())
			.append(", Depth: ")
			.append(getDeepPosition())
			.append(", content: ")
			.append(getUnitOf(cellPointer).getReservedAgents(cellPointer))
			.append("]");
			return sb.toString();
		}

		CellAPI(int rack, int bay, int shelf, int deepPosition){
			cellPointer = new CellPointer(markup, rack, bay, shelf, deepPosition);
		}
		
		/**
		 * The checks run in this order: any load means OCCUPIED; free space or policy
		 * accessibility means RESERVED; the unit's occupied flag means DISABLED; anything else is
		 * FREE.
		 */
		@Override
		public StorageCellState getState() {
			RackUnit unit = getUnitOf(cellPointer);
			if (unit.getCellLoadAt(cellPointer) != 0) {
				return StorageCellState.OCCUPIED;
			} else {
				if (unit.getCellFreeSpace(cellPointer) != 0 || unit.isAccessibleCell(cellPointer, storagePolicy)) {
					return StorageCellState.RESERVED;
				} else if (unit.isOccupied(cellPointer)) {
					return StorageCellState.DISABLED;
				} else {
					return StorageCellState.FREE;
				}
			}
		}

		/**
		 * Requires a positive load, plus policy access for removal unless accessibility is
		 * ignored.
		 */
		public boolean isAvailableToRetrieve() {
			boolean result = false;
			if(getUnitOf(cellPointer).getCellLoadAt(cellPointer) > 0) {
				if(markup.isIgnoreCellAccessibility()) {
					result = true;
				} else {
					result = storagePolicy.isAccessibleToRemove(getUnitOf(cellPointer), cellPointer);
				}
			}
			return result;
		}

		/**
		 * Checks reservability without an agent, plus policy access for adding unless
		 * accessibility is ignored.
		 */
		public boolean isAvailableToStore() {
			boolean result = false;
			if(storagePolicy.isReservable(getUnitOf(cellPointer), cellPointer, null)) {
				if(markup.isIgnoreCellAccessibility()) {
					result = true;
				} else {
					result = storagePolicy.isAccessibleToAdd(getUnitOf(cellPointer), cellPointer);
				}
			}
			return result;
		}

		/**
		 * Checks in order: explicit support, no prior reservation, canReserve, an active cell, and
		 * policy reservability for this agent; only then is the cell reserved.
		 */
		public void setReservation(final Agent agent) {
			Objects.requireNonNull(agent, "Agent cannot be null");
			RackUtils.ensureExplicitCellOperationSupported(markup, UNSUPPORTED_EXPLICIT_CELL_RESERVATION.getMessage(markup.getName()));
			RackItemExtension item = RackItemExtension.ext(agent);
			RackReservation r = item.getReservation();
			if(r != null) {
				markup.error(CANNOT_STORE_OR_RESERVE_BECAUSE_HAS_ALREADY_RESERVED_ANOTHER.getMessage(agent, cellPointer, r.toAddressString()));
			}
			if(!canReserve(item, cellPointer)) {
				return;
			}
			if (!isActive()) {
				markup.error(AGENT_CANNOT_RESERVE_DEACTIVATED_CELL.getMessage(agent, cellPointer));
			}
			RackUnit u = getUnitOf(cellPointer);
			if(!storagePolicy.isReservable(getUnitOf(cellPointer), cellPointer, agent)) {
				RackModuleHelper.highlightCell(cellPointer);
				markup.error(CELL_ALREADY_RESERVED.getMessage(cellPointer));
			}
			reserveCell(cellPointer, agent);
		}
		
		/**
		 * Returns null with a warning when the cell has no agents, the agent is storing or stored,
		 * or the reservation is implicit. Otherwise it cancels the reservation and returns the
		 * first agent left in the slot, or null.
		 */
		public Agent cancelReservation() {
			RackUtils.ensureExplicitCellOperationSupported(markup, UNSUPPORTED_EXPLICIT_CELL_CANCEL_RESERVATION.getMessage(markup.getName()));
			RackUnit u = getUnitOf(cellPointer);
			List<Agent> agents = u.getAgents(cellPointer);
			if (agents.isEmpty()) {
				hostAgent.warning(CELL_IS_NOT_RESERVED.getMessage(), cellPointer);
				return null;
			} else {
				Agent agent = agents.get(0);
				RackItemExtension item = RackItemExtension.ext(agent);
				if(!canCancelReservation(item)) return null;
				if(u.isAccessibleCell(cellPointer, storagePolicy)) {
					hostAgent.warning(CANNOT_CANCEL_IMPLICIT_RESERVATION.getMessage(), markup.getName());
					return null;
				}
				cancelCell(cellPointer, agent);
				item.clearReservation();
				List<Agent> slotAgents = u.getSlotAgents(cellPointer);
				updateDebugAnimation();
				return (slotAgents != null && !slotAgents.isEmpty()) ? slotAgents.get(0) : null;
			}
		}


		/**
		 * Reports an inactive cell, another agent occupying or reserving the cell, an incompatible
		 * reservation, or a cell that cannot be reserved for this agent. The cell is reserved here
		 * only when the unit's isCellReservableFor is false for the agent; then the agent is
		 * placed as a final store and the bay queue is scheduled.
		 */
		public void store(Agent agent) {
			Objects.requireNonNull(agent, "Agent cannot be null");
			RackUtils.ensureExplicitCellOperationSupported(markup, UNSUPPORTED_EXPLICIT_CELL_RESERVATION.getMessage(markup.getName()));
			if (!isActive()) {
				markup.error(CANNOT_STORE_AGENT_CELL_DEACTIVATED.getMessage(agent, cellPointer));
			}

			if (!checkStoreAllowed(agent)) {
				return;
			}
			RackUnit u = getUnitOf(cellPointer);
			List<Agent> present = u.getAgents(cellPointer);
			if(present != null && !present.isEmpty()) {
				Agent a = present.get(0);
				if(a != agent) {
					RackModuleHelper.highlightCell(cellPointer);
					if(u.getCellLoadAt(cellPointer) != 0) {
						markup.error(RackModuleMessages.Error.CANNOT_STORE_CELL_ALREADY_OCCUPIED_BY_AGENT.getMessage(cellPointer, a));
					} else {
						markup.error(RackModuleMessages.Error.CANNOT_STORE_CELL_ALREADY_RESERVED_BY_AGENT.getMessage(cellPointer, a));
					}
				}
			}
			RackReservation r = RackItemExtension.ext(agent).getReservation();
			if (r != null && !r.isCompatible(cellPointer)) {
				RackModuleHelper.highlightCell(cellPointer);
				markup.error(CANNOT_STORE_OR_RESERVE_BECAUSE_HAS_ALREADY_RESERVED_ANOTHER.getMessage(agent, cellPointer, r.toAddressString()));
			}
			if(!storagePolicy.isReservable(getUnitOf(cellPointer), cellPointer, agent)) {
				RackModuleHelper.highlightCell(cellPointer);
				markup.error(CANNOT_STORE_WITHOUT_VIOLATION_OF_ANOTHER_RESERVATIONS.getMessage(cellPointer));
			} else if(!u.isCellReservableFor(cellPointer, agent)) {
				reserveCell(cellPointer, agent);
			}
			placeAgent(agent, cellPointer, true);
			requestBayRetrieval(cellPointer.slot().bay());
		}
		
		/**
		 * An empty cell is reported after the attempt, because takeAgentFromCell returns null for
		 * it.
		 */
		public Agent retrieve() {
			RackUtils.ensureExplicitCellOperationSupported(markup, UNSUPPORTED_EXPLICIT_CELL_RETRIEVE.getMessage(markup.getName()));
			if (!isActive()) {
				RackModuleHelper.highlightCell(cellPointer);
				markup.error(CANNOT_RETRIEVE_CELL_IS_DISABLED.getMessage(cellPointer));
			}
			
			Agent agent = takeAgentFromCell(cellPointer);
			if(agent == null) {
				RackModuleHelper.highlightCell(cellPointer);
				markup.error(CANNOT_RETRIEVE_CELL_IS_EMPTY.getMessage(cellPointer));
			}
			return agent;
		}

		@Override
		public boolean isFree() {
			return getState() == FREE;
		}

		/**
		 * Null when the cell has no reserved agents.
		 */
		public Agent getAgent() {
			RackUnit u = getUnitOf(cellPointer);
			
			List<Agent> list = u.getReservedAgents(cellPointer);
			return list != null && !list.isEmpty() ? list.get(0) : null;
		}

		@Override
		public boolean isActive() {
			return !isCellDeactivated(cellPointer);
		}

		/**
		 * Without explicit cell support and with more than two cells per slot, only the inside or
		 * outside cell may be deactivated; in every case the cell must be empty and have no free
		 * space.
		 */
		public void deactivate() {
			RackUnit u = getUnitOf(cellPointer);
			if (!RackUtils.isSupportingExplicitCellOperations(markup) && u.getCellsPerSlot() > 2) {
				SlotPointer sp = cellPointer.slot();
				getDeepPosition();
				if (cellPointer.equals(u.findInsideCell(sp)) || cellPointer.equals(u.findOutsideCell(sp))) {

				} else {
					markup.error(INVALID_DEACTIVATION.getMessage(markup.getName()));
				}
			}
			if(!u.isCellEmpty(cellPointer.getBay(), cellPointer.getLevel(), cellPointer.getDepth()) || u.getCellFreeSpace(cellPointer) > 0) {
				RackModuleHelper.highlightCell(cellPointer);
				markup.error(CANNOT_DEACTIVATE_RESERVED_CELL.getMessage(cellPointer));
			}
			setCellDeactivation(cellPointer, true);
		}

		public Storage getStorage() {
			return cellPointer.getStorage();
		}

		@Override
		public int getRack() {
			return cellPointer.getUnit();
		}

		public int getShelf() {
			return cellPointer.getLevel();
		}

		@Override
		public int getBay() {
			return cellPointer.getBay();
		}

		public int getDeepPosition() {
			return cellPointer.getDepth();
		}

		public double getX() {
			return getCenter().getX();
		}

		public double getY() {
			return getCenter().getY();
		}

		public double getZ() {
			return getCenter().getZ();
		}

		public double getRotation() {
			return getCenter().getRotation();
		}
	}

	// Shift of the agents inside a slot; supplies the progress of the shift and its start depth
	private class SlotMotion implements Serializable, Supplier<Pair<Double, Integer>> {
		
		/**
		 * Its start depth uses the same sign convention as the motion depths read by
		 * updateRackItemPosition.
		 */
		private static final long serialVersionUID = 1L;
		private final SlotPointer slot;
		private final double startTime;
		private final SlotDirection direction;
		private final boolean isPut;
		private final double duration;
		private final LibraryEventHandler.Event completionEvent;
		private final int depth;

		/**
		 * Records the start time and schedules an event after the duration that ends the motion
		 * for this slot; startSlotMotion and endSlotMotion reset it when the motion is replaced or
		 * ended.
		 */
		SlotMotion(SlotPointer slot, int depth, double duration, SlotDirection direction, boolean isPut){
			this.duration = duration;
			this.slot = slot;
			this.startTime = currentTimeSeconds();
			this.direction = direction;
			this.isPut = isPut;
			this.depth = depth;
			

			this.completionEvent = new LibraryEventHandler.Event() {
				@Override
				public void execute() {
					endSlotMotion(slot);
				}
			};
			RackModuleHelper.getHelper(hostAgent).getEventHandler().addEvent(duration, completionEvent);
		}
		
		/**
		 * A put runs from 0 to 1 over the duration; a removal runs from -1 to 0 for INSIDE and
		 * from 1 to 0 otherwise. Halfway through, that is 0.5, -0.5 and 0.5.
		 */
		double getProgress() {
			double progress = (currentTimeSeconds() - startTime) / duration;
			if(!isPut) {
				progress = direction == INSIDE ? progress - 1. : 1. - progress;
			}
			return progress;
		}

		/**
		 * Pairs the current progress with the start depth for readers of getSlotMotions.
		 */
		public Pair<Double, Integer> getProgressPair() {
			return new Pair<Double, Integer>(getProgress(), this.depth);
		}

		@Override
		public Pair<Double, Integer> get() {
			return getProgressPair();
		}
	}
}
