/*
 * Plans rack programs and picks cells for selective racks, where a cell at depth d can be reached
 * only when cells 0 to d-1 of its slot are empty. getProgram hands PUT and REMOVE requests to
 * builders that order motion, dwell and callback steps on a RackProgram.SelectiveBuilder. The find
 * methods walk slots, bays and units with StorageIterators and apply the depth rule to choose
 * cells to fill or empty. The increment methods step a caller-owned CellPointer through the two
 * composite iterators built in the constructor.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.Storage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

/**
 * Storage policy for selective racks: a cell is accessible only when all cells in front of it in its slot are empty.
 */
public class StoragePolicySelective implements IStoragePolicy<AbstractProgramInfo>, Serializable {
    private static final long serialVersionUID = 1L;

    /** Flag value requesting that the found cell must also be accessible. */
    private final static boolean ENABLED  = true;
    /** Flag value allowing the found cell to be inaccessible. */
    private final static boolean DISABLED = false;

    /**
     * Walks the cells of a slot in the order of the given start iterator, then moves on to the
     * next slot; incrementInsideBay uses it.
     */
    final CellIterator slotIterator;
    /**
     * Adds bay and unit stepping on top of slotIterator, so increment can cover every cell of the
     * storage.
     */
    final CellIterator bayIterator;

    /** Creates a default policy. */
    StoragePolicySelective() {
        this(StorageIterators.OUTSIDE_ITERATOR);
    }

    /**
     * Creates a policy with a custom cell iterator.
     *
     * @param startCell iterator used to walk the cells within a slot
     */
    StoragePolicySelective(CellIterator startCell) {
        this.slotIterator = new StorageIterators.CompositeCellIterator(
                startCell,
                StorageIterators.SLOT_ITERATOR_PLUS
        );
        this.bayIterator = new StorageIterators.CompositeCellIterator(
                slotIterator,
                StorageIterators.BAY_ITERATOR_PLUS,
                StorageIterators.UNIT_ITERATOR_PLUS
        );
    }

    @Override
    public RackProgram getProgram(AbstractProgramInfo info, RackProgramType type, boolean skipMaintenance) {
        // Only PUT and REMOVE are supported; any other type reports an error through the agent and
        // returns null, which callers must handle.
        switch (type) {
            case PROGRAM_PUT:
                return buildPutProgram(info, skipMaintenance);
            case PROGRAM_REMOVE:
                return buildRemoveProgram(info, skipMaintenance);
            default:
                info.agent.error("Internal error: unsupported rack program type");
                return null;
        }
    }

    RackProgram buildPutProgram(AbstractProgramInfo info, boolean skipMaintenance) {
        RackProgram.SelectiveBuilder builder = RackProgram.newSelectiveBuilder(info);

        // An aisle move skips all slot motion: the PUT callback runs after the wait at the aisle
        // position.
        if (info.isMoveToAisle()) {
            builder.addWait(info.aislePosition);
            builder.addCallback(RackCommandCallback.CallbackType.PUT);
            builder.addBayEnterCallback(true, skipMaintenance);
            return builder.build();
        }

        if (!info.isFrontSide) {
            builder.addSlotApproach(true);
        }

        builder.moveToSlotLevel();
        builder.addMoveToSlot(true);
        builder.addDwell();
        // The PUT callback follows the dwell, so the load is recorded only after the move into the
        // slot and the dwell.
        builder.addCallback(RackCommandCallback.CallbackType.PUT);

        if (!info.isFrontSide) {
            builder.addMoveThroughPathExit(true);
        }

        builder.addBayEnterCallback(true, skipMaintenance);
        return builder.build();
    }

    RackProgram buildRemoveProgram(AbstractProgramInfo info, boolean skipMaintenance) {
        RackProgram.SelectiveBuilder builder = RackProgram.newSelectiveBuilder(info);

        if (info.isMoveToAisle()) {
            // For REMOVE the callback comes before the aisle wait, the reverse of the PUT order.
            builder.addCallback(RackCommandCallback.CallbackType.REMOVE);
            builder.addWait(info.aislePosition);
            builder.addBayEnterCallback(false, skipMaintenance);
            return builder.build();
        }

        // move to the slot
        if (!info.isFrontSide) {
            builder.addSlotApproach(false);
        }

        // The dwell, the REMOVE callback and the return moves are each linked to the commands
        // before them; the callback sits between the dwell and the move out of the slot.
        builder.addDwell();
        builder.linkLastCommands();
        // remove the tag
        builder.addCallback(RackCommandCallback.CallbackType.REMOVE);
        builder.linkLastCommands();

        // the return pipeline
        builder.addMoveFromSlot(false);
        builder.moveToEntrance();

        if (!info.isFrontSide) {
            builder.addMoveThroughPathExit(false);
        }

        builder.linkLastCommands();
        builder.addBayEnterCallback(false, skipMaintenance);
        return builder.build();
    }

