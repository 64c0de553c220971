/*
 * Holds the settings of one map search as plain fields with getters and setters, and fires no
 * change events, unlike the shapes beside it. The four area values bound a latitude and longitude
 * box. Nothing checks that top lies above bottom or that left lies west of right.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * What a search on a GIS map looks for: a query, in the visible area or in a latitude and
 * longitude box, for places or for regions.
 */
public class SearchParameters implements OMSearchParameters {

	private double areaBottomLatitude;

	private double areaLeftLongitude;

	private double areaRightLongitude;

	private double areaTopLatitude;

	private boolean lockSearchBounds;

	private boolean region;

	/**
	 * Starts empty rather than null, but setSearchQuery stores whatever it is given, null
	 * included.
	 */
	private String searchQuery = "";

	private boolean visibleAreaOnly;

	@Override
	public double getAreaBottomLatitude() {
		return areaBottomLatitude;
	}

	@Override
	public void setAreaBottomLatitude(double areaBottomLatitude) {
		this.areaBottomLatitude = areaBottomLatitude;
	}

	@Override
	public double getAreaLeftLongitude() {
		return areaLeftLongitude;
	}

	@Override
	public void setAreaLeftLongitude(double areaLeftLongitude) {
		this.areaLeftLongitude = areaLeftLongitude;
	}

	@Override
	public double getAreaRightLongitude() {
		return areaRightLongitude;
	}

	@Override
	public void setAreaRightLongitude(double areaRightLongitude) {
		this.areaRightLongitude = areaRightLongitude;
	}

	@Override
	public double getAreaTopLatitude() {
		return areaTopLatitude;
	}

	@Override
	public void setAreaTopLatitude(double areaTopLatitude) {
		this.areaTopLatitude = areaTopLatitude;
	}

	@Override
	public boolean isLockSearchBounds() {
		return lockSearchBounds;
	}

	@Override
	public void setLockSearchBounds(boolean lockSearchBounds) {
		this.lockSearchBounds = lockSearchBounds;
	}

	@Override
	public boolean isRegion() {
		return region;
	}

	/**
	 * Takes a Boolean so that null can be passed; Boolean.TRUE.equals maps both null and false to
	 * false.
	 */
	@Override
	public void setRegion(Boolean region) {
		this.region = Boolean.TRUE.equals(region);
	}

	@Override
	public String getSearchQuery() {
		return searchQuery;
	}

	@Override
	public void setSearchQuery(String searchQuery) {
		this.searchQuery = searchQuery;
	}

	@Override
	public boolean isVisibleAreaOnly() {
		return visibleAreaOnly;
	}

	/**
	 * Handles null the same way as setRegion: only Boolean.TRUE turns the flag on.
	 */
	@Override
	public void setVisibleAreaOnly(Boolean visibleAreaOnly) {
		this.visibleAreaOnly = Boolean.TRUE.equals(visibleAreaOnly);
	}
}
