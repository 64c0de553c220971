package com.miremex.libraries.material_handling;

import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.ConveyorStation;

/**
 * Location given by a station on a conveyor: the offset of the station on its conveyor.
 */
public class LocationConveyorStation extends LocationConveyorOffset {

	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private final transient ConveyorStation<?> station;

	public LocationConveyorStation(ConveyorStation<?> station) {
		super(station.getConveyor(), station.getOffset(AgentConstants.METER));
		this.station = station;
	}

	public ConveyorStation<?> getStation() {
		return station;
	}

	@Override
	public String toUserFriendlyString() {
		return String.format("{ station = %s }", station.getFullName());
	}
}
