/*
 * Holds the stroke and fill state shared by bordered shapes: stroke paint, fill paint, stroke
 * width, dash style and an extrusion height. Each setter returns early on a value equal to the
 * current one and otherwise stores it and marks a dirty flag. collectSvgAttributes later writes
 * only the attributes whose flags hasFlags reports, so a field must change through its setter to
 * reach SVG output. getPresentable falls back to a separately set context reference when the
 * superclass returns null.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.UtilitiesRandom;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.awt.Paint;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * An abstract shape class representing a shape with a line border and transparent or filled internals.
 */
public abstract class ShapeLineFill extends Shape3D {

    private static final long serialVersionUID = 3488565140381385962L;

    /**
     * Transient, so it is not serialized and comes back null after deserialization until set
     * again.
     */
    private transient Presentable contextReference;

    protected Paint lineColor = ColorConstants.BLACK;
    /**
     * A null fill is the default, and both getFillColor and getFillTexture return null then.
     */
    protected Paint fillColor = null;
    protected float lineWidth = 1;
    protected LineStyle lineStyle = LineStyle.LINE_STYLE_SOLID;
    protected double zHeight = 0;

    public void setLineColor(Color newLineColor) {
        setLineColor((Paint) newLineColor);
    }

    public void setLineColor(Paint newLineColor) {
        if (Objects.equals(newLineColor, lineColor)) {
            return;
        }
        lineColor = newLineColor;
        markDirty(PresentationUtils.FLAG_STROKE_COLOR);
    }

    /**
     * Returns null when the stroke paint is a Texture, another Paint type or null; getLineTexture
     * covers the texture case.
     */
    public Color getLineColor() {
        return lineColor instanceof Color ? (Color) lineColor : null;
    }

    public Texture getLineTexture() {
        return lineColor instanceof Texture ? (Texture) lineColor : null;
    }

    public void setFillColor(Color newFillColor) {
        setFillColor((Paint) newFillColor);
    }

    public void setFillColor(Paint newFillColor) {
        if (Objects.equals(newFillColor, fillColor)) {
            return;
        }
        fillColor = newFillColor;
        markDirty(PresentationUtils.FLAG_FILL_COLOR);
    }

    public Color getFillColor() {
        return fillColor instanceof Color ? (Color) fillColor : null;
    }

    public Texture getFillTexture() {
        return fillColor instanceof Texture ? (Texture) fillColor : null;
    }

    public void setLineWidth(double newLineWidth) {
        // Negative widths are rejected before the float cast, while zero is allowed.
        if (newLineWidth < 0) {
            throw new IllegalArgumentException(SharedUtils.formatSafe(ErrorMessages.NEGATIVE_LINE_WIDTH, newLineWidth));
        }
        final float newwidth = (float) newLineWidth;
        // The comparison runs after narrowing to float, so a double that rounds to the stored
        // float, such as 1.00000001 against 1, counts as no change.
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
        // Style marks the stroke-width flag because the dash array written in collectSvgAttributes
        // depends on both width and style.
        markDirty(PresentationUtils.FLAG_STROKE_WIDTH);
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public void setZHeight(double zHeight) {
        if (this.zHeight == zHeight) {
            return;
        }
        this.zHeight = zHeight;
        markDirty(PresentationUtils.FLAG_GEOMETRY);
    }

    public double getZHeight() {
        return zHeight;
    }

    @Override
    public double getZOffset() {
        return zHeight;
    }

    @Override
    Point randomPointInsideImpl(Random random) {
        Point p = randomPointInside(random);
        // Lifts the planar sample by a uniform amount between 0 and zHeight, scaled by scaleZ; for
        // example, zHeight 10 and scaleZ 2 add between 0 and 20.
        p.z += UtilitiesRandom.uniform(0, zHeight, random) * scaleZ;
        return p;
    }

    @Override
    protected void collectSvgAttributes(List<String> names, List<String> values, boolean forClient) {
        super.collectSvgAttributes(names, values, forClient);

        if (hasFlags(PresentationUtils.FLAG_STROKE_WIDTH)) {
            // Width and dash array are written together under one flag, matching setLineStyle's
            // choice of flag.
            PresentationUtils.addSvgAttribute(names, values, "stroke-width", lineWidth);
            String dashArray = SharedUtils.svgStrokeDashArray(lineWidth, lineStyle);
            PresentationUtils.addSvgAttribute(names, values, "stroke-dasharray", dashArray);
        }

        if (hasFlags(PresentationUtils.FLAG_STROKE_COLOR)) {
            PresentationUtils.addSvgAttribute(names, values, "stroke", lineColor);
        }

        if (hasFlags(PresentationUtils.FLAG_FILL_COLOR)) {
            PresentationUtils.addSvgAttribute(names, values, "fill", fillColor);
        }
    }

    @Override
    public void postSVGShapeSpecificAttributes(List<String> names, List<String> values, boolean forClient) {
        super.postSVGShapeSpecificAttributes(names, values, forClient);
        // Written on every call, with no dirty-flag check.
        PresentationUtils.addSvgAttribute(names, values, "3d-z-height", this.getZHeight());
    }

    @Override
    public Presentable getPresentable() {
        final Presentable res = super.getPresentable();
        // The superclass result wins, and contextReference is used only when that result is null.
        return res != null ? res : contextReference;
    }

    @Deprecated
    @MireMexInternalAPI
    public void setContextReference_xjal(Presentable contextReference) {
        this.contextReference = contextReference;
    }

}
