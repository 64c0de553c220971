/*
 * Static helpers for the graphical editor covering coordinate rounding, point and rectangle
 * geometry, colour and line-style setup, material fill patterns, element highlighting and
 * navigation, GIS projection, and diagnostics. Coordinate arrays are interleaved x,y doubles that
 * flow through translatePoints and rotatePoints, and convertToAbsolute and convertToRelative chain
 * those steps along an element's group hierarchy in opposite orders. Draw2d PointLists are edited
 * in place through the shared scratch points declared near the end, so the methods that use them
 * are not re-entrant. Material images are loaded once in a static initializer and feed a
 * per-material, per-alpha Pattern cache. The static highlight fields are shared between
 * highlightInGe, removeCurrentHighlatedElementFeedback and a display-wide event filter, so at most
 * one highlight is tracked at a time.
 */
package com.miremex.graphicaleditor;

import com.miremex.ImageManager;
import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.graphicaleditor.edit.BoundsFeedback;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatableXZ;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.NestedFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.road.AbstractStateFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.road.LaneConnectorFeedback;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.LabelFigure;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry.GVector;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.graphical.IXYZ;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.MarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMScale;
import com.miremex.objectmodel.elements.graphical.markup.PathTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.AbstractServicesElement;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorMovementDirection;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMAbstractServiceUnit;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServices;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.UiStrings;
import com.miremex.ui.RoadSegment;
import com.miremex.ui.PointDistanceUtilities;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.ArcRoadSegment;
import com.miremex.ui.ElementLocator;
import com.miremex.util.ColorTools;
import com.miremex.util.EclipseGeometry;
import com.miremex.util.ErrorHandlingUtils;
import com.bbn.openmap.proj.Projection;

import java.awt.Component;
import java.awt.geom.Point2D;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.stream.IntStream;

import javax.swing.JComponent;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Straight;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

public class Utilities {
    
    /**
     * Shows at most two fraction digits and drops trailing zeros, using English symbols so the
     * decimal separator is always a dot whatever the default locale; for example 3.14159 becomes
     * "3.14" and 2.0 becomes "2". formatDoulbe uses it for values above 0.01.
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));
    /**
     * Equals 1/√2, about 0.7071, which is both the sine and the cosine of 45 degrees.
     */
    public static final double SQRT2DIV2 = 1 / Math.sqrt(2d);
    /**
     * Unit vector along negative y, which points up on a draw2d canvas where y grows downward.
     */
    public static final Vector MINUS_OR_Y = new Vector(0, -1);
    /**
     * Not final, so any code can change the distance at run time.
     */
    public static double EO_AUTOCONNECT_DISTANCE = 80;
    public static double PORT_AUTOCONNECT_TOLERANCE = 5;
    
    /**
     * A zero x,y offset. Only the reference is final and every user shares the same array.
     */
    public static final double[] ZERO_DELTA = {0.0, 0.0};
   
    
    @Deprecated
    public static int getScaled(double value, double scale)
    {
        // The cast truncates toward zero, so 2.7 at scale 1.5 (4.05) gives 4, and -0.5 at scale 3
        // (-1.5) gives -1.
        return (int)(value * scale);
    }
    
    /**
     * Reads the precision preference on every call, so a changed preference applies to the next
     * rounding without any reset. CoordinateRounder does the actual rounding.
     */
    public static double getRounded(double value) {
        int precision = MireMexPreferences.getPreferenceStore().getInt("MireMex.GraphicalCoordinatesNumericPrecision");
        return CoordinateRounder.round(value, precision);
    }
    
    /**
     * Uses a separate angle-precision preference from getRounded, and narrows the rounded double
     * back to float.
     */
    public static float getRoundedAngle(float angle) {
        int precision = MireMexPreferences.getPreferenceStore().getInt("MireMex.GraphicalAnglePrecision");
        return (float)CoordinateRounder.round(angle, precision);
    }
    
    /**
     * Rounds p in place and returns the same instance so calls can be chained.
     */
    public static PrecisionPoint round(PrecisionPoint p) { 
        p.setPreciseX(getRounded(p.preciseX()));
        p.setPreciseY(getRounded(p.preciseY()));
        return p;
    }
    
    /**
     * Indexes outside 0..size-1 are skipped, so a window that runs past either end rounds only the
     * points that exist. For example, size 5 with startIndex 3 and len 4 rounds indexes 3 and 4,
     * and a non-positive len rounds nothing. The shared scratchPrecisePoint carries each point.
     */
    public static void round(PointList points, int startIndex, int len) {
        PrecisionPoint p = scratchPrecisePoint;
        for(int i = 0; i < len; i++)
        {
            int index = startIndex + i;
            if(index >= 0 && index < points.size())
            {
                points.getPoint(p, index);
                round(p);
                points.setPoint(p, index);
            }
        }
    }

    /**
     * Mutates p in place and returns it, like the PrecisionPoint overload.
     */
    public static OMPoint2D round(OMPoint2D p) {
        p.setX(getRounded(p.getX()));
        p.setY(getRounded(p.getY()));
        return p;
    }
    
    /**
     * Same windowed, bounds-checked loop as the PointList overload, but carries each point through
     * the shared scratchPoint2D.
     */
    public static void round(OMPointList<?> points, int startIndex, int len) {
        OMPoint2D p = scratchPoint2D;
        for (int i = 0; i < len; i++) {
            int index = startIndex + i;
            if (index >= 0 && index < points.size()) {
                points.get(p, index);
                round(p);
                points.setPoint(p, index);
            }
        }
    }
    
    /**
     * Floors the origin, then ceils the far edge measured from that floored origin, so the integer
     * rectangle covers the precise one. Example: x 1.3 and width 2.4 give x 1, and the far edge
     * 3.7 minus 1 is 2.7, which ceils to 3, covering 1..4.
     */
    public static Rectangle getCeilBounds(Rectangle bounds) {
        Rectangle rect = new Rectangle((int)Math.floor(bounds.preciseX()), (int)Math.floor(bounds.preciseY()), 0, 0);
        rect.setSize( (int)Math.ceil(bounds.preciseX() + bounds.preciseWidth() - rect.x()), (int)Math.ceil(bounds.preciseY() + bounds.preciseHeight() - rect.y()));
        return rect;
    }
    
    /**
     * Performs exactly the same floor-origin, ceil-far-edge computation as getCeilBounds.
     */
    public static Rectangle getCeilBoundsAL(Rectangle bounds) {
        Rectangle rect = new Rectangle((int)Math.floor(bounds.preciseX()), (int)Math.floor(bounds.preciseY()), 0, 0);
        rect.setSize( (int)Math.ceil(bounds.preciseX() + bounds.preciseWidth() - rect.x()), (int)Math.ceil(bounds.preciseY() + bounds.preciseHeight() - rect.y()));
        return rect;
    }

    /**
     * Treats every value in the array as part of an x,y pair.
     */
    public static void findBoundsOfPoints(Rectangle rect, double ... points) {
        findBoundsOfPoints(rect, points.length, points);
    }

