/*
 * Computes the axis-aligned box of a graphical model element that alignment works from, and the
 * extra line width a figure needs when its view is zoomed out. getAlignBounds dispatches on the
 * element's runtime type through one long instanceof chain, and the first branch that matches
 * decides the box. Most branches build the box from the model's own fields: fixed icon sizes,
 * corner points turned through the element's rotation, or point lists. Nested containers recurse
 * into their graphical children and unite their boxes, and any other type falls back to the bounds
 * of its on-screen figure. The two scale helpers walk up the figure tree to the nearest scalable
 * layer and turn its zoom into a line width.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.layers.ScalableFreeformLayer;
import com.miremex.graphics3d.Renderer;
import com.miremex.graphics3d.RendererRegistry;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.geometry.OMRectangle;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.IDifference;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMRouteProvider;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMAbstractDataElement;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.graphical.connectivity.OMExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.OMTextFile;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.event.OMDynamicEvent;
import com.miremex.objectmodel.elements.graphical.markup.AbstractPolygonMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractRectangleMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.OMGISNetwork;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.fluid.BulkConveyorBelt;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.markup.fluid.StorageTank;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMap;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractCanvas;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractImage;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.graphical.tablefunction.OMTableFunction;
import com.miremex.objectmodel.elements.graphical.variables.OMAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.CoordinateRounder;
import com.miremex.util.EclipseGeometry;
import com.miremex.util.FileUtils;

import java.util.Collection;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

/**
 * Holds only static methods and keeps no state, so calls can be made in any order.
 */
public class AlignHelper {
    
