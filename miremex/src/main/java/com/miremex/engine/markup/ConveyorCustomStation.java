/*
 * Conveyor station whose footprint is a polygon held in coordinates relative to posX/posY.
 * Vertices are added before initialization, and the polygon is initialized after the node.
 * Geometric queries shift world coordinates into local ones, ask the polygon, and shift the result
 * back. Agent location and entry are handled by a descriptor, while all edge events are ignored.
 * SVG export writes the polygon vertices and one shared z value per vertex.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.material_handling.IConveyorCustomStationDescriptor;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;
import java.util.List;
import java.util.Random;

/**
 * Conveyor station whose shape is defined by a polygon (list of points) and whose agent handling is delegated to a
 * {@link IConveyorCustomStationDescriptor custom station descriptor}.
 */
public class ConveyorCustomStation<T extends Agent> extends ConveyorNode<T> implements IConveyorCustomStationDescriptor<T>
{
    private static final long serialVersionUID = -1432711855918424714L;

    /**
     * Holds the vertices in local coordinates; getCenter, getNearestPoint, randomPointInside and
     * contains all add or subtract posX/posY around it.
     */
    private final Polygon2D polygon = new Polygon2D(this);

    /**
     * Comes from the factory in two constructors and from the argument in the third; agentLocation
     * and onEnter delegate to it.
     */
    private IConveyorCustomStationDescriptor<T> descriptor;


    public ConveyorCustomStation()
    {
        descriptor = IMaterialLibraryDescriptorFactory.create(IConveyorCustomStationDescriptor.class);
    }

    /** @deprecated Use no-argument constructor. */
    @Deprecated
    public ConveyorCustomStation(Agent owner, ShapeDrawMode drawMode, boolean displayed)
    {
        super(owner, drawMode, displayed);
        descriptor = IMaterialLibraryDescriptorFactory.create(IConveyorCustomStationDescriptor.class);
    }

    /** @deprecated Use no-argument constructor. */
    @MireMexInternalAPI
    @Deprecated
    @SafeVarargs
    public ConveyorCustomStation(
        Agent owner,
        ShapeDrawMode drawMode,
        boolean displayed,
        double x,
        double y,
        double z,
        double[] coordX,
        double[] coordY,
        Paint linePaint,
        Paint fillPaint,
        IConveyorCustomStationDescriptor<T> descriptor,
        PathEnd<ConveyorPath<?>>... pathEnds
    )
    {
        super(owner, drawMode, displayed, x, y, z, linePaint, fillPaint, pathEnds);

        this.descriptor = descriptor;
        polygon.setPoints(coordX, coordY);
    }

    /**
     * Adds a vertex to the end of a list of points.
     *
     * @param x x-coordinate of the vertex to add
     * @param y y-coordinate of the vertex to add
     */
    public void addVertex(double x, double y)
    {
        // Vertices can only be added before initialization, since initialize() is called on the
        // polygon in doInitialize.
        ensureNotInitialized();
        polygon.addVertex(x, y);
    }

    /**
     * Returns the center point of the station.
     *
     * @return the center point of the station
     */
    public Point getCenter()
    {
        // The local center is offset by the position; e.g. center (5,5) with pos (100,200) gives
        // (105,205), and z becomes getZ() plus the level and network base.
        Point c = polygon.getCenter(null);
        c.x += posX;
        c.y += posY;
        c.z = getZ();
        addBaseZ(c);
        return c;
    }

    /** @deprecated Does nothing. */
    @Deprecated
    public void setCenter(Point p)
    {
    }

    @Override
    void doInitialize()
    {
        super.doInitialize();
        polygon.initialize();
    }

    @Override
    @MireMexInternalAPI
    public double getTransferDistance(ConveyorPath<?> p1, ConveyorPath<?> p2)
    {
        // Each path uses the end that touches this station: its start if this station is the
        // source, otherwise its end; the distance ignores z.
        Point n1 = p1.getSource() == this ? p1.getStartPoint() : p1.getEndPoint();
        Point n2 = p2.getSource() == this ? p2.getStartPoint() : p2.getEndPoint();
        return n1.distance2D(n2);
    }

    @Override
    public double getNearestPoint(Point source, Point target)
    {
        ensureInitialized();
        double localX = source.x - posX;
        double localY = source.y - posY;
        // The polygon writes the nearest local point into target, which is then shifted back to
        // world x/y with z set to posZ.
        double result = polygon.getNearestPoint(target, localX, localY);
        target.x += posX;
        target.y += posY;
        target.z = posZ;
        return result;
    }

    @Override
    public Point randomPointInside(Random random, Point ip)
    {
        ensureInitialized();
        Point result = polygon.randomPointInside(random, ip);
        toWorldCoordinates(result);
        return result;
    }

    private void toWorldCoordinates(Point p)
    {
        // Unlike getNearestPoint, z here includes the level and network base elevation.
        p.z = getBaseZ() + posZ;
        p.x += posX;
        p.y += posY;
    }

    @Override
    public Position getPosition(int step, int location, Position target)
    {
        // A negative step is clamped to 0 before delegating.
        return super.getPosition(step < 0 ? 0 : step, location, target);
    }

    @Override
    public boolean contains(double x, double y)
    {
        ensureInitialized();
        double localX = x - posX;
        double localY = y - posY;
        return polygon.contains(localX, localY);
    }

    // leading and trailing edges of agents entering or leaving the station trigger no action
    @Override
    void onLeadingEdgeEnter(Agent agent){}

    @Override
    void onTrailingEdgeEnter(Agent agent) {}

    @Override
    void onLeadingEdgeExit(Agent agent) {}

    @Override
    void onTrailingEdgeExit(Agent agent) {}

    @Override
    public ConveyorCustomStationAgentLocation agentLocation(T agent)
    {
        return descriptor.agentLocation(agent);
    }

    @Override
    public void onEnter(T enteredAgent)
    {
        descriptor.onEnter(enteredAgent);
    }

    @Override
    protected String getSvgElementName()
    {
        return "MarkupConveyorCustomStation";
    }

    @Override
    protected void collectAttributes(List<String> names, List<String> values)
    {
        super.collectAttributes(names, values);

        // Points are exported only when the SVG export flag is set; the other attributes come from
        // the superclass.
        if (!hasFlag(PresentationUtils.SVG_EXPORT_FLAG)) return;

        StringBuilder sbPoints = new StringBuilder("");
        for (int i = 0; i < polygon.getNPoints(); i++)
        {
            // Builds "dx,dy " pairs separated by spaces, leaving a trailing space.
            sbPoints.append(SVGUtils.svgNumberFormat(polygon.getPointDx(i)) + "," + SVGUtils.svgNumberFormat(polygon.getPointDy(i)) + " ");
        }
        PresentationUtils.addAttribute(names, values, "points", sbPoints.toString());

        StringBuilder sbZPoints = new StringBuilder("");
        for (int i = 0; i < polygon.getNPoints(); i++)
        {
            // Every vertex gets the same value, the negated render height, so the list length
            // matches the points list.
            sbZPoints.append((SVGUtils.svgNumberFormat(-getRenderHeight())) + " ");
        }

        PresentationUtils.addAttribute(names, values, "3d-points-z", sbZPoints.toString());
    }
}
