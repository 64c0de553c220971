/*
 * Models a gate as a line segment from (x, y) to (x + dx, y + dy) on a level, which can be paired
 * with another port. Initialization and every coordinate setter recompute the cached left end,
 * right end and centroid. When paired with another LevelGate of a different real length, the right
 * end is shortened so that both gates match the shorter one. Pairing is kept symmetric by
 * setPairedPort calling back into the other port. The gate also supplies hit tests against the
 * segment, a bounding rectangle and SVG attributes.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Utilities;
import com.miremex.engine.UtilitiesMath;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.List;

public class LevelGate extends AbstractLevelMarkup implements AbstractPositionalMarkup, HasBoundingRectangle, MarkupPort
{
    /**
     * Default SVID
     */
    private static final long serialVersionUID = 773154564518175604L;

    /**
     * Start point and offset to the end point, in the space's pixel units; updateGeometry converts
     * them to meters.
     */
    protected double x;
    protected double y;
    protected double dx;
    protected double dy;
    protected Color color = UtilitiesColor.markupDefaultMaterialHandling;

    /**
     * The other end of a two-way link; setPairedPort keeps both sides pointing at each other.
     */
    protected MarkupPort pairedPort;
    
    /**
     * Cached geometry, null until doInitialize or a setter calls updateGeometry; right may be
     * shorter than (x + dx, y + dy) when paired.
     */
    protected Point left;
    protected Point right;
    protected Point centroid;
    
    
    
    public LevelGate()
    {
    }

    public LevelGate(final double x, final double y, final double dx, final double dy)
    {
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
    }

    @MireMexInternalCodegenAPI
    public LevelGate(
        final Agent owner, 
        final ShapeDrawMode zz, 
        final boolean visible,
        final double x, 
        final double y, 
        final double dx, 
        final double dy
    )
    {
        super(owner, zz, visible);
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    void setDefaultFill()
    {
        this.setColor(UtilitiesColor.red);
    }

    @Override
    public double getX()
    {
        return x;
    }
    
    @Override
    @MireMexInternalAPI
    public double getZ() {
        // The height is always 0; the gate takes the z coordinate of its level.
        return 0;
    }

    public void setX(final double x)
    {
        // Requires initialization. The cached left, right and centroid are recomputed here.
        ensureInitialized();
        this.x = x;
        updateGeometry();
    }

    @Override
    public double getY()
    {
        return y;
    }

    public void setY(final double y)
    {
        ensureInitialized();
        this.y = y;
        updateGeometry();
    }

    public double getDx()
    {
        return dx;
    }

    public void setDx(final double dx)
    {
        ensureInitialized();
        this.dx = dx;
        updateGeometry();
    }

    public double getDy()
    {
        return dy;
    }

    public void setDy(final double dy)
    {
        ensureInitialized();
        this.dy = dy;
        updateGeometry();
    }

    public Color getColor()
    {
        return this.color;
    }

    public void setColor(final Color color)
    {
        this.color = color;
    }

    @Override
    public Point getXYZ()
    {
        return new Point(x, y);
    }
    
    @Override
    public void setPairedPort(MarkupPort port)
    {
        // Returning early here ends the mutual callback. When A pairs with B, A stores B and calls
        // B.setPairedPort(A); B stores A and calls A.setPairedPort(B), which finds B already
        // stored and returns.
        if (pairedPort == port) {
            // Everything's fine
            return;
        }
        
        // Replacing an existing partner with a different non-null port reports
        // PORT_ALREADY_CONNECTED.
        if (pairedPort != null && port != null)
            // Both ports are not null
            formatError(ErrorMessages.PORT_ALREADY_CONNECTED, getFullName(), pairedPort.getFullName());
        
        if (pairedPort != null) {
            MarkupPort oldPort = pairedPort;
            // The field is cleared before notifying the old partner, so that the partner's
            // callback with null hits the early return instead of recursing.
            pairedPort = null;
            oldPort.setPairedPort(null);
        }
    
        pairedPort = port;
        if (pairedPort != null)
            pairedPort.setPairedPort(this);
        
        // Before initialization, doInitialize computes the geometry later.
        if (initialized)
            updateGeometry();
    }
    
    @Override
    public MarkupPort getPairedPort()
    {
        return pairedPort;
    }
    
    /**
     * Returns true if the entrance is crossed by the (x, y) point
     */
    @Override
    public boolean contains(
            final double x, 
            final double y
    )
    {
        // A tiny squared tolerance, so in effect the point must lie on the segment.
        return containsSq(x, y, 1e-8);
    }
    
    /**
     * Returns true if the entrance is crossed by the (x, y) point
     */
    public boolean contains(
            final double x,
            final double y,
            final double radius
    )
    {
        // The radius is squared so it can be compared with the squared distance without taking a
        // root.
        return containsSq(x, y, UtilitiesMath.sqr(radius));
    }
    
    public boolean containsSq(
            final double x, 
            final double y, 
            final double radiusSq
    )
    {
        ensureInitialized();
        return Utilities.getDistanceFromPointToSegmentSq(
                this.x, this.y,
                this.x + dx, this.y + dy,
                x, y
        ) <= radiusSq;
    }
    
    @Override
    void doInitialize()
    {
        super.doInitialize();
        updateGeometry();
    }

    /**
     * Computes the end points and the centroid; if paired with another gate of a different length,
     * the right end is moved so that the gate length equals the shorter of the two.
     */
    private void updateGeometry()
    {
        this.left = new Point(x, y);
        this.right = new Point(x + dx, y + dy);
        
        if (pairedPort instanceof LevelGate) {
            LevelGate port = (LevelGate) pairedPort;
            
            double distanceMeters = port.getXYZ()
                .distance(new Point(port.getX() + port.getDx(), port.getY() + port.getDy()));
            distanceMeters = port.getSpace().toLengthUnits(distanceMeters, LengthUnits.METER); 
            
            double distanceL = left.distance(right);
            double distanceMetersL = getSpace().toLengthUnits(distanceL, LengthUnits.METER);
            
            // Adjusts only when the two real lengths differ by more than 1e-5 m. For example, a 10
            // m gate paired with an 8 m one keeps its direction, and its right end moves 8 m from
            // the left end.
            if (Math.abs(distanceMeters - distanceMetersL) > 1e-5)
            {
                // Unit direction vector of this gate, scaled below by the shorter length converted
                // back to pixels.
                double dX = (right.x - left.x) / distanceL;
                double dY = (right.y - left.y) / distanceL;
                
                double distanceWorst = Math.min(distanceMetersL, distanceMeters);
                distanceWorst = getSpace().toPixels(distanceWorst, LengthUnits.METER);
                
                right.x = left.x + distanceWorst * dX;
                right.y = left.y + distanceWorst * dY;
            }
        }
        
        // The centroid is the midpoint of the possibly shortened segment.
        double cx = (left.x + right.x) * 0.5;
        double cy = (left.y + right.y) * 0.5;
        this.centroid = new Point(cx, cy);
    }
    
    @MireMexInternalAPI
    public Point getLeft()
    {
        return left;
    }
    
    @MireMexInternalAPI
    public Point getRight()
    {
        return right;
    }
    
    @MireMexInternalAPI
    public Point getCentroid()
    {
        return centroid;
    }
    
    @Override
    @MireMexInternalAPI
    public BoundingRectangle getBoundingRectangle() {
        // Uses the raw offsets, so the rectangle covers the full segment even when pairing has
        // shortened the right end.
        double x0 = x;
        double x1 = x + dx;
        double y0 = y;
        double y1 = y + dy;
        double xmin = Math.min(x0, x1);
        double xmax = Math.max(x0, x1);
        double ymin = Math.min(y0, y1);
        double ymax = Math.max(y0, y1);
        
        return new BoundingRectangle(xmin, ymin, xmax, ymax);
    }

    @Override
    protected String getSvgElementName()
    {
        return "MarkupTargetLine";
    }

    /**
     * The method to append key-value pairs for the given element.
     */
    @Override
    protected void collectAttributes(final List<String> keys, final List<String> values)
    {
        super.collectAttributes(keys, values);
        if (hasFlag(PresentationUtils.FLAG_COLOR))
            PresentationUtils.addAttribute(keys, values, "color", color);
        if (hasFlag(PresentationUtils.FLAG_GEOMETRY)) {
            PresentationUtils.addPosition(keys, values, getX(), getY());
            // The points are relative to the position added above: the origin and the (dx, dy)
            // offset.
            PresentationUtils.addAttribute(keys, values, "points", 
                    SVGUtils.svgNumberFormat(0.0)+","+SVGUtils.svgNumberFormat(0.0) + " " + SVGUtils.svgNumberFormat(dx)+","+SVGUtils.svgNumberFormat(dy));
        }
    }

}
