/*
 * Converts between the model's geometry types (points, point lists, rectangles, vectors,
 * dimensions) and draw2d geometry types in both directions, and adds distance, translation and
 * containment helpers that mix the two families. Most conversions check the runtime type of their
 * arguments: precision variants, which hold doubles, map to precision variants on the other side,
 * and plain variants go through integer coordinates. Some methods build new objects, while others
 * write into a target passed by the caller and return that same instance. Point lists are either
 * copied into new lists or wrapped in proxy objects.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionDimension;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry.GRectangle;
import com.miremex.objectmodel.elements.geometry.GVector;
import com.miremex.objectmodel.elements.geometry.OMDimension;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry.OMRectangle;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;

import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Vector;

/**
 * Set of geometry-related static methods based on
 * org.eclipse.draw2d.geometry
 */
public class EclipseGeometry {


    public static GPrecisionPoint toPoint(double x, double y){
        return new GPrecisionPoint(x,y);
    }

    public static GPrecisionPoint toPoint(PrecisionPoint p){
        return toPoint(p.preciseX(),p.preciseY());
    }

    /**
     * Overwrites the coordinates of the given model point with the double values of ep and returns
     * the same instance, so the call can be chained.
     */
    public static <T extends OMPoint2D> T toPoint(T p, PrecisionPoint ep){
        p.setX(ep.preciseX());
        p.setY(ep.preciseY());
        return p;
    }

    /**
     * Double coordinates are copied only when ep is a PrecisionPoint and p is an OMPoint2D; every
     * other pairing writes the integer fields x and y, so fractions are lost in those cases.
     */
    public static <T extends OMPoint> T toPoint(T p, Point ep){
        if(ep instanceof PrecisionPoint && p instanceof OMPoint2D)
            return (T) toPoint((OMPoint2D) p, (PrecisionPoint)ep);
        p.setX(ep.x);
        p.setY(ep.y);
        return p;
    }

    /**
     * A PrecisionPoint becomes a GPrecisionPoint built from its double coordinates, and any other
     * Point becomes a GPoint built from its integer fields.
     */
    public static GPoint toPoint(Point pp) {
        return pp instanceof PrecisionPoint ? toPoint((PrecisionPoint) pp) : new GPoint(pp.x, pp.y);
    }

    public static PrecisionPoint fromPoint(double x, double y){
        return new PrecisionPoint(x, y);
    }

    public static PrecisionPoint fromPoint(OMPoint2D p){
        return fromPoint(p.getX(),p.getY());
    }

    /**
     * Writes the precise coordinates of p into ep in place and returns ep.
     */
    public static PrecisionPoint fromPoint(PrecisionPoint ep, OMPoint2D p){
        ep.setPreciseX(p.preciseX());
        ep.setPreciseY(p.preciseY());
        return ep;
    }

    /**
     * Mirrors the model-side overload: the precise path is taken only for an OMPoint2D source and
     * a PrecisionPoint target, and otherwise getXInt and getYInt are used.
     */
    public static <T extends Point> T fromPoint(T ep, OMPoint p){
        if(p instanceof OMPoint2D && ep instanceof PrecisionPoint)
            return (T) fromPoint((PrecisionPoint) ep, (OMPoint2D) p);
        ep.setX(p.getXInt());
        ep.setY(p.getYInt());
        return ep;
    }

    /**
     * An OMPoint2D yields a PrecisionPoint, and any other OMPoint yields a plain Point built from
     * integer coordinates.
     */
    public static Point fromPoint(OMPoint p) {
        return p instanceof OMPoint2D ? fromPoint((OMPoint2D) p) : new Point(p.getXInt(), p.getYInt());
    }

    /**
     * The callback runs first and may change p, so ep receives p's coordinates after that change,
     * and p stays changed once the method returns.
     */
    public static PrecisionPoint fromPoint(PrecisionPoint ep, OMPoint2D p, Consumer<OMPoint2D> offsetFunc){
        offsetFunc.accept(p);
        ep.setPreciseLocation(p.getX(),p.getY());
        return ep;
    }

    /**
     * A null pp causes a new point to be created from p. Otherwise pp is updated in place, with
     * precise coordinates if it is a PrecisionPoint and integer coordinates if not, and that same
     * pp is returned.
     */
    public static Point setLocation(Point pp, OMPoint p) {
        if (pp == null) {
            return fromPoint(p);
        } else if (pp instanceof PrecisionPoint) {
            PrecisionPoint ppp = (PrecisionPoint) pp;
            ppp.setPreciseLocation(p.preciseX(), p.preciseY());
        } else {
            pp.setLocation(p.getXInt(), p.getYInt());
        }
        return pp;
    }

