/*
 * Holds a GIS map element's settings and the elements placed on it. Children go into an
 * OrderedChildren list bound to this map, and acceptAsChild admits only GIS markup and GIS
 * networks. addModelElement and insertBefore both pass that verdict to the list, so one check
 * guards both insertion paths, and getGISMultiRegions filters the same list. The plain settings
 * (size, centre, scale, tiles, colours, generalisation) each fire a property event with old and
 * new values. Shape files, route provider properties and search parameters are final containers
 * created with the map, while routeFrom and routeTo hold two IRouteFrom values.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMGISMultiRegion;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMRouteProviderProperties;
import com.miremex.objectmodel.elements.graphical.OrderedChildren;
import com.miremex.objectmodel.elements.graphical.RouteProviderProperties;
import com.miremex.objectmodel.elements.graphical.markup.OMGISNetwork;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMAbstractGISMarkup;
import com.miremex.objectmodel.metadata.annotation.ComplexProperty;
import com.miremex.objectmodel.metadata.annotation.Condition;
import com.miremex.objectmodel.metadata.annotation.Hide;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.HideDisableValue;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.ArrayList;
import java.util.List;

/**
 * A GIS map in an agent type's presentation: a rectangle at (x, y) showing the earth around a
 * latitude and longitude at a scale, drawn from map tiles (of a custom server when given) and
 * shape files; routes over it come from its route provider. It holds the GIS markup placed on it
 * and the networks of that markup.
 */
public class GISMap extends AbstractShape implements OMGISMap, IOrderableContainer, IContainer {

	/**
	 * Final, and created with this map as owner and OMAbstractAnimationLayerElement as the element
	 * class. getChildren and getAnimationLayerElements both return children.list(), so they show
	 * the same elements.
	 */
	private final OrderedChildren<OMAbstractAnimationLayerElement> children = new OrderedChildren<>(this, OMAbstractAnimationLayerElement.class);

	/**
	 * Defaults to 600 by 400 together with height, and getBounds uses both as the far corners of
	 * the map's box.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Rotation")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.WIDTH)
	@Property("Width")
	private double width = 600;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Width")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.HEIGHT)
	@Property("Height")
	private double height = 400;

	/**
	 * Latitude and longitude start at 0 and take any double; the setters check no range.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Height")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.LATITUDE)
	@Property("Latitude")
	private double latitude;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Latitude")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.LONGITUDE)
	@Property("Longitude")
	private double longitude;

	/**
	 * Defaults to 100000, that is 1 : 100000 by the getter's contract.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Replication")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.SCALE)
	@Property("Scale")
	private long scale = 100000;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Scale")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.SHOW_TILES)
	@Property("Show tiles")
	private boolean showTiles = true;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show tiles")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.CUSTOM_TILE_URL)
	@Property("Custom Tile URL")
	private boolean customTileURL;

	/**
	 * Starts as an empty string rather than null, and its Hide condition hides it while Custom
	 * Tile URL is false. Setting it does not change customTileURL.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Custom Tile URL")
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Custom Tile URL", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.TILE_URL)
	@Property("Tile URL")
	private String tileURL = "";

	/**
	 * Null until set; no default provider is given.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Tile URL")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.TILE_URL_PROVIDER)
	@Property("Tile URL Provider")
	private TileURLProviderEnum tileURLProvider;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.BORDER_COLOR)
	@Property("Border Color")
	private Integer borderColor;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Border Color")
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.FILL_COLOR)
	@Property("Fill Color")
	private Integer fillColor;

	/**
	 * Defaults to true. When it is off, absolutePrecisionGeneralization, which starts at 0, sets
	 * the precision instead.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Tile URL Provider")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.MAP_SCALE_BASED_GENERALIZATION)
	@Property("Map Scale Based Generalization")
	private boolean mapScaleBasedGeneralization = true;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Map Scale Based Generalization")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.ABSOLUTE_PRECISION_GENERALIZATION)
	@Property("Absolute Precision Generalization")
	private int absolutePrecisionGeneralization;

	/**
	 * Final, so the list object never changes. addShapeFile appends to it, and getShapeFiles
	 * returns it, so callers can also add to it directly without any event.
	 */
	private final List<OMGISShapeFile> shapeFiles = new ArrayList<>();

