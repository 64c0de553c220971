/*
 * Renders a GIS map element in the graphical editor and keeps an off-screen image of it up to
 * date. update compares the element with a snapshot of what it last saw; when anything differs it
 * either rebuilds the map backend or just reconfigures it, resizes the renderer buffer if needed,
 * and redraws the whole map into that buffer. The buffer is larger than the figure by a tile
 * margin on each side, and paintFigure copies only its visible centre. It then overlays route
 * markers, a watermark when tiles are shown, and the border. Tiles that arrive later fire an
 * image-changed listener, which schedules repaintTask on the display thread. The inner route
 * figure draws between the two route points that the outer paintFigure last projected.
 */
package com.miremex.graphicaleditor.figures.markup.gis;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.Engine;
import com.miremex.engine.gis.ITileURLProvider;
import com.miremex.engine.gis.TileFactory;
import com.miremex.engine.gis.TileImageProvider;
import com.miremex.engine.gis.TileURLProvider;
import com.miremex.engine.gis.TileURLProviderType;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ImageChangedListener;
import com.miremex.engine.presentation.LegacyShapeGISMapStuff;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.graphicaleditor.helpers.AlignHelper;
import com.miremex.graphicaleditor.tools.GISSearch;
import com.miremex.graphics3d.Graphics2DRenderer;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.GISShapeFile;
import com.miremex.objectmodel.elements.graphical.shapes.IRouteFrom;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISShapeFile;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.CoordinateRounder;
import com.miremex.util.EclipseGeometry;
import com.bbn.openmap.proj.Projection;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class GISMapFigure extends AbstractShapeFigure {

    /**
     * Overlay that reads routeFromPoint and routeToPoint of the enclosing figure. Those are
     * refreshed only by the outer paintFigure through updateRoutePoint, so until that has run both
     * points stay at 0,0.
     */
    public class RouteFromFigure extends AbstractFigure {

        /**
         * Shifts the arrow pattern along the route. Only offset modulo the 40-pixel step matters,
         * so offset 95 puts the first arrow at 10 + 15 = 25 pixels from the start point.
         */
        public double offset = 0;

        @Override
        public void update() {
            IRouteFrom routeFrom = eg.getRouteFrom();
            IRouteFrom routeTo = eg.getRouteTo();
            // The box is built from the two projected points, which are map-local, and then moved
            // by the map's x and y into editor coordinates.
            if (routeFrom != null && routeTo != null) {
                bounds.setLocation(routeFromPoint);
                bounds.union(routeToPoint);
                bounds.translate((float) eg.getX(), (float) eg.getY());
            }
            bounds.setBounds(GISMapFigure.this.bounds);
        }

        @Override
        public boolean containsPoint(double x, double y, int tolerance) {
            // Always reports no hit, so the route overlay can never be picked on its own.
            return false;
        }

        @Override
        public void paintFigure(Graphics graphics) {
            // The route points are relative to the map's top-left corner, so the graphics origin
            // is moved to the map's position first.
            graphics.translate((float) eg.getX(), (float) eg.getY());
            graphics.setAntialias(SWT.ON);
            graphics.setForegroundColor(GISSearch.COLOR_BLUE);
            graphics.setForegroundColor(org.eclipse.draw2d.ColorConstants.white);
            // A 3-pixel white line is drawn first and a 1-pixel blue line over it, which gives the
            // blue route a white halo against any map background.
            graphics.setLineWidth(3);
            graphics.drawLine(routeFromPoint, routeToPoint);
            graphics.setForegroundColor(GISSearch.COLOR_BLUE);
            graphics.setLineWidth(1);
            graphics.drawLine(routeFromPoint, routeToPoint);
            Vector routVector = new Vector(routeFromPoint, routeToPoint);
            double lengh = routVector.getLength();
            // Scaled to unit length, so that multiplying by a gives the point a pixels along the
            // route.
            routVector = CoordinateRounder.normalize(routVector);
            PrecisionPoint point = new PrecisionPoint();
            double step = 40;
            // Arrows are spaced 40 pixels apart, starting 10 pixels (plus the offset phase) from
            // the start. For a 100-pixel route with offset 0 they land at 10, 50 and 90.
            for (double a = 10 + offset % step; a < lengh; a += step) {
                // point is reset on every pass because translate changes it in place rather than
                // returning a new point.
                point.setPreciseLocation(routeFromPoint);
                point.translate(routVector.x * a, routVector.y * a);
                graphics.setForegroundColor(GISSearch.COLOR_BLUE);
                graphics.setLineWidth(1);
                DrawUtilities.drawArrow(graphics, point, routVector, 4, 5, false);
            }
        }

        @Override
        public Set<String> getRelevantProperties() {
            return null;
        }
    }

    /**
     * Off-screen buffer holding the full map image, margins included. It is sized in update,
     * redrawn by update and repaintTask, and copied to the screen in paintImage.
     */
    private final Graphics2DRenderer renderer = new Graphics2DRenderer();

    /**
     * Names of the element properties whose changes affect this figure's appearance, handed out by
     * getRelevantProperties.
     */
    private final Set<String> relevantProperties = Utilities.createHashSet(new String[]{
            "x", "y", "Width", "Height", "Scale", "Latitude", "Longitude", "Fill Color", "Line Color", "Border Color",
            "Shape File Name", "Shape File Added", "Shape File Removed", "Show tiles", "Is custom tile URL", "Tile URL", "Route From", "Route To"});

    //identity transformation
    private final static AffineTransform identityTransform = new AffineTransform();

    /**
     * Snapshot of the element as of the last saveState, which equalsSavedState compares against.
     * Width and height are stored rounded up to whole pixels.
     */
    private int savedWidth;
    private int savedHeight;
    private long savedScale;
    private double savedLatitude;
    private double savedLongitude;

    /**
     * Route endpoints in map-local pixels. They are overwritten on every paintFigure and read by
     * RouteFromFigure.
     */
    private PrecisionPoint routeFromPoint = new PrecisionPoint();
    private PrecisionPoint routeToPoint = new PrecisionPoint();

    private Integer savedBorderColor;
    private Integer savedFillColor;

    /**
     * Copies of the element's shape files whose paths resolved to readable files. It starts as an
     * empty list so that paintImage and shapeFilesMatch work before the first update.
     */
    private List<OMGISShapeFile> shapeFileLayers = Collections.emptyList();

    private Engine engine;
    private Agent agent;
    /**
     * Map backend. It is null before the first rebuild and after dispose, which repaintTask checks
     * before drawing.
     */
    private LegacyShapeGISMapStuff mapStuff;
    /**
     * When set, the next paintFigure re-renders the buffer before painting and then clears the
     * flag.
     */
    boolean needsRender = false;
    private GISMap eg;
    private boolean savedShowTiles;
    private boolean savedCustomTileUrl;
    private String savedTileUrl;
    /**
     * Projection rebuilt from the element on each saveState. It is read for the margin calculation
     * in update and for converting route locations in updateRoutePoint.
     */
    private Projection projection;

    // tiles are drawn in a bigger image, to have an extra border
    private int tileMarginX = 100;
    /**
     * Pixels rendered beyond each side of the visible map. They start at 100 and are recomputed on
     * every update that finds a change.
     */
    private int tileMarginY = 100;

    /**
     * Upper bound on the margin per side, as a fraction of the map's width or height.
     */
    public static final double BORDER_COEF = 0.5;

    // watermark font
    private static final Font watermarkFont;
    private static final int fontHeight;

    static {
        FontData[] fontData = JFaceResources.getDialogFont().getFontData();
        fontData[0].setHeight(7);
        watermarkFont = new Font(null, fontData);
        GC gc = new GC(Display.getCurrent());
        gc.setFont(watermarkFont);
        fontHeight = gc.getFontMetrics().getHeight();
        gc.dispose();
    }



    /**
     * Each figure gets its own Engine and an Agent bound to it; that agent is later handed to
     * every map backend this figure creates.
     */
    public GISMapFigure(GISMap eg) {
        super(eg);
        this.eg = eg;
        engine = new Engine();
        engine.setVMethods(2);
        agent = new Agent();
        agent.setEngine(engine);
    }

    @Override
    public void update() {
        // When the element still matches the snapshot, nothing is redrawn and only the bounds are
        // refreshed at the end.
        if (!equalsSavedState()) {
            // Both flags must be computed before saveState overwrites the fields they compare
            // against. structureChanged covers tile settings, colors and shape files, which
            // require a new backend.
            boolean structureChanged = isStateChanged();
            boolean needsReset = savedWidth != eg.getWidth() || savedHeight != eg.getHeight();
            saveState();
            // Colors are created from the values saveState just stored.
            createLineColor(savedBorderColor);
            createFillColor(savedFillColor);
            // set margins that depend on GIS map size
            float savedMaxScale = projection.getMaxScale();
            float scale = projection.getScale();
            float maxProjectionScale = Math.max(savedMaxScale, scale);
            // maximum border coefficient = 0.5. it can be lowered down if map size is too big
            double adjustedCoef = Math.min(300.0 / Math.max(savedWidth, savedHeight), BORDER_COEF);
            // zoomCoef is 0 at the maximum scale and grows as the scale gets smaller
            double zoomCoef = Math.abs((maxProjectionScale / scale) - 1) / 2;
            double borderCoef = Math.min(zoomCoef, adjustedCoef);
            // With borderCoef 0.5, a 400x300 map gets margins of 200 and 150 pixels, so the buffer
            // becomes 800x600.
            int tileMarginXNew = (int) (savedWidth * borderCoef);
            int tileMarginYNew = (int) (savedHeight * borderCoef);
            // Both margins are compared; the buffer is reallocated when width, height or either
            // margin differs.
            if (tileMarginX != tileMarginXNew || tileMarginY != tileMarginYNew) {
                needsReset = true;
            }
            tileMarginX = tileMarginXNew;
            tileMarginY = tileMarginYNew;
            // The backend is rebuilt on the first change or on a structural change; otherwise the
            // cheaper reconfigure branch below is taken.
            if (mapStuff == null || structureChanged) {
                // Layers come from shapeFileLayers, so only files whose paths resolved are passed,
                // with paths already resolved by saveState.
                final ShapeGISMap.Layer[] layers = new ShapeGISMap.Layer[shapeFileLayers.size()];
                for (int i = 0; i < shapeFileLayers.size(); i++) {
                    OMGISShapeFile layer = shapeFileLayers.get(i);
                    String shapeFileName = layer.getShapeFileName();
                    String dbfFileName = layer.getDbfFileName();
                    Integer layerFillColor = layer.getFillColor();
                    Integer layerLineColor = layer.getLineColor();
                    layers[i] = new ShapeGISMap.Layer(shapeFileName, dbfFileName,
                            Utilities.createAWTColor(layerLineColor),
                            Utilities.createAWTColor(layerFillColor),
                            layer.getNameColumnIndex(),
                            layer.isVisible());
                }

                String modelPath = "/" + eg.getModel().getJavaPackageName() + "/";

                // The previous backend is disposed before a new one replaces it.
                if (mapStuff != null) {
                    mapStuff.dispose();
                }

                // Sets the built-in tile cache path preference first if it is still unset.
                initTileCachePath();

                // In custom mode the user's tile URL is passed as the only entry; otherwise urls
                // stays null and the provider comes from the type.
                TileURLProviderType urlProviderType = eg.isCustomTileURL() ? TileURLProviderType.CUSTOM : TileURLProviderType.MIREMEX;
                String[] urls = eg.isCustomTileURL() ? new String[]{eg.getTileURL()} : null;
                ITileURLProvider urlProvider = urlProviderType == TileURLProviderType.CUSTOM ? new TileURLProvider(urls) : urlProviderType.getProvider();

                TileImageProvider holder = new TileImageProvider(urlProvider);
                TileFactory tileLayerSource = new TileFactory(holder);

                // The backend's canvas is the figure size plus a margin on each side, with origin
                // 0,0. The scale is passed as the reciprocal of the element's scale, so 50000
                // becomes 0.00002.
                final ShapeGISMap mapImpl = new ShapeGISMap(
                        agent, ShapeDrawMode.SHAPE_DRAW_2D, true, 0, 0,
                        eg.getWidth() + 2 * tileMarginX, eg.getHeight() + 2 * tileMarginY, modelPath, layers,
                        eg.getLatitude(), eg.getLongitude(), 1 / (double) eg.getScale(),
                        ColorConstants.black, ColorConstants.white,
                        eg.isShowTiles(), urlProviderType, urls, null, 0);

                mapStuff = new LegacyShapeGISMapStuff(mapImpl, tileLayerSource);

                final Display display = Display.getCurrent();
                // timerExec with -1 cancels any pending run of repaintTask, and the task is then
                // rescheduled 10 ms later. A burst of image-changed events therefore collapses
                // into one redraw.
                class AsyncRepaint implements Runnable {
                    public void run() {
                        display.timerExec(-1, repaintTask);
                        display.timerExec(10, repaintTask);
                    }
                }
                // Image changes are forwarded through asyncExec so that the timerExec calls run on
                // the display thread, as SWT requires.
                mapStuff.addImageChangedListener(new ImageChangedListener() {
                    private static final long serialVersionUID = 288924533947195944L;
                    public void imageChanged() {
                        display.asyncExec(new AsyncRepaint());
                    }
                });
            } else {
                // Same backend, so only position, size (including margins), scale and centre are
                // pushed to it.
                mapStuff.setX(0);
                mapStuff.setY(0);
                mapStuff.setWidth(eg.getWidth() + 2 * tileMarginX);
                mapStuff.setHeight(eg.getHeight() + 2 * tileMarginY);
                mapStuff.setMapScale((1 / (double) eg.getScale()));
                mapStuff.setProjectionCenter(eg.getLatitude(), eg.getLongitude());
            }
            // The buffer is reallocated only when the size or either margin changed; otherwise the
            // existing one is drawn over.
            if (needsReset) {
                // if size changed, prepare image to larger size (w/ tile margins)
                renderer.prepareRendering(savedWidth + tileMarginX * 2, savedHeight + tileMarginY * 2);
            }
            // always update full image, redraw only visible part
            mapStuff.draw(renderer.getGraphics2D(), identityTransform , true);
            renderer.renderImage(ModelUtilities.isIgnored(eg));
        }
        // Bounds are refreshed on every call, including when nothing else changed.
        Utilities.findPreciseBounds(bounds, eg);
    }

    /**
     * Acts only when the preference is null or empty, pointing it at a tiles folder inside the GIS
     * bundle's location. If that lookup throws, the preference stays unset, so the next rebuild
     * tries again.
     */
    private void initTileCachePath() {
        String builtInTileCachePath = MireMexRuntimePreferences.getBuiltInTileCachePath();
        if (builtInTileCachePath == null || builtInTileCachePath.isEmpty()) {
            try {
                File file = FileLocator.getBundleFile(Platform.getBundle("com.miremex.gis"));
                MireMexRuntimePreferences.setBuiltInTileCachePath(file.getAbsolutePath() + File.separator + "tiles");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the display thread through timerExec. It redraws the whole buffer from the backend
     * and repaints, and does nothing once dispose has cleared mapStuff.
     */
    Runnable repaintTask = new Runnable() {
        public void run() {
            if(mapStuff!=null) {
                mapStuff.draw(renderer.getGraphics2D(), identityTransform, true);
                renderer.renderImage(ModelUtilities.isIgnored(eg));
                repaint();
            }
        }
    };

    /**
     * Covers only the settings that need a new backend; size, scale and centre are handled by
     * reconfiguring. A null saved tile URL always counts as a change.
     */
    private boolean isStateChanged() {
        return (savedCustomTileUrl != eg.isCustomTileURL() ||
                savedTileUrl == null || !savedTileUrl.equals(eg.getTileURL()) ||
                savedShowTiles != eg.isShowTiles() ||
                savedBorderColor != eg.getBorderColor() ||
                savedFillColor != eg.getFillColor() || !shapeFilesMatch());
    }

    protected void saveState() {
        // Rounded up, so a width of 200.2 is stored as 201.
        savedWidth = Utilities.doubleToInteger(Math.ceil(eg.getWidth()));
        savedHeight = Utilities.doubleToInteger(Math.ceil(eg.getHeight()));
        savedScale = eg.getScale();
        savedLatitude = eg.getLatitude();
        savedLongitude = eg.getLongitude();
        savedShowTiles = eg.isShowTiles();
        savedCustomTileUrl = eg.isCustomTileURL();
        savedTileUrl = eg.getTileURL();
        projection = GISUtils.createProjection(eg);

        savedBorderColor = eg.getBorderColor();
        savedFillColor = eg.getFillColor();

        // create a copy of current shape files
        List<OMGISShapeFile> newShapeFileLayers = eg.getShapeFiles();
        List<OMGISShapeFile> newLayers = new ArrayList<>(newShapeFileLayers.size());
        for (OMGISShapeFile newLayer : newShapeFileLayers) {
            String shapePath = resolveShapePath(newLayer.getShapeFileName());
            if (shapePath != null) {
                OMGISShapeFile layer = new GISShapeFile();
                layer.setShapeResourceRef(new ResourceReference(eg.getModule().getJavaPackageName(), shapePath));
                layer.setDbfResourceRef(new ResourceReference(eg.getModule().getJavaPackageName(), resolveShapePath(newLayer.getDbfFileName())));
                layer.setLineColor(newLayer.getLineColor());
                layer.setFillColor(newLayer.getFillColor());
                layer.setVisible(newLayer.isVisible());
                layer.setNameColumnIndex(newLayer.getNameColumnIndex());
                newLayers.add(layer);
            }
        }
        shapeFileLayers = newLayers;
    }

    /**
     * Returns the path unchanged when it is null, readable as given, or there is no model.
     * Otherwise it tries the path relative to the model folder and returns that absolute path, or
     * null if that is unreadable too. For example, a bare file name found only in the model folder
     * becomes its absolute path.
     */
    private String resolveShapePath(String shapePath) {
        if (shapePath != null && !new File(shapePath).canRead() && eg.getModel() != null) {
            File file = new File(eg.getModel().getModelFolder(), shapePath);
            if (file.canRead()) {
                shapePath = file.getAbsolutePath();
            } else {
                shapePath = null;
            }
        }
        return shapePath;
    }

    /**
     * The saved tile URL is null before the first saveState, so the very first update always takes
     * the rebuild path.
     */
    protected boolean equalsSavedState() {
         if (savedWidth == eg.getWidth() &&
                savedHeight == eg.getHeight() &&
                savedScale == eg.getScale() &&
                savedLatitude == eg.getLatitude() &&
                savedLongitude == eg.getLongitude() &&
                savedShowTiles == eg.isShowTiles() &&
                savedCustomTileUrl == eg.isCustomTileURL() &&
                savedTileUrl != null && savedTileUrl.equals(eg.getTileURL()) &&
                savedBorderColor == eg.getBorderColor() &&
                savedFillColor == eg.getFillColor() &&
                shapeFilesMatch()) {
             return true;
         }
        return false;
    }

    /**
     * Walks the current shape files, skipping unresolvable ones exactly as saveState does, and
     * pairs the n-th resolvable file with the n-th saved copy. For example, with three files where
     * the middle one is unreadable and two saved copies, the first and third are compared against
     * copies 0 and 1.
     */
    private boolean shapeFilesMatch() {
        List<OMGISShapeFile> newShapeFiles = eg.getShapeFiles();
        int found = 0;
        for (OMGISShapeFile newFile : newShapeFiles) {
            String shapePath = resolveShapePath(newFile.getShapeFileName());
            if (shapePath != null) {
                // More resolvable files than saved copies means a file was added or became
                // readable.
                if (found >= shapeFileLayers.size()) {
                    return false;
                }
                OMGISShapeFile oldFile = shapeFileLayers.get(found++);
                if (!oldFile.getShapeFileName().equals(shapePath) ||
                        !equalsNullable(oldFile.getDbfFileName(), resolveShapePath(newFile.getDbfFileName())) ||
                        !equalsNullable(oldFile.getLineColor(), newFile.getLineColor()) ||
                        !equalsNullable(oldFile.getFillColor(), newFile.getFillColor()) ||
                        oldFile.isVisible() != newFile.isVisible()) {
                    return false;
                }
            }
        }
        // Fewer resolvable files than saved copies means a file was removed or became unreadable.
        if (found != shapeFileLayers.size()) {
            return false;
        }
        return true;
    }

    /**
     * Null-safe equality, where two nulls count as equal.
     */
    private static boolean equalsNullable(Object o1, Object o2) {
        return o1 != null ? o1.equals(o2) : o2 == null;
    }

    @Override
    public void paintFigure(Graphics graphics) {
        graphics.setAntialias(SWT.ON);
        // From here on, all drawing is in map-local coordinates.
        graphics.translate((float) eg.getX(), (float) eg.getY());

        // A pending re-render requested through needsRender is done before the buffer is copied.
        if (needsRender) {
            renderer.renderImage(ModelUtilities.isIgnored(eg));
            needsRender = false;
        }

        paintImage(graphics, false, 1);
        IRouteFrom routeFrom = eg.getRouteFrom();
        IRouteFrom routeTo = eg.getRouteTo();
        // Route points are re-projected on every paint, so they follow the projection that the
        // last saveState built.
        if (routeFrom != null) {
            updateRoutePoint(routeFromPoint, routeFrom);
            paintRouteMarker(graphics, routeFrom, true);
        }
        if (routeTo != null) {
            updateRoutePoint(routeToPoint, routeTo);
            paintRouteMarker(graphics, routeTo, false);
        }

        // The watermark string is stroked 4 pixels wide with round joins and filled in white to
        // form a halo, then filled in black on top.
        if(eg.isShowTiles()) {
            //aplha max = 200
            int offsetX = 12;
            // Placed 12 pixels from the left and about two font lines above the bottom edge.
            int offsetY = bounds.height - 2 * fontHeight + 2;
            Path path = new Path(null);
            path.addString("MapStudio", offsetX, offsetY, watermarkFont);
            // The watermark's alpha is scaled to at most 200: figure alpha 255 gives 200, and 128
            // gives 100.
            graphics.setAlpha((int) (200 * getAlpha()/255.));
            graphics.setLineJoin(SWT.JOIN_ROUND);
            graphics.setForegroundColor(org.eclipse.draw2d.ColorConstants.white);
            graphics.setBackgroundColor(org.eclipse.draw2d.ColorConstants.white);
            graphics.setLineWidthFloat(4);
            graphics.drawPath(path);
            graphics.fillPath(path);
            graphics.setLineWidthFloat(0);
            graphics.setForegroundColor(org.eclipse.draw2d.ColorConstants.black);
            graphics.setBackgroundColor(org.eclipse.draw2d.ColorConstants.black);
            graphics.fillPath(path);
            path.dispose();
            graphics.setLineWidth(0);
            // The figure alpha is restored for the border drawn next.
            graphics.setAlpha(getAlpha());
        }
        if (lineColor != null) {
            graphics.setForegroundColor(lineColor);
            // The rectangle is shrunk by the line-width offset so the border stays inside the
            // figure.
            int offset = AlignHelper.getLineWidthOffsetAtFigureScale(this, graphics.getLineWidth());
            graphics.drawRectangle(0,0,savedWidth - offset, savedHeight - offset);
        }
    }

    /**
     * Writes the location into point in place, then converts it to pixels with the current
     * projection.
     */
    private void updateRoutePoint(PrecisionPoint point, IRouteFrom routeCoords) {
        EclipseGeometry.setLocation(point, routeCoords.getLocation());
        Utilities.convertToXY(point, projection);
    }

    /**
     * Returns a new route overlay bound to this map figure.
     */
    public RouteFromFigure createFigure() {
        return new RouteFromFigure();
    }

    private void paintRouteMarker(Graphics graphics, IRouteFrom locationObject, boolean routeFrom) {
        if (locationObject != null) {
            PrecisionPoint p = routeFrom ? routeFromPoint : routeToPoint;
            int style = 5;
            int lineWidth = 1;
            // Integer pixel position of the projected route point.
            int offsetX = p.x;
            int offsetY = p.y;
            switch (style) {
                case 1:
                    graphics.setForegroundColor(org.eclipse.draw2d.ColorConstants.red);
                    graphics.setBackgroundColor(org.eclipse.draw2d.ColorConstants.red);
                    graphics.setLineWidthFloat(lineWidth);
                    int outerRadius = lineWidth * 8 + 1;
                    graphics.drawOval(offsetX - outerRadius, offsetY - outerRadius, 2 * outerRadius, 2 * outerRadius);
                    graphics.setLineWidth(lineWidth);
                    graphics.setLineStyle(SWT.LINE_SOLID);
                    int innerRadius = lineWidth * 4 + 1;
                    graphics.drawOval(offsetX - innerRadius, offsetY - innerRadius, 2 * innerRadius, 2 * innerRadius);
                    graphics.setAlpha(50);
                    graphics.fillOval(offsetX - innerRadius, offsetY - innerRadius, 2 * innerRadius, 2 * innerRadius);
                    graphics.setAlpha(getAlpha());
                    int radius = lineWidth;
                    graphics.fillOval(offsetX - radius, offsetY - radius, 2 * radius, 2 * radius);
                    graphics.drawOval(offsetX - radius, offsetY - radius, 2 * radius, 2 * radius);
                    break;
                case 2: //target
                    graphics.setForegroundColor(org.eclipse.draw2d.ColorConstants.white);
                    graphics.setBackgroundColor(org.eclipse.draw2d.ColorConstants.white);
                    graphics.setLineWidthFloat(lineWidth);
                    int outerRadius2 = lineWidth * 6 + 1;
                    graphics.fillOval(offsetX - outerRadius2, offsetY - outerRadius2, 2 * outerRadius2, 2 * outerRadius2);
                    graphics.drawOval(offsetX - outerRadius2, offsetY - outerRadius2, 2 * outerRadius2, 2 * outerRadius2);
                    graphics.setLineWidth(lineWidth);
                    graphics.setLineStyle(SWT.LINE_SOLID);
                    graphics.setForegroundColor(org.eclipse.draw2d.ColorConstants.black);
                    graphics.setBackgroundColor(org.eclipse.draw2d.ColorConstants.red);
                    int innerRadius2 = lineWidth * 4 + 1;
                    graphics.fillOval(offsetX - innerRadius2, offsetY - innerRadius2, 2 * innerRadius2, 2 * innerRadius2);
                    graphics.drawOval(offsetX - innerRadius2, offsetY - innerRadius2, 2 * innerRadius2, 2 * innerRadius2);
                    break;
                case 3:
                    graphics.setForegroundColor(org.eclipse.draw2d.ColorConstants.red);
                    graphics.setBackgroundColor(org.eclipse.draw2d.ColorConstants.red);
                    int outerRadius3 = lineWidth * 9 + 1;
                    int innerRadius3 = lineWidth * 4 + 1;
                    graphics.setLineWidthFloat(lineWidth * 2.0f);
                    graphics.setLineStyle(Graphics.LINE_CUSTOM);
                    graphics.setLineDash(new float[]{lineWidth * 4.0f, lineWidth * 2.0f});
                    graphics.drawOval(offsetX - outerRadius3 + 1, offsetY - outerRadius3 + 1,
                            2 * outerRadius3 - 1, 2 * outerRadius3 - 1);
                    graphics.setLineStyle(SWT.LINE_SOLID);
                    graphics.drawOval(offsetX - innerRadius3 + 1, offsetY - innerRadius3 + 1,
                            2 * innerRadius3 - 1, 2 * innerRadius3 - 1);
                    break;
                case 4:
                    graphics.setForegroundColor(org.eclipse.draw2d.ColorConstants.white);
                    graphics.setBackgroundColor(org.eclipse.draw2d.ColorConstants.red);
                    graphics.setForegroundColor(org.eclipse.draw2d.ColorConstants.red);
                    graphics.setLineWidthFloat(lineWidth);
                    if (routeFrom) {
                        graphics.setForegroundColor(org.eclipse.draw2d.ColorConstants.blue);
                    }
                    int outerRadius4 = lineWidth * 8 + 1;
                    graphics.drawOval(offsetX - outerRadius4, offsetY - outerRadius4,
                            2 * outerRadius4, 2 * outerRadius4);
                    graphics.setBackgroundColor(org.eclipse.draw2d.ColorConstants.red);
                    graphics.setForegroundColor(org.eclipse.draw2d.ColorConstants.red);
                    graphics.setLineWidth(lineWidth * 2);
                    graphics.setLineStyle(SWT.LINE_SOLID);
                    int innerRadius4 = lineWidth * 4 + 1;
                    graphics.setAlpha(50);
                    graphics.fillOval(offsetX - innerRadius4, offsetY - innerRadius4,
                            2 * innerRadius4, 2 * innerRadius4);
                    graphics.setAlpha(getAlpha());
                    graphics.drawOval(offsetX - innerRadius4 + 1, offsetY - innerRadius4 + 1,
                            2 * innerRadius4 - 1, 2 * innerRadius4 - 1);
                    break;
                // With line width 1 the outer ring has radius 9 and the inner ring radius 5. The
                // destination gets a translucent disc across the outer ring, and the origin gets
                // one only inside the inner ring.
                case 5:
                    graphics.setBackgroundColor(org.eclipse.draw2d.ColorConstants.red);
                    graphics.setForegroundColor(org.eclipse.draw2d.ColorConstants.red);
                    graphics.setLineWidthFloat(lineWidth);
                    if (!routeFrom) {
                        Path path = new Path(null);
                        int outerRadius5 = lineWidth * 8 + 1;
                        path.addArc(offsetX - outerRadius5, offsetY - outerRadius5, 2 * outerRadius5, 2 * outerRadius5, 0, 360);
                        graphics.setAlpha(50);
                        graphics.fillPath(path);
                        graphics.setAlpha(getAlpha());
                        path.dispose();
                    }
                    int outerRadius6 = lineWidth * 8 + 1;
                    graphics.drawOval(offsetX - outerRadius6, offsetY - outerRadius6, 2 * outerRadius6, 2 * outerRadius6);
                    graphics.setLineWidth(lineWidth * 2);
                    graphics.setLineStyle(SWT.LINE_SOLID);
                    int innerRadius5 = lineWidth * 4 + 1;
                    if (routeFrom) {
                        graphics.setAlpha(50);
                        graphics.fillOval(offsetX - innerRadius5, offsetY - innerRadius5, 2 * innerRadius5, 2 * innerRadius5);
                        graphics.setAlpha(getAlpha());
                    }
                    graphics.drawOval(offsetX - innerRadius5 + 1, offsetY - innerRadius5 + 1, 2 * innerRadius5 - 1, 2 * innerRadius5 - 1);
                    break;
            }
        }
    }

    /**
     * Fills the background, then shows either a placeholder or the buffer. With paintBuffer set,
     * the whole buffer is painted shifted by the margins so it extends past the figure; otherwise
     * only the savedWidth by savedHeight area starting at the margin offset is copied.
     */
    public void paintImage(Graphics g, boolean paintBuffer, double alphaCoef) {
        g.setAntialias(SWT.ON);

        if (fillColor != null) {
            g.setBackgroundColor(fillColor);
            g.fillRectangle(0, 0, savedWidth, savedHeight);
        }
        // With no readable shape files and tiles off, a rectangle with a centre cross is drawn
        // instead of the map.
        if (shapeFileLayers.isEmpty() && !eg.isShowTiles()) {
            g.setForegroundColor(org.eclipse.draw2d.ColorConstants.black);
            g.drawRectangle(0, 0, savedWidth, savedHeight);
            g.drawLine(savedWidth / 2, 0, savedWidth / 2, savedHeight);
            g.drawLine(0, savedHeight / 2, savedWidth, savedHeight / 2);
        } else {
            if (paintBuffer) {
                //draw all off-screen rendered tiles in one go
                g.translate(-tileMarginX, -tileMarginY);
                renderer.paintRenderedImage(g);
                g.translate(tileMarginX, tileMarginY);
            } else {
                renderer.paintRenderedImage(g, tileMarginX, tileMarginY, savedWidth, savedHeight);
            }
        }
    }

    @Override
    public boolean containsPoint(double px, double py, int tolerance) {
        double coords[] = {px, py};
        // The point is converted into the group's relative space and then into map-local
        // coordinates. With width 200 and tolerance 3, x is accepted from -3 up to, but not
        // including, 203.
        Utilities.convertToRelative(coords, eg.getGroup());
        Utilities.translatePoints(coords, -eg.getX(), -eg.getY());
        if (coords[0] >= -tolerance && coords[0] < eg.getWidth() + tolerance &&
                coords[1] >= -tolerance && coords[1] < eg.getHeight() + tolerance) {
            return true;
        }
        return false;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    public void dispose() {
        // The buffer and the backend are released, and mapStuff is cleared so that a pending
        // repaintTask does nothing.
        super.dispose();
        renderer.dispose();
        if (mapStuff != null) {
            mapStuff.dispose();
            mapStuff = null;
        }
    }

    /**
     * Null until the first update has run saveState.
     */
    public Projection getProjection() {
        return projection;
    }

    public double getBorderCoef() {
        return 0;
    }

}
