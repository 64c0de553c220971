package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.Segment3D;
import com.miremex.engine.Utilities;
import com.miremex.engine.UtilitiesRandom;
import com.miremex.engine.internal.presentation.HitPoint;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.HitTestUtils;
import com.miremex.engine.internal.presentation.ShapeSVGComponent;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.SVGComponent;

import java.awt.Color;
import java.awt.Paint;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * A shape representing a line.
 */
public class ShapeLine extends Shape3D implements Segment3D {

    private static final long serialVersionUID = 1474417084060224451L;

    /**
     * Not serialized, so it is null after deserialization. It is used only as a fallback in
     * getPresentable when the inherited lookup returns null.
     */
    private transient Presentable contextReference;

    protected Paint paint = ColorConstants.BLACK;
    protected double dx = 50;
    protected double dy = 50;
    protected double dz = 0;
    protected double zHeight = 0;
    protected float lineWidth = 1;
    protected LineStyle lineStyle = LineStyle.LINE_STYLE_SOLID;

    public ShapeLine() {}

    /**
     * Constructs a line shape for presentation space.
     *
     * @param interactive  whether this shape can receive user interaction.
     * @param posX         x position.
     * @param posY         y position.
     * @param color        shape color.
     * @param dx           vector projection over X axis.
     * @param dy           vector projection over Y axis.
     * @param lineWidth    line width.
     * @param lineStyle    line style.
     */
    public ShapeLine(boolean interactive, double posX, double posY,
                     Paint color, double dx, double dy, double lineWidth, LineStyle lineStyle) {
        // The 2D form places the line in the Z=0 plane: posZ, dz and zHeight are all 0.
        this(defaultDrawMode2D, interactive, posX, posY, 0D, color, dx, dy, 0D,
            lineWidth, 0, lineStyle);
    }

    /**
     * Constructs a line for 3D presentation space.
     *
     * @param drawMode       draw mode for the shape.
     * @param interactive    whether the shape can receive user interaction.
     * @param posX           x position.
     * @param posY           y position.
     * @param posZ           z position.
     * @param color          shape color.
     * @param dx             vector projection over X axis.
     * @param dy             vector projection over Y axis.
     * @param dz             vector projection over Z axis.
     * @param lineWidth      line width.
     * @param zHeight        lift the entire shape over the Z plane.
     * @param lineStyle      line style.
     */
    public ShapeLine(ShapeDrawMode drawMode, boolean interactive, double posX, double posY, double posZ,
                     Paint color, double dx, double dy, double dz,
                     double lineWidth, double zHeight, LineStyle lineStyle) {
        setDrawMode(drawMode);
        this.interactive = interactive;
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        this.paint = color;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        // Width is kept as a float, so setLineWidth compares values after the same narrowing.
        // Doubles that differ only beyond float precision count as unchanged.
        this.lineWidth = (float) lineWidth;
        this.zHeight = zHeight;
        this.lineStyle = lineStyle;
    }

    /**
     * The arrow arguments are accepted and ignored; arrows are no longer stored.
     */
    @Deprecated
    public ShapeLine(ShapeDrawMode drawMode, boolean interactive, double posX, double posY, double posZ,
                     Paint color, double dx, double dy, double dz,
                     double lineWidth, double zHeight, LineStyle lineStyle,
                     LineArrowStyle beginArrowStyle, double beginArrowOffset,
                     double beginArrowLength, double beginArrowWidth,
                     LineArrowStyle endArrowStyle, double endArrowOffset,
                     double endArrowLength, double endArrowWidth) {
        setDrawMode(drawMode);
        this.interactive = interactive;
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        this.paint = color;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.lineWidth = (float) lineWidth;
        this.zHeight = zHeight;
        this.lineStyle = lineStyle;
    }

    public void setColor(Color newColor) {
        setColor((Paint) newColor);
    }

    public void setColor(Paint newColor) {
        // Objects.equals lets null be set and compared without failing. Setting an equal paint
        // marks nothing dirty.
        if (Objects.equals(newColor, paint)) {
            return;
        }
        paint = newColor;
        markDirty(PresentationUtils.FLAG_STROKE_COLOR);
    }

    /** Returns color.
     *
     * @return plain color of the shape, or null if texture paint is set.
     * @see #getTexture()
     */
    public Color getColor() {
        // A Texture paint yields null here and a Color yields null from getTexture. Any other
        // Paint type yields null from both.
        return paint instanceof Color ? (Color) paint : null;
    }

    /** Returns texture.
     *
     * @return texture paint of shape, or null if plain color is set.
     * @see #getColor()
     */
    public Texture getTexture() {
        return paint instanceof Texture ? (Texture) paint : null;
    }

    /** Sets end point x coordinate offset relative to start point x position. */
    public void setDx(double newDx) {
        // Exact double comparison. Since NaN never equals itself, setting NaN marks the geometry
        // dirty on every call.
        if (dx == newDx) {
            return;
        }
        dx = newDx;
        markDirty(PresentationUtils.FLAG_GEOMETRY);
    }

