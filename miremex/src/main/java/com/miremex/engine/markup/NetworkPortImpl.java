/*
 * A network node that sits at one end of a single path and reads its location from that path
 * instead of storing its own. Every position query first checks whether this node is the path's
 * source: if so it reads the path's start point or position, otherwise its end. Pairing with
 * another markup port is kept two-way, because each side calls setPairedPort on the other, and any
 * previous partner is unpaired first. Line color and texture setters do nothing, and their getters
 * return null.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Paint;
import java.util.Random;

/**
 * @exclude Not for public use!
 */
@MireMexInternalAPI
public class NetworkPortImpl extends Node implements AbstractPositionalMarkup, NetworkPort {

    private static final long serialVersionUID = -2571589280858880987L;

    /**
     * One of pair of linked network ports
     */
    private transient MarkupPort pairedPort;

    /**
     * Passes no fill and the given path end as the only initial connection, so the Node
     * constructor adds it and registers this node as that path's source or target.
     */
    @MireMexInternalAPI
    public NetworkPortImpl(Agent owner, ShapeDrawMode draw, boolean show, PathEnd<Path> path) {
        super(owner, draw, show, null, path);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setPairedPort(MarkupPort port) {
        // This early return ends the mutual calls: once the partner calls back with this port, the
        // field already matches and the method returns.
        if (pairedPort == port)
            return;
        // Warns only when a different non-null port replaces an existing partner; unpairing with
        // null stays silent.
        if ((pairedPort != null) && (port != null))
            owner.warning(ErrorMessages.PORT_ALREADY_PAIRED, getFullName(), pairedPort.getFullName());
        if (pairedPort != null) {
            MarkupPort oldPort = pairedPort;
            pairedPort = null; //prevent endless recursion
            // When the old partner unpairs itself, it calls setPairedPort(null) back on this port,
            // which returns at once because the field was cleared first.
            oldPort.setPairedPort(null);
        }
        pairedPort = port;
        // The partner's callback with this port returns at the equality check, because this field
        // is set before the call.
        if (pairedPort != null)
            pairedPort.setPairedPort(this);
    }

    @Override
    public MarkupPort getPairedPort() {
        return pairedPort;
    }

    @Override
    public void addConnection(Path connection, PathEndType endType) {
        // The count is checked before adding, so the warning fires only when two connections
        // already exist. It names the first connection, and the path is still added afterwards.
        if (this.getConnectionsCount() > 1)
            owner.warning(ErrorMessages.TOO_MANY_CONNECTIONS, getFullName(), getConnection(0).getFullName());
        super.addConnection(connection, endType);
    }

    Path getSingleConnection ()
    {
        // Makes sure the node is initialized before reading. With an empty list, get(0) throws
        // IndexOutOfBoundsException.
        this.ensureInitialized();
        return getConnection(0);
    }

    PathEndType getEndType() {
        // Compares by identity with the path's source; any other case yields END.
        return (getSingleConnection().getSource() == this)
            ? PathEndType.BEGIN
            :PathEndType.END;
    }

    @Override
    public double getX() {
        return getXYZ().getX();
    }

    @Override
    public double getY() {
        return getXYZ().getY();
    }

    @Override
    public Point getXYZ() { return getXYZ(null); }

    public Point getXYZ(Point retVal) {
        // retVal is handed straight to the path's start or end point getter; getXYZ() passes null
        // and leaves allocation to the path.
        return (getEndType() == PathEndType.BEGIN)
            ? getSingleConnection().getStartPoint(retVal)
            : getSingleConnection().getEndPoint(retVal);
    }

    public Position getPosition() {
        return getPosition(null);
    }

    public Position getPosition(Position retVal) {
        return (getEndType() == PathEndType.BEGIN)
                ? getSingleConnection().getStartPosition(retVal)
                : getSingleConnection().getEndPosition(retVal);
    }

    @Override
    public Point randomPointInside(Random source, Point retVal) {
        // A port is a single point, so the random source is ignored and the port's own location is
        // returned.
        return getXYZ(retVal);
    }

    @Override
    public Position getPosition(int idx, int total, Position retVal) {
        // idx and total are ignored, so every slot gets the same position at the port.
        return getPosition(retVal);
    }

    @Override
    public double getNearestPoint(double x, double y, Point workingPoint) {
        Point p = getXYZ(workingPoint);
        // Passing the point's own z makes the z difference zero, so this is the squared planar
        // distance rather than a point.
        return p.distanceSq(x, y, p.z);
    }

    @Override
    public double getNearestPoint(double x, double y, double z, Point workingPoint) {
        return getXYZ(workingPoint).distanceSq(x, y, z);
    }

    @Override
    public boolean contains(double x, double y) {
        Point location = getXYZ();
        // Exact double comparison: only the port's exact x and y count as inside.
        return location.x == x && location.y == y;
    }

    @Override
    public double getZ() {
        return getXYZ().getZ();
    }

    /**
     * Ports draw no line of their own, so both line color setters ignore their argument.
     */
    @Override
    public void setLineColor(Color lineColor) {
    }

    @Override
    public void setLineColor(Paint paint) {

    }

    @Override
    public Color getLineColor() {
        return null;
    }

    @Override
    public Texture getLineTexture() {
        return null;
    }
}
