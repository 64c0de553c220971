/*
 * A command that stops an item at one conveyor station; getMarkup gives that station and getType
 * marks it as a simple station stop.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.ConveyorStation;

import java.io.Serializable;

public class CommandConveyorSimpleStation implements ICommand, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so default Java serialization skips the station.
	 */
	@MireMexCustomSerialization
	final transient ConveyorStation station;

	public CommandConveyorSimpleStation(ConveyorStation station) {
		this.station = station;
	}

	@Override
	public CommandType getType() {
		return CommandType.CONVEYOR_SIMPLE_STATION;
	}

	@Override
	public String toString() {
		return String.format("%s {station=%s}", getClass().getSimpleName(), station);
	}

	@Override
	public ConveyorStation getMarkup() {
		return station;
	}
}
