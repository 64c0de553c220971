/*
 * Draws a conveyor as the outline of its road segments, stroked at a width taken from
 * MaterialUtilities. The line style depends on the conveyor type read from the library
 * controller's "type" parameter. Direction arrows for each segment follow, and network-port
 * connection ends are drawn at full alpha. update rebuilds the segment outline path and the
 * bounds, and paintFigure strokes that path, so update must run before painting. When the line
 * color is invisible nothing is painted and containsPoint returns false.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.engine.markup.ConveyorType;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.RoadSegment;

import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;

public class ConveyorFigure extends AbstractShapeFigure {

    private Conveyor conveyor;
    private FigureColor lineColor = new FigureColor();

    /**
     * Segment outline in conveyor-local coordinates; it is replaced on every update and disposed
     * in dispose.
     */
    private Path outlinePath;

    public ConveyorFigure(Conveyor presentation) {
        super(presentation);
        this.conveyor = presentation;
    }

    private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet(new String[]{
            "x", "y", "pointlist changed",
            "Connection Source",
            "Connection Target",
            "Line Width", "Line Color", "Line Style", "Width"
    });

    @Override
    public Set<String> getRelevantProperties() {
        return RELEVANT_PROPERTIES;
    }

    /**
     * Strokes the path twice: first solid at getRelativeAlpha(170), then dashed at the caller's
     * alpha, which is restored in between.
     */
    private void drawDashedOutline(Graphics g, float dashLength, float gapLength) {
        //translucent outline
        int alpha = g.getAlpha();
        g.setAlpha(getRelativeAlpha(170));
        g.drawPath(outlinePath);
        //draw dashed line
        g.setAlpha(alpha);
        g.setLineStyle(SWT.LINE_CUSTOM);
        g.setLineDash(new float[]{dashLength, gapLength});
        g.setLineWidthFloat((float) getLineWidth());
        g.drawPath(outlinePath);
    }

    @Override
    protected void paintFigure(Graphics g) {
        if (!lineColor.isVisible()) return;

        // The pushed state keeps the translation and line settings from reaching the connection
        // ends, which are painted after popState.
        g.pushState();
        g.setAntialias(SWT.ON);
        g.translate((float) conveyor.getX(), (float) conveyor.getY());

        g.setLineJoin(SWT.JOIN_ROUND);
        g.setLineStyle(SWT.LINE_SOLID);

        double lineWidth = getLineWidth();
        g.setLineWidthFloat((float)lineWidth);
        lineColor.setForeground(g);

        float lengthFactor = 1.2f;
        //keep dashes from degenerating to zero length
        float dashLength = Math.max((float) (lineWidth / 10), 0.001f);
        float gapLength = dashLength;

        ConveyorType type;
        // Uses a "type" parameter (findAny) and maps its code with valueOf. A missing parameter
        // gives ROLLER, and so does any exception thrown during the lookup, such as a code with no
        // matching constant.
        try {
            type = conveyor.getLibraryController().getParamNameValues().stream()
                    .filter(param -> ("type").equals(param.getName()))
                    .findAny()
                    .map(OMParamNameValue::getValue)
                    .map(ICodeValue::getCode)
                    .map(ConveyorType::valueOf)
                    .orElse(ConveyorType.CONVEYOR_TYPE_ROLLER);
        } catch (Exception exc) {
            type = ConveyorType.CONVEYOR_TYPE_ROLLER;
        }

        switch (type) {
            case CONVEYOR_TYPE_ROLLER:
                drawDashedOutline(g, lengthFactor * dashLength, lengthFactor * gapLength);
                break;
            case CONVEYOR_TYPE_CELL:
                drawDashedOutline(g, 8 * dashLength, gapLength);
                break;
            // Belt and any other type get a plain solid stroke.
            case CONVEYOR_TYPE_BELT:
            default:
                g.drawPath(outlinePath);
                break;
        }
        drawSegmentArrows(g, lineWidth);
        g.popState();

        // draw connection ends
        if (getAlpha() == 255) {
            paintConnectionEnd(g, conveyor.getSource());
            paintConnectionEnd(g, conveyor.getTarget());
        }
    }

    private void paintConnectionEnd(Graphics g, IConnectable connectable) {
        // Only NetworkPort ends are painted; other connectables are ignored.
        if (connectable instanceof NetworkPort) {
            DrawUtilities.paintFigure(g, (OMAbstractModelElement) connectable);
        }
    }

    private void drawSegmentArrows(Graphics g, double lineWidth) {
        g.setLineJoin(SWT.JOIN_MITER);
        g.setLineStyle(SWT.LINE_SOLID);

        Color arrowForeground = g.getForegroundColor();
        Color arrowBackground = arrowForeground;
        int alpha = 100;

        // add white background to arrows if segment is large
        if (lineWidth > 5) {
            g.setLineWidth(2);
            arrowForeground = ColorConstants.white;
            arrowBackground = ColorConstants.lightGray;
            alpha = 255;
        }

        for (RoadSegment segment : conveyor.getSegments()) {
            DrawUtilities.drawConveyorSegmentArrow(g, segment, 1, ModelUtilities.isConveyorReversible(conveyor), arrowForeground, arrowBackground, alpha);
        }
    }

    private double getLineWidth() {
        return MaterialUtilities.getWidthInPixels(conveyor);
    }

    @Override
    public boolean containsPoint(double x, double y, int threshold) {
        if (lineColor.isVisible()) {
            // The hit tolerance grows by half the conveyor width, so threshold 3 with width 10
            // gives 8.
            double offsetWidth = threshold + getLineWidth() / 2;
            return RoadSegmentUtilities.containsPoint(conveyor, x, y, offsetWidth);
        }
        return false;
    }

    @Override
    public void update() {
        lineColor.createColor(this, conveyor.getLineColor(), conveyor.getLineMaterial());

        // The old path is disposed before replacement; the new path holds the segments in local
        // coordinates.
        Utilities.dispose(outlinePath);
        outlinePath = new Path(null);

        List<? extends RoadSegment> segments = conveyor.getSegments();

        DrawUtilities.addSegmentsToPath(outlinePath, segments, 1);
        Utilities.findBoundsOfPath(bounds, outlinePath);

        // The margin is half the width but at least 4, so width 20 gives 10 and width 6 gives 4.
        // The bounds are then shifted from local to conveyor coordinates.
        double offset = Math.max(4, getLineWidth() / 2);
        bounds.expand(offset, offset);

        bounds.translate(conveyor.getX(), conveyor.getY());
    }

    @Override
    public void dispose() {
        // The outline path is released after the superclass cleanup.
        super.dispose();
        Utilities.dispose(outlinePath);
    }
}
