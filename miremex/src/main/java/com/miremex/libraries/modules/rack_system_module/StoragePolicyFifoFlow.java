/*
 * Applies FIFO-flow rules on top of the selective policy it extends. Loads are put at the deepest
 * available position of a slot and taken from the cell that findOutsideCell returns. Put programs
 * come from a FIFO-flow builder, and reservation and access checks pair rack availability queries
 * with depth order. Retrieval reuses the store index, and the retrieve blockers are the agents
 * deeper in the same level.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.IntStream;

/**
 * Storage policy:
 * <ul>
 * <li>cell access: FIFO-flow</li>
 * </ul>
 */
public class StoragePolicyFifoFlow extends StoragePolicySelective implements IStoragePolicy<AbstractProgramInfo>, Serializable {

  /**
   * An aisle move only waits, fires the PUT callback and the bay-enter callback. A slot move adds
   * the path exit at both ends for back-side access, fires bay-enter before moving into the slot,
   * and fires PUT after.
   */
  @Override
  RackProgram buildPutProgram(AbstractProgramInfo programInfo, boolean setDestination) {
    RackProgram.FifoFlowBuilder builder = RackProgram.newFifoFlowBuilder(programInfo);
    if (programInfo.isMoveToAisle()) {
      builder.addWait(programInfo.aislePosition);
      builder.addCallback(RackCommandCallback.CallbackType.PUT);
      builder.addBayEnterCallback(true, setDestination);
      return builder.build();
    }

    if (!programInfo.isFrontSide) {
      builder.addMoveThroughPathExit(true);
    }
    builder.moveToSlotLevel();
    builder.buildFifoFlowSlotMove();
    builder.addVerticalRotation();
    builder.finishLastCommand();
    builder.addBayEnterCallback(true, setDestination);
    builder.addMoveToSlot(true);
    builder.addCallback(RackCommandCallback.CallbackType.PUT);
    if (!programInfo.isFrontSide) {
      builder.addMoveThroughPathExit(true);
    }
    return builder.build();
  }

  /**
   * A cell is reservable only if no greater depth in its slot is also available. Example: with 4
   * cells and depths 0 and 1 available, depth 1 qualifies and depth 0 does not.
   */
  @Override
  public boolean isReservable(RackUnit rack, CellPointer targetCell, Agent agent) {
    if (rack.isCellAvailableFor(targetCell.getBay(), targetCell.getLevel(), targetCell.getDepth(), agent)) {
      boolean checkOuter = IntStream
        .range(targetCell.getDepth() + 1, rack.getCellsPerSlot())
        .anyMatch(depthIndex -> rack.isCellAvailableFor(targetCell.getBay(), targetCell.getLevel(), depthIndex, agent));
      return !checkOuter;
    }
    return false;
  }

  /**
   * Requires depths 0 to target-1 of the slot to be empty. The target must also equal the first
   * cell found from the deepest depth outward that is neither occupied nor holding a load, as
   * judged by CellPointer.equals.
   */
  @Override
  public boolean isAccessibleToAdd(RackUnit rack, CellPointer targetCell) {
    int targetDepth = targetCell.getDepth();
    boolean bufferIsComplete = rack.isSlotRangeEmpty(targetCell.slot(), 0, targetDepth - 1);
    return bufferIsComplete ?
            targetCell.equals(StorageIterators.OUTSIDE_ITERATOR.findFirstCellInSlot(
                x -> !rack.isOccupied(x) && rack.isCellEmptyAt(x), targetCell.slot())) :
            false;
  }

  /**
   * Implicit mapping keeps the selective add rule from the superclass rather than the flow rule
   * above.
   */
  @Override
  public boolean isAccessibleForImplicitMapping(RackUnit rack, CellPointer targetCell) {
    return super.isAccessibleToAdd(rack, targetCell);
  }

  /**
   * Only the cell that findOutsideCell returns for the slot can be removed.
   */
  @Override
  public boolean isAccessibleToRemove(RackUnit rack, CellPointer targetCell) {
    SlotPointer slot = rack.newSlotPointer(targetCell.getBay(), targetCell.getLevel());
    CellPointer buffer = rack.findOutsideCell(slot);
    return targetCell.equals(buffer);
  }

  /**
   * Returns null for a blocked slot, a missing outside cell or an empty one.
   */
  @Override
  public CellPointer findNextCellToRetrieve(RackUnit rack, SlotPointer slot) {
    if (rack.isSlotBlocked(slot)) {
      return null;
    }
    CellPointer buffer = rack.findOutsideCell(slot);
    if (buffer == null || rack.isCellEmptyAt(buffer)) {
      return null;
    }
    return buffer;
  }

  /**
   * Depends only on slot availability; considerDirection has no effect here.
   */
  @Override
  public boolean hasReservableCellsInSlot(RackUnit rack, SlotPointer slot, Agent agent, boolean considerDirection) {
    if (rack.isSlotAvailableFor(slot, agent)) {
      return true;
    }
    return false;
  }

  @Override
  public SlotDirection getSlotDirectionRemove() {
    return SlotDirection.INSIDE;
  }

  @Override
  public SlotDirection getSlotDirectionPut() {
    return SlotDirection.OUTSIDE;
  }

  @Override
  public int getRetrieveIndex(CellPointer cell) {
    return getStoreIndex(cell);
  }

  /**
   * Nothing can lie behind the last depth. Otherwise agents are gathered on the target's level
   * only, from depth target+1 to the cell count; with 4 cells and target depth 1, that is depths 2
   * to 4.
   */
  @Override
  public Collection<Agent> getRetrieveBlockers(RackUnit rack, CellPointer targetCell) {
    int targetDepth = targetCell.getDepth();
    int outerDepth = targetCell.getStorage().getNumberOfCellsPerSlot();
    if (targetDepth + 1 >= outerDepth) {
      return Collections.emptyList();
    }
    return rack.getBayAgents(targetCell.slot().bay(), targetCell.getLevel(), targetCell.getLevel()+1, targetDepth+1, outerDepth);
  }
}
