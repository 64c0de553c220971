package com.miremex.engine.graph.algorithms;

import com.miremex.engine.Utilities;
import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.GraphPath;
import com.miremex.engine.graph.Vertex;

import java.util.Collection;
import java.util.Map;

/**
 * Set of methods to quick access to some geometry features of vertexes and edges of the graph.
 *
 */
public final class GeometryUtils {

	/**
	 * Point to perform the computations.
	 *
	 */
	public static final class Point {
		/**
		 * x-coordinate
		 */
		private double x;
		
		/**
		 * y-coordinate
		 */
		private double y;
		
		/**
		 * Constructs the point.
		 */
		public Point() {
			// Points are mutable so one instance can serve as the scratch buffer that the
			// intersection methods fill and return. A default point starts at the origin.
			this(0.0, 0.0);
		}
		
		/**
		 * Constructs the point with given coordinates.
		 * @param x x-coordinate
		 * @param y y-coordinate
		 */
		public Point(double x, double y) {
			this.x = x;
			this.y = y;
		}
		
		/**
		 * Sets the x-coordinate
		 * @param x new x coordinate
		 */
		public void setX(double x) {
			this.x = x;
		}
		
		/**
		 * Returns the x-coordinate.
		 * @return x
		 */
		public double getX() {
			return x;
		}
		
		/**
		 * Sets the y-coordinate
		 * @param y new y coordinate
		 */
		public void setY(double y) {
			this.y = y;
		}
		
		/**
		 * Returns the y-coordinate.
		 * @return y
		 */
		public double getY() {
			return y;
		}		
	}
	
