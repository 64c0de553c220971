/*
 * Presents a geographic map shape that draws shapefile layers and optional tiles around a stored
 * center and scale, and also hosts markup elements, searches and routes. Setters normalize their
 * input and store it, then raise dirty flags (VIEW_CHANGED, SIZE_CHANGED, LAYERS_CHANGED) and
 * reset the projection object. `collectSvgAttributes` reads those flags to decide which attribute
 * groups to emit. Each `Layer` is linked back to its map at construction and again on
 * deserialization, which is when the transient search and projection are also rebuilt. Structural
 * updates, SVG updates, SVG resets and element lookups are passed on to the markup element list.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.AbstractShapeGISMap;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.UtilitiesMath;
import com.miremex.engine.gis.AbstractGISRouteProvider;
import com.miremex.engine.gis.MireMexOnlineGISMarkupSearch;
import com.miremex.engine.gis.BasicGISUtils;
import com.miremex.engine.gis.GISMultiRegion;
import com.miremex.engine.gis.IGISMarkupSearch;
import com.miremex.engine.gis.IGISRouteProvider;
import com.miremex.engine.gis.PlainGISRouteProvider;
import com.miremex.engine.gis.TileURLProviderType;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.MessageKeys;
import com.miremex.engine.internal.SnapshotMessages;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SVGComponent;
import com.miremex.engine.internal.presentation.HitPoint;
import com.miremex.engine.internal.presentation.HitTestUtils;
import com.miremex.engine.internal.presentation.ShapeSVGComponent;
import com.miremex.engine.markup.GISMarkupElement;
import com.miremex.engine.markup.GISNode;
import com.miremex.engine.markup.GISPoint;
import com.miremex.engine.markup.GISRegion;
import com.miremex.engine.markup.GISRoute;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.api.feature.type.FeatureType;
import org.geotools.api.filter.Filter;
import org.geotools.api.filter.FilterFactory;
import org.locationtech.jts.geom.Geometry;

/**
 * A rectangular map shape whose hit area is width by height around posX/posY, rotated and scaled
 * like other shapes.
 */
public class ShapeGISMap extends Shape3D implements AbstractShapeGISMap {

	private static final long serialVersionUID = -5570133164622111332L;
	
	/**
	 * Divided by the pixels-per-Mercator-unit value in `fitBounds`; the reciprocal of that
	 * quotient becomes the new map scale.
	 */
	private static final double PIXEL_SCALE_CONSTANT = 2.0869264264E10;

    private static final int TILE_SIZE = 256;
    
    /**
     * Passed to the markup search each time it is rebuilt; being final and non-transient, it
     * survives serialization and is reused on read.
     */
    private final int searchLimit;
    
    /**
     * Transient, so it is rebuilt by `initSearchAndProjection` in both the constructor and
     * `readObject`; `dispose` sets it to null.
     */
    private transient IGISMarkupSearch<GISNode, GISPoint, GISRegion, GISMultiRegion> markupSearch;
    
    private final IGISRouteProvider routeProvider;
    
    /**
     * Transient; it stays null after deserialization until `restoreOwner` supplies a Presentable,
     * and it is used to resolve layer and SVG file paths.
     */
    private transient Presentable owner;

    /**
     * Stored without one leading slash, and used as the base when each layer's file name is
     * resolved.
     */
    private final String shapeFilePath;
    
    private double width = 50;
    
    private double height = 50;

    private double centerLongitude;
    
    private double centerLatitude;
    
    /**
     * Clamped to MIN_SCALE..MAX_SCALE by `normalizeScale` in the constructor and `setMapScale`;
     * `changeViewPosition` stores `zoomToScale(zoom)` without that clamp.
     */
    private double mapScale;
    
    final Color borderColor;
    
    final Color backgroundColor;
    
    boolean showTiles;

    TileURLProviderType tileUrlProviderType;

    String[] customTileUrls;
    
    private final Layer[] layers;
    
    /**
     * Four values in the order left, top, right, bottom; every search method reads them by index,
     * and `setSearchBounds` overwrites them in place.
     */
    private double[] searchBounds;

    /**
     * Transient and rebuilt on read; it is reset whenever size, scale or center change so that it
     * recomputes from the new fields.
     */
    private transient LegacyShapeGISMapProjection projection;

    public final static AbstractGISRouteProvider STRAIGHT = new PlainGISRouteProvider();

    private boolean mouseNavigationEnabled = true;

    /** How opaque the map's tiles are drawn, 0 (not drawn) to 1. */
    double opacity = 1;
    
    
    /**
     * One shapefile layer with a visibility flag and per-feature-id line and fill colors;
     * changedIds holds the ids whose colors were set since the last SVG attribute pass.
     */
    public static class Layer implements Serializable {
    	
    	private static final long serialVersionUID = 5532122536283583314L;
    	    	
        private final String fileName;
        
        final Color defaultLineColor;
        
        final Color defaultFillColor;
        
