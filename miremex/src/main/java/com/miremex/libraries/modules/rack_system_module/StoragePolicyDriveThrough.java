/*
 * Implements the drive-through storage policy: it builds rack programs for put and remove moves
 * and answers which cells of a RackUnit can be reserved, reached or retrieved. Cell searches
 * combine the iterators from StorageIterators into three fixed scan orders held in static fields,
 * and query the rack through calls such as isCellEmptyAt and isCellBlockedRange. Every field is
 * static, so instances carry no state of their own. getStoreIndex flattens a cell into one sort
 * key, and getRetrieveBlockers lists the agents gathered from the bay in front of a target cell.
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

/**
 * Storage policy:
 * <ul>
 * <li>cell access: inside-outside</li>
 * <li>rack: drive-through</li>
 * <li>return program: none</li>
 * </ul>
 */
public class StoragePolicyDriveThrough implements IStoragePolicy<AbstractProgramInfo>, Serializable {
  private static final long serialVersionUID = 1L;

  // Behaviour flags
  private static final boolean FLAG_A = false;
  private static final boolean FLAG_B = true;
  private static final boolean FLAG_C = true;
  private static final boolean FLAG_D = false;

  /**
   * Level changes fastest, from the top shelf down, then depth from 0 inward; used to find the
   * first occupied cell of a bay.
   */
  private static final CellIterator retrieveIterator
      = new StorageIterators.CompositeCellIterator(StorageIterators.SLOT_ITERATOR_MINUS,
          StorageIterators.INSIDE_ITERATOR);
  /**
   * Level changes fastest, from 0 up, then depth from the deepest cell outward to 0.
   */
  private static final CellIterator insideBayIterator
      = new StorageIterators.CompositeCellIterator(StorageIterators.SLOT_ITERATOR_PLUS,
          StorageIterators.OUTSIDE_ITERATOR);
  /**
   * Extends insideBayIterator across bays and then units, giving the whole-storage order that
   * increment walks.
   */
  private static final CellIterator incrementIterator
        = new StorageIterators.CompositeCellIterator(insideBayIterator, StorageIterators.BAY_ITERATOR_PLUS,
            StorageIterators.UNIT_ITERATOR_PLUS);


  /**
   * Any type other than put or remove is reported through the agent's error call, and null is
   * returned.
   */
  @Override
  public RackProgram getProgram(AbstractProgramInfo programInfo, RackProgramType putOrRemove, boolean setDestination) {
    switch (putOrRemove) {
      case PROGRAM_PUT:
        return buildProgram(programInfo, true, setDestination);
      case PROGRAM_REMOVE:
        return buildProgram(programInfo, false, setDestination);
      default:
        programInfo.agent.error("Internal error: unsupported rack program type");
        return null;
    }
  }

  /**
   * For an aisle move, a put waits at the aisle position before its callback, while a remove fires
   * its callback first and then waits.
   */
  private RackProgram buildProgram(AbstractProgramInfo pi, boolean put, boolean setDestination) {
    RackCommandCallback.CallbackType callbackType = put ? RackCommandCallback.CallbackType.PUT
        : RackCommandCallback.CallbackType.REMOVE;
    RackProgram.DriveInBuilder driveInBuilder = RackProgram.newDriveInBuilder(pi);
    if (pi.isMoveToAisle()) {
      if (put) {
        driveInBuilder.addWait(pi.aislePosition);
        driveInBuilder.addCallback(callbackType);
      } else {
        driveInBuilder.addCallback(callbackType);
        driveInBuilder.addWait(pi.aislePosition);
      }
      driveInBuilder.addBayEnterCallback(put, setDestination);
      return driveInBuilder.build();
    }

    // Back-side access adds the drive-in path at both ends of the sequence.
    if (!pi.isFrontSide) {
      driveInBuilder.addDriveInPath(put);
    }
    if (put) {
      driveInBuilder.moveToSlotLevel();
    }
    // Each stage is followed by linkLastCommands before the next stage is added; a put first moves
    // to the slot level, and a remove moves to the entrance after the exit.
    driveInBuilder.linkLastCommands();
    driveInBuilder.addDriveIn(put);
    driveInBuilder.linkLastCommands();
    driveInBuilder.addDwell();
    driveInBuilder.addCallback(callbackType);
    driveInBuilder.linkLastCommands();
    driveInBuilder.addDriveInExit(put);
    driveInBuilder.linkLastCommands();
    if (!put) {
      driveInBuilder.moveToEntrance();
    }
    if (!pi.isFrontSide) {
      driveInBuilder.addDriveInPath(put);
    }
    driveInBuilder.linkLastCommands();
    driveInBuilder.addBayEnterCallback(put, setDestination);
    return driveInBuilder.build();
  }

  @Override
  public boolean isAccessibleToAdd(RackUnit rack, CellPointer targetCell) {
    return isAccessible(rack, targetCell);
  }

