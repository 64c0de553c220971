package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A titled group of GIS regions found by a map search, such as a country made of several areas.
 */
public class GISMultiRegion extends AbstractModelElement implements OMGISMultiRegion {

	private Long osmId;

	private List<OMGISRegion> regions = new ArrayList<>();

	private String title = "";

	public GISMultiRegion() {
		super();
	}

	public GISMultiRegion(String name) {
		super(name);
	}

	@Override
	public Long getOsmId() {
		return osmId;
	}

	@Override
	public void setOsmId(Long osmId) {
		Long old = this.osmId;
		this.osmId = osmId;
		firePropertyChange("Osm Id", old, osmId);
	}

	@Override
	public List<OMGISRegion> getRegions() {
		return regions;
	}

	@Override
	public void setRegions(List<OMGISRegion> regions) {
		List<OMGISRegion> old = this.regions;
		this.regions = regions;
		firePropertyChange("Regions", old, regions);
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		String old = this.title;
		this.title = title;
		firePropertyChange("Title", old, title);
	}

	/**
	 * @return the coordinates keys of the regions, joined by "|"
	 */
	@Override
	public String getCoordinatesKey() {
		return regions.stream().map(OMGISRegion::getCoordinatesKey).collect(Collectors.joining("|"));
	}
}