        /**
         * Set by the map constructor and by `restoreOwner`; `forAllObjects` reads the shapefile
         * from this path.
         */
        transient String resolvedFilePath;
        
        /**
         * Back-link to the map; the map constructor rejects a layer whose owner is already set,
         * and the map's `readObject` restores it after deserialization.
         */
        private transient ShapeGISMap owner;
        
        private boolean visible;
       
        /**
         * Feature id to stroke color; it is serialized with the layer, so colors persist across
         * save and load.
         */
        private Map<Integer, Color> lineColors;        
              
        private Map<Integer, Color> fillColors;
        
        /**
         * Transient; recreated empty by `readObject`, so a deserialized layer starts with no
         * pending color changes.
         */
        private transient Set<Integer> changedIds;
        
        /**
         * @deprecated use {@link #Layer(String, Color, Color, boolean)}
         */
        @Deprecated
        public Layer(String shapeFileName, String markupStyle, Color lineColor, Color fillColor, int layerZOrder, boolean isVisible) {
            this(shapeFileName, lineColor, fillColor, isVisible);
        }
        
        public Layer(String shapeFileName, Color defaultLineColor, Color defaultFillColor, boolean isVisible) {
            this.fileName = shapeFileName;            
            this.defaultLineColor = defaultLineColor;
            this.defaultFillColor = defaultFillColor;
            visible = isVisible;
            this.lineColors = new HashMap<>();          
            this.fillColors = new HashMap<>();          
            this.initChangedIds();
        }
        
        private void initChangedIds() {
        	changedIds = new HashSet<>(); 
        }
        
        /**
         * `defaultReadObject` leaves the transient changedIds null, so it must be recreated before
         * any `setLineColor` or `setFillColor` call.
         */
        private void readObject(ObjectInputStream in) throws IOException,
                ClassNotFoundException {
        	in.defaultReadObject();
        	initChangedIds();
        }
        
        public void forAllObjects(BiConsumer<Geometry, SimpleFeature> callback) {
            // A null filter creator is handed to `readShapeFile`, meaning no filter is built by
            // this class.
            forAllObjects(null, callback);
        }
        
        public void forAllObjects(BiFunction<FilterFactory, FeatureType, Filter> filterCreator, BiConsumer<Geometry, SimpleFeature> callback) {
            // Rereads the shapefile on every call, invoking the callback with each geometry and
            // its feature.
            BasicGISUtils.readShapeFile(resolvedFilePath, filterCreator, callback);
        }
        
        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean isVisible) {
        	// Returning early avoids raising LAYERS_CHANGED when the value is unchanged.
        	if (isVisible == visible) return;
        	this.visible = isVisible;
        	// A layer not yet added to a map has no owner, so the change is only recorded in the
        	// field.
        	if (owner!=null) owner.markDirty(PresentationUtils.LAYERS_CHANGED);
        }

    	/**
    	 * Each id is stored and queued in changedIds, so the next `collectSvgAttributes` sends
    	 * only those ids; a repeated id overwrites the same entry, and no dirty flag is raised
    	 * here.
    	 */
    	public void setLineColor(List<Integer> listIds, Color newColor) {
    		listIds.forEach(id -> {
    			lineColors.put(id, newColor);
    			changedIds.add(id);				
			});
    	}
    
