/*
 * Supplies reusable iterators that move a mutable CellPointer along one coordinate at a time
 * (depth, level, bay or unit), plus a composite that chains them like an odometer. Each iterator's
 * reset puts the pointer on its first value, and next moves it one step. Once next leaves the
 * storage bounds, it writes -1 into that coordinate and returns false. Bounds are read from the
 * pointer's Storage on every call, so the pointer needs its storage set before reset or next.
 * Policies build their scan orders by combining these iterators; the depth iterators also offer
 * slot searches and depth ranges.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.markup.Storage;

import java.util.function.Predicate;
import java.util.stream.IntStream;

/**
 * Utility class to provide complex iterators, which are combinations of basic easy iterators.
 */
public class StorageIterators {

  /**
   * Iterator that shifts depth to inside of shelf
   */
  public static final DepthIterator INSIDE_ITERATOR = new DepthIterator() {
    private static final long serialVersionUID = 1L;
    @Override
    public void reset(CellPointer pointer) {
      pointer.setDepth(0);
    }

    @Override
    public CellPointer createStartPointer(SlotPointer slot) {
      return StorageIterators.createPointerToOuterCell(slot);
    }

    @Override
    public int getStep() {
      return POSITIVE_STEP;
    }

    @Override
    public IntStream getDepthRange(Storage storage) {
      return IntStream.rangeClosed(0, storage.getNumberOfCellsPerSlot() - 1);
    }
  };

  /**
   * Iterator that shifts depth outside of the shelf
   */
  public static final DepthIterator OUTSIDE_ITERATOR = new DepthIterator() {
    private static final long serialVersionUID = 1L;

    @Override
    public CellPointer createStartPointer(SlotPointer slot) {
      return createPointerToDeepestCell(slot);
    }

    @Override
    public int getStep() {
      return NEGATIVE_STEP;
    }

    @Override
    public void reset(CellPointer pointer) {
      pointer.setDepth(getMaxDepth(pointer));
    }

    @Override
    public IntStream getDepthRange(Storage storage) {
      // Depths from the deepest cell down to 0
      int maxDepth = storage.getNumberOfCellsPerSlot() - 1;
      // Mapping each index d to maxDepth - d reverses the range: with 3 cells per slot, 0, 1, 2
      // become 2, 1, 0.
      return IntStream.rangeClosed(0, maxDepth).map(depth -> maxDepth - depth);
    }

  };

  /**
   * Iterator that iterates over levels starting from 0
   */
  public static final CellIterator SLOT_ITERATOR_PLUS = new CellIterator() {
    private static final int STEP = POSITIVE_STEP;
    private static final long serialVersionUID = 1L;

    @Override
    public boolean next(CellPointer pointer) {
      int level = pointer.getLevel();
      level += STEP;
      if (level >= pointer.getStorage().getNumberOfShelves()) {
        pointer.setLevel(-1);
        return false;
      }
      pointer.setLevel(level);
      return true;
    }

    @Override
    public void reset(CellPointer pointer) {
      pointer.setLevel(0);
    }
  };

  /**
   * Iterator that iterates over levels from the highest one down to 0
   */
  public static final CellIterator SLOT_ITERATOR_MINUS = new CellIterator() {
    private static final long serialVersionUID = 1L;
    private static final int STEP = NEGATIVE_STEP;

    @Override
    public boolean next(CellPointer pointer) {
      int level = pointer.getLevel();
      level += STEP;
      if (level < 0) {
        pointer.setLevel(-1);
        return false;
      }
      pointer.setLevel(level);
      return true;
    }

    @Override
    public void reset(CellPointer pointer) {
      pointer.setLevel(pointer.getStorage().getNumberOfShelves() - 1);
    }
  };