	/**
	 * Constructs this class.
	 */
	private GeometryUtils() {
		// Throwing here, and not only hiding the constructor, also stops instantiation through
		// reflection. The class holds only static helpers.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Adds geometry information into given vertex using the factory.
	 *
	 * @param <T> type of geometry information
	 * @param v vertex to add the geometry information
	 * @param factory factory to create the geometry information
	 * @param parameters extra parameters to build the geometry information
	 * @return instance of geometry information
	 * @throws IllegalArgumentException if there is some invalid/null args
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IVertexGeometryInfo> T addGeometryInfo(Vertex v, IGeometryInfoFactory factory, Map<String, Object> parameters) {
		if (null == v) {
			throw new IllegalArgumentException("Argument 'vertex' is null");
		}
		if (null == factory) {
			throw new IllegalArgumentException("Argument 'factory' is null");
		}
		// parameters is handed to the factory unchecked, so whether null is accepted is up to the
		// factory.
		T info = factory.createVertexInfo(v, parameters);
		// The info is stored under the Geometry name. getGeometryInfo and every distance and
		// intersection helper below read it back under that same key.
		v.addInfo(GraphNodeInfos.Geometry.getName(), info);
		
		return info;
	}
	
	/**
	 * Returns geometry information of given vertex.
	 *
	 * @param <T> type of geometry information
	 * @param v vertex to get the geometry information from
	 * @return instance of geometry information
	 * @throws IllegalArgumentException if there is some invalid/null args
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IVertexGeometryInfo> T getGeometryInfo(Vertex v) {
		if (null == v) {
			throw new IllegalArgumentException("Argument 'vertex' is null");
		}
		// A vertex without geometry info makes this throw IllegalArgumentException. Every
		// vertex-based helper below therefore needs each vertex set up through addGeometryInfo
		// first.
		if (!v.isSupportedInfo(GraphNodeInfos.Geometry.getName())) {
			throw new IllegalArgumentException("Argument 'vertex' not supported geometry info");
		}
		// The cast is unchecked. Asking for the wrong subtype surfaces as ClassCastException where
		// the caller assigns the result, not here.
		return (T) v.getInfo(GraphNodeInfos.Geometry.getName());
	}
	
	/**
	 * Adds geometry information into given edge using the factory.
	 *
	 * @param <T> type of geometry information
	 * @param e edge to add the geometry information
	 * @param factory factory to create the geometry information
	 * @param parameters extra parameters to build the geometry information
	 * @return instance of geometry information
	 * @throws IllegalArgumentException if there is some invalid/null args
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IEdgeGeometryInfo> T addGeometryInfo(Edge e, IGeometryInfoFactory factory, Map<String, Object> parameters) {
		if (null == e) {
			throw new IllegalArgumentException("Argument 'edge' is null");
		}
		if (null == factory) {
			throw new IllegalArgumentException("Argument 'factory' is null");
		}
		T info = factory.createEdgeInfo(e, parameters);
		e.addInfo(GraphNodeInfos.Geometry.getName(), info);
		
		return info;
	}
	
	/**
	 * Returns geometry information of given edge.
	 *
	 * @param <T> type of geometry information
	 * @param e edge to get the geometry information from
	 * @return instance of geometry information
	 * @throws IllegalArgumentException if there is some invalid/null args
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IEdgeGeometryInfo> T getGeometryInfo(Edge e) {
		if (null == e) {
			throw new IllegalArgumentException("Argument 'edge' is null");
		}
		if (!e.isSupportedInfo(GraphNodeInfos.Geometry.getName())) {
			throw new IllegalArgumentException("Argument 'edge' not supported geometry info");
		}
		// Unchecked cast as in the vertex overload: a wrong T fails at the caller's assignment.
		return (T) e.getInfo(GraphNodeInfos.Geometry.getName());
	}

	/**
	 * Checks is either given line {@code (fromX, fromY)-(toX, toY)}
	 * intersect any of the collected {@code edges} or not.
	 *
	 * @param from "from" end of the given line
	 * @param to "to" end of the given line
	 * @param edges to check interscetion with
	 * @param isTouchAllowed use {@code true} to allow the line to touch the edges;
	 *                       use {@code false} yo consider tocuh to be an intersection
	 * @return true, if there is some intersection with edges
	 */	
	public static boolean isIntersectedLine(Vertex from, Vertex to, Collection<Edge> edges, boolean isTouchAllowed) {
		IVertexGeometryInfo fromInfo = getGeometryInfo(from);
		double fromX = fromInfo.getX();
		double fromY = fromInfo.getY();
		IVertexGeometryInfo toInfo = getGeometryInfo(to);
		double toX = toInfo.getX();
		double toY = toInfo.getY();
		return isIntersectedLine(fromX, fromY, toX, toY, edges, isTouchAllowed);
	}
	
	/**
	 * Checks is either given line {@code (fromX, fromY)-(toX, toY)}
	 * intersect any of the collected {@code edges} or not.
	 *
	 * @param fromX x-coordinate of "from" part of the given line
	 * @param fromY y-coordinate of "from" part of the given line
	 * @param toX x-coordinate of "to" part of the given line
	 * @param toY y-coordinate of "to" part of the given line
	 * @param edges to check interscetion with
	 * @param isTouchAllowed use {@code true} to allow the line to touch the edges;
	 *                       use {@code false} yo consider tocuh to be an intersection
	 * @return true, if there is some intersection with edges
	 */
	public static boolean isIntersectedLine(double fromX, double fromY, double toX, double toY, Collection<Edge> edges, boolean isTouchAllowed) {
		// An empty collection returns false, and the loop stops at the first edge that hits. One
		// scratch point is reused for every edge to avoid an allocation per test. Each edge's
		// coordinates come from the edge's own geometry info, not from its vertices.
		boolean wasIntersection = false;
		Point p = new Point();
		for (Edge e : edges) {
			IEdgeGeometryInfo edgeGeomInfo = getGeometryInfo(e);
			if (isIntersectedLine(p, fromX, fromY, toX, toY, edgeGeomInfo.getSourceX(), edgeGeomInfo.getSourceY(), edgeGeomInfo.getTargetX(), edgeGeomInfo.getTargetY(), isTouchAllowed)) {
				wasIntersection = true;
				break;
			}
		}
		return wasIntersection;
	}

	/**
	 * Checks that two edges intersects each other or not.
	 * If touching each other is allowed, two edges are considered to be "not intersected"
	 * even if they have a common vertex.
	 * Works as {@link #isIntersectedLine(Point, Edge, Edge, boolean)} BUT invokes
	 * a creation of the {@link Point} object everytime. Do not use it for great amount of intersections.
	 *
	 * @param e1 first edge
	 * @param e2 second edge
	 * @param isTouchAllowed allows the edges to have common points
	 * @return true, if the edges musst be considered to be "intersected"
	 */
	public static boolean isIntersectedLine(Edge e1, Edge e2, boolean isTouchAllowed) {
		return isIntersectedLine(new Point(), e1, e2, isTouchAllowed);
	}

	/**
	 * Checks that two edges intersects each other or not.
	 * If touching each other is allowed, two edges are considered to be "not intersected"
	 * even if they have a common vertex.
	 * Works as {@link #isIntersectedLine(Point, Vertex, Vertex, Vertex, Vertex, boolean)} BUT
	 * do not invokes a creation of the {@link Point} object everytime. Use it for great amount of intersections.
	 *
	 * @param pntTmp temporal variable to compute the intersection point
	 * @param e1 first edge
	 * @param e2 second edge
	 * @param isTouchAllowed allows the edges to have common points
	 * @return true, if the edges musst be considered to be "intersected"
	 */
	public static boolean isIntersectedLine(Point pntTmp, Edge e1, Edge e2, boolean isTouchAllowed) {
		// Here the coordinates come from the four vertices' geometry info, unlike the collection
		// overload, which reads each edge's info.
		return isIntersectedLine(pntTmp,
				e1.getSource(), e1.getTarget(), 
				e2.getSource(), e2.getTarget(), isTouchAllowed);
	}
	
	/**
	 * Checks that two edges intersects each other or not.
	 * If touching each other is allowed, two edges are considered to be "not intersected"
	 * even if they have a common vertex.
	 * Works as {@link #isIntersectedLine(double, double, double, double, double, double, double, double, boolean)} BUT invokes
	 * a creation of the {@link Point} object everytime. Do not use it for great amount of intersections.
	 *
	 * @param e1_s source vertex of first edge
	 * @param e1_t target vertex of first edge
	 * @param e2_s source vertex of second edge
	 * @param e2_t target vertex of second edge
	 * @param isTouchAllowed allows the edges to have common points
	 * @return true, if the edges musst be considered to be "intersected"
	 */
	public static boolean isIntersectedLine(Vertex e1_s, Vertex e1_t,
			Vertex e2_s, Vertex e2_t, boolean isTouchAllowed) {
		return isIntersectedLine(new Point(),
				e1_s, e1_t, e2_s, e2_t, isTouchAllowed);
	}
	
	
	/**
	 * Checks that two edges intersects each other or not.
	 * If touching each other is allowed, two edges are considered to be "not intersected"
	 * even if they have a common vertex.
	 * Works as {@link #isIntersectedLine(double, double, double, double, double, double, double, double, boolean)} BUT
	 * do not invokes a creation of the {@link Point} object everytime. Use it for great amount of intersections.
	 *
	 * @param pntTmp temporal variable to compute the intersection point
	 * @param e1_s source vertex of first edge
	 * @param e1_t target vertex of first edge
	 * @param e2_s source vertex of second edge
	 * @param e2_t target vertex of second edge
	 * @param isTouchAllowed allows the edges to have common points
	 * @return true, if the edges musst be considered to be "intersected"
	 */
	public static boolean isIntersectedLine(Point pntTmp, Vertex e1_s, Vertex e1_t,
			Vertex e2_s, Vertex e2_t, boolean isTouchAllowed) {
		// All four vertices must carry geometry info, or IllegalArgumentException is thrown before
		// any geometry is computed.
		IVertexGeometryInfo e1_s_geom = getGeometryInfo(e1_s);
		double source1X = e1_s_geom.getX();
		double source1Y = e1_s_geom.getY();
		IVertexGeometryInfo e1_t_geom = getGeometryInfo(e1_t);
		double target1X = e1_t_geom.getX();
		double target1Y = e1_t_geom.getY();

		IVertexGeometryInfo e2_s_geom = getGeometryInfo(e2_s);
		double source2X = e2_s_geom.getX();
		double source2Y = e2_s_geom.getY();
		IVertexGeometryInfo e2_t_geom = getGeometryInfo(e2_t);
		double target2X = e2_t_geom.getX();
		double target2Y = e2_t_geom.getY();        
		
        return isIntersectedLine(pntTmp,
                source1X, source1Y, target1X, target1Y,
                source2X, source2Y, target2X, target2Y,
                isTouchAllowed);
	}
	
	/**
	 * Checks that two straight lines {@code (source1X, source1Y)-(target1X, target1Y)} and
	 * {@code (source2X, source2Y)-(target2X, target2Y)} intersects each other or not.
	 *
	 * @param source1X x-coordinate of line's 1 source
	 * @param source1Y y-coordinate of line's 1 source
	 * @param target1X x-coordinate of line's 1 target
	 * @param target1Y y-coordinate of line's 1 target
	 * @param source2X x-coordinate of line's 2 source
	 * @param source2Y y-coordinate of line's 2 source
	 * @param target2X x-coordinate of line's 2 target
	 * @param target2Y y-coordinate of line's 2 target
	 * @return true, if the specified lines musst be considered to be "intersected"
	 */
	public static boolean isIntersectedLine(double source1X, double source1Y, double target1X, double target1Y,
			double source2X, double source2Y, double target2X, double target2Y,
			boolean isTouchAllowed) {
		Point p = intersectionSegments(source1X, source1Y, target1X, target1Y,
                source2X, source2Y, target2X, target2Y,
                isTouchAllowed);
        return null != p;
	}
	
	/**
	 * Checks that two straight lines {@code (source1X, source1Y)-(target1X, target1Y)} and
	 * {@code (source2X, source2Y)-(target2X, target2Y)} intersects each other or not.
	 * Works as {@link #isIntersectedLine(double, double, double, double, double, double, double, double, boolean)} BUT
	 * do not invokes a creation of the {@link Point} object everytime. Use it for great amount of intersections.
	 *
	 * @param pntTmp temporal point to compute the point of intersection
	 * @param source1X x-coordinate of line's 1 source
	 * @param source1Y y-coordinate of line's 1 source
	 * @param target1X x-coordinate of line's 1 target
	 * @param target1Y y-coordinate of line's 1 target
	 * @param source2X x-coordinate of line's 2 source
	 * @param source2Y y-coordinate of line's 2 source
	 * @param target2X x-coordinate of line's 2 target
	 * @param target2Y y-coordinate of line's 2 target
	 * @return true, if the specified lines musst be considered to be "intersected"
	 */
	public static boolean isIntersectedLine(Point pntTmp, double source1X, double source1Y, double target1X, double target1Y,
			double source2X, double source2Y, double target2X, double target2Y,
			boolean isTouchAllowed) {
		Point p = intersectionSegments(pntTmp, source1X, source1Y, target1X, target1Y,
                source2X, source2Y, target2X, target2Y,
                isTouchAllowed);
        return null != p;
	}
	
	/**
	 * Computes the intersection between two segments. If they are not intersected,
	 * then {@code null} value will be returned.
	 * Works as {@link #intersectionSegments(Point, double, double, double, double, double, double, double, double, boolean)} BUT invokes
	 * a creation of the {@link Point} object everytime. Do not use it for great amount of intersections.
	 *
	 * @param source1X x-coordinate of line's 1 source
	 * @param source1Y y-coordinate of line's 1 source
	 * @param target1X x-coordinate of line's 1 target
	 * @param target1Y y-coordinate of line's 1 target
	 * @param source2X x-coordinate of line's 2 source
	 * @param source2Y y-coordinate of line's 2 source
	 * @param target2X x-coordinate of line's 2 target
	 * @param target2Y y-coordinate of line's 2 target
	 * @param isTouchAllowed allows the edges to have common points
	 * @return point of intersection or {@code null} sign
	 */
	public static Point intersectionSegments(double source1X, double source1Y, double target1X, double target1Y,
			double source2X, double source2Y, double target2X, double target2Y,
			boolean isTouchAllowed) {
	    // A fresh point per call, so the result is never shared with another call.
	    return intersectionSegments(new Point(), source1X, source1Y, target1X, target1Y,
                source2X, source2Y, target2X, target2Y,
                isTouchAllowed);
	}
	
	/**
	 * Computes the intersection between two segments. If they are not intersected,
	 * then {@code null} value will be returned.
	 * Works as {@link #intersectionSegments(double, double, double, double, double, double, double, double, boolean)} BUT
	 * do not invokes a creation of the {@link Point} object everytime. Use it for great amount of intersections.
	 *
	 * @param pntTmp temporal point to compute the point of intersection
	 * @param source1X x-coordinate of line's 1 source
	 * @param source1Y y-coordinate of line's 1 source
	 * @param target1X x-coordinate of line's 1 target
	 * @param target1Y y-coordinate of line's 1 target
	 * @param source2X x-coordinate of line's 2 source
	 * @param source2Y y-coordinate of line's 2 source
	 * @param target2X x-coordinate of line's 2 target
	 * @param target2Y y-coordinate of line's 2 target
	 * @param isTouchAllowed allows the edges to have common points
	 * @return point of intersection or {@code null} sign
	 */
	public static Point intersectionSegments(Point pntTmp,
			double source1X, double source1Y, double target1X, double target1Y,
			double source2X, double source2Y, double target2X, double target2Y,
			boolean isTouchAllowed) {
		// A non-null result is pntTmp itself. The next call with the same pntTmp overwrites it, so
		// copy the coordinates if they must outlive that call.
		Point result = null;
		
		// "touch" do not affect ONLY if does not share any of line's end
		if (!isTouchAllowed &&
				(   (source1X == source2X && source1Y == source2Y) || 
					(source1X == target2X && source1Y == target2Y) || 
					(target1X == source2X && target1Y == source2Y) ||
					(target1X == target2X && target1Y == target2Y) ) ) {
			// With touching disallowed, segments that share an end point exactly return null
			// before any computation. The test uses exact double equality. An end that only lies
			// inside the other segment is not caught here and is left to the computation below.
			return result;
		}
		
        // The range check inside includes both end points of each segment.
        result = intersectLines(pntTmp,
                source1X, source1Y, target1X, target1Y,
                source2X, source2Y, target2X, target2Y);
        
		return result;
	}	
	
	/**
	 * Computes the intersection between two straight lines
	 * {@code (source1X, source1Y)-(target1X, target1Y)} and 
	 * {@code (source2X, source2Y)-(target2X, target2Y)}. <br>
	 * Both lines are projected into the infinity and check the intersection.
	 * Then the result has to lie in that segments or it will
	 * be considered as "no intersection".
	 *
	 * @param pntTmp temporal point to compute the point of intersection
	 * @param source1X x-coordinate of line's 1 source
	 * @param source1Y y-coordinate of line's 1 source
	 * @param target1X x-coordinate of line's 1 target
	 * @param target1Y y-coordinate of line's 1 target
	 * @param source2X x-coordinate of line's 2 source
	 * @param source2Y y-coordinate of line's 2 source
	 * @param target2X x-coordinate of line's 2 target
	 * @param target2Y y-coordinate of line's 2 target
     * @return point of intersection or {@code null} sign
	 */
	private static Point intersectLines(Point pntTmp,
			double source1X, double source1Y, double target1X, double target1Y,
			double source2X, double source2Y, double target2X, double target2Y) {
		Point result = null;
		
		// intersection point of the infinite lines, if they are not parallel
		result = computeIntersection(pntTmp,
				source1X, source1Y, target1X, target1Y,
				source2X, source2Y, target2X, target2Y);
		// The infinite lines may cross outside either segment. The point counts only if it lies
		// within both.
		if (result != null) {
            if (!isWithinRange(result, source1X, source1Y, target1X, target1Y)
                    || !isWithinRange(result, source2X, source2Y, target2X, target2Y)) {
                result = null;
            }
			
		}
		return result;
	}	

	/**
	 * Calculates an intersection point between two straight lines 
	 * {@code (source1X, source1Y)-(target1X, target1Y)} and 
	 * {@code (source2X, source2Y)-(target2X, target2Y)}.<br>
	 * Both lines are projected into the infinity; vertical lines are
	 * approximated by a very large slope. If the slopes are equal,
	 * {@code null} is returned.
	 *
	 * @param pntTmp temporal point to compute the point of intersection
	 * @param source1X x-coordinate of line's 1 source
	 * @param source1Y y-coordinate of line's 1 source
	 * @param target1X x-coordinate of line's 1 target
	 * @param target1Y y-coordinate of line's 1 target
	 * @param source2X x-coordinate of line's 2 source
	 * @param source2Y y-coordinate of line's 2 source
	 * @param target2X x-coordinate of line's 2 target
	 * @param target2Y y-coordinate of line's 2 target
	 * @return point of intersection of the lines or {@code null}
	 */
	private static Point computeIntersection(Point pntTmp,
			double source1X, double source1Y, double target1X, double target1Y,
			double source2X, double source2Y, double target2X, double target2Y) {
		
		// Slopes in y = n*x + c form. A vertical segment divides a nonzero difference by zero and
		// gives an infinity. It is clamped to ±1e25, because an infinite slope times source1X
		// would give an infinite or, at x = 0, NaN intercept. A zero-length segment gives 0/0,
		// NaN, and the resulting NaN point fails every range comparison, so null comes back.
		double line1N = (target1Y - source1Y)/(target1X - source1X);
	    double line2N = (target2Y - source2Y)/(target2X - source2X);
	    if (line1N == Double.POSITIVE_INFINITY) {
	    	line1N = 1.0E25;
	    }
	    if (line1N == Double.NEGATIVE_INFINITY) {
	    	line1N = -1.0E25;
	    }
	    if (line2N == Double.POSITIVE_INFINITY) {
	    	line2N = 1.0E25;
	    }
	    if (line2N == Double.NEGATIVE_INFINITY) {
	    	line2N = -1.0E25;
	    }
	    double line1C = source1Y - line1N * source1X;
	    double line2C = source2Y - line2N * source2X;

	    // Exact equality means parallel lines. Collinear overlapping segments also end here, so
	    // they never count as intersecting. Two vertical segments pointing the same way clamp to
	    // the same value and end here too.
	    if (line1N == line2N) {
	    	return null;
	    }
	    
	    // x solves n1*x + c1 = n2*x + c2. For (0,0)-(2,2) and (0,2)-(2,0): n1 = 1, c1 = 0, n2 =
	    // -1, c2 = 2, so x = 2 / 2 = 1 and, from line 2, y = -1 * 1 + 2 = 1.
	    pntTmp.setX((line2C - line1C) / (line1N - line2N));
	    pntTmp.setY(0.0);
	    // y is taken from the line with the wider x span, so a clamped slope of 1e25 is not
	    // multiplied into y. On a tie, line 2 is used.
	    if (Math.abs(target1X - source1X) > Math.abs(target2X - source2X)) {
	    	pntTmp.setY(line1N * pntTmp.getX() + line1C);
	    } else {
	    	pntTmp.setY(line2N * pntTmp.getX() + line2C);
	    }
	    
		return pntTmp;
	}	

    /**
     * Checks if the given point {@code pnt} is lie within range defined
     * by two specified points.
     *
     * @param pnt point to check
     * @param source1X x-coordinate of line's 1 source
     * @param source1Y y-coordinate of line's 1 source
     * @param target1X x-coordinate of line's 1 target
     * @param target1Y y-coordinate of line's 1 target
     * @return true, if point lies in the segment's range
     */    
    private static final boolean isWithinRange(Point pnt,
            double source1X, double source1Y, double target1X, double target1Y) {
        boolean isWithinRange = false;
        
        // The candidate already lies on the segment's infinite line, so testing one coordinate is
        // enough. The axis with the larger span is used, so a vertical or horizontal segment is
        // not tested on a zero-width range. For (0,0)-(4,1) only x in [0, 4] is checked. Both ends
        // are inclusive, and segment direction does not matter.
        if (Math.abs(target1X - source1X) > Math.abs(target1Y - source1Y)) {
            //check by X
            isWithinRange = ((target1X >= source1X && target1X >= pnt.getX() && pnt.getX() >= source1X)
                    || (target1X < source1X && source1X >= pnt.getX() && pnt.getX() >= target1X));
        } else {
            //check by Y
            isWithinRange = ((target1Y >= source1Y && target1Y >= pnt.getY() && pnt.getY() >= source1Y)
                    || (target1Y < source1Y && source1Y >= pnt.getY() && pnt.getY() >= target1Y));
        }
        return isWithinRange;
    }
    
	/**
	 * Returns the geometric distance between two vertexes.
	 *
	 * @param from source vertex
	 * @param to target vertex
	 * @return the Euclidean distance between two vertices
	 */
		
	public static double getDistance(Vertex from, Vertex to) {
		IVertexGeometryInfo fromInfo = getGeometryInfo(from);
		double fromX = fromInfo.getX();
		double fromY = fromInfo.getY();
		IVertexGeometryInfo toInfo = getGeometryInfo(to);
		double toX = toInfo.getX();
		double toY = toInfo.getY();
		return getDistance(fromX, fromY, toX, toY);		
	}
	
	/**
	 * Returns the geometric distance between two vertexes specified by coordinates.
	 *
	 * @param x1 x-coordinate of first vertex
	 * @param y1 y-coordinate of first vertex
	 * @param x2 x-coordinate of second vertex
	 * @param y2 y-coordinate of second vertex
	 * @return the Euclidean distance between two vertices
	 */
		
	public static double getDistance(double x1, double y1, double x2, double y2) {
		return Utilities.getDistance(x1, y1, x2, y2);
	}
	
	
	/**
	 * Calculates the geometric distance from a point to a line given by two end-points.
	 * 
	 * 
	 * @param px x coordinate of the point
	 * @param py y coordinate of the point
	 * @param x1 x coordinate of the first end-point
	 * @param y1 y coordinate of the first end-point
	 * @param x2 x coordinate of the second end-point
	 * @param y2 y coordinate of the second end-point
	 * @return distance from the point to the line
	 */
	
	public static double getDistanceFromPointToLine(double px, double py, 
			double x1, double y1, double x2, double y2) {
		// Utilities takes the point last, so the arguments are reordered here.
		return Utilities.getDistanceFromPointToLine(x1,y1,x2,y2, px, py);
	}
	
	/**
	 * Returns the length of the path with respect to geometry information of edges.
	 * This is the length of the entire path, i.e. the sum of the lengths of its constituent edges.
	 *
	 * @param path path to calculate the length
	 * @return length of the path
	 * @throws IllegalArgumentException if the given path is null
	 */
	public static double getPathLength(GraphPath path) {
		if (null == path) {
			throw new IllegalArgumentException("Argument 'path' is null");
		}

		// An empty path gives 0.0. Each edge's stored length is summed, not recomputed from
		// coordinates. Every edge needs geometry info, or IllegalArgumentException is thrown.
		double length = 0.0;
		
		for (Edge e : path.getEdges()) {
			length += getGeometryInfo(e).getLength();
		}
		
		return length;
	}
	
	
	/**
	 * Checks the intersection of the line with the circle.
	 * @param lineFromX: X coordinate of one end of line
	 * @param lineFromY: Y coordinate of one end of line
	 * @param lineToX: X coordinate of second end of line
	 * @param lineToY: Y coordinate of second end of line
	 * @param circleX: x coordinate of circle's center
	 * @param circleY: y coordinate of circle's center
	 * @param r: circle's radius
	 * @return {@code true}, if the line intersects the circle, else false.
	 */
	public static boolean isCircleLineIntersect(double lineFromX, double lineFromY, double lineToX, double lineToY, double circleX, double circleY, double r) {
		
		// Substituting P(t) = from + t*(to - from) into |P - center|^2 = r^2 gives a*t^2 + b*t + c
		// = 0, where c is |from - center|^2 - r^2 written out. Values of t in [0, 1] cover the
		// segment itself.
		double a = (lineToX - lineFromX) * (lineToX - lineFromX) + (lineToY - lineFromY) * (lineToY - lineFromY);
		double b = 2 * ( (lineToX - lineFromX) * (lineFromX - circleX) + (lineToY - lineFromY) * (lineFromY - circleY) );
		double c = circleX * circleX + circleY * circleY;
		c += lineFromX * lineFromX + lineFromY * lineFromY;
		c -= 2 * (circleX * lineFromX + circleY * lineFromY);
		c -= r * r;

		// A negative discriminant means the infinite line misses the circle, so the segment does
		// too.
		if ( (b * b - 4 * a * c) < 0 ) return false;
		
		// For (0,0)-(4,0) and a circle at (2,0) with r = 1: a = 16, b = -16, c = 3 and the
		// discriminant is 64. So t1 = 0.75 gives (3,0) and t2 = 0.25 gives (1,0).
		double t1 = (-b + Math.sqrt(b * b - 4 * a * c)) / (2 * a);
		
		double t1x = lineFromX + t1 * (lineToX - lineFromX);
		double t1y = lineFromY + t1 * (lineToY - lineFromY);
		
		double t2 = (-b - Math.sqrt(b * b - 4 * a * c)) / (2 * a);
		
		double t2x = lineFromX + t2 * (lineToX - lineFromX);
		double t2y = lineFromY + t2 * (lineToY - lineFromY);

		double beginX = lineFromX;
		double beginY = lineFromY;
		// The reference end is lineFrom unless lineFrom is strictly nearer the center, in which
		// case it is lineTo.
		if (getDistance(lineFromX, lineFromY, circleX, circleY) < getDistance(lineToX, lineToY, circleX, circleY)) {
			beginX = lineToX;
			beginY = lineToY;
		}
			        
		// A crossing point counts when it is strictly closer to the reference end than the segment
		// is long. In the example the reference is (0,0) and (3,0) lies 3 away, under the length
		// 4, so the result is true.
		if (getDistance(beginX, beginY, t1x, t1y) < getDistance(lineFromX, lineFromY, lineToX, lineToY) || 
				 getDistance(beginX, beginY, t2x, t2y) < getDistance(lineFromX, lineFromY, lineToX, lineToY))
			return true;
		
		return false;
				
	}

}
