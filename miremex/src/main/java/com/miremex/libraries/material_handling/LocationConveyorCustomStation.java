/*
 * Wraps a conveyor custom station as a location, taking network, level and space from the station;
 * two such locations are equal only when they hold the very same station object.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.ConveyorCustomStation;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.Level;

import java.util.Objects;

/**
 * Location given by a custom station of a conveyor network; its point is the station's center.
 */
public class LocationConveyorCustomStation implements ILocation {

	public LocationConveyorCustomStation(ConveyorCustomStation customStation) {
		// A null station is refused here, so every later method can use the field without a check.
		Objects.requireNonNull(customStation);
		this.customStation = customStation;
	}

	public ConveyorCustomStation getCustomStation() {
		return customStation;
	}

	@Override
	public INetwork getNetwork() {
		return (INetwork) customStation.getNetwork();
	}

	@Override
	public Level getLevel() {
		return customStation.getLevel();
	}

	@Override
	public Agent getSpace() {
		return customStation.getSpace();
	}

	@Override
	public LocationType getType() {
		return LocationType.LOCATION_CONVEYOR_CUSTOM_STATION;
	}

	@Override
	public int hashCode() {
		return customStation.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Compares the stations by identity, which stays consistent with hashCode using the
		// station's own hash; an instance of a subclass also passes the instanceof test.
		return obj instanceof LocationConveyorCustomStation && ((LocationConveyorCustomStation) obj).customStation == customStation;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{customStation=" + customStation.getFullName() + "}";
	}

	@Override
	public String toUserFriendlyString() {
		return String.format("{ custom station = %s }", customStation.getFullName());
	}

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so Java's default serialization leaves it out.
	 */
	@MireMexCustomSerialization
	private final transient ConveyorCustomStation customStation;
}