	/**
	 * Final like searchParameters, so its getter always returns this one object and edits go into
	 * it directly.
	 */
	@ComplexProperty
	private final RouteProviderProperties routeProviderProperties = new RouteProviderProperties();

	private final OMSearchParameters searchParameters = new SearchParameters();

	/**
	 * routeFrom and routeTo share the IRouteFrom type, start null, and fire Route From and Route
	 * To when changed.
	 */
	private IRouteFrom routeFrom;

	private IRouteFrom routeTo;

	public GISMap() {
		super();
	}

	public GISMap(String name) {
		super(name);
	}

	@Override
	public List<OMAbstractAnimationLayerElement> getAnimationLayerElements() {
		return children.list();
	}

	@Override
	public List<OMAbstractAnimationLayerElement> getChildren() {
		return children.list();
	}

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		// Anything else, including null, gives false, since instanceof is false for null.
		return element instanceof OMAbstractGISMarkup || element instanceof OMGISNetwork;
	}

	@Override
	public void addModelElement(OMAbstractModelElement element) {
		// Adding passes null as the element to insert before, so the same acceptance check as in
		// insertBefore applies.
		insertBefore(element, null);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		// Goes straight to the list with no acceptance check.
		return children.remove(element);
	}

	/**
	 * @throws IllegalArgumentException for anything but GIS markup or a GIS network
	 */
	@Override
	public void insertBefore(OMAbstractModelElement toInsert, OMAbstractModelElement beforeThis) {
		// The acceptance result is passed on rather than acted on here, so OrderedChildren decides
		// what happens to a rejected element.
		children.insertBefore(toInsert, beforeThis, acceptAsChild(toInsert));
	}

	@Override
	public void moveBefore(OMAbstractModelElement toMove, OMAbstractModelElement beforeThis) {
		// No acceptance check is made on this path.
		children.moveBefore(toMove, beforeThis);
	}

	@Override
	public OMAbstractModelElement getFollowingElement(OMAbstractModelElement element) {
		return children.following(element);
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public void setWidth(double width) {
		double old = this.width;
		this.width = width;
		firePropertyChange("Width", old, width);
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public void setHeight(double height) {
		double old = this.height;
		this.height = height;
		firePropertyChange("Height", old, height);
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		double old = this.latitude;
		this.latitude = latitude;
		firePropertyChange("Latitude", old, latitude);
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		double old = this.longitude;
		this.longitude = longitude;
		firePropertyChange("Longitude", old, longitude);
	}

	/**
	 * @return the scale as the denominator of 1 : scale
	 */
	@Override
	public long getScale() {
		return scale;
	}

	public void setScale(long scale) {
		long old = this.scale;
		this.scale = scale;
		firePropertyChange("Scale", old, scale);
	}

	@Override
	public boolean isShowTiles() {
		return showTiles;
	}

	public void setShowTiles(boolean showTiles) {
		boolean old = this.showTiles;
		this.showTiles = showTiles;
		firePropertyChange("Show tiles", old, showTiles);
	}

	@Override
	public boolean isCustomTileURL() {
		return customTileURL;
	}

	public void setCustomTileURL(boolean customTileURL) {
		boolean old = this.customTileURL;
		this.customTileURL = customTileURL;
		firePropertyChange("Custom Tile URL", old, customTileURL);
	}

	@Override
	public String getTileURL() {
		return tileURL;
	}

	public void setTileURL(String tileURL) {
		String old = this.tileURL;
		this.tileURL = tileURL;
		firePropertyChange("Tile URL", old, tileURL);
	}

	public TileURLProviderEnum getTileURLProvider() {
		return tileURLProvider;
	}

	public void setTileURLProvider(TileURLProviderEnum tileURLProvider) {
		TileURLProviderEnum old = this.tileURLProvider;
		this.tileURLProvider = tileURLProvider;
		firePropertyChange("Tile URL Provider", old, tileURLProvider);
	}

	/**
	 * @return the colour of the map's border, {@code null} for none
	 */
	public Integer getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Integer borderColor) {
		Integer old = this.borderColor;
		this.borderColor = borderColor;
		firePropertyChange("Border Color", old, borderColor);
	}

	/**
	 * @return the colour the map is filled with where no tiles are shown, {@code null} for none
	 */
	public Integer getFillColor() {
		return fillColor;
	}

	public void setFillColor(Integer fillColor) {
		Integer old = this.fillColor;
		this.fillColor = fillColor;
		firePropertyChange("Fill Color", old, fillColor);
	}

	/**
	 * @return whether shapes are simplified by a precision that follows the map's scale, else by
	 *         the absolute precision
	 */
	public boolean isMapScaleBasedGeneralization() {
		return mapScaleBasedGeneralization;
	}

	public void setMapScaleBasedGeneralization(boolean mapScaleBasedGeneralization) {
		boolean old = this.mapScaleBasedGeneralization;
		this.mapScaleBasedGeneralization = mapScaleBasedGeneralization;
		firePropertyChange("Map Scale Based Generalization", old, mapScaleBasedGeneralization);
	}

	public int getAbsolutePrecisionGeneralization() {
		return absolutePrecisionGeneralization;
	}

	public void setAbsolutePrecisionGeneralization(int absolutePrecisionGeneralization) {
		int old = this.absolutePrecisionGeneralization;
		this.absolutePrecisionGeneralization = absolutePrecisionGeneralization;
		firePropertyChange("Absolute Precision Generalization", old, absolutePrecisionGeneralization);
	}

	@Override
	public List<OMGISShapeFile> getShapeFiles() {
		return shapeFiles;
	}

	public void addShapeFile(OMGISShapeFile shapeFile) {
		// Duplicates and null are appended as given. The event carries null as the old value and
		// the added file as the new value, not the whole list.
		shapeFiles.add(shapeFile);
		firePropertyChange("Shape Files", null, shapeFile);
	}

	@Override
	public OMRouteProviderProperties getRouteProviderProperties() {
		return routeProviderProperties;
	}

	@Override
	public OMSearchParameters getSearchParameters() {
		return searchParameters;
	}

	@Override
	public IRouteFrom getRouteFrom() {
		return routeFrom;
	}

	@Override
	public void setRouteFrom(IRouteFrom routeFrom) {
		IRouteFrom old = this.routeFrom;
		this.routeFrom = routeFrom;
		firePropertyChange("Route From", old, routeFrom);
	}

	@Override
	public IRouteFrom getRouteTo() {
		return routeTo;
	}

	@Override
	public void setRouteTo(IRouteFrom routeTo) {
		IRouteFrom old = this.routeTo;
		this.routeTo = routeTo;
		firePropertyChange("Route To", old, routeTo);
	}

	@Override
	public GPrecisionRectangle getBounds() {
		// Corners in local coordinates from (0, 0) as flat x, y pairs: with the defaults 600 and
		// 400 they are (0, 0), (600, 0), (600, 400) and (0, 400).
		return boundsOf(0, 0, width, 0, width, height, 0, height);
	}

	@Override
	public List<OMGISMultiRegion> getGISMultiRegions() {
		// Builds a new list on each call, in child order, so changing it leaves the children
		// untouched; with no multi-regions the list is empty.
		List<OMGISMultiRegion> result = new ArrayList<>();
		for (OMAbstractAnimationLayerElement child : children.list()) {
			if (child instanceof OMGISMultiRegion multiRegion) {
				result.add(multiRegion);
			}
		}
		return result;
	}
}
