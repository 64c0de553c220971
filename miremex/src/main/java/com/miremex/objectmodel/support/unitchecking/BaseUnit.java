package com.miremex.objectmodel.support.unitchecking;

/**
 * A unit of one name, as "m" or "time".
 */
public class BaseUnit extends Unit {

	private final String name;

	public BaseUnit(String name) {
		this.name = name;
	}

	@Override
	public boolean isBase() {
		return true;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof BaseUnit other && name.equals(other.name);
	}
}
