/*
 * Points to one cell of a storage as a SlotPointer (storage, rack unit, bay, level) plus a depth
 * within that slot. Getters and setters for the slot fields delegate to the owned SlotPointer,
 * while depth is kept here. Depth starts at -1, so a default pointer fails isValid until depth is
 * set.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.markup.Storage;

import java.io.Serializable;

public class CellPointer implements Serializable {

	private SlotPointer slot;
	private int depth = -1;

	private static final long serialVersionUID = 1L;

	public CellPointer() {
		slot = new SlotPointer();
	}

	CellPointer(Storage storage, int unit, int bay, int level, int depth) {
		this.slot = new SlotPointer(storage, unit, bay, level);
		this.depth = depth;
	}

	public void set(CellPointer cellPointer) {
		slot.set(cellPointer.slot());
		depth = cellPointer.depth;
	}

	/**
	 * Writes into the existing slot object and leaves depth unchanged; the SlotPointer overload
	 * below behaves the same way.
	 */
	public void set(BayPointer bayPointer) {
		this.slot.set(bayPointer);
	}

	public void set(SlotPointer slotPointer) {
		this.slot.set(slotPointer);
	}

	public Storage getStorage() {
		return slot.getStorage();
	}

	public int getLevel() {
		return slot.getLevel();
	}

	public int getUnit() {
		return slot.getUnit();
	}

	public int getBay() {
		return slot.getBay();
	}

	public int getDepth() {
		return depth;
	}

	public void setStorage(Storage storage) {
		slot.setStorage(storage);
	}

	public void setLevel(int level) {
		slot.setLevel(level);
	}

	public void setUnit(int unit) {
		slot.setUnit(unit);
	}

	public void setBay(int bay) {
		slot.setBay(bay);
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public SlotPointer slot() {
		return slot;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Cell: [").append("Storage: ").append(getStorage().getName()).append(", Rack: ").append(getUnit())
				.append(", Bay: ").append(getBay()).append(", Shelf: ").append(getLevel()).append(", Depth: ")
				.append(depth).append("]");
		return builder.toString();
	}

	@Override
	public CellPointer clone() {
		// The new pointer owns a fresh SlotPointer, so setters called on the clone go to a
		// different slot object than this pointer's.
		CellPointer pointer = new CellPointer();
		pointer.set(this);
		return pointer;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		CellPointer other = (CellPointer)obj;
		// Slot comparison is delegated to SlotPointer.equals; depth must match exactly.
		if (other.slot.equals(slot) && other.depth == depth) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((slot == null) ? 0 : slot.hashCode());
		result = prime * result + Integer.hashCode(depth);
		return result;
	}

	public boolean isValid() {
		return (isValid(slot.getStorage(), slot.getUnit(), slot.getBay(), slot.getLevel(), depth));
	}

	public static boolean isValid(Storage storage, int unit, int bay, int level, int depth) {
		// On top of the slot checks, depth must lie in [0, cells per slot). With 3 cells per slot,
		// depths 0 to 2 pass and 3 fails.
		if (SlotPointer.isValid(storage, unit, bay, level) && depth >= 0 && depth < storage.getNumberOfCellsPerSlot()) {
			return true;
		} else {
			return false;
		}

	}
}