    /**
     * Weighted luminance whose weights sum to 1, so the result stays within 0..255; the cast
     * truncates. Pure red (255,0,0) gives 76.5, stored as 76.
     */
    public static RGB getGray(RGB rgb) {
        int gray = (int)(0.3 * rgb.red + 0.59 * rgb.green + 0.11 * rgb.blue);
        return new RGB(gray, gray, gray);
    }

    /** Finds bounds of given points. */
    public static void findBoundsOfPoints(Rectangle rect, int pointsNum, double... points) {
        // pointsNum counts doubles, not points. With fewer than one full pair, rect is left
        // unchanged.
        if (pointsNum < 2) return;
        // Seeding min and max with the first pair keeps the else-if branches correct, because a
        // value above the current max can never also be below the current min.
        double minX = points[0];
        double minY = points[1];
        double maxX = points[0];
        double maxY = points[1];
        // Steps by pairs and reads points[i + 1], so pointsNum must be even and no larger than the
        // array length.
        for (int i = 2; i < pointsNum; i += 2) {
            if (maxX < points[i]) {
                maxX = points[i];
            } else if (minX > points[i]) {
                minX = points[i];
            }
            if (maxY < points[i + 1]) {
                maxY = points[i + 1];
            } else if (minY > points[i + 1]) {
                minY = points[i + 1];
            }
        }
        // Width and height are the extents, so a single point or collinear points yield a zero
        // size.
        setPreciseRectBounds(rect, minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Unlike the array overload, this one accepts any list size.
     */
    public static void findBoundsOfPoints(Rectangle rect, PointList list) {
        // The seeds are replaced by the first point. With an empty list the loop never runs, and
        // the rectangle ends up at Integer.MAX_VALUE with a negative width and height.
        double minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
        double maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;

        // A local point rather than the shared scratch point, so this overload does not disturb
        // other users of the scratch fields.
        PrecisionPoint p = new PrecisionPoint();
        for (int i = 0; i < list.size(); i++) {
            list.getPoint(p, i);
            if (p.preciseX() < minX) minX = p.preciseX();
            if (p.preciseY() < minY) minY = p.preciseY();
            if (p.preciseX() > maxX) maxX = p.preciseX();
            if (p.preciseY() > maxY) maxY = p.preciseY();
        }
        setPreciseRectBounds(rect, minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * A PrecisionRectangle keeps the doubles. A plain Rectangle gets each value floored
     * independently through doubleToInteger, so 4.9999999999 becomes 5 but 4.5 becomes 4.
     */
    private static void setPreciseRectBounds(Rectangle rect, double x, double y, double width, double height) {
        if (rect instanceof PrecisionRectangle) {
            ((PrecisionRectangle)rect).setPreciseBounds(x, y, width, height);
        } else {
            rect.setBounds(doubleToInteger(x), doubleToInteger(y), doubleToInteger(width), doubleToInteger(height));
        }
    }


    /**
     * Only GISMap elements are handled; for any other element the bounds are left unchanged.
     */
    public static void findPreciseBounds(PrecisionRectangle bounds, OMAbstractModelElement element) {
        if (element instanceof GISMap) {
            GISMap map = (GISMap)element;
            // f is a margin pushed outward from each corner; at zero the map's own corners are
            // used.
            double f = 0;
            double points[] = {map.getX() - f, map.getY() - f,
                    map.getX() + map.getWidth() + f, map.getY() - f,
                    map.getX() + map.getWidth() + f, map.getY() + map.getHeight() + f,
                    map.getX() - f, map.getY() + map.getHeight() + f };
            // Moves the corners from the map's group frame to absolute coordinates before taking
            // their axis-aligned box, so a rotated group yields the box enclosing the rotated
            // corners. A null group matches no branch in convertToAbsolute and leaves the points
            // as they are.
            convertToAbsolute(points, map.getGroup());
            findBoundsOfPoints(bounds, points);
        }
    }

    /**
     * SWT's Path.getBounds fills the array with x, y, width and height, in that order.
     */
    public static void findBoundsOfPath(Rectangle bounds, Path path) {
        float[] boundsa = new float[4];
        path.getBounds(boundsa);
        setPreciseRectBounds(bounds, boundsa[0], boundsa[1], boundsa[2], boundsa[3]);
    }

    /** Translates each point by delta. Array of double points. */
    public static void translatePoints(double[] points, double dx, double dy) {
        // The points are interleaved x,y, so the array length must be even; an odd length reads
        // one past the end.
        for (int i = 0; i < points.length; i += 2) {
            points[i] += dx;
            points[i + 1] += dy;
        }
    }

    /**
     * Uses the precise coordinates, so a PrecisionPoint delta keeps its fractions.
     */
    public static void translatePoints(double[] points, Point delta) {
        translatePoints(points, delta.preciseX(), delta.preciseY());
    }

    /**
     * Rotation is in degrees about (rx, ry). A zero rotation returns early without splitting the
     * array. Otherwise the x and y values are split into separate arrays, rotated, and written
     * back into the same array.
     */
    public static void rotatePoints(double[] points, float rotation, double rx, double ry) {
        if (rotation != 0) {
            double[][] coordinates = splitCoordinates(points);
            double[] xCoordinates = coordinates[0];
            double[] yCoordinates = coordinates[1];
            rotatePoints(xCoordinates, yCoordinates, rotation, rx, ry);
            interleaveCoordinates(xCoordinates, yCoordinates, points);
        }
    }

    /**
     * Rotates points
     * @param rx center of rotation
     * @param ry center of rotation
     * @param xCoordinates
     * @param yCoordinates
     * @param rotation rotation degrees
     */
    public static void rotatePoints(double[] xCoordinates, double[] yCoordinates, float rotation, double rx, double ry) {

        // Mismatched lengths are reported through ErrorHandlingUtils.error.
        if(xCoordinates.length != yCoordinates.length)
            ErrorHandlingUtils.error("Invalid arrays");

        if(rotation != 0)
        {
            for (int i = 0; i < xCoordinates.length; i++) {
                // Works in polar form: shift to the centre, add the rotation to the angle from
                // atan2, then convert back with the same radius. Example: (10,0) about (0,0) by 90
                // degrees gives alpha π/2 and r 10, so about (0,10); the x comes out as a tiny
                // nonzero value rather than exactly 0. The angle grows from +x toward +y, which
                // looks clockwise on a y-down screen.
                final double x = xCoordinates[i] - rx;
                final double y = yCoordinates[i] - ry;
                double alpha = Math.atan2(y, x) + Math.toRadians(rotation);
                double r = Math.sqrt(x * x + y * y);
                xCoordinates[i] = rx + r * Math.cos(alpha);
                yCoordinates[i] = ry + r * Math.sin(alpha);
            }
        }
    }

    /**
     * i % 2 picks the row and i / 2 the column, so [x0,y0,x1,y1] becomes [[x0,x1],[y0,y1]].
     */
    private static double[][] splitCoordinates(double[] coordinates) {

        if(coordinates.length % 2 != 0)
            ErrorHandlingUtils.error("Invalid array length");

        double[][] splittedPoints = new double[2][coordinates.length / 2];
        IntStream.range(0, coordinates.length).forEach(i -> splittedPoints[i % 2][i / 2] = coordinates[i]);
        return splittedPoints;
    }

    /**
     * Inverse of splitCoordinates. coordinates must hold at least twice as many values as each
     * input array.
     */
    private static void interleaveCoordinates(double[] xCoordinates, double[] yCoordinates, double[] coordinates) {
        if (xCoordinates.length != yCoordinates.length) {
            ErrorHandlingUtils.error("Invalid arrays");
        }
        for (int i = 0; i < xCoordinates.length; i++) {
            coordinates[2 * i] = xCoordinates[i];
            coordinates[2 * i + 1] = yCoordinates[i];
        }
    }

    /**
     * Null-safe equality: two nulls are equal, and otherwise first.equals decides.
     */
    public static <T> boolean equals(T first, T second) {
        if (first == null) {
            return second == null;
        }
        return first.equals(second);
    }

    /**
     * Capacity equal to the item count with load factor 1.0 means adding every item never triggers
     * a resize. Duplicate items collapse into one entry.
     */
    public static <T> HashSet<T> createHashSet(T... items) {
        HashSet<T> set = new HashSet<>(items.length, 1.0f);
        for (T item : items) {
            set.add(item);
        }
        return set;
    }

    /**
     * Converts coordinates to absolute.
     * @param points
     * @param element
     */
    public static void convertToAbsolute(double[] points, OMAbstractModelElement element) {
            // Walks outward through the group chain. At each level the point is rotated about the
            // group's local origin and then shifted by the group's position, so the innermost
            // transform is applied first. Example: (10,0) in a group at (100,50) rotated 90
            // degrees becomes about (0,10) and then (100,60).
            if (element instanceof Group) {
            Group group = (Group) element;
            while (group != null) {
                rotatePoints(points, group.getRotation(), 0, 0);
                translatePoints(points, group.getX(), group.getY());
                group = group.getGroup();
            }
        } else if (element instanceof AbstractAreaMarkup) {
            AbstractAreaMarkup c = (AbstractAreaMarkup)element;
            float rotate = 0;
            if (c instanceof IRotatable) {
                IRotatable rotatable = (IRotatable) element;
                rotate += rotatable.getRotation();
                rotatePoints(points, rotatable.getRotation(), 0, 0);
            }
            translatePoints(points, c.getX() + 0, c.getY() + 0);
        } else if (element instanceof GISMap) {
            GISMap map = (GISMap)element;
            translatePoints(points, map.getX(), map.getY());
            if (map.getParent() instanceof Group) {
                convertToAbsolute(points, (Group)map.getParent());
            }
        }
    }

    public static void convertToAbsolute(PrecisionPoint p, OMAbstractModelElement element) {
        // Packs the single point into a two-element array so the array overload can be reused,
        // then writes the result back into p.
        double[] pp = new double[]{p.preciseX(), p.preciseY()};
        convertToAbsolute(pp, element);
        p.setPreciseLocation(pp[0], pp[1]);
    }

    public static void convertToRelative(PrecisionPoint p, OMAbstractModelElement element) {
        // Same packing as convertToAbsolute(PrecisionPoint, ...), going the other way.
        double[] pp = new double[]{p.preciseX(), p.preciseY()};
        convertToRelative(pp, element);
        p.setPreciseLocation(pp[0], pp[1]);
    }

    public static void convertToRelative(double[] points, OMAbstractModelElement element) {
        // Exact inverse of convertToAbsolute. Recursing into the outer group first undoes the
        // outermost transform first. Then this group's offset is subtracted and its rotation
        // reversed, which is the opposite order to the forward conversion.
        if(element instanceof Group) {
            Group c = (Group)element;
            if(c.getGroup() != null) convertToRelative(points, c.getGroup());
            translatePoints(points, -c.getX(), -c.getY());
            rotatePoints(points, -c.getRotation(), 0, 0);
            c.getGroup();
        } else if (element instanceof AbstractAreaMarkup) {
            AbstractAreaMarkup c = (AbstractAreaMarkup)element;
            translatePoints(points, -c.getX(), -c.getY());
            float rotate = 0;
            if (c instanceof IRotatable) {
                rotate += ((IRotatable)c).getRotation();
            }
            rotatePoints(points, -rotate, 0, 0);
        } else if (element instanceof GISMap) {
            GISMap map = (GISMap)element;
            if (map.getParent() instanceof Group) {
            convertToRelative(points, (Group)map.getParent());}
            translatePoints(points, -map.getX(), -map.getY());
        }
    }

    /** Rotates vector (x,y) by degrees */
    public static void rotateVectorByDegrees(GVector p, float degrees) {
        // Applies the standard rotation matrix in place. Both results are computed before either
        // field is assigned, so the new x does not leak into the y formula. (1,0) rotated by 90
        // degrees gives about (0,1).
        if(degrees != 0)
        {
            final double radians = Math.toRadians(degrees);
            final double sin = Math.sin(radians);
            final double cos = Math.cos(radians);

            final double x = p.x * cos - p.y * sin;
            final double y = p.x * sin + p.y * cos;

            p.x = x;
            p.y = y;
        }
    }

    public static Color createSWTColor(int rgb) {
        // Masks out red, green and blue from 0xRRGGBB and ignores the top byte. For example
        // 0x336699 gives (51,102,153). The colour is created on the display of the calling thread.
        return new Color(Display.getCurrent(), (rgb & 0x00ff0000) >> 16, (rgb & 0x0000ff00) >> 8, rgb & 0x000000ff);
    }

    public static java.awt.Color createAWTColor(Integer rgb) {
        // A null colour passes through as null rather than black.
        if (rgb == null) return null;
        return createAWTColor(rgb.intValue());
    }
    
    public static java.awt.Color createAWTColor(int rgb) {
        // With hasalpha set to true, the top byte is the alpha channel, so 0x80FF0000 is red at
        // half opacity.
        return new java.awt.Color(rgb, true);
    }

    public static int getAlphaOfColor(int rgb) {
        // The arithmetic shift sign-extends, so alpha values of 128 and above come out negative;
        // adding 256 restores them. Example: 0x80FF0000 >> 24 is -128, which becomes 128.
        int alpha = (rgb >> 24);
        if (alpha < 0) alpha += 256;
        return alpha;
    }
    
    public static void applyLineStyle(Graphics g, EnumLineStyle lineStyle, double scale)
    {
        // Only DASHED and DOTTED install a dash; any other style leaves the current line style of
        // g untouched.
        if(EnumLineStyle.DASHED.equals(lineStyle))
        {
            g.setLineStyle(Graphics.LINE_CUSTOM);
            // The dash is scaled only when zoomed in (scale > 1), so zooming out never shrinks
            // dashes below the base pattern. Only the first two pattern entries are scaled, and
            // each product is truncated to int.
            int[] pattern = scale > 1 ? new int[]{ (int)(FigureConstants.LINE_DASHED_PATTERN[0] * scale), (int)(FigureConstants.LINE_DASHED_PATTERN[1] * scale)} : FigureConstants.LINE_DASHED_PATTERN;
            g.setLineDash(pattern);
        }
        if(EnumLineStyle.DOTTED.equals(lineStyle))
        {
            g.setLineStyle(Graphics.LINE_CUSTOM);
            int[] pattern = scale > 1 ? new int[]{ (int)(FigureConstants.LINE_DOTTED_PATTERN[0] * scale), (int)(FigureConstants.LINE_DOTTED_PATTERN[1] * scale)} : FigureConstants.LINE_DOTTED_PATTERN;
            g.setLineDash(pattern);
        }
        // Miter join with limit 4 is applied for every style, including the ones that install no
        // dash.
        g.setLineJoin(SWT.JOIN_MITER);
        g.setLineMiterLimit(4.0f);
    }
    /**
     * Only dashed paths are affected. Scaling starts above zoom 2, not 1 as in applyLineStyle.
     */
    public static void applyPathLineStyle(Graphics g, PathTypeEnum pathType, double scale) {
        if(PathTypeEnum.dashedLine.equals(pathType))
        {
            g.setLineStyle(Graphics.LINE_CUSTOM);
            int[] pattern = scale > 2 ? new int[]{ (int)(FigureConstants.PATH_DASHED_PATTERN[0] * scale), (int)(FigureConstants.PATH_DASHED_PATTERN[1] * scale)} : FigureConstants.PATH_DASHED_PATTERN;
            g.setLineDash(pattern);
        }
    }


     public static void dropLineStyle(Graphics g)
     {
         // The cast selects the int[] overload of setLineDash.
         g.setLineDash((int[]) null);
     }


    /**
     * Finds closest points of two shapes. The result array
     * is a 4-element array:[dx1, dy1, dx2, dy2] - of the closest
     * shadows.
     * @param first
     * @param second
     * @param result
     */
    @Deprecated
    public static void findClosestPoints(OMAbstractGraphicalElement first, OMAbstractGraphicalElement second, double result[])
    {
        OMAbstractGraphicalElement a = first;
        OMAbstractGraphicalElement b = second;
        // Starts with the distance between the two elements' own positions. The strict <
        // comparisons below keep the earliest pair on ties, beginning with the elements
        // themselves.
        double min = Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
        // When a has shadows, a is compared with each shadow of b, and then each shadow of a is
        // compared with b and with each shadow of b. When only b has shadows, a is compared with
        // each of them.
        if ((a instanceof IShadowable)) {
            if ((b instanceof IShadowable)) {
                for (OMShadow bShadow : ((IShadowable)b).getShadows()) {
                    double distance = Math.hypot(a.getX() - bShadow.getX(), a.getY() - bShadow.getY());
                    if (distance < min) {
                        min = distance;
                        first = a;
                        second = bShadow;
                    }
                }
            }
            for (OMShadow aShadow :  ((IShadowable)a).getShadows()) {
                double distance = Math.hypot(aShadow.getX() - b.getX(), aShadow.getY() - b.getY());
                if (distance < min) {
                    min = distance;
                    first = aShadow;
                    second = b;
                }
                if ((b instanceof IShadowable)) {
                    for (OMShadow bShadow : ((IShadowable)b).getShadows()) {
                        double d = Math.hypot(aShadow.getX() - bShadow.getX(), aShadow.getY() - bShadow.getY());
                        if (d < min) {
                            min = d;
                            first = aShadow;
                            second = bShadow;
                        }
                    }
                }
             }
         }
        else if ((b instanceof IShadowable)) {
            for (OMShadow bShadow : ((IShadowable)b).getShadows()) {
                double distance = Math.hypot(a.getX() - bShadow.getX(), a.getY() - bShadow.getY());
                if (distance < min) {
                    min = distance;
                    first = a;
                    second = bShadow;
                }
            }
        }
        
        // The first and second parameters are reused to hold the winning pair. result must have at
        // least four slots; for example, elements at (0,0) and (100,0) with a shadow of b at
        // (10,0) give [0,0,10,0].
        result[0] = first.getX();
        result[1] = first.getY();
        result[2] = second.getX();
        result[3] = second.getY();
    }

    /**
     * Recurses depth-first. Non-Swing AWT children are skipped together with their descendants.
     */
    public static void clearDoubleBuffering(JComponent component) {
        component.setDoubleBuffered(false);
        for (Component c : component.getComponents()) {
            if (c instanceof JComponent) clearDoubleBuffering((JComponent)c);
        }
    }

    /**
     * One image per MaterialEnum, indexed by ordinal.
     */
    static Image[] materialImages = new Image[MaterialEnum.values().length];
    /**
     * Per material, maps an alpha value to its Pattern.
     */
    static HashMap<Integer, Pattern>[] materialPatternCache = new HashMap[MaterialEnum.values().length];
    static{
        // Runs when the class is initialised, so the first use of any member of this class loads
        // every material image from the plugin bundle.
        ImageManager im = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());
        for(MaterialEnum me : MaterialEnum.values()) {
            materialImages[me.ordinal()] = im.findImage("resources/materials/" + ImageManager.getEnumImageName(me) + ".png").createImage();
            materialPatternCache[me.ordinal()] = new HashMap<>();
        }
    }

    /**
     * Builds at most one Pattern per material and alpha, and later calls reuse the cached one.
     * Alpha 255 uses the shared original image, 120 gets a grayscale translucent copy, and any
     * other value gets a plain translucent copy.
     */
    public static Pattern getPatternForMaterial(MaterialEnum m, int alpha) {
        HashMap<Integer, Pattern> mc = materialPatternCache[m.ordinal()];
        Pattern p = mc.get(alpha);
        if (p == null) {
            Image image = materialImages[m.ordinal()];
            if (alpha != 255) {
                switch (alpha) {
                case 120:
                    image = createALphaImage(image, alpha, true);
                    break;
                default:
                    image = createALphaImage(image, alpha, false);
                }
            }
            // The Pattern is created with a null device.
            p = new Pattern(null, image);
            mc.put(alpha, p);
        }
        return p;
    }

    public static Image createALphaImage(Image image, int alpha, boolean grayscale) {
        // Edits a fresh ImageData obtained from the image and returns a new Image built from it,
        // leaving the source image as it was.
        ImageData imgD = image.getImageData();
        for (int i = 0; i < imgD.width; i++) {
            for (int j = 0; j < imgD.height; j++) {
                if (grayscale) {
                    imgD.setPixel(i, j, com.miremex.graphics3d.Utilities.rgb2grayscale(imgD.getPixel(i, j)));
                }
                // Every pixel gets the same alpha, 0 to 255, replacing any per-pixel transparency.
                imgD.setAlpha(i, j, alpha);
            }}
        return new Image(null, imgD);
    }

    public static int doubleToInteger(double value) {
        // Floors after adding 1e-9, so floating error just below an integer snaps up. 2.9999999999
        // gives 3, while 2.5 gives 2 and -0.5 gives -1.
        return (int) Math.floor(value + 1E-9);
    }

    /**
     * Finds whether point lies within tolerance distance from segment (from, to)
     * @param point
     * @param from start of segment
     * @param to end of segment
     * @param tolerance maximum distance from the segment
     */
    public static boolean segmentContainsPoint(PrecisionPoint point, PrecisionPoint from, PrecisionPoint to, double tolerance) {
        // Draw2d's Vector(start, end) points from start to end, so both vectors here point toward
        // from. Flipping both leaves the cross-product magnitude and the dot product the same as
        // with vectors from from.
        Vector v1 = new Vector(to, from);
        Vector v2 = new Vector(point, from);

        double length = v1.getLength();
        // The cross product divided by the length is the perpendicular distance, and the dot
        // product divided by the length is the position along the segment measured from from.
        // Example: from (0,0), to (10,0), point (5,2), tolerance 3 gives a distance of 2 and a
        // position of 5, so the result is true.
        double distance = Math.abs(v1.getCrossProduct(v2) / length);
        double dot = v1.getDotProduct(v2) / length;
        // The lower end is inclusive and the upper end exclusive. A zero-length segment makes
        // every division NaN, so every comparison fails and the result is false.
        return distance <= tolerance && dot >= -tolerance && dot < length + tolerance;
    }

    public static String formatDoulbe(double d) {
        // Values above 0.01 take two fraction digits from DECIMAL_FORMAT. Smaller and negative
        // values go through BigDecimal instead.
        if (d > 0.01)
            return DECIMAL_FORMAT.format(d);

        BigDecimal bd = new BigDecimal(d);
       
        // The scale is the truncated magnitude of log10|d| plus 3, applied to the exact binary
        // value, then trailing zeros are stripped. Example: 0.0012 has log10 about -2.92, giving
        // scale 5, so 0.00120 becomes "0.0012". Likewise -12.345 uses scale 4 and prints
        // "-12.345".
        return bd.setScale((int)Math.abs(Math.log(Math.abs(d))/Math.log(10)) + 3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Checks whether the point, shifted back by delta, lies within tolerance of any edge of the closed polygon.
     */
    public static boolean polygonBorderContains(Point point, PointList points, PrecisionPoint delta, double tolerance) {
        int n = points.size();
        // Works on a copy, so the caller's point is not shifted.
        PrecisionPoint pp = new PrecisionPoint(point);
        pp.translate(-delta.preciseX(), -delta.preciseY());
        PrecisionPoint p1 = new PrecisionPoint();
        PrecisionPoint p2 = new PrecisionPoint();
        // (i + 1) % n closes the polygon with the last-to-first edge. A single point forms a
        // zero-length edge, and an empty list returns false. The loop stops at the first edge that
        // matches.
        for(int i = 0; i < n; i++){
            points.getPoint(p1, i);
            points.getPoint(p2, (i + 1) % n);
            if (segmentContainsPoint(pp, p1, p2, tolerance)){
                return true;
            }
        }
        return false;
    }

    public static Integer getReverseQueueCololr(AbstractServicesElement elem){
        // Services with a line supply their own colour; any other services fall back to fixed
        // magenta.
        if(elem.getServices() instanceof ServiceWithLine)
            return ((ServiceWithLine)elem.getServices()).getReverseQueueColor();
        else
            return ColorTools.getIntegerArgb(UtilitiesColor.magenta);
    }

    public static Integer getQueueCololr(AbstractServicesElement elem){
        // Same fallback rule as getReverseQueueCololr, with green as the default.
        if(elem.getServices() instanceof ServiceWithLine)
            return ((ServiceWithLine)elem.getServices()).getQueueColor();
        else
            return ColorTools.getIntegerArgb(UtilitiesColor.green);
    }

    public static PrecisionPoint getIntersection(PrecisionPoint from1, PrecisionPoint to1, PrecisionPoint from2, PrecisionPoint to2) {
        Vector from1A = new Vector(from1);
        Vector to1A = new Vector(to1);
        Vector from2A = new Vector(from2);
        Vector to2A = new Vector(to2);
        Straight straight1 = new Straight(from1, to1);
        Straight straight2 = new Straight(from2, to2);


        // Endpoint tests run first, in the order from2, to2, from1, to1. Touching or collinear
        // overlapping segments therefore return an endpoint, even where the two lines have no
        // single crossing.
        if (straight1.containsWithinSegment(from1A, to1A, from2A)) {
            return from2A.toPoint();
        }
        if (straight1.containsWithinSegment(from1A, to1A, to2A)) {
            return to2A.toPoint();
        }
        if (straight2.containsWithinSegment(from2A, to2A, from1A)) {
            return from1A.toPoint();
        }
        if (straight2.containsWithinSegment(from2A, to2A, to1A)) {
            return to1A.toPoint();
        }
        // Otherwise the infinite lines are intersected and the point is kept only if it lies
        // within both segments. Parallel lines or a crossing outside either segment give null.
        // Example: (0,0)-(10,10) against (0,10)-(10,0) gives (5,5).
        Vector intersection = straight1.getIntersection(straight2);
        if (intersection != null
         && straight1.containsWithinSegment(from1A, to1A, intersection)
         && straight2.containsWithinSegment(from2A, to2A, intersection)) {
            return intersection.toPoint();
        }
        return null;
    }

    public static GPrecisionRectangle getEoBounds(OMEmbeddedObject eo) {
        // Requires a resolved reference. Only public ports count, and the result is null when none
        // exist or the reference is unresolved.
        if (eo.getAocReference() != null && eo.getAocReference().isResolved()) {
            GPrecisionPoint out = new GPrecisionPoint();
            GPrecisionRectangle bounds = null;
            for (OMPort port : eo.getAocReference().getElement().getPorts()) {
                if (port.isPublicFlag()) {
                    ElementLocator.getPortLocation(eo, port, out);
                    // The first port seeds a zero-size rectangle at its location, and each later
                    // port grows it through union. Ports at (0,0) and (20,10) therefore give a
                    // rectangle covering both.
                    if (bounds == null) {
                        bounds = new GPrecisionRectangle();
                        bounds.setPreciseLocation(out.getX(), out.getY());
                    } else {
                        bounds.union(out.getX(), out.getY());
                    }
                }
            }
            return bounds;
        } else {
            return null;
        }
    }


    public static double getWidth(OMAbstractModelElement me) {
        // Conveyors report their width in pixels and rail tracks their path width; any other
        // element gives 0.
        if (me instanceof OMConveyor) {
            return MaterialUtilities.getWidthInPixels((OMConveyor)me);
        } else if (me instanceof OMRailTrack) {
            return  ModelUtilities.getPathWidth((OMRailTrack)me);
        }
        return 0d;
    }

    public static Integer getLineColor(OMAbstractServiceUnit unit) {
        OMServices element = unit.getServices();
        // A unit with no services gets green; otherwise the services' own colour is returned.
        if(element == null )
            return ColorTools.getIntegerArgb(UtilitiesColor.green);
        return (element).getServiceColor();
    }

    /**
     * Change the angle slightly up if it is 45 degrees (modulo 90)
     * @param angle angle to change
     * @return angle changed slightly up if it is 45 degrees (modulo 90)
     */
    public static float getFixed45Angle(float angle) {
        // Matches angles congruent to 45 modulo 90, such as 45, 135 and -45; Java's % keeps the
        // dividend's sign, so -135 gives -0.0. The matching angle moves up by 0.01 degrees.
        if (PointDistanceUtilities.isZero((angle + 45) % 90)) {
            angle += 0.01f;
        }
        return angle;
    }

    public static void navigate(OMAbstractModelElement obj, boolean dragtodwl, boolean centre) {
        // A null element is ignored. Non-graphical elements are reported through
        // ErrorHandlingUtils.error.
        if (obj == null) {
            return;
        }
        if (obj instanceof OMAbstractGraphicalElement) {
            
          OMAbstractGraphicalElement graphicalEl = (OMAbstractGraphicalElement) obj;
    
          // dragtodwl selects the element. Otherwise it is highlighted with a feedback that the
          // next mouse or key press removes.
          if (dragtodwl) {
            selectInGe(graphicalEl, centre);
          } else {
            highlightInGe(graphicalEl, centre, true);
          }
        } else {
          ErrorHandlingUtils.error("does not implemented");
          return;
        }
      }
    
    public static void navigate(OMAbstractModelElement obj) {
        // Defaults to highlighting with centring.
        navigate(obj, false, true);
    }

    public static void selectInGe(OMAbstractGraphicalElement obj, boolean centre) {
        // Opens the editor for the element's parent container. The rest runs only when that editor
        // is an ActiveObjectClassEditor.
        Object p = ShowInGEAction.openGraphicalEditor(ObjModelUtils.getParentContainer(obj), null);
        if (p instanceof ActiveObjectClassEditor) {
          ActiveObjectClassEditor editor = (ActiveObjectClassEditor)p;
          editor.getViewer().setSelectionToElement(obj, false);
          if (centre) editor.ensureCentred(obj, true);
        }
      }

    /**
     * Shared highlight state. highlightInGe writes it, and removeCurrentHighlatedElementFeedback
     * and the event filter read it.
     */
    private static boolean removeHighlightOnEvent;
    private static OMAbstractGraphicalElement highlightedElement;
    private static AbstractFeedback highlightFeedback;
    private static Listener highlightEventFilter;

    /**
     * Centres if asked, builds an editable and a feedback for the element, replaces any previous
     * highlight, and adds the new feedback to the viewer's feedback layer at the current zoom.
     * Nothing happens when no editable exists for the element.
     */
    public static void highlightInGe(OMAbstractGraphicalElement obj, boolean centre, boolean removeOnEvent) {

      Object p = ShowInGEAction.openGraphicalEditor(ObjModelUtils.getParentContainer(obj), null);
      
      if (p instanceof ActiveObjectClassEditor) {
        ActiveObjectClassEditor editor = (ActiveObjectClassEditor)p;
        if (centre) editor.ensureCentred(obj, true);
        IEditable ee = EditableFactory.createEditable(obj);
        if (ee != null) {
          AbstractFeedback feedback = null;
          // Nested containers get a NestedFeedback; any other element gets whatever the factory
          // returns.
          if(ModelUtilities.isNestedContainer(obj)) {
            feedback = new NestedFeedback(ee);
          }
          else
            feedback = (AbstractFeedback) FeedbackFactory.createFeedback(ee);

          // Must run before the fields are overwritten, because removal locates the old viewer
          // through highlightedElement.
          removeCurrentHighlatedElementFeedback();


          // A lane connector feedback is shown directly in its highlight-border state. Any other
          // feedback is wrapped in a BoundsFeedback.
          if(feedback instanceof LaneConnectorFeedback){
              ((LaneConnectorFeedback)feedback).setState(AbstractStateFeedback.OMState.higlightBorder);
              highlightFeedback = (LaneConnectorFeedback)feedback;
          } else {
              highlightFeedback = new BoundsFeedback(feedback);
          }
          highlightedElement = obj;
          removeHighlightOnEvent = removeOnEvent;
          FigureCanvasViewer viewer = editor.getViewer();
          highlightFeedback.setScale(viewer.getZoomManager().getZoom());
          viewer.getFeedbackLayer().add(highlightFeedback);

          // The filter is installed once, on the display of the first viewer, and reacts to any
          // mouse-down or key-down on that display. It reads removeHighlightOnEvent at event time,
          // so the flag from the latest highlightInGe call decides.
          if (highlightEventFilter == null) {
            highlightEventFilter = (Listener) e -> {
              if(removeHighlightOnEvent) removeCurrentHighlatedElementFeedback();
            };
            Display d = viewer.getFigureCanvas().getDisplay();
            d.addFilter(SWT.MouseDown, highlightEventFilter);
            d.addFilter(SWT.KeyDown, highlightEventFilter);
          }
        }
      }
    }

    public static void removeCurrentHighlatedElementFeedback() {
        // remove current feedback
      if(Utilities.highlightFeedback != null) {
        // The fields are cleared only when the feedback is still a child of the element's viewer's
        // feedback layer. Otherwise highlightFeedback and highlightedElement stay set.
        FigureCanvasViewer viewer = ConnectionHelper.getViewer(highlightedElement);
        if(viewer != null && highlightFeedback.getParent() == viewer.getFeedbackLayer()) {
            viewer.getFeedbackLayer().remove(Utilities.highlightFeedback);
            highlightFeedback = null;
            highlightedElement = null;
        }
      }
    }
    
    /**
     * Reused across calls by round and the PointList conversions, so those methods must not run
     * concurrently or call each other mid-loop.
     */
    private static PrecisionPoint scratchPrecisePoint = new PrecisionPoint();
    private static OMPoint2D scratchPoint2D = new GPrecisionPoint();


    public static void convertToXY(double[] points, Projection proj) {
        // Each pair is read as latitude then longitude, the argument order of OpenMap's
        // Projection.forward, and replaced by projected x,y.
        for (int i = 0; i < points.length; i += 2) {
            Point2D point = proj.forward(points[i], points[i + 1]);
            points[i] = point.getX();
            points[i + 1] = point.getY();
        }
    }
    
    public static void convertToXY(PrecisionPoint point, Projection proj) {
        // The point's x holds latitude and its y longitude on input.
        Point2D swapped = proj.forward(point.preciseX(), point.preciseY());
        point.setPreciseLocation(swapped.getX(), swapped.getY());
    }
    
    public static void convertToXY(PointList points, Projection proj) {
        // Goes through the shared scratchPrecisePoint.
        for (int i = 0; i < points.size(); i++) {
            points.getPoint(scratchPrecisePoint, i);
            convertToXY(scratchPrecisePoint, proj);
            points.setPoint(scratchPrecisePoint, i);
        }
    }

    public static void convertToLatLon(double[] points, Projection proj) {
        // OpenMap's inverse returns a point whose x is longitude and whose y is latitude. Writing
        // y first restores the latitude-first order that convertToXY expects.
        for (int i = 0; i < points.length; i += 2) {
            Point2D point = proj.inverse(points[i], points[i + 1]);
            points[i+1] = point.getX();
            points[i]   = point.getY();
        }
    }
    
    public static void convertToLatLon(PrecisionPoint point, Projection proj) {
        // Swapped for the same reason, so x ends up as latitude and y as longitude.
        Point2D swapped = proj.inverse(point.preciseX(), point.preciseY());
        point.setPreciseLocation(swapped.getY(), swapped.getX());
    }
    
    public static void convertToLatLon(PointList points, Projection proj) {
        // Shares the scratch point with convertToXY(PointList).
        for (int i = 0; i < points.size(); i++) {
            points.getPoint(scratchPrecisePoint, i);
            convertToLatLon(scratchPrecisePoint, proj);
            points.setPoint(scratchPrecisePoint, i);
        }
    }

    /**
     * Scales points by sx and sy.
     */
    public static void scalePoints(PointList points, double sx, double sy, boolean roundCoords) {
        PrecisionPoint p = new PrecisionPoint();
        for (int i = 0; i < points.size(); i++) {
            points.getPoint(p, i);
            // Scales about the origin. Rounding, when requested, uses the coordinate-precision
            // preference.
            p.setPreciseLocation(p.preciseX() * sx, p.preciseY() * sy);
            if (roundCoords)
                round(p);
            points.setPoint(p, i);
        }
    }
    
    public static PrecisionPoint rotatePointByDegrees(PrecisionPoint p, float degrees) {
        // Delegates to CoordinateRounder.
        return CoordinateRounder.rotatePoint(p, degrees);
    }

    public static PrecisionPoint rotatePointByDegrees(PrecisionPoint p, double sin, double cos) {
        return CoordinateRounder.rotatePoint(p, sin, cos);
    }

    /**
     * Rotates about the origin with a precomputed sine and cosine, avoiding trigonometry per
     * point, and always rounds. Example: sin 1 and cos 0 turn (3,4) into (-4,3).
     */
    public static void rotatePoints(PointList points, double sin, double cos) {
        PrecisionPoint p = new PrecisionPoint();
        for (int i = 0; i < points.size(); i++) {
            points.getPoint(p, i);
            double x = p.preciseX();
            double y = p.preciseY();
            p.setPreciseLocation(x * cos - y * sin, y * cos + x * sin);
            round(p);
            points.setPoint(p, i);
        }
    }

    public static void getCenterLatLon(OMAbstractModelElement element, PrecisionPoint center) {
        // On return center's x holds latitude and its y longitude. Elements of other types leave
        // center unchanged.
        if (element instanceof EmbeddedObjectPresentation) {
            EmbeddedObjectPresentation eo = (EmbeddedObjectPresentation)element;
            center.setPreciseX(eo.getLatitude());
            center.setPreciseY(eo.getLongitude());
        } else if (element instanceof AbstractPointableGIS) {
            // Uses the first point of the GIS point list, so that list must not be empty.
            EclipseGeometry.setLocation(center, (OMPoint2D) ((AbstractPointableGIS) element).getPointList().get(0));
        } else if (element instanceof GISPoint) {
            GISPoint lgis = (GISPoint) element;
            center.setPreciseX(lgis.getLatitude());
            center.setPreciseY(lgis.getLongitude());
        }
    }

    /**
     * Finds a position for a presentation of specified escalator (in a group of escalators)
     * @param pres presentaion to set position
     * @param escalator model element
     * @return escalator ordinal number (first in the group has zero number)
     */
    public static int getEscalatorPosition(PrecisionPoint pres, OMEscalator escalator) {
        if(escalator.getParent() instanceof EscalatorGroup) {
            EscalatorGroup group = (EscalatorGroup)escalator.getParent();
            int escCount = 0;
            // Identity comparison gives the escalator's index. If the escalator is missing from
            // the list, the count ends at the list size.
            for (OMEscalator escalator1 : group.getEscalators()) {
                if (escalator1 == escalator) break;
                escCount++;
            }
            // Escalators stack along y at width plus internal balustrade width. Index 2 with width
            // 1.0 and balustrade 0.2 gives y 2.4, with x always 0. pres may be null.
            double y = escCount * (group.getWidth() + group.getInternalBalustradeWidth());
            if(pres != null)
                pres.setPreciseLocation(0,y);
            return escCount;
        } else {
            // Outside a group, -1 is returned and pres is left untouched.
            return -1;
        }

    }

    public static int getDirectionSign(OMEscalator elem) {
        // Any direction other than UP gives -1.
        return elem.getMovementDirection() == EscalatorMovementDirection.UP ? 1 : -1;
    }

    /**
     * Uniform scale about the origin. Unlike the sx/sy overload, it never rounds.
     */
    public static void scalePoints(PointList points, double scale) {
        PrecisionPoint p = new PrecisionPoint();
        for (int i = 0; i < points.size(); i++) {
            points.getPoint(p, i);
            p.performScale(scale);
            points.setPoint(p, i);
        }
    }

    /**
     * Builds a diagnostic dump per element: name, position, parent, z, label position, rotation,
     * size, connection ends, points, segments with their total length, connections, and every
     * primitive field. Each element must be an OMAbstractGraphicalElement, because the cast at the
     * top of the loop is unconditional.
     */
    public static String printInfo(Collection<OMAbstractModelElement> elements) {
        StringBuilder builder = new StringBuilder();
        for(OMAbstractModelElement element : elements) {
            OMAbstractGraphicalElement ok = (OMAbstractGraphicalElement)element;
            builder.append(element.getName());
            IEditable editable = EditableFactory.createEditable(element);
            if (editable instanceof IPositionable) {
                IPositionable ip = (IPositionable) editable;
                builder.append(": ");
                builder.append(String.format("\tx=%f, y=%f\n", ip.getX(), ip.getY()));
            }
            builder.append("Parent: " + element.getParent() + "\n");
                if(element instanceof IXYZ) {
                    builder.append(String.format("\tz=%f\n", ((IXYZ)element).getZ()));
                }
            builder.append(String.format("\tLabel: x=%f, y=%f\n", ok.getLabel().getX(), ok.getLabel().getY()));

            if(editable instanceof com.miremex.graphicaleditor.editable.IRotatable) {
                com.miremex.graphicaleditor.editable.IRotatable rt = (com.miremex.graphicaleditor.editable.IRotatable) editable;
                builder.append(String.format("\trotation=%f\n", rt.getRotation()));
            }
            if(editable instanceof IResizable) {
                IResizable rz = (IResizable) editable;
                builder.append(String.format("\twidth=%f, height=%f\n", rz.getWidth(), rz.getHeight()));
            }
            if(editable instanceof Connection) {
                Connection c = (Connection) editable;
                builder.append(String.format("\tsource=%s, target=%s\n", c.getSource(), c.getTarget()));
            }
            if(editable instanceof IRotatableXZ) {
                IRotatableXZ r = (IRotatableXZ) editable;
                builder.append(String.format("\trotX=%f, rotZ=%f\n", r.getRotationX(), r.getRotationZ()));
            }
            if(editable instanceof IPointable) {
                OMPointList pl = ((IPointable)editable).omGetPoints();
                PathUtilities.prn(pl);
                builder.append("\tPoints:");
                for(int i = 0; i < pl.size(); i++) {
                    // Starts a new indented line every three points.
                    if(i % 3 == 0) builder.append("\n\t\t");
                    OMPoint p = pl.get(i);
                    // Locale.ENGLISH keeps a dot as the decimal separator in the point list.
                    builder.append(String.format(Locale.ENGLISH, "%.1f,%.1f, ", p.preciseX(), p.preciseY()));
                }
            }
            if(element instanceof ISegmentModel){
                ISegmentModel m = (ISegmentModel) element;
                builder.append("\tSegments:");
                m.getSegments().forEach(s -> builder.append(("\n\t" + s)));
                double len = RoadSegmentUtilities.getSegmentsLength(m);
                builder.append("\n\tSegments length: " + len + "\n");
            }

            if(element instanceof IConnectable){
                builder.append("\tIncoming Connections: \n\t\t");
                builder.append(((IConnectable) element).getIncomingConnections());
                builder.append("\n\tOutgoing Connections: \n\t\t");
                builder.append(((IConnectable) element).getOutgoingConnections());
            }
            builder.append("\n\n\tFields:");
            // Climbs from the concrete class to Object and lists primitive fields only.
            // setAccessible lets private fields be read, and any failure is printed and skipped.
            for(Class c = element.getClass(); c != null; c = c.getSuperclass()) {
                for(Field f : c.getDeclaredFields()) {
                    if(f.getType().isPrimitive()) {
                        f.setAccessible(true);
                        try {
                            Object value = f.get(element);
                            builder.append(String.format("\n\t\t%s : %s", f.getName(), value));
                       } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The builder is shared across the loop, so each print shows the text of every element
            // handled so far.
            System.err.println(builder);
        }
        return builder.toString();
    }
    
    public static String getPixelsPerMeterText(OMScale unitsScale, OMScale viewScale) {
        // The ruler scale comes from both scales, but the units name from the view scale alone.
        // The number is formatted with formatDoulbe and inserted after the units name.
        double scale = ScaleUtilities.getRulerScale(unitsScale, viewScale);
        String unitsName = ScaleUtilities.getUnitsName(viewScale);

        String scaleStr = formatDoulbe(scale);

        String result = String.format(UiStrings.PIXELS_PER_METER_FORMAT, unitsName, scaleStr);
            
        return result;
    }
    
    public static String getPixelsPerMeterText(OMScale scale) {
        // Uses one scale as both the units scale and the view scale.
        return getPixelsPerMeterText(scale, scale);
    }

    /**
     * Keeps the largest cosine from PointDistanceUtilities.getCosine over consecutive arc-to-arc
     * pairs, wrapping to the first segment when closed. Since the cosine starts at 0, the result
     * lies between 20 and 45 degrees, in radians. No arc pairs (or an empty list) give π/4; a
     * maximum cosine of 0.5 gives acos 60 degrees halved, which is 30 degrees, about 0.5236.
     */
    public static double getMiterAngle(List<RoadSegment> segments, boolean isClosed) {
         int count = segments.size();
         double angle = 0;
         int bound = isClosed ? count : count - 1;
         for (int i = 0; i < bound; i++) {
             RoadSegment cur = segments.get(i % count);
             RoadSegment next = segments.get((i + 1) % count);
             if (cur instanceof ArcRoadSegment && next instanceof ArcRoadSegment) {
                 ArcRoadSegment arc1 = (ArcRoadSegment) cur;
                 ArcRoadSegment arc2 = (ArcRoadSegment) next;
                 double cos = PointDistanceUtilities.getCosine(arc1.getEndPoint(), arc2.getStartPoint(), arc1.getStartPoint());
                 if (cos > angle) angle = cos;

             }
         }
         return Math.max(Math.acos(angle) / 2, Math.toRadians(20));
     }

    public static void dispose(Resource item) {
		// Safe to call with null or an already disposed resource.
		if (item != null && !item.isDisposed()) {
			item.dispose();
		}
	}

    public static void dispose(Widget item) {
		// Same null and already-disposed guard as the Resource overload.
		if (item != null && !item.isDisposed()) {
		    item.dispose();
		}
	}

	public static void dispose(Widget[] items) {
		// A null array is ignored, and null entries are skipped by the single-widget overload.
		if (items != null) {
			for (Widget item : items) {
				dispose(item);
			}
		}
	}

	public static double getDelimiterLineWidth(OMRoad g){
        // Lane width divided by 15, capped at 1.0. A lane of 7.5 gives 0.5, and a lane of 30 gives
        // 1.0.
        return Math.min(1.0, RoadUtilities.getLaneWidth(g) / 15.0);
    }

    public static Rectangle findContainerBounds(
            FigureCanvasViewer viewer,IGraphicalContainer container, Rectangle out) {
        // Reuses out when given one, otherwise a new zero rectangle.
        if (out == null)
            out = new Rectangle();
        // When no visible figure is found, only the location is set to the container's, and out
        // keeps its previous size.
        if(!unionVisibleFigureBounds(viewer, out, container.getGraphicalChildren(), false))
            out.setLocation(CoordinateRounder.getLocation((OMAbstractModelElement)container));
        return out;
    }
    /**
     * propagated tells whether out already holds bounds from earlier siblings. The first
     * qualifying figure replaces out's bounds instead of being unioned with stale contents. Nested
     * containers are descended into, and their own figures are not counted.
     */
    private static boolean unionVisibleFigureBounds(
            FigureCanvasViewer viewer, Rectangle out, Collection<? extends OMAbstractModelElement> children, boolean propagated) {
        boolean wasModifiedOut = propagated;
        for (OMAbstractModelElement c : children) {
            if(ModelUtilities.isNestedContainer(c)) {
                wasModifiedOut = unionVisibleFigureBounds(viewer, out, ((IGraphicalContainer)c).getGraphicalChildren(), wasModifiedOut);
                continue;
            }
            AbstractFigure  f = viewer.getFigureManager().getFigureByModelElement(c);
            // Missing figures, hidden figures and labels are ignored.
            if(f == null || !f.isVisible() || (f instanceof LabelFigure))
                continue;
            if (!wasModifiedOut) {
                out.setBounds(f.getBounds());
                wasModifiedOut = true;
                continue;
            }
            out.union(f.getBounds());
        }
        return wasModifiedOut;
    }

    public static PrecisionPoint getAbsoluteLocation(OMAbstractGraphicalElement element, PrecisionPoint out) {
        // When the parent is a graphical element, its position is returned instead of the
        // element's own.
        if (element.getParent() instanceof OMAbstractGraphicalElement) {
            OMAbstractGraphicalElement parent = (OMAbstractGraphicalElement)element.getParent();
            out.setPreciseLocation(parent.getX(), parent.getY());
        } else {
            out.setPreciseLocation(element.getX(), element.getY());
        }

        return out;
    }

    public static Image createIgnoredImage(Image image) {
        // Builds a grayscale copy on the calling thread's display; the source image is not
        // modified.
        ImageData img = image.getImageData();
        for (int i = 0; i < img.width; i++) {
            for (int j = 0; j < img.height; j++) {
                img.setPixel(i, j, com.miremex.graphics3d.Utilities.rgb2grayscale(img.getPixel(i, j)));
            }
        }
        return new Image(Display.getCurrent(), img);
    }

    public static Point fromSWT(org.eclipse.swt.graphics.Point src) {
        // Converts an SWT point to a draw2d Point with the same integer coordinates.
        return new Point(src.x, src.y);
    }

    public static boolean isSingleElementNetwork(IGraphicalContainer element) {
        // True only for a markup aggregator whose one and only graphical child is a connection.
        if(!(element instanceof MarkupAggregator)) return false;
        Collection<?> children = element.getGraphicalChildren();
        if(children.size() == 1) {
            return children.iterator().next() instanceof IConnection;
        }
        return false;
    }

}