  /**
   * Iterator that iterates over all bays starting from 0
   */
  public static final CellIterator BAY_ITERATOR_PLUS = new CellIterator() {
    private static final long serialVersionUID = 1L;
    private static final int STEP = POSITIVE_STEP;

    @Override
    public boolean next(CellPointer pointer) {
      int bay = pointer.getBay();
      bay += STEP;
      if (bay >= pointer.getStorage().getNumberOfBays()) {
        pointer.setBay(-1);
        return false;
      }
      pointer.setBay(bay);
      return true;
    }

    @Override
    public void reset(CellPointer pointer) {
      pointer.setBay(0);
    }
  };

  /**
   * Iterator that iterates over all units starting from 0
   */
  public static final CellIterator UNIT_ITERATOR_PLUS = new CellIterator() {
    private static final long serialVersionUID = 1L;
    private static final int STEP = POSITIVE_STEP;

    @Override
    public boolean next(CellPointer pointer) {
      int unit = pointer.getUnit();
      unit += STEP;
      if (unit >= pointer.getStorage().getNumberOfRacks()) {
        pointer.setUnit(-1);
        return false;
      }
      pointer.setUnit(unit);
      return true;
    }

    @Override
    public void reset(CellPointer pointer) {
      pointer.setUnit(0);
    }
  };

  static final int POSITIVE_STEP = 1;
  static final int NEGATIVE_STEP = -1;
  static final int REVERSE_STEP = NEGATIVE_STEP;

  /**
   * Highest valid depth index; with 4 cells per slot it is 3.
   */
  static int getMaxDepth(CellPointer pointer) {
    return pointer.getStorage().getNumberOfCellsPerSlot() - 1;
  }

  /**
   * Copies the slot's coordinates into a new pointer and places it on depth 0.
   */
  public static CellPointer createPointerToOuterCell(SlotPointer slot) {
    CellPointer result = new CellPointer();
    result.set(slot);
    result.setDepth(0);
    return result;
  }

  /**
   * The depth is computed after set(slot), because getMaxDepth reads the storage the pointer has
   * just taken from the slot.
   */
  public static CellPointer createPointerToDeepestCell(SlotPointer slot) {
    CellPointer result = new CellPointer();
    result.set(slot);
    result.setDepth(getMaxDepth(result));
    return result;
  }

  interface DepthIterator extends CellIterator {
    CellPointer createStartPointer(SlotPointer slot);

    @Deprecated
    int getStep();

    IntStream getDepthRange(Storage storage);

    /**
     * Tests the pointer from createStartPointer, then each position next produces, and returns
     * that same pointer object on a match. Returns null once next runs past the slot, leaving the
     * scanned pointer at depth -1.
     */
    default CellPointer findFirstCellInSlot(Predicate<CellPointer> criteria, SlotPointer slot) {
      CellPointer previous = createStartPointer(slot);
      do {
        if (criteria.test(previous)) {
          return previous;
        }
      } while (next(previous));
      return null;
    }

    @Override
    default boolean next(CellPointer pointer) {
      // The step comes from getStep, so one bounds check serves both directions; leaving the range
      // on either side sets depth -1.
      int depth = pointer.getDepth();
      depth += getStep();
      if (depth < 0 || depth > getMaxDepth(pointer)) {
        pointer.setDepth(-1);
        return false;
      }
      pointer.setDepth(depth);
      return true;
    }
  }

  /**
   * Odometer order: the first iterator changes fastest, and when it runs out it is reset and the
   * next one advances by one step.
   */
  static class CompositeCellIterator implements CellIterator {
    private static final long serialVersionUID = 1L;
    private final CellIterator[] iterators;

    public CompositeCellIterator(CellIterator... iterators) {
      this.iterators = iterators;
    }

    @Override
    public void reset(CellPointer pointer) {
      for (CellIterator iterator : iterators) {
        iterator.reset(pointer);
      }
    }

    @Override
    public boolean next(CellPointer pointer) {
      // Example with a level iterator followed by a depth iterator and 4 shelves: from level 3,
      // the level iterator fails and is reset, and depth moves one step. When every member fails,
      // each has already been reset, so false leaves the pointer at its start position.
      for (CellIterator iterator : iterators) {
        if (iterator.next(pointer)) {
          return true;
        }
        iterator.reset(pointer);
      }
      return false;
    }
  }
}