    /** Checks that all cells in front of the specified cell in its slot are empty. */
    @Override // IStoragePolicy
    public boolean isAccessibleToAdd(RackUnit unit, CellPointer cell) {
        // Depth 0 is always reachable; otherwise every shallower cell must be empty, e.g. depth 2
        // needs cells 0 and 1 empty.
        int targetDepth = cell.getDepth();
        if (targetDepth == 0 ||
                unit.isSlotRangeEmpty(cell.slot(), 0, targetDepth - 1))
            return true;
        return false;
    }

    /* Note: in this implementation removal uses the same accessibility rule as adding. */
    @Override // IStoragePolicy
    public boolean isAccessibleToRemove(RackUnit unit, CellPointer cell) {
        return isAccessibleToAdd(unit, cell);
    }

    @Override // IStoragePolicy
    public boolean hasAvailableCellsInBay(RackUnit unit, BayPointer bayPointer, Agent newTag) {
        CellPointer cell = new CellPointer();
        cell.set(bayPointer);

        // True as soon as any slot in the bay, taken in SLOT_ITERATOR_PLUS order, passes
        // canReserveSlot.
        cell = StorageIterators.SLOT_ITERATOR_PLUS.findFirstCell(target -> canReserveSlot(unit, target.slot(), newTag), cell);

        return cell != null;
    }

    @Override // IStoragePolicy
    public boolean hasReservableCellsInSlot(RackUnit unit, SlotPointer slot, Agent newTag, boolean skipMaintenance) {
        // Takes the first reservable cell in INSIDE_ITERATOR order. When skipMaintenance is false,
        // any reservable cell counts; when it is true, that cell must also satisfy the depth rule.
        CellPointer target = StorageIterators.INSIDE_ITERATOR.findFirstCellInSlot(cell -> isReservable(unit, cell, newTag), slot);

        if (target != null) {
            return !skipMaintenance || isAccessibleToAdd(unit, target);
        }

        return false;
    }

    @Override // IStoragePolicy
    public SlotPointer findNextAvailableSlotInBay(RackUnit unit, BayPointer start, Agent newTag) {
        // In the private helpers, a true flag (ENABLED) means the cell must also be accessible,
        // while DISABLED accepts any reservable cell.
        return findNextSlotInBay(unit, start, newTag, ENABLED);
    }

    @Override // IStoragePolicy
    public SlotPointer findNextReservableSlotInBay(RackUnit unit, BayPointer start, Agent newTag) {
        return findNextSlotInBay(unit, start, newTag, DISABLED);
    }

    private SlotPointer findNextSlotInBay(RackUnit unit, BayPointer start, Agent newTag, boolean skipMaintenance) {
        CellPointer cell = new CellPointer();
        cell.set(start);
        // The pointer is reset to the iterator's starting slot, and the do-while tests that slot
        // before advancing; the loop ends when next returns false, giving null.
        StorageIterators.SLOT_ITERATOR_PLUS.reset(cell);

        do {
           if (findNextCellInSlot(unit, cell.slot(), newTag, skipMaintenance) != null) {
               return cell.slot();
           }
        } while (StorageIterators.SLOT_ITERATOR_PLUS.next(cell));

        return null;
    }


    @Override // IStoragePolicy
    public CellPointer findNextAvailableCellInSlot(RackUnit unit, SlotPointer start, Agent newTag) {
        return findNextCellInSlot(unit, start, newTag, ENABLED);
    }

    @Override // IStoragePolicy
    public CellPointer findNextReservableCellInSlot(RackUnit unit, SlotPointer start, Agent newTag) {
        return findNextCellInSlot(unit, start, newTag, DISABLED);
    }

    private CellPointer findNextCellInSlot(RackUnit unit, SlotPointer start, Agent newTag, boolean skipMaintenance) {
        // Scans the slot in OUTSIDE_ITERATOR order and returns the first reservable cell, which
        // must also pass isAccessibleToAdd when the flag is true.
        return StorageIterators.OUTSIDE_ITERATOR.findFirstCellInSlot(
                target -> {
                    if (isReservable(unit, target, newTag)) {
                        return !skipMaintenance || isAccessibleToAdd(unit, target);
                    } else
                        return false;
                },
                start
        );
    }

    @Override // IStoragePolicy
    public CellPointer findNextCellToRetrieve(RackUnit unit, SlotPointer start) {
        // Returns the first occupied cell in INSIDE_ITERATOR order, or null if the slot is empty.
        return StorageIterators.INSIDE_ITERATOR.findFirstCellInSlot(cell -> !unit.isCellEmptyAt(cell), start);
    }