    /**
     * An OMPoint2D receives the precise coordinates of pp, and other model points receive its
     * integer fields.
     */
    public static void setLocation(OMPoint p, Point pp){
        if(p instanceof OMPoint2D) {
            OMPoint2D p2d = (OMPoint2D) p;
            p2d.setX(pp.preciseX());
            p2d.setY(pp.preciseY());
        }
        else{
            p.setX(pp.x);
            p.setY(pp.y);
        }
    }

    public static void setBounds(PrecisionRectangle ep, GPrecisionRectangle p){
        ep.setPreciseBounds(p.preciseX(), p.preciseY(), p.preciseWidth(), p.preciseHeight());
    }

    public static void setBounds(GPrecisionRectangle p, PrecisionRectangle ep){
        p.setPreciseBounds(ep.preciseX(), ep.preciseY(), ep.preciseWidth(), ep.preciseHeight());
    }

    /**
     * The list type picks the result type: a GPrecisionPointList produces a PrecisionPoint, and
     * any other list produces a plain Point. temp is only a scratch buffer and is overwritten.
     */
    public static Point getPoint(OMPoint2D temp, OMPointList<?> list, int i) {
        Point p = list instanceof GPrecisionPointList ? new PrecisionPoint() : new Point();
        getPoint(p, temp, list, i);
        return p;
    }

    public static void getPoint(Point p, OMPoint2D temp, OMPointList<?> list, int i){
        // Fills temp with the i-th point of the list, and that value is then copied into p with
        // precision that matches p's type.
        list.get(temp, i);
        if(p instanceof PrecisionPoint)
            ((PrecisionPoint) p).setPreciseLocation(temp.getX(), temp.getY());
        else
            p.setLocation(temp.getXInt(), temp.getYInt());
    }

    /**
     * There are three cases. A 3D list is rebuilt point by point, a precision list from its double
     * array, and any other list from its integer array; the cast at the end does not check T.
     */
    public static <T extends OMPoint> OMPointList<T> toPointList(PointList ppl) {
        if(ppl instanceof EclipsePointList3D ){
            EclipsePointList3D ep3 = (EclipsePointList3D) ppl;
            int size = ep3.size();
            //init size
            GPointList3D p3 = new GPointList3D(size);

            // Each 3D point is copied into the preallocated model list in order.
            for(int i = 0; i < size; i++)
                p3.add(ep3.getPoint3D(i));

            return (OMPointList) p3;

        }
        else{
            if(ppl instanceof EclipsePrecisionPointList ){
                double[] arr = ((EclipsePrecisionPointList) ppl).toDoubleArray();
                return new GPrecisionPointList(Arrays.copyOf(arr,arr.length));
            }else{
                int[] arr = ppl.toIntArray();
                return new GPointList(Arrays.copyOf(arr,arr.length));
            }
        }
    }

    /**
     * The 3D type is tested first, then the precision type, then the plain type; any other list
     * type throws a RuntimeException naming the list.
     */
    public static PointList fromPointList(OMPointList<?> pl){
        if(pl instanceof GPointList3D) {
            GPointList3D p3 = (GPointList3D)pl;
            int size = p3.size();
            //init size
            EclipsePointList3D ep3 = new EclipsePointList3D(size);
            for(int i = 0; i < size; i++)
                ep3.add(p3.getPoint3D(i));
            return ep3;

        }
        else{
            if(pl instanceof GPrecisionPointList){
                double[] arr = ((GPrecisionPointList)pl).toDoubleArray();
                return new EclipsePrecisionPointList(Arrays.copyOf(arr,arr.length));
            }else{
                if(pl instanceof GPointList){
                    int[] arr = ((GPointList)pl).toIntArray();
                    return new PointList(Arrays.copyOf(arr,arr.length));
                }else{
                    throw new RuntimeException("Unknown point list type: " + pl);
                }
            }
        }
    }

    /**
     * A PrecisionRectangle keeps its double bounds in a GPrecisionRectangle, and other rectangles
     * go through their integer accessors.
     */
    public static GRectangle toRectangle(Rectangle r){
        return r instanceof PrecisionRectangle ?
                new GPrecisionRectangle(r.preciseX(),r.preciseY(),r.preciseWidth(),r.preciseHeight()) :
                new GRectangle(r.x(),r.y(),r.width(),r.height());
    }

    /**
     * A GPrecisionRectangle becomes a PrecisionRectangle with double bounds, and other model
     * rectangles become a plain Rectangle.
     */
    public static Rectangle fromRectangle(OMRectangle r){
        return r instanceof GPrecisionRectangle ?
                new PrecisionRectangle(r.preciseX(), r.preciseY(), r.preciseWidth(), r.preciseHeight()) :
                new Rectangle(r.getX(),r.getY(),r.getWidth(),r.getHeight());
    }

