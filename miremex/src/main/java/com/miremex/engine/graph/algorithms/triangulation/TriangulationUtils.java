package com.miremex.engine.graph.algorithms.triangulation;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Vertex;
import com.miremex.engine.graph.algorithms.GeometryUtils;
import com.miremex.engine.graph.algorithms.GraphNodeInfos;
import com.miremex.engine.graph.algorithms.IVertexGeometryInfo;

import java.util.Iterator;
import java.util.Map;

/**
 * Contains helper methods for Triangulation.
 *  
 */
public final class TriangulationUtils {
	
	private TriangulationUtils() {
		// Throwing here also blocks instantiation through reflection.
		throw new UnsupportedOperationException();
	}	
	
	/**
	 * Added triangulation info to specified vertex.
	 *
	 * @param <T> type of triangulation info
	 * @param vertex vertex, cannot be null
	 * @param triangulationInfoFactory factory, cannot be null
	 * @param createProperties properties for creation, cannot be null
	 * @return triangulation information
	 */
	public static <T extends IVertexTriangulationInfo> T addTriangulationInfo(
		Vertex vertex,
		ITriangulationInfoFactory triangulationInfoFactory,
		Map<String, Object> createProperties
	) {
		if (vertex == null) {
			throw new IllegalArgumentException("Argument 'vertex' is null");
		}
		if (triangulationInfoFactory == null) {
			throw new IllegalArgumentException("Argument 'factory' is null");
		}
		// The cast is unchecked. A wrong T surfaces as a ClassCastException at the caller's
		// assignment, not here.
		@SuppressWarnings("unchecked")
		T triangulationInfo = (T) triangulationInfoFactory.createVertexInfo(vertex, createProperties);
		vertex.addInfo(GraphNodeInfos.Triangulation.getName(),triangulationInfo);
		return triangulationInfo;
	}
	
	/**
	 * Returns triangulation info from specified vertex.
	 * 
	 * @param <T> type of triangulation info
	 * @param vertex vertex, cannot be null
	 * @return triangulation information, cannot be null
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IVertexTriangulationInfo> T getTriangulationInfo(Vertex vertex) {
		if (vertex == null) {
			throw new IllegalArgumentException("Argument 'vertex' is null");
		}
		if (!vertex.isSupportedInfo(GraphNodeInfos.Triangulation.getName())) {
			// Thrown for nodes that never got triangulation info, for example nodes added to the
			// graph directly rather than through Triangulation.
			throw new IllegalArgumentException("Argument 'vertex' not supported triangulation info");
		}
		return (T) vertex.getInfo(GraphNodeInfos.Triangulation.getName());
	}	
	
	/**
	 * Added triangulation info to specified edge.
	 *
	 * @param <T> type of triangulation info
	 * @param edge edge, cannot be null
	 * @param triangulationInfoFactory factory, cannot be null
	 * @param createProperties properties for creation, cannot be null
	 * @return triangulation information
	 */
	public static <T extends IEdgeTriangulationInfo> T addTriangulationInfo(
		Edge edge,
		ITriangulationInfoFactory triangulationInfoFactory,
		Map<String, Object> createProperties
	) {
		if (edge == null) {
			throw new IllegalArgumentException("Argument 'edge' is null");
		}
		if (triangulationInfoFactory == null) {
			throw new IllegalArgumentException("Argument 'factory' is null");
		}
		@SuppressWarnings("unchecked")
		T triangulationInfo = (T) triangulationInfoFactory.createEdgeInfo(edge, createProperties);
		edge.addInfo(GraphNodeInfos.Triangulation.getName(),triangulationInfo);
		return triangulationInfo;
	}
	
