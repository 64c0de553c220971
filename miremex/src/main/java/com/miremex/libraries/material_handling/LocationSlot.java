package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;

import java.io.Serializable;

/**
 * A home place of one transporter in a node: its location, and the transporter that holds it,
 * if any.
 */
class LocationSlot implements Serializable {

	private static final long serialVersionUID = 1L;

	private final LocationNode location;
	@MireMexCustomSerialization
	private transient Agent holder;

	LocationSlot(LocationNode location) {
		this.location = location;
	}

	LocationNode getLocation() {
		return location;
	}

	boolean isFree() {
		return holder == null;
	}

	/**
	 * The transporter takes the slot; a slot that another transporter holds cannot be taken.
	 */
	void reserve(Agent transporter) {
		if (holder != null && holder != transporter)
			throw new IllegalStateException("Internal error: home slot " + location.toUserFriendlyString() + " is held by " + holder);
		holder = transporter;
	}

	void release() {
		holder = null;
	}

	@Override
	public String toString() {
		return "LocationSlot{location=" + location.toUserFriendlyString() + ", holder=" + holder + "}";
	}
}
