package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

interface IStoragePolicy<I> {

	public static enum SlotDirection{
		INSIDE, OUTSIDE
	}

	RackProgram getProgram(I agent, RackProgramType type, boolean isFetchOrPut);

	/**
	 * Returns a new pointer copied from p, so the caller's pointer is not changed by later
	 * iteration. The iterator is reset onto the copy only when one is given.
	 */
	public default CellPointer copyPointerAndReset(CellIterator i, BayPointer p) {
		CellPointer cp = new CellPointer();
		cp.set(p);
		if(i!=null) i.reset(cp);
		return cp;
	}

	public Collection<Agent> getRetrieveBlockers(RackUnit unit, CellPointer cp);

	/**
	 * By default the same as {@link #isAccessibleToAdd(RackUnit, CellPointer)}.
	 */
	public default boolean isAccessibleForImplicitMapping(RackUnit unit, CellPointer cp) {
		return isAccessibleToAdd(unit, cp);
	}

	/**
	 * Returns true if the cell position [bay, shelf, depth] requested by the ItemToStore
	 * is accessible.
	 */
	public boolean isAccessibleToAdd(RackUnit unit, CellPointer cp);

	/**
	 * Returns true if the cell position [bay, shelf, depth] requested by the ItemToStore
	 * is accessible.
	 */
	public boolean isAccessibleToRemove(RackUnit unit, CellPointer cp);


	/**
	 * Returns true if the cell position [bay, shelf, depth] requested by the ItemToStore
	 * can be reserved.
	 */
	public default boolean isReservable(RackUnit unit, CellPointer cp, Agent item) {
		return unit.isCellAvailableFor(cp.getBay(), cp.getLevel(), cp.getDepth(), item);
	}

