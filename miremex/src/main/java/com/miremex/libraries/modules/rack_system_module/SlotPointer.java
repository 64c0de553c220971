package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.markup.Storage;
import com.miremex.engine.markup.StorageSlot;

import java.io.Serializable;

/**
 * A pointer to a slot of a storage, identified by storage, unit, bay and level.
 */
public class SlotPointer implements StorageSlot, 
									Serializable {	
 
	private BayPointer bayPointer;
	/**
	 * -1 marks a level that has not been set.
	 */
	private int level = -1;
	
	/**
	 * Serial version UID for serialization
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an empty slot pointer
	 */
	public SlotPointer() {
		// The getters delegate to this bay pointer, so it is created even for an empty slot
		// pointer.
		bayPointer = new BayPointer();
	}

	/**
	 * Constructs a slot pointer pointing to a specified location within the storage system. 
	 * @param s the storage to point to
	 * @param unit the unit within the storage to point to
	 * @param bay the bay of the unit within the storage to point to
	 * @param level the level within the bay to point to
	 */	
	public SlotPointer(Storage s, int unit, int bay, int level) {
		bayPointer = new BayPointer(s, unit, bay);
		this.level = level;
	}	
		
	/**
	 * Returns a storage the pointer is pointing to.
	 * @return a storage. If the pointer is not pointing to any specific storage, null is returned.
	 */
	@Override
	public Storage getStorage() {
		return bayPointer.getStorage();
	}

	/**
	 * Returns a level the pointer is pointing to.
	 * @return a level (see {@link #setLevel(int) setLevel}). If the pointer is not pointing to any specific level, -1 is returned.
	 */	
	public int getLevel() {
		return level;
	}
	
	/**
	 * @deprecated use {@link #getLevel()}
	 */
	@Deprecated
	public int getShelf() {
		return getLevel();
	}

	/**
	 * @deprecated use {@link #getUnit()}
	 */
	@Deprecated
	public int getRack() {
		return getUnit();
	}
	
	/**
	 * A unit the pointer is pointing to.
	 * @return a unit. If the pointer is not pointing to any specific unit, -1 is returned.
	 */
	@Override
	public int getUnit() {
		return bayPointer.getUnit();
	}
	
	/**
	 * Returns a bay the pointer is pointing to.
	 * @return a bay. If the pointer is not pointing to any specific bay, -1 is returned.
	 */		
	@Override
	public int getBay() {
		return bayPointer.getBay();
	}

	/**
	 * Sets a storage the pointer is pointing to.
	 * @param s a storage
	 */
	public void setStorage(Storage s) {
		bayPointer.setStorage(s);
	}
	
	/**
	 * Sets a level the pointer is pointing to.
	 * Level 0 is at the bottom, 1 above it, and so on.
	 * @param shelf a level. It should be from zero to {@link Storage#getNumberOfShelves()}-1, inclusive. 
	 */
	public void setLevel(int shelf) {
		this.level = shelf;
	}
	
	/**
	 * Sets a unit the pointer is pointing to.
	 * @param rack a unit. It should be within the interval defined by the number of racks within the storage it is pointing to,
	 * that is, from zero to {@link Storage#getNumberOfRacks()}-1, inclusive. 
	 */
	public void setUnit(int rack) {
		this.bayPointer.setUnit(rack);
	}
	
	/**
	 * Sets a bay the pointer is pointing to.
	 * @param bay a bay. It should be from zero to {@link Storage#getNumberOfBays()}-1, inclusive. 
	 */
	public void setBay(int bay) {
		this.bayPointer.setBay(bay);
	}

	@Override
	public String toString() {
		// Needs a storage to be set, since its name is read.
		StringBuilder result = new StringBuilder();
	    result.append("Slot: [")
	    .append("Storage: ").append(getStorage().getName()).append(", ")
	    .append("Rack: ").append(getUnit()).append(", ")
	    .append("Bay: ").append(getBay()).append(", ")
	    .append("Shelf: ").append(getLevel()).append("]");
	    return result.toString();
	}
	
	/**
	 * Sets pointer to the same storage system element that the argument points to.
	 * @param rodc another BayPointer
	 */
	public void set(BayPointer rodc) {
		bayPointer.set(rodc);
	}
	
	/**
	 * Sets a pointer to the same storage system element that the argument points to.
	 * @param rodc - another SlotPointer
	 */
	public void set(SlotPointer rodc) {
		set(rodc.bay());
		// The bay part is copied through the bay pointer's own set, then the level directly.
		this.level = rodc.level;
	}	
	
	/**
	 * Returns the more general Bay pointer
	 * @return the underlying Bay pointer
	 */
	public BayPointer bay() {
		return bayPointer; 
	}
	
	@Override
	public SlotPointer clone()	{
		// Built through the no-argument constructor and set, not through Object.clone.
		SlotPointer temp = new SlotPointer();
		temp.set(this);
		return temp;
	}	
	
	@Override
	public boolean equals(Object obj) {
		
		if(this == obj) return true;
		if(obj == null) return false;
		// Exact class match, so a subclass instance never equals a SlotPointer.
		if(getClass() != obj.getClass()) return false;
		
		SlotPointer other = (SlotPointer)obj;
		if( !other.bayPointer.equals(bayPointer)) return false;
		if( other.level != level) return false;
		
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same two fields that equals compares, so equal pointers hash alike.
		result = prime * result + ((bayPointer == null) ? 0 : bayPointer.hashCode());
		result = prime * result + Integer.hashCode(level);
		return result;
	}
	
	public boolean isValid() {
		return isValid(bayPointer.getStorage(), bayPointer.getUnit(), bayPointer.getBay(), level);
	}
	
	/**
	 * The level must lie in [0, number of shelves). It is checked only after the bay check passes,
	 * because && short-circuits.
	 */
	public static boolean isValid(Storage s, int unit, int bay, int level) {
		return BayPointer.isValid(s, unit, bay) && level >= 	0 && level < s.getNumberOfShelves();
	}
}