    @Override
    public double getDx() {
        return dx;
    }

    /** Sets end point y coordinate offset relative to start point y position. */
    public void setDy(double newDy) {
        if (dy == newDy) {
            return;
        }
        dy = newDy;
        markDirty(PresentationUtils.FLAG_GEOMETRY);
    }

    @Override
    public double getDy() {
        return dy;
    }

    /** Sets end point z coordinate offset relative to start point z position. */
    public void setDz(double newDz) {
        if (dz == newDz) {
            return;
        }
        dz = newDz;
        markDirty(PresentationUtils.FLAG_GEOMETRY);
    }

    @Override
    public double getDz() {
        return dz;
    }

    /** Sets end point X position */
    public void setEndX(double newEndX) {
        // Only the offset is stored, so a later change of posX moves the end point as well. For
        // example, posX 10 and newEndX 60 store dx 50.
        setDx(newEndX - posX);
    }

    @Override
    public double getEndX() {
        return posX + dx;
    }

    /** Sets end point Y position */
    public void setEndY(double newEndY) {
        setDy(newEndY - posY);
    }

    @Override
    public double getEndY() {
        return posY + dy;
    }

    /** Sets end point Z position */
    public void setEndZ(double newEndZ) {
        setDz(newEndZ - posZ);
    }

    @Override
    public double getEndZ() {
        return posZ + dz;
    }

    /**
     * The 3D lift reported to the base class is zHeight, not posZ or dz.
     */
    @Override
    public double getZOffset() {
        return zHeight;
    }

    public void setZHeight(double newZHeight) {
        if (zHeight == newZHeight) {
            return;
        }
        zHeight = newZHeight;
        markDirty(PresentationUtils.FLAG_GEOMETRY);
    }

    public double getZHeight() {
        return zHeight;
    }

    /** Returns random point inside rotated&scaled shape using specified random generator */
    @Override
    public Point randomPointInside(Random random) {
        // The point lies on the segment in local coordinates, then pos, rotation and scale are
        // applied. For example, t 0.5 with dx 50, dy 20 gives local (25, 10).
        final double t = UtilitiesRandom.uniform(random);
        Point p = new Point(t * dx, t * dy, t * dz);
        PresentationUtils.transformPoint(p, posX, posY, posZ, rotation, scaleX, scaleY, scaleZ);
        return p;
    }

    public double length() {
        // Uses the raw offsets, so scale and rotation do not affect the result.
        return Utilities.getLength(dx, dy, dz);
    }

    /** Returns length. */
    @MireMexLegacyAPI
    public double getLength() {
        return length();
    }

    public void setLineWidth(double newLineWidth) {
        // Cast first so the no-op check compares like with like against the stored float.
        final float newwidth = (float) newLineWidth;
        if (newwidth == lineWidth) {
            return;
        }
        lineWidth = newwidth;
        markDirty(PresentationUtils.FLAG_STROKE_WIDTH);
    }

    public double getLineWidth() {
        return lineWidth;
    }

