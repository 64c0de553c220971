/*
 * Identifies one bay of a storage by its rack number (unit) and bay number. It is a mutable value
 * that can be copied with set or clone and compared with equals and hashCode. Both indices start
 * at -1, so a pointer made with the no-argument constructor is not valid until storage, unit and
 * bay are set.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.markup.Storage;

import java.io.Serializable;

public class BayPointer implements Serializable {

	private Storage storage;
	private int unit = -1;
	private int bay = -1;

	private static final long serialVersionUID = 1L;

	public BayPointer() {
	}

	BayPointer(Storage storage, int unit, int bay) {
		this.storage = storage;
		this.bay = bay;
		this.unit = unit;
	}

	public Storage getStorage() {
		return storage;
	}

	public int getUnit() {
		return unit;
	}

	public int getBay() {
		return bay;
	}

	public void setStorage(Storage storage) {
		this.storage = storage;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public void setBay(int bay) {
		this.bay = bay;
	}

	public void set(BayPointer bayPointer) {
		this.storage = bayPointer.storage;
		this.unit = bayPointer.unit;
		this.bay = bayPointer.bay;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Needs a non-null storage, since its name is read.
		builder.append("Bay: [").append("Storage: ").append(getStorage().getName()).append(", Rack: ").append(getUnit())
				.append(", Bay: ").append(getBay()).append("]");
		return builder.toString();
	}

	@Override
	public BayPointer clone() {
		BayPointer pointer = new BayPointer();
		// The copy shares the same Storage reference and copies the two indices.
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
		BayPointer other = (BayPointer)obj;
		// Storage is compared by reference, not with equals.
		if (other.bay == this.bay && other.unit == this.unit && other.storage == this.storage) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((storage == null) ? 0 : storage.hashCode());
		result = prime * result + Integer.hashCode(unit);
		result = prime * result + Integer.hashCode(bay);
		return result;
	}

	public boolean isValid() {
		return isValid(storage, unit, bay);
	}

	public static boolean isValid(Storage storage, int unit, int bay) {
		// Unit must lie in [0, number of racks) and bay in [0, number of bays). With 4 racks and
		// 10 bays, unit 3 bay 9 passes, while unit 4 or bay -1 fails.
		if (storage != null && unit >= 0 && unit < storage.getNumberOfRacks() && bay >= 0
				&& bay < storage.getNumberOfBays()) {
			return true;
		}
		return false;
	}
}