	/**
	 * Returns triangulation info from specified edge.
	 * 
	 * @param <T> type of triangulation info
	 * @param edge edge, cannot be null
	 * @return triangulation information, cannot be null
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IEdgeTriangulationInfo> T getTriangulationInfo(Edge edge) {
		if (edge == null) {
			throw new IllegalArgumentException("Argument 'edge' is null");
		}
		if (!edge.isSupportedInfo(GraphNodeInfos.Triangulation.getName())) {
			throw new IllegalArgumentException("Argument 'edge' not supported triangulation info");
		}
		return (T) edge.getInfo(GraphNodeInfos.Triangulation.getName());
	}

	/**
	 * Returns whether point inside circumscribed circle radius for input triangle. Useful for Delone triangulation.
	 *
	 * @param x x coordinate of point
	 * @param y y coordinate of point
	 * @param x1 x coordinate of first point of triangle
	 * @param y1 y coordinate of first point of triangle
	 * @param x2 x coordinate of second point of triangle
	 * @param y2 y coordinate of second point of triangle
	 * @param x3 x coordinate of third point of triangle
	 * @param y3 y coordinate of third point of triangle
	 * @param EPSILON epsilon
	 * @return boolean
	 */
	public static boolean inCircumcircle(double x, double y, double x1, double y1, double x2, double y2, double x3,
										 double y3, double EPSILON) {
		// The circumcentre (xc, yc) is where the perpendicular bisectors of P1P2 and P2P3 cross.
		// Slope m of each bisector is -dx/dy, so a horizontal side needs its own branch. For
		// (0,0), (2,0), (0,2): the first branch gives xc = 1 and m2 = 1, so yc = 1 and r2 = 2.
		// Point (1,1) is inside, and (3,3) at squared distance 8 is outside.
		double xc, yc, r2;

		if (Math.abs(y1 - y2) < EPSILON) {
			// all three points lie on one horizontal line
			if (Math.abs(y2 - y3) < EPSILON) return false;
			double m2 = -(x3 - x2) / (y3 - y2);
			double mx2 = (x2 + x3) * 0.5;
			double my2 = (y2 + y3) * 0.5;
			// calculate circumcircle center
			xc = (x2 + x1) * 0.5;
			yc = m2 * (xc - mx2) + my2;
		} else if (Math.abs(y3 - y2) < EPSILON) {
			// exclude horizontal lines for points 2 and 3
			double m1 = -(x2 - x1) / (y2 - y1);
			double mx1 = (x1 + x2) * 0.5;
			double my1 = (y1 + y2) * 0.5;
			// calculate circumcircle center
			xc = (x3 + x2) * 0.5;
			yc = m1 * (xc - mx1) + my1;
		} else {
			double m1 = -(x2 - x1) / (y2 - y1);
			double m2 = -(x3 - x2) / (y3 - y2);
			double mx1 = (x1 + x2) * 0.5;
			double mx2 = (x2 + x3) * 0.5;
			double my1 = (y1 + y2) * 0.5;
			double my2 = (y2 + y3) * 0.5;
			// calculate circumcircle center
			xc = (m1 * mx1 - m2 * mx2 + my2 - my1) / (m1 - m2);
			yc = m1 * (xc - mx1) + my1;
		}
		// The radius is taken to P2; any vertex lies on the circle.
		x2 -= xc;
		y2 -= yc;
		r2 = x2 * x2 + y2 * y2;
		x -= xc;
		y -= yc;
		// EPSILON is compared with squared distances. Points within it of the circle count as
		// inside.
		return (x * x + y * y <= r2 || Math.abs(x * x + y * y - r2) < EPSILON);
	}

	/**
	 * Returns centroid point of specified triangle as the intersection of its medians.
	 * @param triangle triangle, cannot be null
	 * @return point, in case of error returns null.
	 */
    public static GeometryUtils.Point getCentroidPoint(Triangle triangle) {
        if (triangle == null) {
            throw new IllegalArgumentException("Argument 'triangle' is null");
        }
		// The first three vertices in iteration order are used. Fewer than three throw
		// NoSuchElementException, and each vertex must have geometry info.
		Iterator<Vertex> it = triangle.getVertices().iterator();
		Vertex point1 = it.next();
		Vertex point2 = it.next();
		Vertex point3 = it.next();
		IVertexGeometryInfo point1Info = GeometryUtils.getGeometryInfo(point1);
		double point1X = point1Info.getX();
		double point1Y = point1Info.getY();
		IVertexGeometryInfo point2Info = GeometryUtils.getGeometryInfo(point2);
		double point2X = point2Info.getX();
		double point2Y = point2Info.getY();
		IVertexGeometryInfo point3Info = GeometryUtils.getGeometryInfo(point3);
		double point3X = point3Info.getX();
		double point3Y = point3Info.getY();
		//find centroid point
		GeometryUtils.Point centroidPoint = new GeometryUtils.Point();
		//first point of first median
		double point1_1X = point2X;
		double point1_1Y = point2Y;
		//second point of first median
		double point1_2X = (point3X + point1X)/2;
		double point1_2Y = (point3Y + point1Y)/2;
		//first point of second median
		double point2_1X =  point3X;
		double point2_1Y =  point3Y;
		//second point of second median
		double point2_2X =  (point1X + point2X)/2;
		double point2_2Y =  (point1Y + point2Y)/2;
		//find intersection of the medians
		centroidPoint = GeometryUtils.intersectionSegments(centroidPoint, point1_1X, point1_1Y, point1_2X, point1_2Y, point2_1X, point2_1Y, point2_2X, point2_2Y, false);
		return centroidPoint;
	}

}