    public void setLineStyle(LineStyle newLineStyle) {
        if (newLineStyle == lineStyle) {
            return;
        }
        lineStyle = newLineStyle;
        // A style change uses the stroke-width flag because the dash array is written in the same
        // attribute block as the width.
        markDirty(PresentationUtils.FLAG_STROKE_WIDTH);
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    /** Does nothing, kept for backward compatibility only. */
    @Deprecated
    public void setBeginArrowStyle(LineArrowStyle beginArrowStyle) {}

    /** Does nothing, kept for backward compatibility only. */
    @Deprecated
    public void setBeginArrowOffset(double beginArrowOffset) {}

    /** Does nothing, kept for backward compatibility only. */
    @Deprecated
    public void setBeginArrowLength(double beginArrowLength) {}

    /** Does nothing, kept for backward compatibility only. */
    @Deprecated
    public void setBeginArrowWidth(double beginArrowWidth) {}

    /** Does nothing, kept for backward compatibility only. */
    @Deprecated
    public void setEndArrowStyle(LineArrowStyle endArrowStyle) {}

    /** Does nothing, kept for backward compatibility only. */
    @Deprecated
    public void setEndArrowOffset(double endArrowOffset) {}

    /** Does nothing, kept for backward compatibility only. */
    @Deprecated
    public void setEndArrowLength(double endArrowLength) {}

    /** Does nothing, kept for backward compatibility only. */
    @Deprecated
    public void setEndArrowWidth(double endArrowWidth) {}

    /** Always returns {@link LineArrowStyle#ARROW_NONE}, kept for backward compatibility only. */
    @Deprecated
    public LineArrowStyle getBeginArrowStyle() {
        return LineArrowStyle.ARROW_NONE;
    }

    /** Always returns 0, kept for backward compatibility only. */
    @Deprecated
    public float getBeginArrowOffset() {
        return 0;
    }

    /** Always returns 0, kept for backward compatibility only. */
    @Deprecated
    public float getBeginArrowLength() {
        return 0;
    }

    /** Always returns 0, kept for backward compatibility only. */
    @Deprecated
    public float getBeginArrowWidth() {
        return 0;
    }

    /** Always returns {@link LineArrowStyle#ARROW_NONE}, kept for backward compatibility only. */
    @Deprecated
    public LineArrowStyle getEndArrowStyle() {
        return LineArrowStyle.ARROW_NONE;
    }

    /** Always returns 0, kept for backward compatibility only. */
    @Deprecated
    public float getEndArrowOffset() {
        return 0;
    }

    /** Always returns 0, kept for backward compatibility only. */
    @Deprecated
    public float getEndArrowLength() {
        return 0;
    }

    /** Always returns 0, kept for backward compatibility only. */
    @Deprecated
    public float getEndArrowWidth() {
        return 0;
    }

    @Override
    public boolean contains(double x, double y) {
        // The test runs in the line's local 2D frame and ignores z. The stroke width sets how
        // close to the segment a point must be.
        double localX = PresentationUtils.inverseTransformX(x, y, posX, posY, rotation, scaleX);
        double localY = PresentationUtils.inverseTransformY(x, y, posX, posY, rotation, scaleY);
        return PresentationUtils.lineContainsPoint(localX, localY, dx, dy, lineWidth);
    }

    @Override
    public ShapeLine clone() {
        return (ShapeLine) super.clone();
    }

    @Override
    protected String getSvgTagName() {
        return "line";
    }

    @Override
    protected void collectSvgAttributes(List<String> names, List<String> values, boolean forClient) {
        super.collectSvgAttributes(names, values, forClient);

        // The dash array depends on both width and style, so both attributes are re-sent together
        // whenever either changes.
        if (hasFlags(PresentationUtils.FLAG_STROKE_WIDTH)) {
            PresentationUtils.addSvgAttribute(names, values, "stroke-width", lineWidth);
            String dashArray = SharedUtils.svgStrokeDashArray(lineWidth, lineStyle);
            PresentationUtils.addSvgAttribute(names, values, "stroke-dasharray", dashArray);
        }

        if (hasFlags(PresentationUtils.FLAG_STROKE_COLOR)) {
            PresentationUtils.addSvgAttribute(names, values, "stroke", paint);
        }
    }

    @Override
    public void postSVGShapeSpecificAttributes(List<String> names, List<String> values, boolean forClient) {
        super.postSVGShapeSpecificAttributes(names, values, forClient);
        // x2 and y2 carry the offsets dx and dy, not the absolute end coordinates getEndX and
        // getEndY.
        PresentationUtils.addSvgAttribute(names, values, "x2", this.getDx());
        PresentationUtils.addSvgAttribute(names, values, "y2", this.getDy());
        PresentationUtils.addSvgAttribute(names, values, "3d-z-height", this.getZHeight());
        PresentationUtils.addSvgAttribute(names, values, "3d-dz", this.getDz());
    }

    @Override
    public Presentable getPresentable() {
        final Presentable res = super.getPresentable();
        // Falls back to the context set through setContextReference_xjal.
        return res != null ? res : contextReference;
    }

    @Deprecated
    @MireMexInternalAPI
    public void setContextReference_xjal(Presentable contextReference) {
        this.contextReference = contextReference;
    }

    private transient LineSvgComponent svgComponent;

    @Override
    @MireMexInternalAPI
    public SVGComponent getSVGComponent() {
        // Created lazily. The field is transient and is cleared by resetSVGComponent, so a fresh
        // component is built on the next call.
        if (svgComponent == null) {
            svgComponent = new LineSvgComponent(this);
        }
        return svgComponent;
    }

    @Override
    public void resetSVGComponent() {
        svgComponent = null;
    }

    private static class LineSvgComponent extends ShapeSVGComponent<ShapeLine> {

        public LineSvgComponent(ShapeLine shape) {
            super(shape);
        }

        /**
         * Tests the local axis-aligned bounding box of the segment, so a diagonal line reports a
         * hit anywhere in that box.
         */
        @Override
        protected boolean isInside(HitPoint hitContext) {
            final double minX;
            final double maxX;
            final double minY;
            final double maxY;
            // Orders the bounds for negative offsets. For example, posX 10 and dx -30 give minX
            // -20 and maxX 10. A zero offset takes the else branch and yields a zero-width box.
            if (shape.dx > 0) {
                minX = shape.posX;
                maxX = shape.posX + shape.dx;
            } else {
                maxX = shape.posX;
                minX = shape.posX + shape.dx;
            }
            if (shape.dy > 0) {
                minY = shape.posY;
                maxY = shape.posY + shape.dy;
            } else {
                maxY = shape.posY;
                minY = shape.posY + shape.dy;
            }
            return HitTestUtils.isInsideRect(hitContext, minX, minY, maxX - minX, maxY - minY,
                shape.rotation, shape.scaleX, shape.scaleY);
        }
    }
}