    /**
     * Returns the bounds of the provided model element used for align purposes,
     * or null if the element has no such bounds.
     */
    public static PrecisionRectangle getAlignBounds(OMAbstractGraphicalElement element) {
        // The branches are tested top to bottom and the first match wins, so moving a branch can
        // change which box a subtype gets. Icon-like elements get a fixed box centred on (x, y),
        // taken as it is with no conversion through the group. A parameter at (100, 50), for
        // example, gives x 94..106 and y 44..56.
        if(element instanceof OMParameter || element instanceof OMAuxVariable)
            return new PrecisionRectangle(element.getX() - 6, element.getY() - 6, 12, 12);
        else if(element instanceof OMStockVariable){
            // A stock's box is its own width and height, centred on (x, y) rather than anchored at
            // its top-left.
            double width = ((OMStockVariable)element).getWidth();
            double height = ((OMStockVariable)element).getHeight();
            return new PrecisionRectangle(element.getX() - width/2, element.getY() - height/2, width, height);
        }
        else if(element instanceof Event) {
            // Events are taller than wide: 12 by 22, centred on the point.
            return new PrecisionRectangle(element.getX() - 6, element.getY() - 11, 12, 22);
        }
        else if(element instanceof OMDynamicEvent) {
            return new PrecisionRectangle(element.getX() - 9, element.getY() - 11, 18, 22);
        }
        else if(element instanceof OMPlainVariable || element instanceof Function ||
            element instanceof OMTableFunction || element instanceof OMAbstractDataElement ||
            element instanceof OMRouteProvider || element instanceof OMOutput || 
            element instanceof OMCustomDistribution)
            return new PrecisionRectangle(element.getX() - 8, element.getY() - 8, 16, 16);
        else if(element instanceof OMCollectionVariable) {
            // Collection variables and the file and database elements further down use an 18 by 18
            // box, slightly larger than the 16 by 16 of plain variables.
            return new PrecisionRectangle(element.getX() - 9, element.getY() - 9, 18, 18);
        }
        else if(element instanceof OMSchedule)
            return new PrecisionRectangle(element.getX() - 8, element.getY() - 7, 16, 13);
        else if(element instanceof OMPort)
            return new PrecisionRectangle(element.getX() - 4, element.getY() - 4, 8, 8);
        else if(element instanceof OMAgentLink || element instanceof OMContainerLink)
            return new PrecisionRectangle(element.getX() - 12, element.getY() - 12, 24, 24);
        else if(element instanceof OMAbstractChart) {
            // Charts keep (x, y) as the top-left corner. Only that point goes through the group
            // conversion, and width and height are added unchanged with no rotation.
            double[] points = new double[] {element.getX(), element.getY()}; 
            OMAbstractChart chart = (OMAbstractChart) element;
            Utilities.convertToAbsolute(points, chart.getGroup());
            return new PrecisionRectangle(points[0], points[1], chart.getWidth(), chart.getHeight());
        }
        else if(element instanceof Line) {
            Line line = (Line) element;
            // The two endpoints are the start (x, y) and the start plus (dx, dy). dx and dy may be
            // negative, so the end point can lie left of or above the start.
            double[] pnts = new double[] {line.getX(), line.getY(), line.getX() + line.getDX(), line.getY() + line.getDY()};
            Utilities.convertToAbsolute(pnts, line.getGroup());
            // Starting from a zero-size rectangle at the first endpoint and growing it to take in
            // the second handles every direction. A line at (10, 10) with dx -5 and dy 3 gives x
            // 5..10 and y 10..13.
            PrecisionRectangle result = new PrecisionRectangle(pnts[0], pnts[1], 0, 0);
            result.union(new PrecisionPoint(pnts[2], pnts[3]));  // here we get maximum right in case of zero line length.
            return result;
        } else if(element instanceof Polyline) {
            Polyline polyline = (Polyline) element;
            // The point list is copied before translating so that the element's stored points,
            // which are relative to (x, y), stay unchanged.
            final GPrecisionPointList copy = (GPrecisionPointList) polyline.getPointList().getCopy();
            copy.translate(polyline.getX(), polyline.getY());
            double[] pnts = copy.toDoubleArray();
            Utilities.convertToAbsolute(pnts, polyline.getGroup());
            // findBoundsOfPoints fills this empty rectangle with the min/max box of the flattened
            // x,y pairs.
            PrecisionRectangle result = new PrecisionRectangle();
            Utilities.findBoundsOfPoints(result, pnts);
            return result;
        } else if(element instanceof Rectangle) {
            Rectangle rect = (Rectangle) element;
            // The four corners are rotated about (x, y), the element's top-left, and only then
            // bounded. A 10 by 4 rectangle turned a quarter turn therefore yields a box 4 wide and
            // 10 tall, not 10 by 4.
            double minX = rect.getX(), maxX = rect.getX() + rect.getWidth();
            double minY = rect.getY(), maxY = rect.getY() + rect.getHeight();
            double[] pnts = new double[] {minX, minY, maxX, minY, maxX, maxY, minX, maxY};
            Utilities.rotatePoints(pnts, rect.getRotation(), rect.getX(), rect.getY());
            Utilities.convertToAbsolute(pnts, rect.getGroup());
            PrecisionRectangle result = new PrecisionRectangle();
            Utilities.findBoundsOfPoints(result, pnts);
            return result;
        } else if(element instanceof Oval) {
            Oval rect = (Oval) element;
            
            // A circle uses radiusX for both axes, so any radiusY it stores is ignored. With
            // radiusX 5 and radiusY 3 a circle gets a 10 by 10 box, while an ellipse gets 10 by 6
            // before rotation.
            double radiusY = rect.isCircle() ? rect.getRadiusX() : rect.getRadiusY();
            
            // Unlike rectangles, ovals are centred on (x, y), so the corners lie one radius away
            // on each side. The rotation pivot is still (x, y), here the centre.
            double minX = rect.getX() - rect.getRadiusX(), maxX = rect.getX() + rect.getRadiusX();
            double minY = rect.getY() - radiusY, maxY = rect.getY() + radiusY;
            double[] pnts = new double[] {minX, minY, maxX, minY, maxX, maxY, minX, maxY};
            Utilities.rotatePoints(pnts, rect.getRotation(), rect.getX(), rect.getY());
            Utilities.convertToAbsolute(pnts, rect.getGroup());
            PrecisionRectangle result = new PrecisionRectangle();
            Utilities.findBoundsOfPoints(result, pnts);
            return result;
        } else if(element instanceof AbstractCanvas) {
            AbstractCanvas rect = (AbstractCanvas) element;
            // Canvases are handled exactly like rectangles: anchored at the top-left, rotated
            // about it, converted through the group, then bounded.
            double minX = rect.getX(), maxX = rect.getX() + rect.getWidth();
            double minY = rect.getY(), maxY = rect.getY() + rect.getHeight();
            double[] pnts = new double[] {minX, minY, maxX, minY, maxX, maxY, minX, maxY};
            Utilities.rotatePoints(pnts, rect.getRotation(), rect.getX(), rect.getY());
            Utilities.convertToAbsolute(pnts, rect.getGroup());
            PrecisionRectangle result = new PrecisionRectangle();
            Utilities.findBoundsOfPoints(result, pnts);
            return result;
        } else if(element instanceof Arc) {
            Arc rect = (Arc) element;
            // The full ellipse box is used regardless of the arc's sweep, so a small arc still
            // gets the bounds of its whole ellipse.
            double minX = rect.getX() - rect.getRadiusX(), maxX = rect.getX() + rect.getRadiusX();
            double minY = rect.getY() - rect.getRadiusY(), maxY = rect.getY() + rect.getRadiusY();
            double[] pnts = new double[] {minX, minY, maxX, minY, maxX, maxY, minX, maxY};
            Utilities.rotatePoints(pnts, rect.getRotation(), rect.getX(), rect.getY());
            Utilities.convertToAbsolute(pnts, rect.getGroup());
            PrecisionRectangle result = new PrecisionRectangle();
            Utilities.findBoundsOfPoints(result, pnts);
            return result;
        } else if(element instanceof Text) {
            Text rect = (Text) element;
            double[] points = new double[] {rect.getX(), rect.getY()}; 
            Utilities.convertToAbsolute(points, rect.getGroup());
            // Text yields a zero-size rectangle at its converted anchor point, so only that point
            // takes part in alignment.
            return new PrecisionRectangle(points[0], points[1], 0, 0);
        } else if(element instanceof AbstractGISMarkup || element instanceof OMGISNetwork) {
            // GIS markup and networks have no align bounds. Inside a nested container they are
            // skipped, because the loop there ignores null child bounds.
            return null;
        } else if(ModelUtilities.isNestedContainer(element)) {
            // in case of nested container return all its children bounds united (if they are graphical elements)
            IGraphicalContainer container = (IGraphicalContainer) element;
            // This 16 x 16 box around the point is the result only when no graphical child has
            // align bounds. The first child's bounds replace it rather than extend it.
            PrecisionRectangle result = new PrecisionRectangle(element.getX() - 8, element.getY() - 8, 16, 16);
            boolean first = true;
            for(OMAbstractModelElement child : (Collection<OMAbstractModelElement>) (Collection) container.getGraphicalChildren()) {
                // The call is recursive, so nested containers unite the bounds of their
                // own children. Children without align bounds are skipped.
                PrecisionRectangle childBounds = child instanceof OMAbstractGraphicalElement ? AlignHelper.getAlignBounds((OMAbstractGraphicalElement) child) : null;
                if(childBounds != null) {
                    if(first) {
                        result = childBounds;
                        first = false;
                    } else {
                        result.union((org.eclipse.draw2d.geometry.Rectangle) childBounds);
                    }
                }
            }
            return result;
        } else if(element instanceof AbstractImage) {
            // Images follow the same corner-rotate-convert-bound steps as rectangles. The branch
            // sits after the nested-container check, so an element that counts as a nested
            // container never reaches it.
            AbstractImage rect = (AbstractImage) element;
            double minX = rect.getX(), maxX = rect.getX() + rect.getWidth();
            double minY = rect.getY(), maxY = rect.getY() + rect.getHeight();
            double[] pnts = new double[] {minX, minY, maxX, minY, maxX, maxY, minX, maxY};
            Utilities.rotatePoints(pnts, rect.getRotation(), rect.getX(), rect.getY());
            Utilities.convertToAbsolute(pnts, rect.getGroup());
            PrecisionRectangle result = new PrecisionRectangle();
            Utilities.findBoundsOfPoints(result, pnts);
            return result;
        } else if(element instanceof GISMap) {
            double[] points = new double[] {element.getX(), element.getY()}; 
            GISMap chart = (GISMap) element;
            Utilities.convertToAbsolute(points, chart.getGroup());
            // GIS maps, like charts and controls below, take a converted top-left point plus
            // unrotated width and height.
            return new PrecisionRectangle(points[0], points[1], chart.getWidth(), chart.getHeight());
        } else if(element instanceof Control) {
            double[] points = new double[] {element.getX(), element.getY()}; 
            Control control = (Control) element;
            Utilities.convertToAbsolute(points, control.getGroup());
            return new PrecisionRectangle(points[0], points[1], control.getWidth(), control.getHeight());
        } else if(element instanceof Object3D) {
            final Object3D object3D = (Object3D) element;
            // The renderer is looked up by the 3D file's absolute name, so its scaled bounds
            // depend on the file actually loaded.
            Renderer renderer = RendererRegistry.getRendererForFile(FileUtils.makeAbsoluteFileName(object3D.getFileName(), object3D.getModel()));
            double minX = object3D.getX(), maxX = object3D.getX();
            double minY = object3D.getY(), maxY = object3D.getY();
            // Without a usable renderer a fixed placeholder box is used: x - 20 to x and y - 15 to
            // y + 35 before rotation, that is 20 wide and 50 tall.
            if (renderer == null || !renderer.isValid()) {
                minX -= 20;
                minY -= 15;
                maxY = maxY + 20 + 15;
            } else {
                // The scaled bounds are offsets relative to (x, y). Scaled bounds of (-5, -5, 10,
                // 10) give x - 5..x + 5 and y - 5..y + 5.
                OMRectangle scaledBounds = renderer.getScaledBounds(object3D.getAxisOrder().ordinal(), object3D.getScale());
                minX += scaledBounds.getX();
                minY += scaledBounds.getY();
                maxX += scaledBounds.getX() + scaledBounds.getWidth();
                maxY += scaledBounds.getY() + scaledBounds.getHeight();
            }
            
            double[] pnts = new double[] {minX, minY, maxX, minY, maxX, maxY, minX, maxY};
            Utilities.rotatePoints(pnts, object3D.getRotation(), object3D.getX(), object3D.getY());
            Utilities.convertToAbsolute(pnts, object3D.getGroup());
            PrecisionRectangle result = new PrecisionRectangle();
            Utilities.findBoundsOfPoints(result, pnts);
            return result;
        } else if(element instanceof Light3D) {
            double[] points = new double[] {element.getX(), element.getY()}; 
            Light3D chart = (Light3D) element;
            Utilities.convertToAbsolute(points, chart.getGroup());
            // Lights and cameras, like text, count only as a zero-size box at their converted
            // point.
            return new PrecisionRectangle(points[0], points[1], 0, 0);
        } else if(element instanceof Camera3D) {
            double[] points = new double[] {element.getX(), element.getY()}; 
            Camera3D chart = (Camera3D) element;
            Utilities.convertToAbsolute(points, chart.getGroup());
            return new PrecisionRectangle(points[0], points[1], 0, 0);
        } else if(element instanceof OMExcelFile || element instanceof OMTextFile || element instanceof OMDatabase) {
            return new PrecisionRectangle(element.getX() - 9, element.getY() - 9, 18, 18);
        } else if(element instanceof OMEmbeddedObject || element instanceof EmbeddedObjectPresentation) {
            double[] points = new double[] {element.getX(), element.getY()}; 
            // Embedded objects are a zero-size box at their raw (x, y), with no group conversion.
            return new PrecisionRectangle(points[0], points[1], 0, 0);
        } else if(element instanceof OMAttractor || element instanceof PointNode || 
                element instanceof RailroadSwitch || element instanceof ServicePoint) {
            // Point-like markup (attractors, nodes, switches, service points) gets a 24 by 24 box
            // centred on its point.
            return new PrecisionRectangle(element.getX() - 12, element.getY() - 12, 24, 24);
        } else if(element instanceof AbstractRectangleMarkup) {
            AbstractRectangleMarkup rect = (AbstractRectangleMarkup) element;
            double minX = rect.getX(), maxX = rect.getX() + rect.getWidth();
            double minY = rect.getY(), maxY = rect.getY() + rect.getHeight();
            double[] pnts = new double[] {minX, minY, maxX, minY, maxX, maxY, minX, maxY};
            // Markup branches rotate their corners but skip the group conversion that the shape
            // branches above apply.
            Utilities.rotatePoints(pnts, rect.getRotation(), rect.getX(), rect.getY());
            PrecisionRectangle result = new PrecisionRectangle();
            Utilities.findBoundsOfPoints(result, pnts);
            return result;
        } else if(element instanceof AbstractPolygonMarkup ||
                element instanceof Pathway || element instanceof TargetLine || element instanceof Path ||
                element instanceof OMRailTrack ||  element instanceof QueueLine || element instanceof QueueSerpentine ||
                element instanceof Pipe || element instanceof BulkConveyorBelt ||
                element instanceof OMRoad || element instanceof Wall) {
            // Every type in this condition must implement IPolylineModel or the cast throws. Their
            // points are relative, so the box is computed first and then shifted by (x, y).
            IPolylineModel polyline = (IPolylineModel) element;
            PointList bounds = EclipseGeometry.fromPointList(polyline.getPointList());
            PrecisionRectangle result = new PrecisionRectangle();
            Utilities.findBoundsOfPoints(result, bounds);
            result.translate(element.getX(), element.getY());
            return result;
        } else if(element instanceof RectangleWall) {
            RectangleWall rect = (RectangleWall) element;
            double minX = rect.getX(), maxX = rect.getX() + rect.getWidth();
            double minY = rect.getY(), maxY = rect.getY() + rect.getHeight();
            double[] pnts = new double[] {minX, minY, maxX, minY, maxX, maxY, minX, maxY};
            Utilities.rotatePoints(pnts, rect.getRotation(), rect.getX(), rect.getY());
            PrecisionRectangle result = new PrecisionRectangle();
            Utilities.findBoundsOfPoints(result, pnts);
            return result;
        } else if(element instanceof OvalWall) {
            OvalWall rect = (OvalWall) element;
            
            double radiusY = rect.isCircle() ? rect.getRadiusX() : rect.getRadiusY();
            
            double minX = rect.getX() - rect.getRadiusX(), maxX = rect.getX() + rect.getRadiusX();
            double minY = rect.getY() - radiusY, maxY = rect.getY() + radiusY;
            double[] pnts = new double[] {minX, minY, maxX, minY, maxX, maxY, minX, maxY};
            Utilities.rotatePoints(pnts, rect.getRotation(), rect.getX(), rect.getY());
            PrecisionRectangle result = new PrecisionRectangle();
            Utilities.findBoundsOfPoints(result, pnts);
            return result;
        } else if (element instanceof Scale) {
            Scale scale = (Scale) element;
            // A scale is a segment of its length along x with zero height. Rotating the four
            // corners, of which two pairs coincide, bounds the turned segment.
            double minX = scale.getX(), maxX = scale.getX() + scale.getLength();
            double minY = scale.getY(), maxY = scale.getY();
            double[] points = new double[] {minX, minY, maxX, minY, maxX, maxY, minX, maxY}; 
            Utilities.rotatePoints(points, scale.getRotation(), scale.getX(), scale.getY());
            PrecisionRectangle result = new PrecisionRectangle();
            Utilities.findBoundsOfPoints(result, points);
            return result;
        } else if(element instanceof ServiceLine || element instanceof FlowStatistics) {
            // Service lines and flow statistics reuse the line logic through IDifference, but
            // without group conversion.
            IDifference line = (IDifference) element;
            double[] points = new double[] {element.getX(), element.getY(), element.getX() + line.getDX(), element.getY() + line.getDY()};
            PrecisionRectangle result = new PrecisionRectangle(points[0], points[1], 0, 0);
            result.union(new PrecisionPoint(points[2], points[3]));  // here we get maximum right in case of zero line length.
            return result;
        }  else if(element instanceof OMStorage) {
            final OMStorage storage = (OMStorage) element;
            // Absolute values are taken, so a negative aisle height still enlarges the box.
            final double aisleHeight = Math.abs(storage.getAisleHeight());
            final double rightAisleHeight = Math.abs(storage.getRightAisleHeight());
            double addX = 0; 
            double addY = 0, addHeight = 0;
            
            final StorageTypeEnum type = storage.getType();
            switch (type) {
            // With a single aisle, the box grows upward by the aisle height unless the aisle is
            // below, in which case it grows downward. For y 100, height 50 and aisle 10 above,
            // this gives y 90..150.
            case oneAisle:
                addX = 0;
                addY = storage.isAisleBelow() ? 0 : -aisleHeight;
                addHeight = aisleHeight;
                break;
            // Two aisles: one sits above the storage and the right aisle below, so the box starts
            // an aisle higher and grows by both heights.
            case twoAisles:
                addX = 0;
                addY = -aisleHeight;
                addHeight = aisleHeight + rightAisleHeight;
                break;
            // Two storages: the box keeps its top and grows downward by the aisle plus the second
            // storage's height.
            case twoStorages:
                addX = 0;
                addY = 0;
                addHeight = aisleHeight + storage.getRightHeight();
                break;
            // Any other type keeps the plain width-by-height box.
            default:
                break;
            } // switch
            
            // At zero this margin has no effect. Every use doubles it on sizes and subtracts it
            // once from the origin, so a nonzero value would widen the box equally on all sides.
            final double extraBoundsWidth = 0;
            
            final double finalX = storage.getX() - extraBoundsWidth + addX;
            final double finalY = storage.getY() - extraBoundsWidth + addY;
            final double finalHeight = storage.getHeight() + 2*extraBoundsWidth + addHeight;
            
            double minX = finalX, maxX = minX + storage.getWidth() + 2*extraBoundsWidth;
            double minY = finalY, maxY = finalY + finalHeight;
            
            double[] pnts = new double[] {minX, minY, maxX, minY, maxX, maxY, minX, maxY};
            PrecisionRectangle result = new PrecisionRectangle();
            // The pivot is the storage's own (x, y), not the shifted finalX/finalY, so the aisle
            // extensions turn with the storage body.
            Utilities.rotatePoints(pnts, storage.getRotation(), storage.getX(), storage.getY());
            Utilities.findBoundsOfPoints(result, pnts);
            return result;
        } else if(element instanceof DensityMap) {
            DensityMap map = (DensityMap) element;
            // Density maps use their raw position and size with no rotation or conversion.
            return new PrecisionRectangle(map.getX(), map.getY(), map.getWidth(), map.getHeight());
        } else if(element instanceof RoadJunction) {      
            return new PrecisionRectangle(element.getX(), element.getY(), 0, 0);
        } else if(element instanceof StorageTank) {      
            // The tank is centred on (x, y). A diameter of 30 gives x - 15..x + 15 and likewise in
            // y.
            final double radius = ((StorageTank) element).getDiameter() / 2;
            return new PrecisionRectangle(element.getX() - radius, element.getY() - radius, 2 * radius, 2 * radius);
        } else if(element instanceof EscalatorGroup) {
            final EscalatorGroup group = (EscalatorGroup) element;
            double escalatorWidth = ModelUtilities.getEscalatorWidth(group);
            // The minor dimension is across the escalator (step width plus both balustrades). The
            // major dimension runs along it (both landings plus the run length).
            double escalatorMinorDimension = escalatorWidth + group.getLeftBalustradeWidth() + group.getRightBalustradeWidth();
            double escalatorMajorDimension = group.getLowerLandingLength() + group.getUpperLandingLength() + group.getLength();
            // The returned array is then used as flattened x,y pairs: it is translated, rotated
            // about (x, y) and bounded.
            final double[] points = CoordinateRounder.roundCoordinates(escalatorMajorDimension, escalatorMinorDimension);
            // move the points so that borders are adjacent to the center(for landings it's more handy to shift it with the minus sign as landings are centered relative to the balustrade)
            Utilities.translatePoints(points, group.getX(), group.getY() - group.getLeftBalustradeWidth());
            PrecisionRectangle result = new PrecisionRectangle();
            Utilities.rotatePoints(points, group.getRotation(), group.getX(), group.getY());
            Utilities.findBoundsOfPoints(result, points);
            return result;
        } 
        else {
            // for other things try to find a figure for this element and return its bounds
            FigureCanvasViewer viewer = ConnectionHelper.getViewer(element);
            // The fallback needs a viewer showing this element and a figure registered for it. If
            // either is missing, control falls through to return null.
            if(viewer != null) {
                AbstractFigure fig = viewer.getFigureManager().getFigureByModelElement(element);
                if(fig != null) {
                    // Figure bounds are used exactly as the figure reports them, with none of the
                    // rotation or group steps used above.
                    return new PrecisionRectangle(fig.getBounds());
                }
            }
        }
        // Null is reached only from the fallback branch, so callers must handle elements that have
        // no box.
        return null;
    }

