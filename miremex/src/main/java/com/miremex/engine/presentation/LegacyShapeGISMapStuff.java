/*
 * Renders a GIS map as two cached raster images, one of map tiles and one of shapefile area
 * layers, and draws them with a background, a distance ruler and a border. Setters forward
 * geometry changes to the ShapeGISMap and mark the caches dirty. draw calls updateImages, which
 * re-renders only the images that are stale or of the wrong pixel size, then notifies
 * ImageChangedListeners. A tile-loaded listener sets tilesLoaded and calls updateImages once per
 * render cycle, guarded by tileLoadScheduled. When rendering runs out of memory, the extra
 * projection scale grows and rendering retries at a smaller pixel size.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Utilities;
import com.miremex.engine.UtilitiesMath;
import com.miremex.engine.gis.ILegacyTileFactory;
import com.miremex.engine.gis.ILegacyTileImageLoadedListener;
import com.miremex.engine.gis.ILegacyTileImageProvider;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.ListenerList;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.bbn.openmap.Environment;
import com.bbn.openmap.dataAccess.mapTile.MapTileFactory;
import com.bbn.openmap.layer.imageTile.MapTileLayer;
import com.bbn.openmap.layer.shape.SpatialIndex;
import com.bbn.openmap.layer.shape.areas.AreaShapeLayer;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

@Deprecated
@MireMexInternalAPI
public class LegacyShapeGISMapStuff {
    /**
     * Source of geometry, layers and display flags; every setter writes through to it.
     */
    private final ShapeGISMap map;

    /**
     * A typed wrapper over the internal {@link ListenerList}.
     */
    @Deprecated
    @MireMexInternalAPI
    public static class ALListenerList<T> extends ListenerList implements Iterable<T> {
        private static final long serialVersionUID = 8384890177386893723L;

        public ALListenerList() {
            super();
        }

        public ALListenerList(int size) {
            super(size);
        }

        /**
         * Typed entry points; the Object-typed overrides below are deprecated and only delegate to
         * ListenerList.
         */
        public synchronized void addImpl(T listener) {
            super.add(listener);
        }

        @Deprecated
        public List<T> getListenersImpl() {
            // Wraps the array from getListeners as a fixed-size List view; the elements are cast
            // to T without a check.
            return Arrays.asList((T[]) super.getListeners());
        }

        public synchronized void removeImpl(T listener) {
            super.remove(listener);
        }

        @SuppressWarnings("rawtypes")
        @Override @Deprecated
        public synchronized void add(Object listener) {
            super.add(listener);
        }

        @SuppressWarnings("rawtypes")
        @Override @Deprecated
        public Object[] getListeners() {
            return super.getListeners();
        }

        @SuppressWarnings("rawtypes")
        @Override @Deprecated
        public synchronized void remove(Object listener) {
            super.remove(listener);
        }

        @SuppressWarnings("unchecked")
        @Override
        public Iterator<T> iterator() {
            // Iterates a list view over the array returned by getListeners at the moment iteration
            // starts.
            return (Iterator<T>) Arrays.asList(super.getListeners()).iterator();
        }
    }

    /**
     * Notified by updateImages after each successful re-render.
     */
    ALListenerList<ImageChangedListener> imageListeners = new ALListenerList<>();

    /**
     * 3 px wide with butt caps and miter joins; drawn in white under the black ruler outline.
     */
    private static final BasicStroke rulerStroke = new BasicStroke(3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10);

    private static final String SHP_EXTENSION = ".shp";

    /**
     * Null until the first shape render; volatile for the double-checked locking in
     * getShapeLayers.
     */
    private volatile AreaShapeLayer[] shapeLayers;

    private BufferedImage layersImage;

    /**
     * Starts true so the first updateImages renders both images; cleared only after a successful
     * render.
     */
    private boolean dirty = true;

    /**
     * Set by the tile listener when a tile arrives, forcing a tile re-render; tileLoadScheduled
     * stops further listener calls to updateImages until renderTileImage resets it.
     */
    private AtomicBoolean tilesLoaded = new AtomicBoolean();
    private AtomicBoolean tileLoadScheduled = new AtomicBoolean();

    private MapTileLayer tileLayer;
    private BufferedImage tileImage;

    /**
     * With this value, (long) w * h from two ints never reaches the limit, so only an
     * OutOfMemoryError triggers downscaling.
     */
    private long maxPixelCount = Long.MAX_VALUE;

    public LegacyShapeGISMapStuff(ShapeGISMap map, ILegacyTileFactory factory) {
        this.map = map;
        // Sets up the OpenMap environment before the tile layer is built.
        initEnvironment();
        initTileLayer(factory);
    }

    public void setX(double newX) {
        map.setX(newX);
    }

    public void setY(double newY) {
        map.setY(newY);
    }

    public void setMapScale(double newScale) {
        // Normalizes first, so a value that normalizes to the current scale does nothing and does
        // not mark the images dirty.
        double normalized = ShapeGISMap.normalizeScale(newScale);
        if (normalized == map.getMapScale()) {
            return;
        }
        map.setMapScale(normalized);
        markDirty();
    }

    public void setProjectionCenter(double newCenterLatitude, double newCenterLongitude) {
        double normalizedLat = ShapeGISMap.normalizeLatitude(newCenterLatitude);
        double normalizedLon = ShapeGISMap.normalizeLongitude(newCenterLongitude);
        if (normalizedLon == map.getCenterLongitude() && normalizedLat == map.getCenterLatitude()) {
            return;
        }
        // Cancels any in-progress tile loading before the center moves; with tiles hidden there is
        // no provider and nothing is cancelled.
        cancelTileLoading();

        map.setProjectionCenter(normalizedLat, normalizedLon);
        markDirty();
    }

    public void setWidth(double newWidth) {
        // Exact double comparison; only a changed width marks the images dirty.
        if (newWidth == map.getWidth()) {
            return;
        }
        map.setWidth(newWidth);
        markDirty();
    }

    public void setHeight(double newHeight) {
        if (newHeight == map.getHeight()) {
            return;
        }
        map.setHeight(newHeight);
        markDirty();
    }

    private void markDirty() {
        dirty = true;
    }

    /**
     * Returns the ARGB value as unpadded hex, e.g. opaque red gives "ffff0000" but alpha-0 red
     * gives "ff0000"; null gives "00000000".
     */
    private static String colorToHex(Color color) {
        if (color == null) {
            return "00000000";
        }
        return Integer.toHexString(color.getRGB());
    }

    @MireMexInternalAPI
    public void addImageChangedListener(ImageChangedListener listener) {
        imageListeners.addImpl(listener);
    }

    @MireMexInternalAPI
    public void removeImageChangedListener(ImageChangedListener listener) {
        imageListeners.removeImpl(listener);
    }

    /**
     * When triggered by the tile listener, this runs on whichever thread calls imageLoaded.
     */
    private void notifyImageChanged() {
        for (ImageChangedListener listener : imageListeners) {
            listener.imageChanged();
        }
    }

    /**
     * Closes the spatial index of each created shape layer; if none were ever created, only the
     * tile provider is destroyed.
     */
    void releaseResources() {
        if (shapeLayers != null) {
            for (AreaShapeLayer shapeLayer : shapeLayers) {
                if (shapeLayer != null) {
                    SpatialIndex si = shapeLayer.getSpatialIndex();
                    if (si != null) {
                        si.close(true);
                    }
                }
            }
        }
        ILegacyTileImageProvider tif = getTileImageProvider();
        if (tif != null) {
            tif.destroy();
        }
    }

    public void dispose() {
        // Must run before tileLayer is nulled, because getTileImageProvider reads tileLayer.
        releaseResources();

        imageListeners.clear();

        if (layersImage != null) {
            layersImage.flush();
        }
        layersImage = null;
        if (tileImage != null) {
            tileImage.flush();
        }
        tileImage = null;
        tileLayer = null;
    }

    void cancelTileLoading() {
        ILegacyTileImageProvider ip = getTileImageProvider();
        if (ip != null) {
            ip.cancelLoading();
        }
    }

    /**
     * Returns null when tiles are hidden or the factory is not an ILegacyTileFactory; callers
     * check for null.
     */
    private ILegacyTileImageProvider getTileImageProvider() {
        if (!map.showTiles) {
            return null;
        }
        ILegacyTileImageProvider tif = null;
        MapTileFactory tf = tileLayer.getTileFactory();
        if (tf instanceof ILegacyTileFactory) {
            tif = ((ILegacyTileFactory) tf).getTileImageProvider();
        }
        return tif;
    }

    private void renderTileImage(Projection proj, int width, int height) {
        if (!map.showTiles) {
            return;
        }
        // Cleared before rendering so a tile that arrives during the render can set it again and
        // schedule another update.
        tileLoadScheduled.set(false);

        BufferedImage image = createBufferedImage(width, height, true);
        // Each render gets its own projection copy, so the layer does not hold the map's
        // projection object.
        tileLayer.setProjection(proj.makeClone());

        OMGraphicList og = tileLayer.prepare();
        tileLayer.setList(og);

        Graphics2D g2 = image.createGraphics();
        try {
            og.render(g2);
        } finally {
            g2.dispose();
        }

        tileImage = image;

        // If the flag is set again, tilesLoaded stays true and the next updateImages re-renders
        // tiles with the newly arrived ones.
        if (!tileLoadScheduled.get()) {
            // no tile arrived while rendering
            tilesLoaded.set(false);
        }
    }

    private void initTileLayer(ILegacyTileFactory factory) {
        tileLayer = new MapTileLayer();
        tileLayer.setTileFactory(factory);

        if (map.getPresentable().getExperiment() == null) {
            // listen for loaded tiles only when there is no experiment
            factory.getTileImageProvider().addImageLoadedListener(new ILegacyTileImageLoadedListener() {
                private static final long serialVersionUID = 6588694594262395619L;

                @Override
                public void imageLoaded() {

                    LegacyShapeGISMapStuff.this.tilesLoaded.set(true);
                    // Only the first imageLoaded since the last tile render calls updateImages;
                    // later ones just leave tilesLoaded true.
                    if (!LegacyShapeGISMapStuff.this.tileLoadScheduled.getAndSet(true)) {
                        LegacyShapeGISMapStuff.this.updateImages();
                    }
                }
            });
        }
    }

    /**
     * Lazy double-checked initialization; the volatile field is read once into a local.
     */
    private AreaShapeLayer[] getShapeLayers() {
        AreaShapeLayer[] shapeLayers = this.shapeLayers;
        if (shapeLayers == null) {
            synchronized (this) {
                if (this.shapeLayers == null) {
                    this.shapeLayers = createShapeLayers();
                }
                shapeLayers = this.shapeLayers;
            }
        }
        return shapeLayers;
    }

    /**
     * Builds one AreaShapeLayer per map layer at the same index; renderShapeLayers relies on this
     * alignment.
     */
    private AreaShapeLayer[] createShapeLayers() {
        ShapeGISMap.Layer[] layers = map.getLayers();
        AreaShapeLayer[] result = new AreaShapeLayer[layers.length];

        for (int i = 0; i < layers.length; i++) {
            ShapeGISMap.Layer layer = layers[i];
            String fileName = layer.resolvedFilePath;

            AreaShapeLayer shapeLayer = new AreaShapeLayer();
            // A failure to locate shape data is only printed; the layer is kept without a spatial
            // index.
            try {
                shapeLayer.setSpatialIndex(SpatialIndex.locateAndSetShapeData(fileName));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Case-insensitive check, e.g. "roads.SHP" passes and "roads.sh" throws; the exception
            // leaves shapeLayers null, so the next render tries again.
            int extStart = fileName.length() - SHP_EXTENSION.length();
            if (!(extStart >= 0 && SHP_EXTENSION.equalsIgnoreCase(fileName.substring(extStart)))) {
                throw new IllegalArgumentException(
                    SharedUtils.formatSafe(ErrorMessages.WRONG_FILE_EXTENSION, SHP_EXTENSION, fileName));
            }
            Properties props = new Properties();
            props.setProperty("shapeFile", fileName);

            String id = fileName.substring(0, fileName.length() - SHP_EXTENSION.length());
            props.setProperty("lineColor", colorToHex(layer.defaultLineColor));
            props.setProperty("fillColor", colorToHex(layer.defaultFillColor));

            shapeLayer.setProperties(props);
            // Also copies the properties into the shared static DrawingAttributes.DEFAULT, so the
            // last layer built leaves its colors there.
            DrawingAttributes.DEFAULT.setProperties((Properties) props.clone());

            result[i] = shapeLayer;
        }
        return result;
    }

    private void updateImages() {
        LegacyShapeGISMapProjection lp = map.getLegacyProj();
        // Loops until both images are current or a render succeeds; each failed attempt shrinks
        // the pixel size.
        for (;;) {
            Projection rp = lp.getProjection();
            double scale = lp.getAdditionalScale();
            // Pixel size is map size divided by the extra scale, e.g. an 800x600 map at scale 2
            // gives a 400x300 image, stretched back to 800x600 in draw.
            int w = (int) (map.getWidth() / scale);
            int h = (int) (map.getHeight() / scale);

            // Tiles count as current when hidden, or when nothing is dirty, no new tiles arrived
            // and the cached image has the requested size.
            boolean tilesOk = !map.showTiles || !dirty && !tilesLoaded.get() && tileImage != null
                    && tileImage.getWidth() == w && tileImage.getHeight() == h;
            boolean layersOk = !hasLayers() || !dirty && layersImage != null && layersImage.getWidth() == w
                    && layersImage.getHeight() == h;
            if (tilesOk && layersOk) {
                return;
            }
            try {
                // Long multiplication so a large w times h cannot overflow int.
                if ((long) w * h < maxPixelCount) {
                    if (!tilesOk) {
                        renderTileImage(rp, w, h);
                    }
                    if (!layersOk) {
                        renderLayersImage(rp, w, h);
                    }
                    // Listeners are notified and dirty is cleared only after every needed render
                    // has finished.
                    notifyImageChanged();
                    dirty = false;
                    return;
                }
            } catch (OutOfMemoryError oome) {
            }
            // Scale grows by sqrt(1.5), so the pixel count drops about 1.5 times per retry, e.g.
            // 800x600 (480,000 px) becomes 653x489 (319,317 px); marking dirty forces both images
            // to re-render.
            double newScale = scale * Math.sqrt(1.5);
            lp.setAdditionalScale(newScale);
            markDirty();
            // and retry
        }
    }

    private void renderLayersImage(Projection proj, int width, int height) {
        BufferedImage image = createBufferedImage(width, height, true);
        Graphics2D g2 = image.createGraphics();
        try {
            renderShapeLayers(proj, g2);
        } finally {
            g2.dispose();
        }
        layersImage = image;
    }

    /**
     * Invisible layers are skipped but keep their index; each visible layer gets its own
     * projection copy.
     */
    private void renderShapeLayers(Projection proj, Graphics2D g) {
        ShapeGISMap.Layer[] shn = map.getLayers();
        AreaShapeLayer[] tns = getShapeLayers();

        for (int i = 0; i < shn.length; i++) {
            if (shn[i].isVisible()) {
                AreaShapeLayer layer = tns[i];
                Projection p = proj.makeClone();
                layer.setProjection(p);
                OMGraphicList og = layer.prepare();
                layer.setList(og);
                og.render(g);
            }
        }
    }

    private boolean canDraw(boolean interactive) {
        // Drawing needs a 2D draw mode, a visible map and non-zero opacity.
        boolean result = map.getDrawMode().has2D() && isMapVisible(interactive) && map.opacity != 0;
        return result;
    }

    private boolean isMapVisible(boolean interactive) {
        // Interactive passes skip maps that are not interactive; a zero scale on either axis also
        // hides the map.
        if (interactive && !map.interactive) {
            return false;
        }
        if (!map.isVisibleCurrently()) {
            return false;
        }
        if (map.scaleX == 0 || map.scaleY == 0) {
            return false;
        }
        return true;
    }

    @MireMexInternalAPI
    public void draw(Graphics2D g, AffineTransform at, boolean interactive) {
        if (!canDraw(interactive)) {
            return;
        }
        double w = map.getWidth();
        double h = map.getHeight();
        if (w == 0 || h == 0) {
            return;
        }

        // Refreshes the caches first; each image is then drawn stretched to the map size in the
        // order background, tiles, shapes, ruler, border.
        updateImages();

        Rectangle2D.Double mapRect = null;
        if (map.backgroundColor != null) {
            mapRect = PresentationUtils.TEMP_RECT.get();
            mapRect.setRect(0, 0, w, h);
            g.setColor(map.backgroundColor);
            g.fill(mapRect);
        }
        if (map.showTiles) {
            g.drawImage(tileImage, 0, 0, (int) w, (int) h, null);
        }
        if (hasLayers()) {
            g.drawImage(layersImage, 0, 0, (int) w, (int) h, null);
        }
        drawGISRuler(g, map.getLegacyProj().getProjection(), (int) w, (int) h);
        if (map.borderColor != null) {
            if (mapRect == null) {
                mapRect = PresentationUtils.TEMP_RECT.get();
                mapRect.setRect(0, 0, w, h);
            }
            g.setColor(map.borderColor);
            g.draw(mapRect);
        }
    }

    private boolean hasLayers() {
        return map.getLayers().length != 0;
    }

    /**
     * Below 1000 meters it shows meters; otherwise it shows whole kilometers, truncated, e.g. 2500
     * gives "2" with the kilometer suffix.
     */
    private static String formatDistance(long distMeters) {
        String s;
        if (distMeters < 1000) {
            s = new StringBuilder().append(distMeters).append(ErrorMessages.METERS_SHORT).toString();
        } else {
            s = new StringBuilder().append((distMeters / 1000)).append(ErrorMessages.KILOMETERS_SHORT).toString();
        }
        return s;
    }

    @MireMexInternalAPI
    public static void drawGISRuler(Graphics2D g, Projection mapProj, int width, int height) {
        final int dPX = 80;
        // Measures the ground distance covered by 80 px, 10 px in from the bottom-right corner.
        Point2D p1 = mapProj.inverse(width - dPX - 10, height - 10);
        Point2D p2 = mapProj.inverse(width - 10, height - 10);
        double dM = Utilities.getDistanceGIS(p1.getY(), p1.getX(), p2.getY(), p2.getX());
        double dPerPx = dM / dPX;

        // Rounds to one significant digit, e.g. dM 3456 gives 3000 m and dPerPx 43.2 gives a 69 px
        // bar; round(9.6) gives 10, so the bar can be longer than 80 px.
        long distScaleM = (long) (Math.round(dM / Math.pow(10, Math.floor(Math.log10(dM))))
                * Math.pow(10, Math.floor(Math.log10(dM))));
        int distScalePx = UtilitiesMath.roundToInt(distScaleM / dPerPx);

        // Skips the ruler when the area is too small to hold it with margins.
        if (height < 20
                || width < distScalePx + 20) {
            return;
        }

        // Saved so the caller's stroke, font and color are restored at the end.
        Stroke s = g.getStroke();
        Font f = g.getFont();
        Color c = g.getColor();

        final int strokeWidth = 3;

        int startX = width - distScalePx - 10;
        int w = distScalePx;
        int y = height - (strokeWidth + 2) - 5;
        int h = strokeWidth;

        GeneralPath p = PresentationUtils.TEMP_PATH.get();
        p.reset();
        // Draws a bracket: a horizontal bar with 3 px upward ticks at both ends.
        p.moveTo(startX, y - h);
        p.lineTo(startX, y);
        p.lineTo(startX + w, y);
        p.lineTo(startX + w, y - h);
        g.setColor(Color.WHITE);
        // The wide white stroke goes under the black default-stroke outline drawn later, for
        // contrast on any background.
        g.setStroke(rulerStroke);
        g.draw(p);
        g.setStroke(PresentationUtils.getDefaultStroke());


        String text = formatDistance(distScaleM);
        Font font = PresentationUtils.getDefaultFont();
        double textWidth = PresentationUtils.getTextWidth(text, font);
        g.setFont(font);
        int textHeight = (int) PresentationUtils.getTextHeight(font, text);
        // Centers the label over the bar; the white box filled behind it keeps the text readable.
        int textX = (int) ((startX + (startX + w) - textWidth) / 2);
        int textY = y - 2;
        g.fillRect(textX - 2, textY - textHeight, (int) textWidth + 2 * 2, textHeight + 1);
        g.setColor(Color.BLACK);
        g.drawString(text, textX, textY);
        g.draw(p);

        g.setStroke(s);
        g.setFont(f);
        g.setColor(c);
    }

    private static void initEnvironment() {
        // Initializes only once; later instances find properties present and skip.
        if (Environment.getProperties() == null) {
            Environment.init();
        }
    }

    /**
     * Delegates image creation to ExceptionFactory.createImage.
     */
    @Deprecated
    public static BufferedImage createBufferedImage(int width, int height, boolean transparency) {
        return ExceptionFactory.createImage(width, height, transparency);
    }

}
