/*
 * Abstract base for network nodes. It holds the connected paths, a fill paint, a speed limit, and
 * a material-library descriptor created at initialization. addConnection records each path once
 * and makes this node the path's source or target. distanceBetween and
 * getTransferPositionByPercent later use that source test to pick which end of each path touches
 * the node. Speed settings can only change before initialization and are stored in metres per
 * second. Transporter queries go to the descriptor and return empty results until it exists.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtAgentContinuous;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.markup.material_handling.INodeDescriptor;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class Node extends NetworkMarkupElement implements INode<Node, Path>, LevelMarkup, INodeDescriptor<Agent> {
    private static final long serialVersionUID = 9183594137897016975L;

    static final PathEnd<Path>[] NO_ENDS = new PathEnd[0];

    /**
     * Insertion order matters: getConnection(0) and getOtherConnection read the first entries.
     */
    transient ArrayList<Path> connections = new ArrayList<>();

    Paint fillPaint = null;

    NodeCollection<Node> nodeSet = new NodeCollection<>();

    /**
     * Stays null until doInitialize runs; the transporter methods check for that.
     */
    private INodeDescriptor<Agent> descriptor;

    private boolean limitSpeed = false;
    /**
     * Held in metres per second; getMaxSpeed converts it to the caller's units.
     */
    private double maxSpeed = 10;

    public Node() { }

    public Node(Agent owner) {
        super(owner);
    }

    @SafeVarargs
    @Deprecated
    public Node(Agent owner, ShapeDrawMode draw, boolean show, Paint fillColor,
                PathEnd<Path> ... initialConnections) {
        // Delegates with the speed limit off and a maximum speed of 10 metres per second.
        this(owner, draw, show, fillColor, false, 10, initialConnections);
    }

    @SafeVarargs
    @Deprecated
    public Node(Agent owner, ShapeDrawMode draw, boolean show, Paint fillColor, boolean limitSpeed, double maxSpeed,
                PathEnd<Path> ... initialConnections) {
        super(owner, draw, show);
        this.fillPaint = fillColor;
        connections.ensureCapacity(initialConnections.length);
        for (PathEnd<Path> end : initialConnections) {
            // Goes through the overridable addConnection, so subclass checks such as the port's
            // connection warning run during construction.
            addConnection(end.getPath(), end.getType());
        }
        // These are assigned directly, not through setMaxSpeed, so maxSpeed is taken as metres per
        // second and the initialization check is skipped.
        this.limitSpeed = limitSpeed;
        this.maxSpeed = maxSpeed;
    }

    @MireMexInternalAPI
    public INodeDescriptor<Agent> getMaterialLibraryDescriptor() {
        return descriptor;
    }

    @Override
    void setDefaultFill() {
        setFillColor(UtilitiesColor.red);
    }

    @Override
    public void addConnection(Path connectionPath, PathEndType endType) {
        // Duplicate test uses equals. A repeated path is neither added again nor re-registered as
        // source or target.
        if (connections.contains(connectionPath)) return;

        connections.add(connectionPath);

        // Any end type other than BEGIN makes this node the path's target.
        if (endType == PathEndType.BEGIN)
            connectionPath.setSource(this);
        else
            connectionPath.setTarget(this);
    }

    /**
     * Drops the path from the list only; the path's source or target reference is left as it was.
     */
    boolean removeConnection(Path path) {
        return connections.remove(path);
    }

    public boolean isLimitSpeed() {
        return limitSpeed;
    }

    public void setLimitSpeed(boolean limitSpeed) {
        // Throws if the node is already initialized, so speed limits are fixed once the network is
        // built.
        this.ensureNotInitialized();

        this.limitSpeed = limitSpeed;
    }

    public double getMaxSpeed(SpeedUnits units) {
        return AgentConstants.MPS.convertTo(maxSpeed, units);
    }

    public void setMaxSpeed(double value, SpeedUnits units) {
        this.ensureNotInitialized();

        // The value is converted into metres per second before storing, whatever units were given.
        maxSpeed = units.convertTo(value, AgentConstants.MPS);
    }

    @Override
    void doInitialize() {
        super.doInitialize();

        // Creates the descriptor; before this, getTransporters returns an empty list and
        // getNumberOfTransporters returns 0.
        descriptor = IMaterialLibraryDescriptorFactory.create(INodeDescriptor.class, true);

        // Releases spare list capacity once construction-time additions are done.
        connections.trimToSize();
    }

    public abstract double getZ();

    @Override
    final public int getConnectionsCount() {
        return connections.size();
    }

    @Override
    final public Path getConnection(int index) {
        return connections.get(index);
    }

    @Override
    @MireMexInternalAPI
    final public double getTransferDistance(Path pFrom, Path pTo) {
        return distanceBetween(pFrom, pTo, null, null);
    }

    double distanceBetween(Path pFrom, Path pTo, Point pf, Point pt) {
        // For each path, takes the start point if this node is its source, otherwise the end
        // point. pf and pt are passed through as reusable outputs.
        Point p1 = (pFrom.getSource() == this) ? pFrom.getStartPoint(pf) : pFrom.getEndPoint(pf);
        Point p2 = (pTo.getSource() == this) ? pTo.getStartPoint(pt) : pTo.getEndPoint(pt);
        // Planar distance: any z difference between the two path ends is ignored.
        return p1.distance2D(p2);
    }

    Path getOtherConnection(Path connection) {
        // Returns the first connection unless that is the given one, in which case it returns the
        // second, or null if there is only one. With three or more connections only the first two
        // are ever returned, and an empty list throws.
        Path other = connections.get(0);
        if (connection == other) {
            return (connections.size() == 1) ? null : connections.get(1);
        } else {
            return other;
        }
    }

    public abstract void setLineColor(Color color);

    @Override
    public abstract void setLineColor(Paint paint);

    @Override
    public abstract Color getLineColor();

    @Override
    public abstract Texture getLineTexture();

    public void setFillColor(Color fillColor) { setFillColor((Paint) fillColor); }

    @Override
    public void setFillColor(Paint paint) {
        // Objects.equals accepts null, and an unchanged paint leaves the FILL flag untouched.
        if (Objects.equals(paint, fillPaint))
            return;
        this.fillPaint = paint;

        // The flag makes collectAttributes include the fill attribute.
        setFlag(PresentationUtils.FILL);
    }

    @Override
    public Color getFillColor() {
        // The paint may be a Color or a Texture; each getter returns null for the other kind and
        // for any other Paint.
        return (fillPaint instanceof Color) ? (Color)fillPaint : null;
    }

    @Override
    public Texture getFillTexture() {
        return (fillPaint instanceof Texture) ? (Texture)fillPaint : null;
    }

    @Override
    @MireMexInternalAPI
    public Position getTransferPositionByPercent(Path pFrom, Path pTo, double pct, Position retVal) {
        if (retVal == null)
            retVal = new Position();

        double x1, y1, x2, y2;
        // retVal is reused as scratch for both endpoints before its final values are written.
        if (pFrom.getSource() == this) {
            pFrom.getStartPoint(retVal);
        } else {
            pFrom.getEndPoint(retVal);
        }
        x1 = retVal.x;
        y1 = retVal.y;

        if (pTo.getSource() == this) {
            pTo.getStartPoint(retVal);
        } else {
            pTo.getEndPoint(retVal);
        }
        x2 = retVal.x;
        y2 = retVal.y;

        // x2 and y2 now hold the direction vector from the incoming end to the outgoing end.
        x2 -= x1;
        y2 -= y1;

        // Linear interpolation: from (0,0) to (10,4) with pct 0.5 gives (5,2), with rotation
        // atan2(4,10). z comes from the node, not from the path ends.
        retVal.x = x1 + pct*x2;
        retVal.y = y1 + pct*y2;
        retVal.z = this.getZ();
        retVal.rotation = Math.atan2(y2, x2); // rotation in the XY plane, in radians
        retVal.verticalRotation = 0.;
        addZOffset(retVal);
        return retVal;
    }

    NodeCollection<Node> getNodeSet() {
        return nodeSet;
    }

    @Override
    protected void collectAttributes(List<String> attrsTo, List<String> valuesTo) {
        super.collectAttributes(attrsTo, valuesTo);

        // Fill is written only after setFillColor has changed it and set the flag.
        if (hasFlag(PresentationUtils.FILL)) {
            PresentationUtils.addAttribute(attrsTo, valuesTo, "fill", fillPaint);
        }
    }

    @MireMexInternalAPI
    @Override
    final public Class<? extends ExtAgentWithSpatialMetrics> getCompatibleAgentExtensionClass() {
        return ExtAgentContinuous.class;
    }

    // region Implementation of INodeDescriptor

    @Override
    public List<Agent> getTransporters() {
        return descriptor == null ? Collections.emptyList() : descriptor.getTransporters();
    }

    @Override
    public int getNumberOfTransporters() {
        return descriptor == null ? 0 : descriptor.getNumberOfTransporters();
    }

    @Override
    public Agent getTransporter(int idx) {
        // With no descriptor, any index is out of range, which matches the count of 0.
        if (descriptor == null)
            throw new IndexOutOfBoundsException();

        return descriptor.getTransporter(idx);
    }

    // endregion
}
