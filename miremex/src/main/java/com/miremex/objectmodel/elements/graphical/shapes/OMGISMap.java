package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMGISMultiRegion;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.OMRouteProviderProperties;

import java.util.List;

/**
 * A GIS map shape: a map of the given size centred at a latitude and longitude at some scale,
 * drawn from tiles and shape files; the GIS markup on it is placed by geographic coordinates and
 * routes over it are found by its route provider.
 */
public interface OMGISMap extends IContainer, IResizable, OMAbstractShape {

	double getLatitude();

	double getLongitude();

	long getScale();

	boolean isMapScaleBasedGeneralization();

	int getAbsolutePrecisionGeneralization();

	OMRouteProviderProperties getRouteProviderProperties();

	OMSearchParameters getSearchParameters();

	List<? extends OMGISShapeFile> getShapeFiles();

	String getTileURL();

	boolean isCustomTileURL();

	boolean isShowTiles();

	/** The start of the route being laid out on the map, kept until its end is given; null when none. */
	IRouteFrom getRouteFrom();

	void setRouteFrom(IRouteFrom routeFrom);

	IRouteFrom getRouteTo();

	void setRouteTo(IRouteFrom routeTo);

	/** The multi-regions on the map: those among its children. */
	List<OMGISMultiRegion> getGISMultiRegions();
}
