/*
 * Holds the drawing settings for a link's connection lines: visibility, color, width, line style,
 * arrow style and arrow location. An instance made through a public constructor is its own common
 * settings, while one made through the package constructor is a per-link copy seeded from a global
 * settings object, which it keeps and returns from getLinkToAgentCommonAnimationSettings.
 * copyFrom_xjal overwrites all six values from another settings object, and setters afterwards
 * change only this instance.
 */
package com.miremex.engine;

import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.presentation.LineArrowStyle;
import com.miremex.engine.presentation.LineStyle;

import java.awt.Color;

public class LinkToAgentAnimationSettingsImpl implements LinkToAgentAnimationSettings {

    private static final long serialVersionUID = 4896827994625708671L;

    /**
     * Points to this object for instances made by the public constructors, or to the global
     * settings a copy was seeded from.
     */
    private LinkToAgentAnimationSettings commonSettings;

    private boolean visible;
    private Color lineColor;
    private double lineWidth;
    private LineStyle lineStyle;
    private LineArrowStyle arrowStyle;
    private double arrowLocation;


    /**
     * Defaults: visible, black, width 1, solid line, no arrow, arrow location 0.9.
     */
    public LinkToAgentAnimationSettingsImpl() {
        this(true, Color.black, 1, LineStyle.LINE_STYLE_SOLID, LineArrowStyle.ARROW_NONE, 0.9);
    }

    public LinkToAgentAnimationSettingsImpl(boolean visible, Color lineColor, double lineWidth, LineStyle lineStyle, LineArrowStyle arrowStyle, double arrowLocation) {
        // Self-reference marks this instance as standalone common settings rather than a copy of
        // another.
        this.commonSettings = this;
        this.visible = visible;
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
        this.lineStyle = lineStyle;
        this.arrowStyle = arrowStyle;
        this.arrowLocation = arrowLocation;
    }

    LinkToAgentAnimationSettingsImpl(LinkToAgentAnimationSettings commonSettings) {
        // When ExceptionFactory.isGlobal does not accept the source, construction fails with
        // IllegalArgumentException before any field is set.
        if (!ExceptionFactory.isGlobal(commonSettings)) {
            throw new IllegalArgumentException("Internal error: animation settings aren't global");
        }
        this.commonSettings = commonSettings;

        // Values are copied once; later changes to the common settings reach this copy only if
        // copyFrom_xjal is called again.
        copyFrom_xjal(commonSettings);
    }


    @Override
    public @MireMexInternalAPI LinkToAgentAnimationSettings getLinkToAgentCommonAnimationSettings() {
        return commonSettings;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public Color getLineColor() {
        return lineColor;
    }

    @Override
    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    @Override
    public double getLineWidth() {
        return lineWidth;
    }

    @Override
    public void setLineWidth(double lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    public LineStyle getLineStyle() {
        return lineStyle;
    }

    @Override
    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }

    @Override
    public LineArrowStyle getArrowStyle() {
        return arrowStyle;
    }

    @Override
    public void setArrowStyle(LineArrowStyle arrowStyle) {
        this.arrowStyle = arrowStyle;
    }

    @Override
    public double getArrowLocation() {
        return arrowLocation;
    }

    @Override
    public void setArrowLocation(double arrowLocation) {
        this.arrowLocation = arrowLocation;
    }


    /**
     * Copies the six values one by one and leaves commonSettings unchanged, so the target keeps
     * its own link to its common settings.
     */
    @Override
    public @MireMexInternalAPI void copyFrom_xjal(LinkToAgentAnimationSettings source) {
        visible = source.isVisible();
        lineColor = source.getLineColor();
        lineWidth = source.getLineWidth();
        lineStyle = source.getLineStyle();
        arrowStyle = source.getArrowStyle();
        arrowLocation = source.getArrowLocation();
    }
}
