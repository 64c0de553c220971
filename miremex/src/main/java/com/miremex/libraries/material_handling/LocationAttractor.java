package com.miremex.libraries.material_handling;

import com.miremex.engine.markup.Attractor;

/**
 * Location given by an attractor of an area node: the area is its node, the attractor's position
 * its point.
 */
public class LocationAttractor extends LocationNode {

	public LocationAttractor(Attractor attractor) {
		super(attractor.getOwner(), attractor.getPosition(null));
		this.attractor = attractor;
	}

	public Attractor getAttractor() {
		return attractor;
	}

	@Override
	public LocationType getType() {
		return LocationType.LOCATION_ATTRACTOR;
	}

	@Override
	public String toUserFriendlyString() {
		return String.format("{ node = %s, attractor = %s }", getNode().getFullName(), attractor.getName());
	}

	private static final long serialVersionUID = 1L;

	private final Attractor attractor;
}
