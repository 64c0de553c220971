package com.miremex.engine.graph.algorithms.triangulation;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Graph;
import com.miremex.engine.graph.Vertex;
import com.miremex.engine.graph.algorithms.GeometryUtils;
import com.miremex.engine.graph.algorithms.IGeometryInfoFactory;
import com.miremex.engine.graph.algorithms.IVertexGeometryInfo;
import com.miremex.engine.graph.algorithms.impl.GeometryInfoFactoryImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class represents universal implementation of algorithm triangulation
 * based on the Delaunay algorithm.<br>
 * {@link #triangulate()}, {@link #triangulate(Collection)},
 * {@link #triangulate(Collection, Collection)} are basic methods to compute the
 * new triangulation.<br>
 * Result of the triangulation is the triangulated graph of the class
 * {@link Triangulation}.<br>
 * 
 */
public class Triangulator
{
    /**
     * Two vertices closer than this distance count as coincident, and the later one is skipped
     * during insertion.
     */
    private static final double EPSILON = 0.000001;
    /**
     * Tolerance handed to TriangulationUtils.inCircumcircle when testing whether a vertex falls
     * inside a triangle's circumcircle.
     */
    private static final double CIRCLE_EPSILON = 0.000001;
    private Graph graph;
    private IGeometryInfoFactory geometryInfoFactory;
    private IGeometryInfoFactory ownGeometryInfoFactory;

    /**
     * Creates the new instance of the {@link Triangulator} and associates it
     * with specified {@code graph} and {@code geometryInfoFactory}.
     * 
     * @param graph
     *            the graph associated with this {@link Triangulator}
     * @param geometryInfoFactory
     *            the geometry information factory used to create or get
     *            {@link IVertexGeometryInfo} and {@link IEdgeGeometryInfo}
     * @throws IllegalArgumentException
     *             if the specified {@code graph} is {@code null}
     * @throws IllegalArgumentException
     *             if the specified {@code geometryInfoFactory} is {@code null}
     */
    public Triangulator(Graph graph, IGeometryInfoFactory geometryInfoFactory)
    {
        if (graph == null)
        {
            throw new IllegalArgumentException("Argument 'graph' is null");
        }
        if (geometryInfoFactory == null)
        {
            throw new IllegalArgumentException("Argument 'geometryInfoFactory' is null");
        }
        // Used only for the three super-triangle corners, which are built from X/Y seeds. Edges
        // get their geometry info from the caller's factory instead.
        this.ownGeometryInfoFactory = new GeometryInfoFactoryImpl();
        this.graph = graph;
        this.geometryInfoFactory = geometryInfoFactory;
    }

    /**
     * Returns the graph associated with this {@link Triangulator}.
     * 
     * @return the graph associated with this {@link Triangulator}
     */
    public Graph getGraph()
    {
        return this.graph;
    }

    /**
     * Returns the geometry information factory associated with this
     * {@link Triangulator}. This factory is used to create or get
     * {@link IVertexGeometryInfo} and {@link IEdgeGeometryInfo}.
     * 
     * @return the geometry information factory associated with this
     *         {@link Triangulator}
     */
    public IGeometryInfoFactory getGeometryInfoFactory()
    {
        return this.geometryInfoFactory;
    }

    /**
     * Triangulates all graph vertices except coincident ones.
     * <p>
     * Under triangulation it is understood as absence of intersections of all
     * triangles, that is, adjoining of triangles possible only by their edges.
     * 
     * @return the result of the triangulation
     * @see #triangulate(Collection)
     */
    public Triangulation triangulate()
    {
        // A LinkedHashSet keeps the graph's vertex order, which fixes the insertion order, and
        // drops duplicate entries.
        Collection<Vertex> vertices = new LinkedHashSet<Vertex>();
        vertices.addAll(this.graph.getVertices());
        return triangulate(vertices);
    }

    /**
     * Triangulates the specified {@code vertices} except coincident ones.
     * <p>
     * Under triangulation it is understood as absence of intersections of all
     * triangles, that is, adjoining of triangles possible only by their edges.
     * 
     * @param vertices
     *            the vertices to triangulate
     * @throws IllegalArgumentException
     *             if the specified {@code vertices} is {@code null}
     * @return the result of the triangulation
     * @see #triangulate()
     */
    public Triangulation triangulate(Collection<Vertex> vertices)
    {
        // Without an explicit set, every current graph edge is a structure edge and is never
        // removed as an interior edge.
        Collection<Edge> structureEdges = new LinkedHashSet<Edge>();
        structureEdges.addAll(this.graph.getEdges());
        return triangulate(vertices, structureEdges);
    }

    /**
     * Triangulates the specified {@code vertices} except coincident ones.
     * <p>
     * Under triangulation it is understood as absence of intersections of all
     * triangles, that is, adjoining of triangles possible only by their edges.
     * <p>
     * Specific feature of this method is the possibility to specify set of
     * graph edges (specified by the {@code structureEdges} argument), which
     * should be kept in the triangulation. This method guarantees that this set
     * of edges will be presented in the resulted triangulation.
     * <p>
     * Other edges can be removed in case of conflict with the set of
     * {@code structureEdges} and structure of the graph. For this reason
     * resulted triangulation can have less number of edges than actual graph
     * edges number.
     * 
     * @param vertices
     *            the vertices to triangulate
     * @param structureEdges
     *            the collection of edges that will presented in the resulted
     *            triangulation
     * @throws IllegalArgumentException
     *             if the specified {@code vertices} is {@code null}
     * @throws IllegalArgumentException
     *             if the specified {@code structureEdges} is {@code null}
     * @return the result of the triangulation
     */
    public Triangulation triangulate(Collection<Vertex> vertices,
                                     Collection<Edge> structureEdges)
    {
        if (vertices == null)
        {
            throw new IllegalArgumentException("Argument 'vertices' is null");
        }
        if (structureEdges == null)
        {
            throw new IllegalArgumentException("Argument 'structureEdges' is null");
        }

        Triangulation triangulation = new Triangulation(this.graph);
        if (vertices.isEmpty())
        {
            return triangulation;
        }

        // create the super triangle containing all points
        Triangle superTriangle = createSuperTriangle(triangulation, vertices);

        // add all vertices to triangulation
        Set<Triangle> newTriangles = insertVertices(
                triangulation,
                vertices,
                structureEdges);

        // restore structure edges crossed by other triangulation edges
        restoreStructureEdges(triangulation, newTriangles, structureEdges);

        // remove the super-triangle vertices and all triangles (more general)
        // that are connected to them
        removeTriangleVertices(triangulation, newTriangles, superTriangle);

        return triangulation;
    }

    /**
     * Builds a triangle around the bounding box of the vertices. The collection must not be empty,
     * since the first next() is unchecked. Example: x in [0,4] and y in [0,2] give m = 4 and
     * center (2,1), so the corners are (-6,-3), (2,9) and (10,-3). With one vertex, or all
     * vertices coincident, m is 0 and the three corners fall on the same point.
     */
    private Triangle createSuperTriangle(Triangulation triangulation,
                                         Collection<Vertex> vertices)
    {
        Iterator<Vertex> i = vertices.iterator();
        IVertexGeometryInfo geometryInfo = GeometryUtils.getGeometryInfo(i.next());
        double minX = geometryInfo.getX();
        double minY = geometryInfo.getY();
        double maxX = minX;
        double maxY = minY;
        while (i.hasNext())
        {
            geometryInfo = GeometryUtils.getGeometryInfo(i.next());
            double x = geometryInfo.getX();
            double y = geometryInfo.getY();
            if (x < minX)
            {
                minX = x;
            }
            if (x > maxX)
            {
                maxX = x;
            }
            if (y < minY)
            {
                minY = y;
            }
            if (y > maxY)
            {
                maxY = y;
            }
        }
        double deltaX = maxX - minX;
        double deltaY = maxY - minY;
        // The larger box side scales the triangle. Relative to the center the corners are
        // (-2m,-m), (0,2m) and (2m,-m). The box reaches at most m/2 from the center on each axis,
        // so it lies strictly inside when m is positive.
        double m = deltaX > deltaY ? deltaX : deltaY;
        double centerX = (maxX + minX) * 0.5;
        double centerY = (maxY + minY) * 0.5;
        Vertex v1 = createVertex(triangulation, centerX - 2 * m, centerY - m);
        Vertex v2 = createVertex(triangulation, centerX, centerY + 2 * m);
        Vertex v3 = createVertex(triangulation, centerX + 2 * m, centerY - m);
        return createTriangle(triangulation, v1, v2, v3);
    }

    /**
     * Inserts vertices one at a time in the Bowyer-Watson manner. It removes every triangle whose
     * circumcircle holds the vertex, then fans new triangles from the vertex to the boundary of
     * that hole. Returns the created triangles still present at the end.
     */
    private Set<Triangle> insertVertices(Triangulation triangulation,
                                         Collection<Vertex> vertices,
                                         Collection<Edge> structureEdges)
    {
        Set<Triangle> newTriangles = new LinkedHashSet<Triangle>();
        for (Vertex vertex : vertices)
        {
            // temporary collections of edges
            Set<Edge> edges1 = new LinkedHashSet<Edge>();
            Set<Edge> edges2 = new LinkedHashSet<Edge>();
            // find all triangles that are no longer valid due to insertion of
            // the vertex
            Set<Triangle> circumcircleTriangles = findCircumcircleTriangles(
                    triangulation.getTriangles(),
                    vertex);
            // find whether the triangulation contains the specified vertex
            Set<Vertex> already = new LinkedHashSet<Vertex>();
            for (Triangle triangle : circumcircleTriangles)
            {
                already.addAll(triangle.getVertices());
            }
            // A vertex within EPSILON of a corner of an affected triangle is not inserted, and no
            // triangle is removed for it.
            if (containsCoincidentVertex(already, vertex))
            {
                continue;
            }
            // find the boundary of the polygonal hole
            for (Triangle triangle : circumcircleTriangles)
            {
                for (Edge edge : triangle.getEdges())
                {
                    // if edge is shared by other triangles in circumcircleList
                    // then it is added to not edges
                    if (edges1.contains(edge))
                    {
                        edges2.add(edge);
                    }
                    else
                    {
                        edges1.add(edge);
                    }
                }
                // remove the triangle
                triangulation.removeTriangle(triangle);
                // remove the triangle from the list of previously created new
                // triangles
                newTriangles.remove(triangle);
            }
            // Leaves only boundary edges in edges1, while edges2 keeps the interior ones.
            edges1.removeAll(edges2);
            // remove all edges except structure edges
            for (Edge edge : edges2)
            {
                // Interior structure edges stay in the graph even though the triangles around them
                // are gone.
                if (structureEdges.contains(edge))
                {
                    continue;
                }
                triangulation.removeEdge(edge);
            }
            // create new triangles
            for (Edge edge : edges1)
            {
                // Each boundary edge plus the new vertex makes one triangle. createTriangle throws
                // if a triangle on the same three vertices already exists.
                Triangle triangle = createTriangle(triangulation, vertex, edge.getSource(), edge.getTarget());
                newTriangles.add(triangle);
            }
        }
        return newTriangles;
    }

    /**
     * Linear scan that returns true on the first vertex within EPSILON, and false for an empty
     * collection.
     */
    private boolean containsCoincidentVertex(Collection<Vertex> vertices,
                                             Vertex vertex)
    {
        boolean result = false;
        for (Vertex v : vertices)
        {
            if (GeometryUtils.getDistance(v, vertex) < EPSILON)
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Tests every triangle of the triangulation, so each insertion costs time proportional to the
     * current triangle count. Only the first three vertices of each triangle are read.
     */
    private Set<Triangle> findCircumcircleTriangles(Collection<Triangle> triangles,
                                                    Vertex vertex)
    {
        Set<Triangle> result = new LinkedHashSet<Triangle>();
        IVertexGeometryInfo geometryInfo = GeometryUtils.getGeometryInfo(vertex);
        double x = geometryInfo.getX();
        double y = geometryInfo.getY();
        for (Triangle triangle : triangles)
        {
            Iterator<Vertex> i = triangle.getVertices().iterator();
            geometryInfo = GeometryUtils.getGeometryInfo(i.next());
            double x1 = geometryInfo.getX();
            double y1 = geometryInfo.getY();
            geometryInfo = GeometryUtils.getGeometryInfo(i.next());
            double x2 = geometryInfo.getX();
            double y2 = geometryInfo.getY();
            geometryInfo = GeometryUtils.getGeometryInfo(i.next());
            double x3 = geometryInfo.getX();
            double y3 = geometryInfo.getY();
            if (TriangulationUtils.inCircumcircle(x, y, x1, y1, x2, y2, x3, y3, CIRCLE_EPSILON))
            {
                result.add(triangle);
            }
        }
        return result;
    }

    private void removeTriangleVertices(Triangulation triangulation,
                                        Set<Triangle> newTriangles,
                                        Triangle superTriangle)
    {
        // remove the super-triangle vertices
        Collection<Vertex> vertices = new LinkedHashSet<Vertex>(superTriangle.getVertices());
        // Walks a copy of the corners, so the loop does not run over superTriangle's own vertex
        // collection while vertices are removed.
        for (Vertex vertex : vertices)
        {
            triangulation.removeVertex(vertex);
        }
    }

    /**
     * Handles each structure edge crossed by other triangulation edges. It removes the triangles
     * on the crossing edges and refills the hole with triangles fanned from the structure edge's
     * source.
     */
    private void restoreStructureEdges(Triangulation triangulation,
                                       Set<Triangle> newTriangles,
                                       Collection<Edge> structureEdges)
    {
        // ensure that the correct triangles (edge associated triangles) exists
        for (Edge edge : structureEdges)
        {
            // find crossing edges that connect vertices of structure edge
            Collection<Edge> triangulationEdges = triangulation.getGraph().getEdges();
            Set<Edge> crossEdges = findIntersectingEdges(triangulationEdges, edge);
            // The structure edge is itself in the graph and would otherwise be reported as
            // crossing itself.
            crossEdges.remove(edge);

            // no cross edges exists
            if (crossEdges.isEmpty())
            {
                continue;
            }

            // find all triangles that should be removed due to recreation
            // (keeping structure edges)
            Set<Triangle> candidateTriangles = new LinkedHashSet<Triangle>();
            for (Edge crossEdge : crossEdges)
            {
                IEdgeTriangulationInfo triangulationInfo = TriangulationUtils.getTriangulationInfo(crossEdge);
                candidateTriangles.addAll(triangulationInfo.getTriangles());
            }
            // find exterior edges that shape the polygon hole (the bounding
            // polygon)
            Set<Edge> exteriorEdges = new LinkedHashSet<Edge>();
            for (Triangle triangle : candidateTriangles)
            {
                exteriorEdges.addAll(triangle.getEdges());
            }
            // The hole boundary is every edge of the affected triangles except the crossing ones.
            exteriorEdges.removeAll(crossEdges);

            // remove all candidate triangles
            for (Triangle triangle : candidateTriangles)
            {
                triangulation.removeTriangle(triangle);
            }

            // remove all cross edges
            for (Edge crossEdge : crossEdges)
            {
                // Crossing structure edges are kept as edges; only their triangles are removed.
                if (structureEdges.contains(crossEdge))
                {
                    continue;
                }
                triangulation.removeEdge(crossEdge);
            }

            // create new triangles
            for (Edge exeriorEdge : exteriorEdges)
            {
                Vertex v1 = exeriorEdge.getSource();
                Vertex v2 = exeriorEdge.getTarget();
                // do not create triangle is structure edge exists same vertices
                if (edge.getSource() == v1 || edge.getSource() == v2)
                {
                    continue;
                }
                Edge e1 = v1.findEdge(edge.getSource(), false);
                if (e1 == null)
                {
                    e1 = getOrCreateEdge(triangulation, edge.getSource(), v1);
                }
                Edge e2 = v2.findEdge(edge.getSource(), false);
                if (e2 == null)
                {
                    e2 = getOrCreateEdge(triangulation, edge.getSource(), v2);
                }
                Collection<Triangle> existTriangles = triangulation.findTriangles(e1, e2, edge);
                if (!existTriangles.isEmpty())
                {
                    // triangle is already exists in updated set
                    continue;
                }
                triangulation.addTriangle(e1, e2, exeriorEdge);
            }
        }
    }

    /**
     * The result can include edge itself, which callers drop.
     */
    private Set<Edge> findIntersectingEdges(Collection<Edge> edges,
                                            Edge edge)
    {
        Set<Edge> result = new LinkedHashSet<Edge>();
        for (Edge e : edges)
        {
            if (GeometryUtils.isIntersectedLine(e, edge, false))
            {
                result.add(e);
            }
        }
        return result;
    }

    /**
     * Reusing existing edges makes adjacent triangles share Edge objects, which insertVertices
     * relies on to tell interior edges from boundary ones. Throws RuntimeException if the
     * triangulation already holds a triangle on v1, v2 and v3.
     */
    private Triangle createTriangle(Triangulation triangulation,
                                    Vertex v1,
                                    Vertex v2,
                                    Vertex v3)
    {
        Collection<Triangle> exisTriangles = triangulation.findTriangles(v1, v2, v3);
        if (!exisTriangles.isEmpty())
        {
            throw new RuntimeException();
        }
        Edge e1 = getOrCreateEdge(triangulation, v1, v2);
        Edge e2 = getOrCreateEdge(triangulation, v2, v3);
        Edge e3 = getOrCreateEdge(triangulation, v3, v1);
        return triangulation.addTriangle(e1, e2, e3);
    }

    /**
     * Returns the edge found by v1.findEdge(v2, false) if there is one. Otherwise it adds an edge
     * and gives it geometry info from the caller's factory with empty seeds.
     */
    private Edge getOrCreateEdge(Triangulation triangulation,
                                 Vertex v1,
                                 Vertex v2)
    {
        Edge edge = v1.findEdge(v2, false);
        if (edge != null)
        {
            return edge;
        }
        edge = triangulation.addEdge(v1, v2);
        GeometryUtils.addGeometryInfo(edge, this.geometryInfoFactory, Collections.<String, Object> emptyMap());
        return edge;
    }

    private Vertex createVertex(Triangulation triangulation,
                                double x,
                                double y)
    {
        Vertex result = triangulation.addVertex();
        Map<String, Object> seeds = new HashMap<String, Object>();
        // The X and Y seeds carry the corner coordinates to ownGeometryInfoFactory.
        seeds.put("X", x);
        seeds.put("Y", y);
        GeometryUtils.addGeometryInfo(result, this.ownGeometryInfoFactory, seeds);
        return result;
    }

    /**
     * Releases all resources associated with this {@link Triangulator}.
     */
    @SuppressWarnings("javadoc")
    public void dispose()
    {
        // After this the instance cannot triangulate again, because triangulate dereferences
        // graph.
        this.graph = null;
        this.geometryInfoFactory = null;
        this.ownGeometryInfoFactory = null;
    }
}