    	/**
    	 * Same as `setLineColor`, but for fill colors.
    	 */
    	public void setFillColor(List<Integer> listIds, Color newColor) {
    		listIds.forEach(id -> {
    			fillColors.put(id, newColor);
    			changedIds.add(id);				
			});
    	}
    	    
    }


    /**
     * Fields are assigned before layer path resolution and search setup, and
     * `initSearchAndProjection` runs last because both objects receive this map.
     */
    public ShapeGISMap(Presentable owner, ShapeDrawMode drawMode, boolean isInteractive, 
            double posX, double posY,
            double width, double height, String shapeFilePath, Layer[] layers, 
            double latitude, double longitude, double mapScale, 
            Color boderColor, Color backColor, boolean showTiles, TileURLProviderType tileUrlProviderType, String[] customTileUrl, IGISRouteProvider routeProvider, int searchLimit) {
        super();
        this.owner = owner;
        this.showTiles = showTiles;
        this.tileUrlProviderType = tileUrlProviderType; 
    	this.customTileUrls = customTileUrl;
        this.routeProvider = routeProvider;
        this.searchLimit = searchLimit; 
        // Only one leading slash is removed, so "/maps/x" becomes "maps/x"; the length check comes
        // first, so an empty path is left alone.
        if (shapeFilePath.length() > 0 && shapeFilePath.charAt(0) == '/') {
        	shapeFilePath = shapeFilePath.substring(1);
        }
        this.shapeFilePath = shapeFilePath;        
        this.interactive = isInteractive;
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
        // Normalized on entry, so for example longitude 190 is stored as -170 and latitude 100 as
        // 90.
        this.centerLongitude = normalizeLongitude(longitude);
        this.centerLatitude = normalizeLatitude(latitude);
        this.mapScale = normalizeScale(mapScale);
        // A null array becomes an empty one, so the loops below never see null.
        this.layers = layers != null ? layers : new Layer[0];
        for (Layer l : this.layers) {
            if (l.owner != null)
                throw new RuntimeException(MessageKeys.LAYER_ALREADY_ADDED);
            l.owner = this;
            // Resolution uses the owner argument and the already-stripped shapeFilePath.
            l.resolvedFilePath = SnapshotMessages.resolvePath(owner, shapeFilePath, l.fileName);
         }   
        borderColor = boderColor;
        backgroundColor = backColor;
        
        // Computed from the raw latitude, longitude and scale arguments, not from the normalized
        // fields.
        searchBounds = SharedUtils.calculateDefaultGISSearchBounds(latitude, longitude, width, height, 1d / mapScale);

    	SharedUtils.setProxySettings();        
        
        initSearchAndProjection();
    }

    public void setWidth(double width) {
        // The equality check keeps repeated identical calls from raising SIZE_CHANGED.
        if (width == this.width) return;
        this.width = width;
        markDirty(PresentationUtils.SIZE_CHANGED);
        projection.resetProjection();
    }
    
    public double getWidth() {
        return width;
    }
    
    public void setHeight(double height) {
        if (height == this.height) return;
        this.height = height;
        markDirty(PresentationUtils.SIZE_CHANGED);
        projection.resetProjection();        
    }
    
    public double getHeight() {
        return height;
    }
    
    
    @Override
    @MireMexInternalAPI
    public boolean updateDynamicPropertiesStructural(boolean isInAnimation) {
        // If the superclass reports no update, the markup elements are not updated either.
        if (!super.updateDynamicPropertiesStructural(isInAnimation)) return false;
        for (GISMarkupElement e : markupElements) {
        	e.updateDynamicPropertiesStructural(isInAnimation);
        }
        return true;
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public boolean onClick(double mx, double my) {
    	return super.onClick(mx, my);        
    }
    
    @Override
    public boolean contains(double mx, double my) {
        // Converts the mouse point into the shape's local frame by undoing position, rotation and
        // scale; the point is then tested against a width by height rectangle.
        double xRel = PresentationUtils.toLocalX(
        		mx, my, 
        		posX, posY, rotation, scaleX);

        double yRel = PresentationUtils.toLocalY(
        		mx, my, 
        		posX, posY, rotation, scaleY);
    	
        return PresentationUtils.isInside(xRel, yRel, width, height);        
    }
    
    @Deprecated
    public double getMapScale() {
        return mapScale;
    }

    @Override
    public void setMapScale(double mapScale) {
    	// The value is normalized before it is compared, so a request of 1.0 while already at 0.1
    	// clamps to 0.1 and does nothing.
    	double newScale = normalizeScale(mapScale);
        if (newScale == this.mapScale) return;
        this.mapScale = newScale;
        markDirty(PresentationUtils.VIEW_CHANGED);
    	projection.resetProjection();
    
    }

    @Override
    public void zoomIn() {
    	// Doubles the scale through `setMapScale`, so the clamp applies; for example 0.08 becomes
    	// 0.16, which clamps to 0.1.
    	double scale = getMapScale();
    	setMapScale(scale * 2);
    }

    @Override
    public void zoomOut() {
    	double scale = getMapScale();
    	// Halves the scale; below MIN_SCALE the clamp holds it at MIN_SCALE.
    	setMapScale(scale / 2);
    }

    @Override
    public void pan(double dx, double dy) {
    	// The projection adjusts the center; no dirty flag is raised here.
    	projection.adjustCenter(dx, dy);
    }
    
    @Deprecated
    public double getCenterLatitude() {
        return centerLatitude;
    }

    @Deprecated
    public double getCenterLongitude() {
        return centerLongitude;
    }
    
    @Override
    public void setProjectionCenter(double latitude, double longitude) {
    	// Both coordinates are normalized first, so inputs that normalize to the current center
    	// cause no reset and no flag.
    	double newLat = normalizeLatitude(latitude);
    	double newLon  = normalizeLongitude(longitude);    	
        if (newLon == centerLongitude && newLat == centerLatitude) return;
        
        this.centerLongitude = newLon;
        this.centerLatitude = newLat;
        projection.resetProjection();
        markDirty(PresentationUtils.VIEW_CHANGED);
    }

    @Override
    public void setCenterLatitude(double latitude) {
    	// Keeps the current longitude and goes through the same normalize-and-compare path.
    	setProjectionCenter(latitude, centerLongitude);
    }

    @Override
    public void setCenterLongitude(double longitude) {
    	setProjectionCenter(centerLatitude, longitude);
    }    

    @Override
    public double getDistance(double fromLat, double fromLon, double toLat, double toLon) {
    	// Distance comes from `Utilities.getDistanceGIS` and does not depend on the route
    	// provider, unlike `getDistanceByRoute`.
    	return Utilities.getDistanceGIS(fromLat, fromLon, toLat, toLon);
    }
    
    @Override
    public double getDistance(GISPoint fromCoords, GISPoint toCoords) {
    	return Utilities.getDistanceGIS(fromCoords.getLatitude(), fromCoords.getLongitude(), toCoords.getLatitude(), toCoords.getLongitude());
    }    

    @Override
    public double getDistanceByRoute(double fromLat, double fromLon, double toLat, double toLon) {
        // Delegates to the configured route provider.
        return getRouteProvider().getDistance(fromLat, fromLon, toLat, toLon);                             
    }

    @Override
    public double getDistanceByRoute(GISPoint fromPoint, GISPoint toPoint) {
        return getRouteProvider().getDistance(fromPoint.getLatitude(), fromPoint.getLongitude(), toPoint.getLatitude(), toPoint.getLongitude());                             
    }
    
    public Layer[] getLayers() {
    	// Returns the same array the map iterates over, so changes to its elements affect the map.
    	return layers;
    }
        
    @Deprecated
    public void destroy() {
    	// NO-OP
    }
    
    /**
     * Helpers for the Mercator projection used by `fitBounds`: inverseSinh(tan φ) is the Mercator
     * y of latitude φ.
     */
    private static class MercatorMath {
    
    	private static final double TWO_PI = Math.PI * 2;

        private final static double inverseSinh(double x) {
        	// Computes ln(x + √(x² + 1)); for example, x = 0 gives 0.
        	return Math.log(x + Math.sqrt(x * x + 1.0D));
        }
    }
    
    private static class EarthConstants {    	
    	// Use WGS84 ellipsoid
    	private static final double EARTH_RADIUS =  6378137;
    	private static final int PROJECTION_CODE = 3272;
    }
    
    @MireMexInternalAPI
    public static double normalizeLatitude(double nonNormalized) {
       // NaN becomes 0, and other values, including infinities, are clamped to -90..90; for
       // example 100 gives 90 and -95 gives -90.
       return Double.isNaN(nonNormalized) ? 0 : Math.max(ShapeGISMap.LATITUDE_MIN, Math.min(nonNormalized, ShapeGISMap.LATITUDE_MAX));
    }
    
    @MireMexInternalAPI
    public static double normalizeLongitude(double nonNormalized) {
    	
    	// NaN and both infinities map to 0 before the modulo, which would otherwise yield NaN.
    	if (Double.isNaN(nonNormalized) || Double.isInfinite(nonNormalized)) return 0; 
    	    	
    	// -180 is returned as is; without this, -180 % 360 is -180, which plus 360 gives 180,
    	// moving the left edge to the right edge.
    	if (nonNormalized ==  LEFT_CYCLIC_LONGITUDE_EDGE) {
    		return nonNormalized;
    	}
    	    	
        // wrap into (-180, 180]
    	double t10 = nonNormalized % 360;
        if (t10 < 0) t10+=360;
        if (t10 > 180) t10 -=360;
        return t10;
    }
    
	private static final double MIN_SCALE = 0.000000001;
    private static final double MAX_SCALE = 0.1;    

    @MireMexInternalAPI
    public static double normalizeScale(double scale) {
        // NaN becomes MIN_SCALE; other values are clamped, so 0.5 becomes 0.1.
        return Double.isNaN(scale) ?  MIN_SCALE : UtilitiesMath.limit(MIN_SCALE, scale, MAX_SCALE);
    }
    

    /**
     * @return model's owner 
     */
    @Override
    public Presentable getPresentable() {
        return owner;
    }
    
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
	@MireMexInternalCodegenAPI
    public void restoreOwner(Object newOwner) {
      // A Presentable owner also re-resolves every layer path, because resolution depends on the
      // owner; any other object is handled by the superclass.
      if (newOwner instanceof Presentable) {      
        this.owner = (Presentable)newOwner;
        for (Layer l : layers) {
          l.resolvedFilePath = SnapshotMessages.resolvePath(owner, shapeFilePath, l.fileName);
        }
      } else {
        super.restoreOwner(newOwner);
      }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected final Shape cloneForGroup(ShapeGroup newGroup) {
    	// Maps cannot be cloned into a group; this always throws.
    	throw new UnsupportedOperationException(MessageKeys.CLONE_NOT_SUPPORTED);
    }
    
    @Override 
    public final ShapeGISMap clone() {
    	return (ShapeGISMap)super.clone();
    }
    
    /**
     * After default reading, the transient layer back-links, search and projection are null, so
     * they are restored here; owner and the layer paths stay unset until `restoreOwner`.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    	in.defaultReadObject();
    	for (Layer l : layers) {
    		l.owner = this;
    	}
    	initSearchAndProjection();
    }

	private void initSearchAndProjection() {
		markupSearch = new MireMexOnlineGISMarkupSearch(this, searchLimit);
    	projection = new LegacyShapeGISMapProjection(this);
	}
    
    /**
     * Bounds are passed as left, top, right, bottom; the list searches pass false as the last
     * flag, while the searchFirst variants pass true and take element 0.
     */
    public List<GISNode> search(String text, boolean isCaseSensitive, boolean isExactMatch) {
    	double[] b = getSearchBounds();
    	return markupSearch.search(text, isCaseSensitive, isExactMatch, b[0], b[1], b[2], b[3], false);    	
    }
    
    public List<GISPoint> search(String text) {
    	double[] b = getSearchBounds();
    	return markupSearch.searchPoints(text, b[0], b[1], b[2], b[3], false);		
    }
    
    public List<GISRegion> searchRegion(String text) {
    	double[] b = getSearchBounds();
    	return markupSearch.searchRegions(text, b[0], b[1], b[2], b[3], false);    
    }
    
    public List<GISMultiRegion> searchMultiRegion(String text) {
    	double[] b = getSearchBounds();
    	return markupSearch.searchMultiRegions(text, b[0], b[1], b[2], b[3], false);    	
    }

    @Override
    public GISPoint searchFirst(String text) {
    	double[] b = getSearchBounds();
    	List<GISPoint> result = markupSearch.searchPoints(text, b[0], b[1], b[2], b[3], true);
    	// An empty result yields null instead of an exception.
    	if (result.isEmpty()) return null;
    	return result.get(0);
    }
    
    public GISRegion searchFirstRegion(String text){
    	double[] b = getSearchBounds();
    	List<GISRegion> result = markupSearch.searchRegions(text, b[0], b[1], b[2], b[3], true);    
    	if (result.isEmpty()) return null;
    	return result.get(0);
    }
    
    public GISMultiRegion searchFirstMultiRegion(String text) {
    	double[] b = getSearchBounds();
    	List<GISMultiRegion> result = markupSearch.searchMultiRegions(text, b[0], b[1], b[2], b[3], true);
    	if (result.isEmpty()) return null;
    	return result.get(0);
    }    
    
    /**
     * Returns the live array rather than a copy.
     */
    private double[] getSearchBounds() {
    	return searchBounds;
    }

    /**
     * Only the first layer with a matching file name is consulted; if no layer matches, the result
     * is false.
     */
    public boolean isLayerVisible(String fileName) {
        for (Layer l : layers) {
            if (l.fileName.equals(fileName)) {
                return l.isVisible();
            }
        }
        return false;
    }
    
    /**
     * Affects only the first matching layer, and does nothing if no layer matches.
     */
    public void setLayerVisibility(String fileName, boolean state) {
        for (Layer l : layers) {
            if (l.fileName.equals(fileName)) {
                l.setVisible(state);
                return;
            }
        }
    }
    
    @Override
    public IGISRouteProvider getRouteProvider() {
        return routeProvider;
    }
    
    public GISRoute getRoute(GISPoint from, GISPoint to, boolean lowCost) {
        // The provider receives this map along with the endpoints.
        return getRouteProvider().getRoute(this, from, to, lowCost);          
    }
    
    public GISRoute getRoute(double fromLat, double fromLon, double toLat, double toLon, boolean lowCost) {
        return getRouteProvider().getRoute(this, fromLat, fromLon, toLat, toLon, lowCost);          
    }
       
    @Override
    public GISRoute getRoute(GISPoint from, GISPoint to) {
    	// The lowCost flag defaults to false.
    	return getRoute(from, to, false);        
    }
    
    @Override
    public GISRoute getRoute(double fromLat, double fromLon, double toLat, double toLon) {
    	return getRoute(fromLat, fromLon, toLat, toLon, false);          
    }
    
	/**
	 * Not transient, so the markup elements are serialized with the map; the structural, SVG,
	 * reset and lookup passes walk this list in order.
	 */
	private List<GISMarkupElement> markupElements = new ArrayList<GISMarkupElement>();
    
    /**
     * There is no duplicate check, so adding an element twice lists it twice; the element is made
     * visible on add.
     */
    public void add(GISMarkupElement element) {
    	markupElements.add(element);
    	element.setVisible(true);
    }
    
    public void remove(GISMarkupElement element) {
    	// `List.remove` drops only the first occurrence, and the owner is discarded only if the
    	// element was actually present.
    	if (markupElements.remove(element)) {
    		element.discardOwner();
    	}
    }
    
    public void add(GISMultiRegion mr) {
    	// Adds every part individually and then marks the multi-region itself visible.
    	mr.forEach(this::add);
    	mr.setVisible(true);
    }
    
    public void remove(GISMultiRegion mr) {
    	mr.forEach(this::remove);
    }
        
    public double toLengthUnits(double value, LengthUnits unit) {
    	// Treats value as meters and converts it into the given unit; `fromLengthUnits` is the
    	// reverse.
    	return LengthUnits.METER.convertTo(value, unit);
    }
    
    public double fromLengthUnits(double value, LengthUnits unit) {
    	return unit.convertTo(value, LengthUnits.METER);
    }
    
    /**
     * Writes into the existing array without raising a dirty flag; only later searches use the new
     * bounds.
     */
    public void setSearchBounds(double left, double top, double right, double bottom) {
    	this.searchBounds[0] = left;
    	this.searchBounds[1] = top;
    	this.searchBounds[2] = right;
    	this.searchBounds[3] = bottom;
    }
    
    public boolean isMouseNavigationEnabled() {
        return this.mouseNavigationEnabled;
    }
    
    public void setMouseNavigationEnabled(boolean isEnabled) {
        // A change raises VIEW_CHANGED so that navigation-enabled is resent.
        if (isEnabled == this.mouseNavigationEnabled) return;
    	this.mouseNavigationEnabled = isEnabled;
        markDirty(PresentationUtils.VIEW_CHANGED);        
    }    
    
	/**
	 * Fits a latitude/longitude box into the map: it converts top and bottom to Mercator y,
	 * derives scale from the map height, takes the center from the midpoints, and then sets center
	 * before scale.
	 */
	public void fitBounds(double top, double left, double bottom, double right)
    {
		double top1 = MercatorMath.inverseSinh(Math.tan(Math.toRadians(top)));
		double bottom1 = MercatorMath.inverseSinh(Math.tan(Math.toRadians(bottom)));
		// Pixels per Mercator-y unit: the map height divided by the box's Mercator height.
		double multiplier = height / Math.abs(bottom1 - top1);
		// The resulting map scale is 1/num1, which is multiplier / PIXEL_SCALE_CONSTANT, and is
		// then clamped by `setMapScale`.
		double num1 = PIXEL_SCALE_CONSTANT / multiplier;
		double z = (top1 + bottom1) / 2;
		// (e^{2z} − 1)/(2e^z) equals sinh z, so this is atan(sinh z), the inverse of the Mercator
		// y; for a box from 10 to -10, z is 0 and the latitude is 0.
		double lat = Math.toDegrees(Math.atan((Math.exp(2 * z) - 1.0D) / (2 * Math.exp(z))));
		double lng;
		
		// When left is greater than right, the box crosses the 180° meridian. Shifting right by
		// 360 keeps the midpoint inside the box. For left 170 and right -170, right becomes 190
		// and the center is 180.
		if (left > right) {
            right += 360D;
        }
		
		// Left and right are compared at four decimals; for a zero-width box the center is moved
		// 90 degrees toward zero, so right 120 gives 30, right -100 gives -10, and right 50 stays
		// 50.
		if (Math.round(left * Math.pow(10D, 4)) == Math.round(right * Math.pow(10D, 4))) {
            if (right > 90D) {
                lng = right - 90D;
            }
            else if (right < -90D) {
                lng = right + 90D;
            }
            else {
                lng = right;
            }
        }
        else {
            // Plain midpoint; for example left 10 and right 30 give 20.
            lng = (right + left) / 2D;
        }
               
        // Brings a shifted midpoint back into range: left 175 and right -165 make right 195, the
        // midpoint 185, and the result -175.
        if (lng > 180D) lng -= 360;		
    	setProjectionCenter(lat, lng);    	
    	setMapScale(1 / num1);
    }
    
    @MireMexInternalAPI
    public LegacyShapeGISMapProjection getLegacyProj() {
    	return projection;
    }
    
    @Override
    protected String getSvgTagName() {
        return "ShapeGISMap";
    }
    
    @MireMexInternalAPI
    @Override
    public SVGElement updateSVGProperties(
    		List<SVGCommand> svgCommands, 
    		ShapeDrawMode drawMode, boolean isInAnimation, 
    		SVGElement root, SVGElement nextSibling, 
    		boolean showHidden) 
    {
        // A null result from the superclass skips the markup update; each element is updated with
        // this map as its root and no next sibling.
        if ((super.updateSVGProperties(svgCommands, drawMode, isInAnimation, root, nextSibling, showHidden) == null)) return null;
        // update all markup elements too
        markupElements.forEach(e -> e.updateSVGProperties(svgCommands, drawMode, isInAnimation, this, null, showHidden));        
        return root;        
    }
    
    @MireMexInternalAPI
    @Override
    public void resetSVGState(SVGElement root, boolean isShapeGroupChild, Consumer<SVGCommand> commandsEater) {
    	// Markup elements are reset before the map's own state.
    	markupElements.forEach(e -> e.resetSVGState(root, isShapeGroupChild, commandsEater));	
    	super.resetSVGState(root, isShapeGroupChild, commandsEater);        
    }    
    
    private static final double LATITUDE_MAX = 90;
    private static final double LATITUDE_MIN = -90;
    private static final double LEFT_CYCLIC_LONGITUDE_EDGE = -180;
        
   	/**
   	 * Scale doubles with each zoom step: zoom 0 gives METERS_PER_PIXEL_AT_ZOOM0, and zoom 3 gives
   	 * eight times that.
   	 */
   	static double zoomToScale(double zoom) {
		return METERS_PER_PIXEL_AT_ZOOM0 * Math.pow(2, zoom);
    }
    
    private static final double METERS_PER_PIXEL_AT_ZOOM0 = 1.952328789175814e-09;
	
	private static final double LN_2 = Math.log(2);
	
    /**
     * The inverse of `zoomToScale`, log2(scale / METERS_PER_PIXEL_AT_ZOOM0); a scale four times
     * the constant gives zoom 2.
     */
    static double scaleToZoom(double scale) {
	  return Math.log(scale / METERS_PER_PIXEL_AT_ZOOM0)/LN_2;
    }

    private static final int MANTISSA_BITS = 52;

    static double scaleForLevel(int level) {
          // Adding level to the double's exponent field multiplies by 2^level without pow; level 3
          // gives eight times the constant, as long as the exponent stays in range.
          return Double.longBitsToDouble(Double.doubleToLongBits(METERS_PER_PIXEL_AT_ZOOM0) + ((long)level << MANTISSA_BITS));
    }
    
    static int scaleToLevel(double scale) {
          // The biased exponent of the ratio minus 1022 is floor(log2) + 1; for a ratio of 8 the
          // exponent field is 1026, which gives 4.
          long scaleBits = Double.doubleToLongBits(scale / METERS_PER_PIXEL_AT_ZOOM0);
          int level = (int)(scaleBits >>> MANTISSA_BITS) - 1022;
          // If the mantissa bits, apart from the lowest two, are zero, one is subtracted: a ratio
          // of 8 gives 3, while a ratio of 12 keeps 4.
          return (scaleBits & 0x000FFFFFFFFFFFFCL) == 0 ? level - 1 : level;
    }
    
    /**
     * Hit testing for the map uses the shape's rectangle with its rotation and both scale factors.
     */
    private static class MapSVGComponent extends ShapeSVGComponent<ShapeGISMap> {

		public MapSVGComponent(ShapeGISMap map) {
			super(map);
		}
    	
		@Override
		protected boolean isInside(HitPoint p) {
	          return 
	        	  HitTestUtils.isInsideRect(p, 
	        		shape.posX,
	        		shape.posY,
	        		shape.width,
	        		shape.height,
	        		shape.rotation,
	        		shape.scaleX, 
	        		shape.scaleY);
		}
    }
    
	@Override
    public void postSVGShapeSpecificAttributes(List<String> attrNames, List<String> attrValues, boolean forceAll) {
        super.postSVGShapeSpecificAttributes(attrNames, attrValues, forceAll);        
        
        PresentationUtils.addAttribute(attrNames, attrValues, 
                "width", getWidth());
        PresentationUtils.addAttribute(attrNames, attrValues, 
                "height", getHeight());       
        PresentationUtils.addFlag(attrNames, attrValues, 
                "size-completed");        
        
        PresentationUtils.addAttribute(attrNames, attrValues, 
                "background-color", backgroundColor);
        PresentationUtils.addAttribute(attrNames, attrValues, 
                "border-color", borderColor);
        PresentationUtils.addAttribute(attrNames, attrValues, 
                "show-tiles", showTiles);                        
        PresentationUtils.addAttribute(attrNames, attrValues, 
                "navigation-enabled", mouseNavigationEnabled);
        
        PresentationUtils.addAttribute(attrNames, attrValues, 
                "tile-url-provider-type", tileUrlProviderType);

    	// When the type is CUSTOM, customTileUrls must be non-null; each URL is followed by a
    	// space, so {"a","b"} becomes "a b ".
    	if (tileUrlProviderType == TileURLProviderType.CUSTOM) {
    		StringBuilder customTileUrlsSb = new StringBuilder();
    		for (int i=0;i<this.customTileUrls.length;i++) {
    			customTileUrlsSb.append(this.customTileUrls[i]+" ");
    		}
            PresentationUtils.addAttribute(attrNames, attrValues, 
                    "custom-tile-url", customTileUrlsSb.toString());
    	}
    }

    @Override
    protected void collectSvgAttributes(List<String> attrNames, List<String> attrValues, boolean forceAll) {
        super.collectSvgAttributes(attrNames, attrValues, forceAll);        
        
        // View attributes are sent only under VIEW_CHANGED, and the scale is sent as a zoom
        // computed by `scaleToZoom`.
        if (hasFlags(PresentationUtils.VIEW_CHANGED)) {        	        	
            PresentationUtils.addAttribute(attrNames, attrValues, 
                    "center-lat", Double.toString(centerLatitude));
            PresentationUtils.addAttribute(attrNames, attrValues, 
                    "center-lon", Double.toString(centerLongitude));
            PresentationUtils.addAttribute(attrNames, attrValues, 
                    "zoom", Double.toString(scaleToZoom(mapScale)));
      	  	PresentationUtils.addFlag(attrNames, attrValues, 
                    "map-completed");
        }
        
        if (hasFlags(PresentationUtils.SHAPEFILES_CHANGED)) {        	
            // Emits one "shapefile" attribute per layer, resolved against the owner and the base
            // path.
            for (Layer layer : layers) {
                String svgpath = BasicGISUtils.shapeFileNameToSVGFileName(layer.fileName);            	
                PresentationUtils.addAttribute(attrNames, attrValues, 
                        "shapefile", SnapshotMessages.resolvePath(owner, shapeFilePath, svgpath));
            }
        }
        if (layers.length > 0 && hasFlags(PresentationUtils.LAYERS_CHANGED)) {        	        
           StringBuilder builder = new StringBuilder();
           for (Layer l : layers) {
             // Adds one space-separated entry per layer in the form visibility|line|fill, with
             // "inherit" for visible layers and "hidden" otherwise.
             builder.append(
            		 (l.visible ? "inherit" : "hidden") + "|" + SVGUtils.svgColor(l.defaultLineColor) + "|" + SVGUtils.svgColor(l.defaultFillColor) + " ");
           }
           PresentationUtils.addAttribute(attrNames, attrValues, 
        		   "shapefiles-properties", builder.toString());         	
        }

        
        for (int ih=0; ih < layers.length;ih++) {
          Layer layer = layers[ih]; 
          String svgpath = BasicGISUtils.shapeFileNameToSVGFileName(layer.fileName);
          String acxfile = SnapshotMessages.resolvePath(owner, shapeFilePath, svgpath);
          // Under SIZE_CHANGED every stored color of the layer is resent, and the pending ids are
          // cleared because they are already covered.
          if (hasFlags(PresentationUtils.SIZE_CHANGED)) { 
            layer.lineColors.forEach((id, color) -> {
            	PresentationUtils.addAttribute(attrNames, attrValues, 
                        "shape-properties", 
                        acxfile + "|"+ id + "|" + "stroke" + "|" +  SVGUtils.svgColor(color));
            });
            layer.fillColors.forEach((id, color) -> {
            	PresentationUtils.addAttribute(attrNames, attrValues, 
                        "shape-properties", 
                        acxfile + "|"+ id + "|" + "fill" + "|" +  SVGUtils.svgColor(color));
            });
            layer.changedIds.clear();
          } else if (layer.changedIds.size() > 0) {            	  
        	  layer.changedIds.forEach(id -> {        		  
        		  if (layer.lineColors.containsKey(id)) {
        			  PresentationUtils.addAttribute(attrNames, attrValues, 
                              "shape-properties", 
                              acxfile + "|"+ id + "|" + "stroke" + "|" +  SVGUtils.svgColor(layer.lineColors.get(id)));
        		  }        		  
        		  if (layer.fillColors.containsKey(id)) {
        			  PresentationUtils.addAttribute(attrNames, attrValues, 
                              "shape-properties", 
                              acxfile + "|"+ id + "|" + "fill" + "|" +  SVGUtils.svgColor(layer.fillColors.get(id)));
        		  }
        	  });        	      		  
          	  layer.changedIds.clear();
          }          
        }
    }
    
    /**
     * Sets the map center location and zoom level.
     * 
     * @param centerLat latitude of the new map center
     * @param centerLng longitude of the new map center
     * @param zoom the new map zoom level
     */
    public void changeViewPosition(double centerLat, double centerLng, double zoom) {
    	this.centerLatitude = centerLat;
    	this.centerLongitude = centerLng;
    	this.mapScale = zoomToScale(zoom);
    	getLegacyProj().resetProjection();
    }

    @MireMexInternalAPI
	@Override
	public SVGElement findSVGElement(long id) {
		// The map's own elements are searched first, then markup elements in list order; the first
		// match wins, and null means no match.
		SVGElement res = super.findSVGElement(id);
		if (res!=null) return res;
		for (GISMarkupElement m: markupElements) {
			SVGElement e= m.findSVGElement(id);
			if (e!=null) return e;
		}
		return null;
	}
	    
    @MireMexInternalAPI
    public void dispose() {
    	// `destroy` does nothing, so the only effect is clearing the search object.
    	destroy();
    	markupSearch = null;
    }  
        
	/**
	 * Created lazily by `getSVGComponent`; transient, so it is recreated on demand after
	 * deserialization.
	 */
	private transient MapSVGComponent svgComponent;    
    
	@MireMexInternalAPI
	@Override
	public SVGComponent getSVGComponent() {
		if (svgComponent == null) {
			svgComponent = new MapSVGComponent(this);
		}
		return svgComponent;
	} 
	
	@Override
	public void resetSVGComponent() {
		// The next `getSVGComponent` call then builds a fresh component.
		svgComponent = null;
	}
	
}
