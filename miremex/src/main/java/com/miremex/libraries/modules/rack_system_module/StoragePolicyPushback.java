/*
 * Applies pushback rules on top of the selective policy: putting, reserving and retrieving all
 * centre on the single cell that findInsideCell returns for a slot. The constructor hands
 * INSIDE_ITERATOR to the superclass, and put programs come from a pushback builder. Reservation
 * checks combine slot availability with that inside cell. Store and retrieve indices share one
 * formula in which depth changes fastest.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.Storage;

import java.io.Serializable;

/**
 * Storage policy:
 * <ul>
 * <li>cell access: pushback (put inside, remove outside)</li>
 * </ul>
 */
public class StoragePolicyPushback extends StoragePolicySelective implements IStoragePolicy<AbstractProgramInfo>, Serializable {
  private static final boolean FLAG = true;

  public StoragePolicyPushback() {
    super(StorageIterators.INSIDE_ITERATOR);
  }

  /**
   * For an aisle move, the program only waits, fires the PUT callback and the bay-enter callback.
   * A slot move shifts neighbours and rotates before entering the slot, dwells, then fires PUT;
   * back-side access adds the path exit at both ends.
   */
  @Override
  RackProgram buildPutProgram(AbstractProgramInfo programInfo, boolean setDestination) {
    RackProgram.PushbackBuilder pushbackBuilder = RackProgram.newPushbackBuilder(programInfo);
    if (programInfo.isMoveToAisle()) {
       pushbackBuilder.addWait(programInfo.aislePosition);
       pushbackBuilder.addCallback(RackCommandCallback.CallbackType.PUT);
       pushbackBuilder.addBayEnterCallback(true, setDestination);
      return pushbackBuilder.build();
    }

    if (!programInfo.isFrontSide) {
      pushbackBuilder.addMoveThroughPathExit(true);
    }
    pushbackBuilder.moveToSlotLevel();
    pushbackBuilder.buildPushbackSlotMove();
    pushbackBuilder.addNeighbourShift();
    pushbackBuilder.addVerticalRotation();
    pushbackBuilder.addMoveToSlot(true);
    pushbackBuilder.addDwell();
    pushbackBuilder.addCallback(RackCommandCallback.CallbackType.PUT);
    if (!programInfo.isFrontSide) {
      pushbackBuilder.addMoveThroughPathExit(true);
    }
    pushbackBuilder.addBayEnterCallback(true, setDestination);
    return pushbackBuilder.build();
  }

  /**
   * The slot must be available to the agent, and the target must be the very cell findInsideCell
   * picks.
   */
  @Override
  public boolean isReservable(RackUnit rack, CellPointer targetCell, Agent agent) {
    if (!rack.isSlotAvailableFor(targetCell.slot(), agent)) {
      return false;
    }
    CellPointer inner =  rack.findInsideCell(targetCell.slot());
    return targetCell.equals(inner);
  }

  /**
   * Unlike isReservable, this skips the slot-availability check.
   */
  @Override
  public boolean isAccessibleToAdd(RackUnit rack, CellPointer targetCell) {
    return targetCell.equals(rack.findInsideCell(targetCell.slot()));
  }

  /**
   * Implicit mapping is always allowed.
   */
  @Override
  public boolean isAccessibleForImplicitMapping(RackUnit rack, CellPointer targetCell) {
    return FLAG;
  }

  @Override
  public boolean hasReservableCellsInSlot(RackUnit rack, SlotPointer slot, Agent agent, boolean considerDirection) {
    return rack.isSlotAvailableFor(slot, agent);
  }

  /**
   * Available and reservable cells coincide here: both are the inside cell of an available slot.
   */
  @Override
  public CellPointer findNextAvailableCellInSlot(RackUnit rack, SlotPointer slot, Agent agent) {
    return findNextReservableCellInSlot(rack, slot, agent);
  }

  @Override
  public CellPointer findNextReservableCellInSlot(RackUnit rack, SlotPointer slot, Agent agent) {
    if (!rack.isSlotAvailableFor(slot, agent)) {
      return null;
    }
    return getPushbackCell(rack, slot);
  }

  /**
   * Retrieval uses the same inside cell that puts target, provided the slot is not empty.
   */
  @Override
  public CellPointer findNextCellToRetrieve(RackUnit rack, SlotPointer slot) {
    if (rack.isSlotEmpty(slot)) {
      return null;
    }
    return getPushbackCell(rack, slot);
  }

  private CellPointer getPushbackCell(RackUnit rack, SlotPointer slot) {
    return rack.findInsideCell(slot);
  }

  @Override
  public SlotDirection getSlotDirectionPut() {
    return SlotDirection.INSIDE;
  }

  @Override
  public SlotDirection getSlotDirectionRemove() {
    return SlotDirection.OUTSIDE;
  }

  /**
   * Depth changes fastest, then level, bay and unit. Example with 2 bays, 4 shelves and 3 cells
   * per slot: unit 0, bay 1, level 2, depth 1 gives 0*24 + 1*12 + 2*3 + 1 = 19.
   */
  @Override
  public int getStoreIndex(CellPointer cell) {
    Storage storage = cell.getStorage();
    int bays = storage.getNumberOfBays();
    int shelfs = storage.getNumberOfShelves();
    int outer = storage.getNumberOfCellsPerSlot();
    int bayDepth = outer * shelfs;
    int unitDepth = bayDepth * bays;
    int levelDepth = outer;
    return cell.getUnit() * unitDepth + cell.getBay() * bayDepth + cell.getLevel() * levelDepth + cell.getDepth();
  }

  @Override
  public int getRetrieveIndex(CellPointer cell) {
    return getStoreIndex(cell);
  }
}