	/**
	 * Returns true if any bay of the unit contains an available cell.
	 */
	public default boolean hasAvailableCellsInAnyBay(RackUnit unit, Agent i) {
		// A single pointer is reused for every bay, and hasAvailableCellsInBay may move it. The
		// result is false when the unit has no bays.
		BayPointer p = unit.newBayPointer(0);
		for (int b = 0; b < unit.getBayCount(); b++) {
			p.setBay(b);
			if (hasAvailableCellsInBay(unit, p, i)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Returns true if can find at least one reservable cell
	 */
	public default boolean canReserveSlot(RackUnit unit, SlotPointer p, Agent item) {
		return hasReservableCellsInSlot(unit, p, item, true);
	}

	/**
	 * Returns true if the specific slot for the requested by the ItemToStore cell position
	 * contains any available cell (entry does not exist) load aware (if constraints have TRUE result)
	 *
	 * @param p a cell position pointer will be modified during iteration
	 * @param haltOnFirst if true then will be returned when first suitable cell found
	 */
	public boolean hasReservableCellsInSlot(RackUnit unit, SlotPointer p, Agent i, boolean haltOnFirst);

	/**
	 * Returns true if the specific bay for the requested by the ItemToStore cell position
	 * contains any available cell (entry does not exist) load aware (if constraints have TRUE result)
	 *
	 * @param p a bay position pointer will be modified during iteration
	 */
	public boolean hasAvailableCellsInBay(RackUnit unit, BayPointer p, Agent i);


	/**
	 * Finds slots with reservable cells, iterating bays then levels
	 */
	public default Collection<SlotPointer> getReservableSlots(RackUnit unit, Agent item) {
		return getAvailableSlots(unit, item, true);
	}

	/**
	 * Finds slots with reservable cells, iterating bays then levels
	 */
	public default Collection<SlotPointer> getAvailableSlots(RackUnit unit, Agent item) {
		return getAvailableSlots(unit, item, false);
	}

	/**
	 * The result list is created only on the first hit. When nothing is found, the shared
	 * immutable empty list is returned, so callers must not add to it.
	 */
	private Collection<SlotPointer> getAvailableSlots(RackUnit unit, Agent item, boolean reservableOnly){
		Collection<SlotPointer> result = null;
		unit.getFirstDepth();
		// The slot pointer is mutated for each bay and level, and hasReservableCellsInSlot may
		// also move it.
		SlotPointer p = unit.newSlotPointer(-1, -1);
		for (int b = 0; b < unit.getBayCount(); b++) {
			p.setBay(b);
			for (int lvl = 0; lvl < unit.getShelfCount(); lvl++) {
				p.setLevel(lvl);
				if (hasReservableCellsInSlot(unit, p, item, reservableOnly)) {
					if (result == null) {
						result = new ArrayList<SlotPointer>();
					}
					// A clone is stored because p keeps changing. Adding p itself would leave
					// every entry pointing at the same object.
					result.add(p.clone());
				}
			}
		}
		return result == null ? Collections.<SlotPointer> emptyList() : result;
	}
	/**
	 * Increments cell position based on pre-validated constraints
	 */
	public CellPointer increment(CellPointer p, List<RackUnit> rackUnitsWithStrage);

	/**
	 * Increments cell position litmitedly inside a bay
	 * based on pre-validated constraints
	 */
	public CellPointer incrementInsideBay(CellPointer p, BayPointer pb, RackUnit unit);

	/**
	 * Finds slot with at least one reservable cell
	 */
	public SlotPointer findNextAvailableSlotInBay(RackUnit unit, BayPointer pb, Agent i);

	/**
	 * Finds slot with at least one reservable cell
	 */
	public SlotPointer findNextReservableSlotInBay(RackUnit unit, BayPointer pb, Agent i);

	/**
	 * Finds first available bay
	 */
	public default BayPointer findFirstAvailableBay(RackUnit unit, Agent i) {
		// The returned pointer is the same one passed through hasAvailableCellsInBay, which may
		// have moved it. The result is null when no bay qualifies.
		BayPointer bpAvailable = unit.newBayPointer(0);
		for (int b = 0; b < unit.getBayCount(); b++) {
			bpAvailable.setBay(b);
			if (hasAvailableCellsInBay(unit, bpAvailable, i)) {
				return bpAvailable;
			}
		}
		return null;
	}

	/**
	 * Finds first bay with reservable slots
	 */
	public default BayPointer findFirstBayWithAvailableSlot(RackUnit unit, Agent i) {
		for (int b = 0; b < unit.getBayCount(); b++) {
			// A pointer is created only for the first bay that isBayAvailable accepts. The result
			// is null when there is none.
			if (unit.isBayAvailable(b, i))
				return unit.newBayPointer(b);
		}
		return null;
	}


	/**
	 * Finds cell inside slot(bay-level) that can be occupied subject to accessibility
	 *
	 * @param p is the slot pointer that mark starting point (e.g. iterator acquired via slot.iterator())
	 * @param item that will reserve cell
	 * @return the found cell
	 */
	public CellPointer findNextAvailableCellInSlot(RackUnit unit, SlotPointer p, Agent item);

	/**
	 * Finds cell inside slot(bay-level) that can be occupied subject to accessibility
	 *
	 * @param p is the slot pointer that mark starting point (e.g. iterator acquired via slot.iterator())
	 * @return the found cell
	 */
	public CellPointer findNextReservableCellInSlot(RackUnit unit, SlotPointer p, Agent item);

	/*
	 * Finds all available cells in storage.
	 */
	public Collection<CellPointer> findNextAvailableCells(RackUnit unit);

	/*
	 * Finds all reservable cells in storage.
	 */
	public Collection<CellPointer> findNextReservableCells(RackUnit unit);

	/**
	 * Finds cell suitable for retrieve from slot depending on queue order.
	 *
	 * @param p is the slot pointer that mark starting point (e.g. iterator acquired via slot.iterator())
	 */
	public CellPointer findNextCellToRetrieve(RackUnit unit, SlotPointer p);

	/**
	 * Finds first cell to retrieve in the bay
	 *
	 * @param pb is bay with slot iterated inside (e.g. slot.getBay())
	 */
	public CellPointer findNextCellToRetrieve(RackUnit unit, BayPointer pb);

	public CellPointer findNextCellToRetrieve(RackUnit unit);

	/**
	 * Mirrors the store index from the other end. With 10 cells in total and store index 2, the
	 * retrieve index is 10 - 1 - 2 = 7.
	 */
	public default int getRetrieveIndex(CellPointer p){
		int storeIndex = getStoreIndex(p);
		return RackUtils.getTotalNumberOfCells(p.getStorage()) - 1 - storeIndex;
	}
	public int getStoreIndex(CellPointer p);

	/**
	 * The default null means the policy sets no slot direction.
	 */
	default SlotDirection getSlotDirectionPut(){
		return null;
	}
	default SlotDirection getSlotDirectionRemove(){
		return null;
	}


}
