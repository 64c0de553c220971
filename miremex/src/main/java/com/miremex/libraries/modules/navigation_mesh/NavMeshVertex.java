/*
 * Holds one polygon cell of a navigation mesh together with its links: outgoing and incoming mesh
 * edges, polygon sides, areas, constraints, a network id and a corridor. Mesh code fills these
 * through the protected and package-private adders and setters. The public getters hand out the
 * live edge, side and constraint lists. addEdge files each edge by whether this vertex is its
 * source or its target.
 */
package com.miremex.libraries.modules.navigation_mesh;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Level;
import com.miremex.libraries.modules.core.JTSUtils;
import com.miremex.libraries.modules.level_system.Constraint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.locationtech.jts.geom.Polygon;

/**
 * Represents the vertex of a navigation mesh.
 */
public class NavMeshVertex implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Being static, the counter is shared by all instances and not serialized. Each new vertex
     * takes its current value, so identifiers start at 100 and rise by one per construction.
     */
    private static int nextVertexIdentifier = 100;

    private final int identifier = nextVertexIdentifier++;

    /**
     * Default Java serialization skips the transient fields. Only the identifier, polygon, sides,
     * network id and corridor travel that way.
     */
    @MireMexCustomSerialization
    private final transient NavMesh navMesh;
    private final Polygon polygon;

    @MireMexCustomSerialization
    private final transient List<NavMeshEdge> outgoingEdges = new ArrayList<>();
    @MireMexCustomSerialization
    private final transient List<NavMeshEdge> incomingEdges = new ArrayList<>();

    /**
     * Created lazily by addArea. Null means no areas, which getAreas and isAreaVertex both treat
     * as empty.
     */
    @MireMexCustomSerialization
    private transient List<AreaNode<?>> areas = null;
    @MireMexCustomSerialization
    private transient List<Constraint> constraints = new ArrayList<>();

    /**
     * The graph builder requires exactly three entries here.
     */
    private final List<NavMeshPolygonSide> sides = new ArrayList<>(3);

    private int networkId = -1;
    private NavMeshCorridor corridor;

    protected NavMeshVertex(NavMesh navMesh, Polygon polygon) {
        this.navMesh = navMesh;
        this.polygon = polygon;
    }

    public NavMesh getNavMesh() {
        return navMesh;
    }

    public Level getLevel() {
        return navMesh.getLevel();
    }

    public Polygon getPolygon() {
        return polygon;
    }

    /**
     * Returns the identifier of the network the vertex belongs to.
     * @return vertex's network identifier, or -1 if none was assigned
     */
    public int getNetworkId() {
        return networkId;
    }

    protected void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    /**
     * Returns all sides of the navigation mesh vertex polygon.
     * It includes constrained sides.
     * @return list of polygon sides
     */
    public List<NavMeshPolygonSide> getSides() {
        return sides;
    }

    /**
     * Matching is by identity: the edge is outgoing if this vertex is its source, otherwise
     * incoming if it is its target. An edge touching neither is rejected with an unchecked
     * exception, and a self-loop lands only in outgoing.
     */
    protected void addEdge(NavMeshEdge edge) {
        if (edge.getSource() == this) {
            outgoingEdges.add(edge);
        } else if (edge.getTarget() == this) {
            incomingEdges.add(edge);
        } else {
            throw new RuntimeException();
        }
    }

    void addArea(AreaNode<?> area) {
        if (areas == null) {
            areas = new ArrayList<>();
        }
        areas.add(area);
    }

    public List<NavMeshEdge> getOutgoingEdges() {
        return outgoingEdges;
    }

    @Deprecated
    public List<NavMeshEdge> getIncommingEdges() {
        return getIncomingEdges();
    }

    public List<NavMeshEdge> getIncomingEdges() {
        return incomingEdges;
    }

    @Deprecated
    public NavMeshEdge getIncommingEdge(NavMeshVertex src) {
        return getIncomingEdge(src);
    }

    /**
     * Scans the incoming edges in a linear pass, matching the source by identity. Returns the
     * first match, or null when no edge comes from src.
     */
    public NavMeshEdge getIncomingEdge(NavMeshVertex src) {
        return incomingEdges.stream()
                .filter(edge -> edge.getSource() == src)
                .findFirst()
                .orElse(null);
    }

    /**
     * Same scan over the outgoing edges, matched on the target.
     */
    public NavMeshEdge getOutgoingEdge(NavMeshVertex target) {
        return outgoingEdges.stream()
                .filter(edge -> edge.getTarget() == target)
                .findFirst()
                .orElse(null);
    }

    public NavMeshCorridor getCorridor() {
        return corridor;
    }

    protected void setCorridor(NavMeshCorridor corridor) {
        this.corridor = corridor;
    }

    public boolean contains(double x, double y) {
        return JTSUtils.contains(polygon, x, y);
    }

    /**
     * Identifies whether any areas are assigned to the vertex.
     * @return true if the vertex has at least one area, false otherwise
     */
    public boolean isAreaVertex() {
        return areas != null  && !areas.isEmpty();
    }

    /**
     * Returns areas crossed by the vertex
     * @return areas crossed by the vertex, empty list if none found
     */
    public List<AreaNode<?>> getAreas() {
        // Callers get a read-only view, or an empty list when no area was ever added.
        if (areas == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(areas);
    }

    /**
     * Fetches the list of constraints acting on the vertex.
     * @return vertex's constraints
     */
    public List<Constraint> getConstraints() {
        // Returns the live list, so changes made by the caller affect this vertex.
        return constraints;
    }

    protected void addConstraints(Collection<? extends Constraint> constraints) {
        this.constraints.addAll(constraints);
    }

    protected void addConstraint(Constraint constraint) {
        this.constraints.add(constraint);
    }

    public int getIdentifier() {
        return identifier;
    }

    @Override
    public String toString() {
        return "NavMeshVertex " + identifier + ": " + polygon + "\n\t centroid: " + polygon.getCentroid();
    }

    /**
     * Scans the sides for the one whose neighbour is the given vertex, by identity. Returns null
     * if the two vertices share no side.
     */
    NavMeshPolygonSide findSideTo(NavMeshVertex target) {
        for(NavMeshPolygonSide side : sides) {
            if (side.getNeighbour() == target) {
                return side;
            }
        }
        return null;
    }
}
