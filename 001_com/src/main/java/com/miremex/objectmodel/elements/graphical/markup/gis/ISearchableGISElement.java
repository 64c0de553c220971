package com.miremex.objectmodel.elements.graphical.markup.gis;

/**
 * A GIS element found by search, which may carry its OpenStreetMap id.
 */
public interface ISearchableGISElement {
	Long getOsmId();

	void setOsmId(Long osmId);
}