    /**
     * Returns the inverse of {@link ScalableFreeformLayer#getScale()} as an {@code int} value 
     * for the nearest scalable parent layer of a provided figure if there is such, otherwise 1.
     */
    private static int getInverseFigureScale(IFigure figure) {
        // Climbs parent links until a scalable layer is found. A figure with no such ancestor ends
        // at null.
        while(figure != null && !(figure instanceof ScalableFreeformLayer))
            figure = figure.getParent();
        if(figure == null)
            return 1;
        
        // The cast truncates. A scale of 0.25 gives 4, 0.4 gives 2, and any scale above 1 (zoomed
        // in) gives 0.
        return (int) (1 / ((ScalableFreeformLayer)figure).getScale());
    }

    /**
     * Return line width offset depending on a scale of a parent figure
     */
    public static int getLineWidthOffsetAtFigureScale(IFigure figure, int lineWidth) {
        // Zoomed-in or unscaled views give 0 or 1, so the offset is non-zero only at scales of one
        // half or below.
        int figureScale = getInverseFigureScale(figure);
        // if we do not have parent scalable layer or it is not zoomed out, no need to correct
        if(figureScale <= 1)
            return 0;
        // The offset is at least the inverse scale and never smaller than the line width. At scale
        // 0.25, a line width of 2 gives 4 and a line width of 6 gives 6.
        return Math.max(figureScale, lineWidth);
    }
}
