/*
 * An elliptical arc shape built on the oval. It keeps a start angle, a sweep angle, a vertical
 * size dz and a scale aspect on top of the oval's radii and position. Setters mark the geometry
 * dirty only when a value really changes. Random sampling and hit testing work in the arc's local
 * frame and then convert to or from global coordinates. SVG export writes a closed wedge path for
 * the fill, an open path for the stroke and the 3D parameters. A lazily created component decides
 * whether the arc lies inside the visible frame.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.UtilitiesRandom;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.ShapeSVGComponent;
import com.miremex.engine.internal.presentation.SVGComponent;
import com.miremex.engine.internal.presentation.CanvasBounds;

import java.awt.Paint;
import java.util.List;
import java.util.Random;
import java.util.StringJoiner;

public class ShapeArc extends ShapeOval
{

	private static final long serialVersionUID = 5572144571178867357L;

	public ShapeArc(){	}
	
	public ShapeArc(boolean interactive, double posX, double posY,
			double rotation, Paint mainColor, Paint additionalColor,
			double width, double height, double startAngle, double arcAngle,
			double zHeight, LineStyle lineStyle) {
		// Delegates with the default 2D draw mode, and with posZ, scaleAspect and dz all set to 0.
		this(defaultDrawMode2D,interactive, posX, posY, 0, rotation, mainColor, additionalColor,width, height,0,0,startAngle,arcAngle,zHeight,lineStyle);

	}

	public ShapeArc(ShapeDrawMode drawMode, boolean interactive, double posX, double posY,
			double posZ, double rotation, Paint mainColor,
			Paint additionalColor, double width, double height, double scaleAspect, double dz,
			double startAngle, double arcAngle, double zHeight,
			LineStyle lineStyle) {
		super();
		setDrawMode(drawMode);
		this.interactive = interactive;
		this.posX = posX;
		this.posY = posY;
		this.posZ = posZ;
		this.rotation = rotation;
		this.lineColor = mainColor;
		this.fillColor = additionalColor;
		// The width and height arguments are stored unchanged as radiusX and radiusY.
		this.radiusX = width;
		this.radiusY = height;
		this.scaleAspect = scaleAspect;
		this.angleStart = startAngle;
		this.angle = arcAngle;
		this.dz = dz;
		this.zHeight = (float)zHeight;
		this.lineStyle = lineStyle;
	}

	/**
	 * Sets the starting angle in radians.
	 */
	public void setAngleStart(double startAngle)
	{
		// Returning early on an equal value means that repeated sets with the same angle never
		// raise GEOMETRY_FLAG, so no geometry refresh follows.
		if (startAngle == angleStart) return;
		this.angleStart = startAngle;
		markDirty(PresentationUtils.GEOMETRY_FLAG);
	}

	/**
	 * Returns the starting angle in radians.
	 */
	public double getAngleStart()
	{
		return angleStart;
	}

	/**
	 * Sets the arcAngle angle in radians.
	 */
	public void setAngle(double arcAngle)
	{
		if (arcAngle == angle) return;
		this.angle = arcAngle;
		markDirty(PresentationUtils.GEOMETRY_FLAG);
	}

	/**
	 * Returns the  arcAngle angle in radians.
	 */
	public double getAngle()
	{
		return angle;
	}

	/**
	 * Sets the vertical size of 3d arc. 0 by default.
	 */
	public void setDz(double dz)
	{
		if (dz == this.dz) return;
		this.dz = dz;
		markDirty(PresentationUtils.GEOMETRY_FLAG);
	}

	/**
	 * Returns the vertical size of 3d arc (dz).
	 */
	public double getDz()
	{
		return dz;
	}	

	@Override
	public Point randomPointInside(Random rng)
	{
		// The angle is drawn between angleStart and angleStart + angle. The radial fraction is the
		// square root of a uniform draw, which spreads points evenly over the area instead of
		// crowding them near the centre. A draw of 0.25, for example, gives d = 0.5.
		double theta = UtilitiesRandom.uniform(angleStart, angleStart + angle, rng);
		double d = Math.sqrt(UtilitiesRandom.uniform(rng));
		Point tmpPoint = new Point(d * radiusX * Math.cos(theta), d * radiusY * Math.sin(theta), posZ);
		// The local point, scaled by the radii, is moved into global coordinates using the shape's
		// position, rotation and scale.
		PresentationUtils.localToGlobal(tmpPoint, posX, posY, rotation, scaleX, scaleY);
		return tmpPoint;
	}

	@Override
	public boolean contains(double x, double y)
	{
		// The global point is first mapped into the arc's unrotated, unscaled local frame, so the
		// arc test only needs the radii and the angles.
		return PresentationUtils.arcContains(PresentationUtils.toLocalX(x, y, posX, posY, rotation, scaleX),
				PresentationUtils.toLocalY(x, y, posX, posY, rotation, scaleY), radiusX, radiusY, angleStart, angle);
	}

	@Override
	public ShapeArc clone() {return  (ShapeArc) super.clone();}

	@Override
	protected String getSvgTagName()
	{
		return "ShapeArc";
	}

	@Override
	public void postSVGShapeSpecificAttributes(List<String> attribKeys, List<String> attribVals, boolean skipTextAttribs)
	{
        // The sweep is reduced modulo 2π and keeps its sign. A sweep of 2π gives a ≈ 0, and a
        // sweep of 3π/2 stays 3π/2.
        double a = getAngle() % (Math.PI * 2);
        final double angleStart = getAngleStart();
        final double angleEnd = (angleStart + getAngle());
        final double rx = getRadiusX();
        final double ry = getRadiusY();
        final double startX = rx * Math.cos(angleStart);
        final double startY = ry * Math.sin(angleStart);
        final double endX = rx * Math.cos(angleEnd);
        final double endY = ry * Math.sin(angleEnd);
        // The fill path starts at the centre (0 0) and draws a line to the start point, so
        // together with the closing Z it forms a pie wedge. The stroke path starts at the start
        // point and covers the curve only.
        String svgArcTillStartPoint = "M0 0 L " + SVGUtils.svgNumberFormat(startX) + " " + SVGUtils.svgNumberFormat(startY) + " ";
        String svgArcFromStartPoint = "M" + SVGUtils.svgNumberFormat(startX) + " " + SVGUtils.svgNumberFormat(startY) + " ";
        String svgArcTillEndPoint = "A " + SVGUtils.svgNumberFormat(rx) + " " + SVGUtils.svgNumberFormat(ry) + " ";
        // A full turn is detected when the reduced sweep is within 1e-10 of zero. The check
        // |angle| > π keeps a zero sweep out of this case.
        boolean boundaryCase = Math.abs(a) < 1e-10 && Math.abs(getAngle()) > Math.PI;
        // A full circle is drawn as two half arcs, since start and end points coincide
        if(boundaryCase)
        {
        	// The first half arc ends at the point opposite the start (-startX, -startY), and the
        	// second half arc returns to the start point.
        	svgArcTillEndPoint += "0 1 1 " + SVGUtils.svgNumberFormat(-startX) + " " + SVGUtils.svgNumberFormat(-startY) + " "+
        	"A " + SVGUtils.svgNumberFormat(rx) + " " +
        	SVGUtils.svgNumberFormat(ry) + " 0 1 1 " + SVGUtils.svgNumberFormat(startX)+ " " +
                    SVGUtils.svgNumberFormat(startY)+" ";
        }
        else
        {
            // The large-arc flag is 1 when |a| > π, and the sweep flag is 1 when a > 0. For
            // example, a = π/2 gives "0 0 1 endX endY", and a = 3π/2 gives "0 1 1 endX endY".
            svgArcTillEndPoint += "0 " + (Math.abs(a) > Math.PI? "1 " : "0 ") + (a > 0 ? "1 " : "0 ") + SVGUtils.svgNumberFormat(endX) + " " + SVGUtils.svgNumberFormat(endY) + " ";
        }
        svgArcTillStartPoint += svgArcTillEndPoint;
        svgArcFromStartPoint += svgArcTillEndPoint;
        PresentationUtils.addSvgAttribute(attribKeys,attribVals,"data-fill", svgArcTillStartPoint + "Z");
        PresentationUtils.addSvgAttribute(attribKeys,attribVals,"data-stroke", svgArcFromStartPoint);
        PresentationUtils.addSvgAttribute(attribKeys, attribVals, "3d-dz", getDz());
        PresentationUtils.addSvgAttribute(attribKeys,attribVals, "3d-z-height", getZHeight());
        // 3d-arc holds radiusX, radiusY, the negated start angle and the negated sweep, joined by
        // commas.
        StringJoiner sj = new StringJoiner(",");
        sj.add(SVGUtils.svgNumberFormat(getRadiusX()));
        sj.add(SVGUtils.svgNumberFormat(getRadiusY()));
        sj.add(SVGUtils.svgNumberFormat(-getAngleStart()));// angle is reversed in SVG
        sj.add(SVGUtils.svgNumberFormat(-getAngle()));// -//-
        PresentationUtils.addSvgAttribute(attribKeys,attribVals, "3d-arc", sj);
    }

    private static class ArcComponent extends ShapeSVGComponent<ShapeArc>
    {
        public ArcComponent(ShapeArc shape)
        {
            super(shape);
        }

        @Override
        protected boolean isInsideFrame(CanvasBounds rect)
        {
            // Culling uses a square around the centre: the larger radius times the larger scale.
            // With radii 10 and 20 and scales 1 and 2, the margin is 40, so a centre at x = -30
            // still counts as inside a frame whose minX is 0.
            final double radius = Math.max(getShape().getRadiusX(), getShape().getRadiusY()) * Math.max(getShape().getScaleX(), getShape().getScaleY());
            final double cX = getShape().getX();
            final double cY = getShape().getY();
            return (cX > rect.getMinX() - radius && cX < rect.getMaxX() + radius && cY > rect.getMinY() - radius && cY < rect.getMaxY() + radius);
        }
    }
    /**
     * The field is transient, so it is recreated on the first getSVGComponent call after
     * deserialization or cloning leaves it null.
     */
    private transient ArcComponent svgComponent2;
    @Override
    @MireMexInternalAPI
    public SVGComponent getSVGComponent()
    {
        if(svgComponent2 == null)
        {
            svgComponent2 = new ArcComponent(this);
        }
        return svgComponent2;
    }
	
	// Fields:
	/**
	 * Stores the last arc's start angle in radians.
	 */
	protected double angleStart = 0;

	/**
	 * Stores the last arc's angle in radians.
	 */
	protected double angle = Math.PI/2;

	
	/**
	 * Stores the constant parameter of the 
	 * last  arc's vertical size.
	 */
	protected double dz = 0;

	/**
	 * Stores the scale aspect given at creation.
	 */
	protected double scaleAspect = 0;
}
