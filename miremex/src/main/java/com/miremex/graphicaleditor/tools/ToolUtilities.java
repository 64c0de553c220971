/*
 * Hit-tests model elements on the current level of an active object class against a given point.
 * Each finder returns the first match in the order the search helpers list the elements, or null
 * when nothing matches. Nodes are matched by polygon containment, conveyors and roads by distance
 * to their segments with a tolerance taken from their width, rail tracks by figure or segment
 * distance in two passes, and the GIS map by its bounding rectangle. All members are static.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.graphical.markup.AbstractPolygonMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractRectangleMarkup;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailyard;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.elements.util.UnitUtilities;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.CoordinateRounder;
import com.miremex.util.CollectionUtils;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class ToolUtilities {

    /**
     * Scratch rectangle overwritten by each findGISMap call instead of being allocated per call.
     */
    private static PrecisionRectangle bounds = new PrecisionRectangle();

    public static IAttractable findNode(OMActiveObjectClass parent, Point point) {
        IAttractable node = null;
        // Attractable elements are tried in list order, and the first whose shape contains the
        // point wins.
        List<IAttractable> elements = ToolUtilities.getAttractableElements(parent);
        for (IAttractable a : elements) {
            if (nodeContain((OMAbstractModelElement) a, point)) {
                node = a;
                break;
            }
        }

        return node;
    }

    public static List<IAttractable> getAttractableElements(OMActiveObjectClass parent) {
        // Collects elements implementing IAttractable from the current level, leaving out
        // Services, OMNetwork and OMLevel elements.
        Set<Class> include = CollectionUtils
                .toSet(new Class[] {IAttractable.class});

        Set<Class> exclude = CollectionUtils
                .toSet(new Class[] {Services.class, OMNetwork.class, OMLevel.class});

        return ObjModelUtils.findElements(parent.getCurrentLevel(), include, true, exclude, true);
    }

    public static boolean nodeContain(OMAbstractModelElement node, Point point) {
        if (node instanceof AbstractRectangleMarkup) {
            AbstractRectangleMarkup element = (AbstractRectangleMarkup) node;
            // The point is made local to the element by subtracting the element's origin, then
            // truncated to int: (105.7, 40) against an element at (100, 30) tests (5, 10).
            int x = (int) (point.x - element.getX());
            int y = (int) (point.y - element.getY());

            // Rectangles are tested through the point list that CoordinateRounder builds for them,
            // and polygons through their own point list; any other element type returns false.
            if (CoordinateRounder.getRectanglePointList(element).polygonContainsPoint(x, y)) {
                return true;
            }
        } else if (node instanceof AbstractPolygonMarkup) {
            AbstractPolygonMarkup polygon = (AbstractPolygonMarkup) node;
            int x = (int) (point.x - polygon.getX());
            int y = (int) (point.y - polygon.getY());
            if (((GPointList) polygon.getPointList()).polygonContainsPoint(x, y)) {
                return true;
            }
        }

        return false;
    }

    public static OMConveyor findConveyor(OMActiveObjectClass parent, PrecisionPoint cp) {
        List<OMConveyor> conveyors = ObjModelUtils.findElementsOfType(parent.getCurrentLevel(), OMConveyor.class,
                OMConveyorNetwork.class);

        for (OMConveyor t : conveyors) {
            // The tolerance is half the conveyor's width in pixels plus 5: a width of 10 gives 10.
            double radius = MaterialUtilities.getWidthInPixels(t) / 2.0 + 5;
            if (isPointNearSegment((ISegmentModel) t, cp, radius)) {
                return t;
            }
        }

        return null;
    }

    public static OMRoad findRoad(OMActiveObjectClass parent, PrecisionPoint cp) {
        List<OMRoad> roads = ObjModelUtils.findElementsOfType(parent.getCurrentLevel(), OMRoad.class,
                OMRoadNetwork.class);

        for (OMRoad t : roads) {
            double r = RoadUtilities.getLaneWidth(t);
            double width = UnitUtilities.getDoubleValue(t, t.getDelimiterWidth(), 0.0);
            // The tolerance is half the full road width (lane width times all forward and backward
            // lanes, plus the delimiter) plus 5. Lanes of 10, with 1 backward and 2 forward lanes
            // and a delimiter of 4, give (30 + 4) / 2 + 5 = 22.
            double radius = (r * (RoadUtilities.getBackwardLanesCount(t) + t.getForwardLanesCount())
                    + width) / 2 + 5;
            if (isPointNearSegment((ISegmentModel) t, cp, radius)) {
                return t;
            }
        }

        return null;
    }

    public static OMRailTrack findRailTrack(OMActiveObjectClass parent, PrecisionPoint cp) {
        FigureCanvasViewer viewer = ConnectionHelper.getViewer(parent);
        // Without a viewer the zoom is taken as 1.
        double zoom = (viewer == null) ? 1 : viewer.getZoomManager().getZoom();
        // Both radii shrink as the zoom grows, so the distance on screen stays about the same: at
        // zoom 2 the tight radius is 0.5 and the wide one 5.5.
        double aroundRadius = 10 / zoom + 0.5;
        double tightRadius = 1 / zoom;

        Collection<OMRailTrack> railTracks = ObjModelUtils.findElementsOfType(parent.getCurrentLevel(),
                OMRailTrack.class, OMRailyard.class);

        // The tight pass runs first, so a track right under the point wins over an earlier-listed
        // track that is only near it.
        OMRailTrack record = findRailTrackAt(viewer, railTracks, cp, tightRadius);
        if (record == null) {
            record = findRailTrackAt(viewer, railTracks, cp, aroundRadius);
        }

        return record;
    }

    private static OMRailTrack findRailTrackAt(FigureCanvasViewer viewer,
            Collection<OMRailTrack> railTracks, PrecisionPoint cp, double radius) {
        OMRailTrack record = null;

        for (OMRailTrack t : railTracks) {
            AbstractFigure figure = (viewer == null) ? null
                    : viewer.getFigureManager().getFigureByModelElement(t);
            if (figure != null) {
                // The quick test against the expanded bounds rejects distant figures before the
                // figure's own precise hit test runs.
                if (figure.getBounds().getExpanded(radius, radius).contains(cp)
                        && figure.containsPoint(cp, radius)) {
                    record = t;
                    break;
                }
            } else if (isPointNearSegment((ISegmentModel) t, cp, radius)) {
                record = t;
                break;
            }
        }

        return record;
    }

    public static GISMap findGISMap(OMActiveObjectClass parent, PrecisionPoint cp) {
        GISMap map = ModelUtilities.getGISMap(parent);
        if (map != null) {
            // The map matches when the point lies inside the rectangle given by its x, y, width
            // and height.
            bounds.setPreciseBounds(map.getX(), map.getY(), map.getWidth(), map.getHeight());
            if (bounds.contains(cp)) {
                return map;
            }
        }

        return null;
    }

    private static boolean isPointNearSegment(ISegmentModel segment, PrecisionPoint point,
            double dist) {
        // Passes the precise coordinates to the segment distance check shared by conveyors, roads
        // and rail tracks without a figure.
        return RoadSegmentUtilities.isPointNearSegment(segment, point.preciseX(), point.preciseY(), dist);
    }

}