    public static GVector toVector(Vector v) {
        return new GVector(v.x,v.y);
    }

    public static Vector fromVector(GVector v){
        return new Vector(v.x,v.y);
    }

    /**
     * Throws even when reached by reflection, so the class cannot be instantiated.
     */
    private EclipseGeometry(){
        throw new UnsupportedOperationException();
    }

    /**
     * Euclidean distance using double coordinates; for example, (0,0) and (3,4) give sqrt(9 + 16)
     * = 5.
     */
    public static double getDistance(OMPoint om, Point ep){
        return Math.sqrt(Math.pow(om.preciseX() - ep.preciseX(), 2) + Math.pow(om.preciseY() - ep.preciseY(),2));
    }

    /**
     * Same formula as the other overload; only the order of the arguments differs.
     */
    public static double getDistance(Point ep, OMPoint om){
        return Math.sqrt(Math.pow(om.preciseX() - ep.preciseX(), 2) + Math.pow(om.preciseY() - ep.preciseY(),2));
    }

    /**
     * Wraps the draw2d list instead of copying it, and a precision list gets the precision proxy.
     */
    public static GPointList proxyToEclipsePointList(PointList ppl) {
        return ppl instanceof EclipsePrecisionPointList ? new PrecisionPointListProxy((EclipsePrecisionPointList) ppl) : new PointListProxy(ppl);
    }

    /**
     * Any list that is not a GPrecisionPointList is cast to GPointList, so other list types throw
     * ClassCastException.
     */
    public static PointList proxyToOMPointList(OMPointList<?> opl) {
        return opl instanceof GPrecisionPointList ? new PrecisionPointListReverseProxy((GPrecisionPointList)opl) : new PointListReverseProxy((GPointList)opl);
    }


    public static GPrecisionPoint newOMPrecisionPoint(){
        return new GPrecisionPoint();
    }

    public static GPoint newOMPoint(){
        return new GPoint();
    }

    public static PrecisionPoint newEPrecisionPoint(){
        return new PrecisionPoint();
    }

    public static Point newEPoint(){
        return new Point();
    }

    /**
     * Moves the model point by the dimension. A 2D point adds the precise width and height, so
     * (1.5, 2) moved by 3x4 becomes (4.5, 6), while other points add the integer width and height.
     */
    public static void translate(OMPoint op, Dimension ep) {
        if(op instanceof OMPoint2D) {
            ((OMPoint2D) op).setX(((OMPoint2D) op).getX() + ep.preciseWidth());
            ((OMPoint2D) op).setY(((OMPoint2D) op).getY() + ep.preciseHeight());
        }
        else {
            op.setX(op.getXInt() + ep.width());
            op.setY(op.getYInt() + ep.height());
        }
    }

    /**
     * A GPrecisionDimension moves the point by double amounts, and any other dimension moves it by
     * integer width and height.
     */
    public static void translate(Point ep, OMDimension op) {
        if(op instanceof GPrecisionDimension)
            ep.translate(((GPrecisionDimension) op).preciseWidth(), ((GPrecisionDimension) op).preciseHeight());
        else
            ep.translate(op.getWidthInt(), op.getHeightInt());
    }

    /**
     * Treats op2's coordinates as an offset and adds them to op1, in doubles for 2D points and in
     * integers otherwise.
     */
    public static void translate(OMPoint op1, Point op2){
        if(op1 instanceof OMPoint2D) {
            ((OMPoint2D) op1).setX(((OMPoint2D) op1).getX() + op2.preciseX());
            ((OMPoint2D) op1).setY(((OMPoint2D) op1).getY() + op2.preciseY());
        }
        else {
            op1.setX(op1.getXInt() + op2.x);
            op1.setY(op1.getYInt() + op2.y);
        }
    }

    /**
     * Adds op2's coordinates to op1, using doubles when op2 is an OMPoint2D.
     */
    public static void translate(Point op1, OMPoint op2){
        if(op2 instanceof OMPoint2D)
            op1.translate(((OMPoint2D) op2).getX(), ((OMPoint2D) op2).getY());
        else
            op1.translate(op2.getXInt(), op2.getYInt());
    }

    /**
     * The test uses the point's double coordinates, so a fractional location is checked without
     * rounding.
     */
    public static boolean contains(GRectangle rectangle, Point location) {
        return rectangle.contains(location.preciseX(), location.preciseY());
    }

    /**
     * Checks the model point against the draw2d rectangle using the point's precise coordinates.
     */
    public static boolean contains(Rectangle epr, OMPoint loc) {
        return epr.contains(loc.preciseX(), loc.preciseY());
    }
}
