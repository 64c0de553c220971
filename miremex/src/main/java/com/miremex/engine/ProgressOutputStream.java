package com.miremex.engine;

import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.markup.GISPoint;
import com.miremex.engine.presentation.ShapeGISMap;

/**
 * An agent in a GIS space ({@link ExtAgentGIS}): it moves like an agent in a continuous space, on
 * latitude (x) and longitude (y), with lengths measured on the earth in meters and places found by
 * the map's search. Loading the class registers its factory.
 */
final class ProgressOutputStream extends SpatialExtension implements ExtAgentGIS {

	private static final long serialVersionUID = -3829476182746123095L;

	static {
		AgentExtensionFactory.register(ExtAgentGIS.class, new AgentExtensionFactory<ProgressOutputStream>() {
			@Override
			public ProgressOutputStream create(Agent agent) {
				return new ProgressOutputStream(agent);
			}
		});
	}

	ProgressOutputStream(Agent agent) {
		super(agent);
	}

	@Override
	public SpaceType getSpaceType() {
		return SpaceType.SPACE_GIS;
	}

	/**
	 * The great-circle length in meters between two (latitude, longitude) points.
	 */
	@Override
	double distance(double lat1, double lon1, double z1, double lat2, double lon2, double z2) {
		return Utilities.getDistanceGIS(lat1, lon1, lat2, lon2);
	}

	@Override
	double toUnits(double meters, LengthUnits units) {
		return LengthUnits.METER.convertTo(meters, units);
	}

	/**
	 * The speed is in meters per model time unit.
	 */
	@Override
	public void setSpeed(double value, SpeedUnits units) {
		setSpeed(units.getLengthUnits().convertTo(value, LengthUnits.METER) / agent.toModelTime(1, units.getTimeUnits()));
	}

	@Override
	public double getSpeed(SpeedUnits units) {
		return LengthUnits.METER.convertTo(getSpeed(), units.getLengthUnits()) * agent.toModelTime(1, units.getTimeUnits());
	}

	@Override
	public <T extends Agent> java.util.List<T> agentsInRange(Iterable<T> others, double radius, LengthUnits units) {
		return agentsInRange(others, units.convertTo(radius, LengthUnits.METER));
	}

	@Override
	public ShapeGISMap getGISMap() {
		Agent space = getSpace();
		ExtSpace ext = space != null ? space.tryExt(AgentConstants.EXT_SPACE) : null;
		return ext != null ? ext.getGISMap() : null;
	}

	private ShapeGISMap map() {
		ShapeGISMap map = getGISMap();
		if (map == null) {
			throw agent.error(ErrorMessages.NO_SPACE);
		}
		return map;
	}

	@Override
	public double getLat() {
		return agent.getX();
	}

	@Override
	public double getLon() {
		return agent.getY();
	}

	@Override
	public double getGISHeading() {
		return agent.getRotation();
	}

	@Override
	public double distanceByRoute(Agent other) {
		return map().getDistanceByRoute(getLat(), getLon(), other.getX(), other.getY());
	}

	@Override
	public <T extends Agent> T getNearestAgentByRoute(Iterable<T> others) {
		T nearest = null;
		double best = Double.POSITIVE_INFINITY;
		for (T other : others) {
			if (other == agent) {
				continue;
			}
			double d = distanceByRoute(other);
			if (d < best) {
				best = d;
				nearest = other;
			}
		}
		return nearest;
	}

	/**
	 * The first place the map's search finds for the address.
	 */
	private GISPoint place(String address) {
		GISPoint p = map().searchFirst(address);
		if (p == null) {
			throw agent.error(ErrorMessages.ADDRESS_NOT_FOUND, address);
		}
		return p;
	}

	@Override
	public void jumpTo(String address) {
		GISPoint p = place(address);
		jumpTo(p.getLatitude(), p.getLongitude());
	}

	@Override
	public void moveTo(String address) {
		GISPoint p = place(address);
		moveTo(p.getLatitude(), p.getLongitude());
	}

	@Override
	public double getTargetLat() {
		return getTargetX();
	}

	@Override
	public double getTargetLon() {
		return getTargetY();
	}
}