    @Override // IStoragePolicy
    public CellPointer findNextCellToRetrieve(RackUnit unit, BayPointer bayPointer) {
        CellPointer ret = new CellPointer();
        ret.set(bayPointer);
        // Slots of the bay are scanned with SLOT_ITERATOR_MINUS, stopping at the first slot that
        // holds a load.
        StorageIterators.SLOT_ITERATOR_MINUS.reset(ret);

        do {
            CellPointer cell = findNextCellToRetrieve(unit, ret.slot());
            if (cell != null)
                return cell;
        } while (StorageIterators.SLOT_ITERATOR_MINUS.next(ret));

        return null;
    }

    @Override // IStoragePolicy
    public CellPointer findNextCellToRetrieve(RackUnit unit) {
        BayPointer bayPointer = unit.newBayPointer(-1);
        // Bays are searched from the last index down to 0, so a load in a higher-numbered bay is
        // found first.
        for (int i = unit.getBayCount() - 1; i >= 0; --i) {
            bayPointer.setBay(i);
            CellPointer cell = findNextCellToRetrieve(unit, bayPointer);
            if (cell != null)
                return cell;
        }
        return null;
    }

    @Override // IStoragePolicy
    public CellPointer increment(CellPointer cell, List<RackUnit> groupingUnits) {
        // A null cell starts a new walk at the storage of the first grouping unit; groupingUnits
        // must not be empty, or get(0) throws.
        if (cell == null) {
            RackUnit firstUnit = groupingUnits.get(0);
            CellPointer initCell = new CellPointer();
            initCell.setStorage(firstUnit.getStorage());
            bayIterator.reset(initCell);
            return initCell;
        }
        // note that "cell" gets modified if the next cell is found
        if (bayIterator.next(cell)) {
            return cell;
        }
        else {
            return null;
        }
    }

    @Override // IStoragePolicy
    public CellPointer incrementInsideBay(CellPointer cell, BayPointer bay, RackUnit unit) {
        if (cell == null) {
            // A null cell starts a fresh pointer for the given bay, reset for slotIterator; later
            // calls advance the passed pointer in place.
            return copyPointerAndReset(slotIterator, bay);
        }
        // note that "cell" gets modified if the next cell is found
        if (slotIterator.next(cell)) {
            return cell;
        }
        else {
            return null;
        }
    }

    @Override // IStoragePolicy
    public Collection<CellPointer> findNextAvailableCells(RackUnit unit) {
        // Picks one available cell per reservable slot with no tag; slots that yield no cell are
        // dropped.
        return collectCells(unit, getReservableSlots(unit, null),
                ((rackUnit, slot) -> findNextAvailableCellInSlot(rackUnit, slot, null)));
    }

    @Override
    public Collection<CellPointer> findNextReservableCells(RackUnit unit) {
        // Same as findNextAvailableCells, but the slots come from the unit and accessibility is
        // not required.
        return collectCells(unit, unit.collectReservableSlots(null, null),
                ((rackUnit, slot) -> findNextReservableCellInSlot(rackUnit, slot, null)));
    }

    private Collection<CellPointer> collectCells(RackUnit unit, Collection<SlotPointer> reservableSlots,
                                                 BiFunction<RackUnit, SlotPointer, CellPointer> cellFinder) {
        // Applies the finder to each slot and keeps only non-null cells, collecting them into a
        // new ArrayList.
        return reservableSlots.stream()
                .map(slot -> cellFinder.apply(unit, slot))
                .filter(cell -> cell != null)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    @Override // IStoragePolicy
    public int getStoreIndex(CellPointer cell) {
        Storage s = cell.getStorage();
        int nBays = s.getNumberOfBays();
        int nLevels = s.getNumberOfShelves();
        int nDepth = s.getNumberOfCellsPerSlot();
        int nCells = nLevels*nDepth;
        int nCellsPerUnit = nCells*nBays;

        // Index order is unit, bay, level, then depth reversed, so deeper cells get lower numbers.
        // With 4 bays, 5 levels and depth 3, unit 1, bay 2, level 3 and depth 0 give 60 + 30 + 9 +
        // 2 = 101.
        return cell.getUnit() * nCellsPerUnit + cell.getBay()*nCells + cell.getLevel() * nDepth + (nDepth - cell.getDepth() - 1);
    }

    @Override // IStoragePolicy
    public Collection<Agent> getRetrieveBlockers(RackUnit storage, CellPointer cell) {
        int deepestIndex = cell.getDepth();
        // A cell at depth 0 has nothing in front of it; otherwise the agents in the same bay and
        // level with depths from 0 up to this cell's depth are returned.
        if (deepestIndex > 0)
            return storage.getBayAgents(cell.slot().bay(), cell.getLevel(), cell.getLevel() + 1, 0, deepestIndex);
        else
            return Collections.emptyList();
    }
}
