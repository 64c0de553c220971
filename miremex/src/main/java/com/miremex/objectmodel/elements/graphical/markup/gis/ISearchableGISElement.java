package com.miremex.objectmodel.elements.graphical.markup.gis;

/**
 * A GIS element found by search, which may carry its OpenStreetMap id.
 */
public interface ISearchableGISElement {
	Long getOsmId();

	void setOsmId(Long osmId);

	/**
	 * @return the place of the element as text, that a search result at the same place matches
	 */
	String getCoordinatesKey();
}