  @Override
  public boolean isAccessibleToRemove(RackUnit rack, CellPointer targetCell) {
    return isAccessible(rack, targetCell);
  }

  /**
   * A depth-0 cell always counts as accessible; for a deeper cell, the result is what
   * isCellBlockedRange reports for depths 0 to depth-1 of its bay (depth 2 checks 0..1).
   */
  private boolean isAccessible(RackUnit rack, CellPointer cell) {
    if (cell.getDepth() != 0) {
      if (!rack.isCellBlockedRange(cell.getBay(), 0, cell.getDepth() - 1)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Scans levels from the top shelf down to 0 and stops at the first slot that canReserveSlot
   * accepts.
   */
  @Override
  public boolean hasAvailableCellsInBay(RackUnit rack, BayPointer bayPointer, Agent agent) {
    CellPointer finder = new CellPointer();
    finder.set(bayPointer);
    StorageIterators.SLOT_ITERATOR_MINUS.reset(finder);
    do {
      if (canReserveSlot(rack, finder.slot(), agent)) {
        return true;
      }
    } while (StorageIterators.SLOT_ITERATOR_MINUS.next(finder));
    return false;
  }

  @Override
  public boolean hasReservableCellsInSlot(RackUnit rack, SlotPointer slot, Agent agent, boolean considerDirection) {
    if (findCellInSlot(rack, slot, agent, considerDirection, true) != null) {
      return true;
    }
    return false;
  }

  /**
   * Finds the first occupied cell in retrieveIterator order, moves it to level 0 while keeping its
   * depth, and scans onward in insideBayIterator order for a reservable cell. Example: if the
   * first occupied cell is at depth 1, the scan covers depth 1 on all levels, then depth 0. In an
   * empty bay, the scan starts at level 0 of the deepest cell.
   */
  @Override
  public SlotPointer findNextAvailableSlotInBay(RackUnit rack, BayPointer bayPointer, Agent agent) {
    CellPointer finder1 = copyPointerAndReset(null, bayPointer);
    CellPointer previous = retrieveIterator.findFirstCell(x -> !rack.isCellEmptyAt(x), finder1);
    if (previous != null) {
      StorageIterators.SLOT_ITERATOR_PLUS.reset(previous);
    } else {
      insideBayIterator.reset(finder1);
      previous = finder1;
    }
    do {
      if (isReservable(rack, previous, agent)) {
        return previous.slot();
      }
    } while (insideBayIterator.next(previous));
    return null;
  }

  /**
   * Tests reservability across the bay in insideBayIterator order, without first locating an
   * occupied cell.
   */
  @Override
  public SlotPointer findNextReservableSlotInBay(RackUnit rack, BayPointer bayPointer, Agent agent) {
    CellPointer finder = new CellPointer();
    finder.set(bayPointer);
    CellPointer target = insideBayIterator.findFirstCell(x -> isReservable(rack, x, agent), finder);
    return target != null ? target.slot() : null;
  }

  @Override
  public CellPointer findNextReservableCellInSlot(RackUnit rack, SlotPointer slot, Agent agent) {
    return findCellInSlot(rack, slot, agent, false, false);
  }

  @Override
  public CellPointer findNextAvailableCellInSlot(RackUnit rack, SlotPointer slot, Agent agent) {
    return findCellInSlot(rack, slot, agent, true, false);
  }

  /**
   * Walks depth from 0 inward and records reservable depths in actualTarget, which starts at -1 to
   * mean none found. With onlyFirst, the first such depth is kept; otherwise the deepest one
   * reached is kept.
   */
  private CellPointer findCellInSlot(RackUnit rack,
      SlotPointer slot, Agent agent, boolean considerDirection, boolean onlyFirst) {
    int bay = slot.getBay();
    int direction = StorageIterators.INSIDE_ITERATOR.getStep();
    CellPointer finder = StorageIterators.INSIDE_ITERATOR.createStartPointer(slot);
    int outsideDepth = finder.getDepth();
    CellPointer actualTarget = finder.clone();
    actualTarget.setDepth(-1);
    do {
      if (isReservable(rack, finder, agent)) {
        int depth = finder.getDepth();
        // With considerDirection, a reservable cell past depth 0 whose outer neighbour (depth-1)
        // is not reported blocked ends the walk and keeps the earlier result. Example: depths 0
        // and 1 reservable, depth 0 not blocked gives 0; depth 0 blocked gives 1.
        if (considerDirection && depth != outsideDepth) {
          if (!rack.isCellBlockedRange(bay, depth - direction, depth - direction)) {
            break;
          }
        }
        actualTarget.setDepth(depth);
        if (onlyFirst) {
          break;
        }
      }
    } while (StorageIterators.INSIDE_ITERATOR.next(finder));
    return actualTarget.isValid() ? actualTarget : null;
  }

  /**
   * Returns the occupied cell at the lowest depth, starting the check at depth 0.
   */
  @Override
  public CellPointer findNextCellToRetrieve(RackUnit rack, SlotPointer slot) {
    return StorageIterators.INSIDE_ITERATOR.findFirstCellInSlot(x -> !rack.isCellEmptyAt(x), slot);
  }

  @Override
  public CellPointer findNextCellToRetrieve(RackUnit rack, BayPointer bay) {
    return retrieveIterator.findFirstCell(x -> !rack.isCellEmptyAt(x), copyPointerAndReset(null, bay));
  }

  /**
   * Bays are checked from the last index down, and the first bay with an occupied cell decides the
   * result.
   */
  @Override
  public CellPointer findNextCellToRetrieve(RackUnit rack) {
    BayPointer bayPointer = rack.newBayPointer(-1);
    for (int bayIndex = rack.getBayCount() - 1; bayIndex >= 0; bayIndex--) {
      bayPointer.setBay(bayIndex);
      CellPointer result = findNextCellToRetrieve(rack, bayPointer);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  /**
   * A null previous starts a new walk on the first rack's storage; an empty list makes get(0)
   * throw IndexOutOfBoundsException. Otherwise previous itself is advanced and returned, or null
   * is returned once all units are covered, with the pointer left reset.
   */
  @Override
  public CellPointer increment(CellPointer previous, List<RackUnit> rackUnitList) {
    if (previous == null) {
      RackUnit rack = rackUnitList.get(0);
      CellPointer result = new CellPointer();
      result.setStorage(rack.getStorage());
      incrementIterator.reset(result);
      return result;
    }
    return incrementIterator.next(previous) ? previous : null;
  }

  /**
   * Same contract as increment, limited to one bay.
   */
  @Override
  public CellPointer incrementInsideBay(CellPointer previous, BayPointer bay, RackUnit rack) {
    if (previous == null) {
      return copyPointerAndReset(insideBayIterator, bay);
    }
    return insideBayIterator.next(previous) ? previous : null;
  }

  @Override
  public Collection<CellPointer> findNextAvailableCells(RackUnit rack) {
    return collectCells(rack, (rackUnit, bay) -> findNextAvailableSlotInBay(rackUnit, bay, null),
        (rackUnit, slot) -> findNextAvailableCellInSlot(rackUnit, slot, null));
  }

  @Override
  public Collection<CellPointer> findNextReservableCells(RackUnit rack) {
    return collectCells(rack, (rackUnit, bay) -> findNextReservableSlotInBay(rackUnit, bay, null),
        (rackUnit, slot) -> findNextReservableCellInSlot(rackUnit, slot, null));
  }

  /**
   * Adds at most one cell per bay, scanning bays from 0: the slot finder picks a slot, then the
   * cell finder picks a cell in it. A null from either finder skips that bay, and both callers
   * pass a null agent.
   */
  private Collection<CellPointer> collectCells(
      RackUnit rack, BiFunction<RackUnit, BayPointer, SlotPointer> slotFinder, BiFunction<RackUnit, SlotPointer, CellPointer> cellFinder
  ) {
    Collection<CellPointer> result = new ArrayList<>();
    BayPointer bayPointer = rack.newBayPointer(0);
    for (int bay = 0; bay < rack.getBayCount(); bay++) {
      bayPointer.setBay(bay);
      SlotPointer slot = slotFinder.apply(rack, bayPointer);
      CellPointer cell = slot != null ? cellFinder.apply(rack, slot) : null;
      if (cell != null) {
        result.add(cell);
      }
    }
    return result;
  }

  /**
   * Flattens a cell into one index in which level changes fastest, then reversed depth, then bay,
   * then unit. Example with 2 bays, 4 shelves and 3 cells per slot: unit 0, bay 1, depth 0, level
   * 2 gives 0*24 + 1*12 + (3-0-1)*4 + 2 = 22. Depth 2 at the same spot gives 14, so deeper cells
   * get lower indices.
   */
  @Override
  public int getStoreIndex(CellPointer cell) {
    Storage storage = cell.getStorage();
    int bays = storage.getNumberOfBays();
    int shelfs = storage.getNumberOfShelves();
    int outer = storage.getNumberOfCellsPerSlot();
    int bayDepth = outer * shelfs;
    int unitDepth = bayDepth * bays;
    int levelDepth = shelfs;
    int storeIndex = outer - cell.getDepth() - 1;
    int result = cell.getUnit() * unitDepth + cell.getBay() * bayDepth + storeIndex * levelDepth + cell.getLevel();
    return result;
  }

  /**
   * A depth-0 cell has no blockers. For deeper cells, agents are gathered across the whole bay,
   * over levels 0 to the shelf count and depths 0 to the target depth.
   */
  @Override
  public Collection<Agent> getRetrieveBlockers(RackUnit rack, CellPointer targetCell) {
    int depth = targetCell.getDepth();
    if (depth < 1) {
      return Collections.emptyList();
    }
    return rack.getBayAgents(targetCell.slot().bay(), 0, targetCell.getStorage().getNumberOfShelves(),
          0, depth);
  }
}
