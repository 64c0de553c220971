package com.miremex.libraries.pedestrian;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;

/**
 * An area where pedestrians wait keeping their social distance: its random points are taken
 * away from the pedestrians already waiting there, as far as the area has room.
 */
final class PedLocationAreaNodePoint extends AreaContext {

	private static final long serialVersionUID = 1L;

	/** Random points tried before one too near the others is taken. */
	private static final int TRIES = 100;

	private final PedRoute area;
	private final SocialDistanceArea socialDistanceArea;

	PedLocationAreaNodePoint(PedRoute area, SocialDistanceArea socialDistanceArea) {
		super(area.getLevel());
		this.area = area;
		this.socialDistanceArea = socialDistanceArea;
	}

	SocialDistanceArea getSocialDistanceArea() {
		return socialDistanceArea;
	}

	@Override
	Point getRandomPoint(PedSettings settings) {
		double distance = getLevel().toPixels(settings.getPersonalSpace(LengthUnits.METER), LengthUnits.METER);
		Point p = area.getRandomPoint(settings);
		for (int i = 1; i < TRIES && !socialDistanceArea.isFree(p, distance); i++)
			p = area.getRandomPoint(settings);
		return p;
	}

	@Override
	double distance(Point p) {
		return area.distance(p);
	}
}
