/*
 * Draws a group of escalators laid side by side along local y, each a strip along local x made of
 * a lower landing, the stepped span and an upper landing. update() computes a local outline
 * rectangle and the figure bounds. paintFigure() builds balustrades, step lines, cross lines, side
 * lines and a direction arrow per escalator, then strokes the built paths in a fixed order. The
 * outline drives both the dashed frame and containsPoint(), which maps a point back into local
 * coordinates. The balustrade color is created only for solid balustrades and is released by
 * dispose().
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalator;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;

public class EscalatorFigure extends AbstractFigure implements Disposable {

    private EscalatorGroup escalatorGroup;
    /**
     * Local-coordinate rectangle set by update(). paintFigure() declares a path of the same name,
     * so the frame uses this.outline.
     */
    private PrecisionRectangle outline = new PrecisionRectangle();
    private FigureColor balustradeColor = new FigureColor();

    private static final Set<String> relevantProperties = Utilities.createHashSet(
            "x",
            "y",
            "Width",
            "Height",
            "Length",
            "Child added",
            "Child removed",
            "Internal Balustrade Width",
            "Left Balustrade Width",
            "Lower Landing Length",
            "Number of Escalators",
            "Rigth Balustrade Width",
            "Upper Landing Length",
            "Escalator Movement Direction",
            "Escalator Balustrade Color",
            "Escalator Solid Balustrade",
            "Rotation");

    public EscalatorFigure(EscalatorGroup escalatorGroup) {
        super(escalatorGroup);
        this.escalatorGroup = escalatorGroup;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    protected void paintFigure(Graphics g) {
        g.setAntialias(SWT.ON);

        g.translate((float) escalatorGroup.getX(), (float) escalatorGroup.getY());
        float rotation = escalatorGroup.getRotation();
        // Painting rotates by the angle that getFixed45Angle returns, while update() and
        // containsPoint() use the model rotation directly.
        g.rotate(Utilities.getFixed45Angle(rotation));

        if (rotation != 0) {
            g.setLineAttributes(new LineAttributes(1, SWT.CAP_FLAT, SWT.JOIN_ROUND));
        }

        int escalatorCount = escalatorGroup.getEscalators().size();
        float lowerLanding = (float) escalatorGroup.getLowerLandingLength();
        float upperLanding = (float) escalatorGroup.getUpperLandingLength();
        float horizontalSpan = (float) escalatorGroup.getLength();
        float escalatorWidth = (float) escalatorGroup.getWidth();
        double internalGap = escalatorGroup.getInternalBalustradeWidth();
        // Escalator i starts at y = i × (gap + width). With a width of 10 and a gap of 2, the tops
        // are at 0, 12 and 24.
        double offsetStep = internalGap + escalatorWidth;

        if (escalatorGroup.isSolidBalustrade() && balustradeColor.isVisible()) {
            balustradeColor.setBackground(g);
            // The left balustrade sits above the first escalator, in [-left, 0). With 3 escalators
            // of width 10 and a gap of 2, the internal balustrades start at 10 and 22 and the
            // right one at 34. With no escalators the loop is skipped and the right balustrade
            // starts at the width.
            double offset = -escalatorGroup.getLeftBalustradeWidth();
            drawBalustrade(g, offset, escalatorGroup.getLeftBalustradeWidth());

            offset = escalatorWidth;
            for (int i = 0; i < escalatorCount - 1; i++) {
                drawBalustrade(g, offset, internalGap);
                offset += offsetStep;
            }
            drawBalustrade(g, offset, escalatorGroup.getRightBalustradeWidth());
        }

        Path ladder = new Path(null);
        Path outline = new Path(null);
        Path sideLines = new Path(null);

        Path arrow = new Path(null);

        int i = 0;
        for (OMEscalator escalator : (List<OMEscalator>) (List) escalatorGroup.getEscalators()) {
            float yTop = (float) (i * offsetStep);
            float yBot = yTop + escalatorWidth;
            float xLeft = 0;
            // The full strip length is lower landing + span + upper landing.
            float escalatorLength = horizontalSpan + upperLanding + lowerLanding;

            sideLines.moveTo(xLeft, yTop);
            sideLines.lineTo(xLeft + escalatorLength, yTop);

            sideLines.moveTo(xLeft, yBot);
            sideLines.lineTo(xLeft + escalatorLength, yBot);

            g.setBackgroundColor(FigureColors.ESCALATOR_STAIRS_COLOR.getColor(this.isIgnored()));
            g.setAlpha(getAlpha());
            g.fillRectangle(new PrecisionRectangle(xLeft, yTop, escalatorLength, escalatorWidth));

            // Step lines every 8 units cover only the span and start after the lower landing. A
            // span of 20 gives lines at 0, 8 and 16.
            float escalatorStep = 8;
            for (float x = 0; x < horizontalSpan; x += escalatorStep) {
                ladder.moveTo(lowerLanding + x, yTop);
                ladder.lineTo(lowerLanding + x, yBot);
            }
            // Four cross lines mark the start, the end of the lower landing, the start of the
            // upper landing and the end.
            float[] xPoints = new float[]{0, lowerLanding, lowerLanding + horizontalSpan, escalatorLength};

            for (float x : xPoints) {
                outline.moveTo(xLeft + x, yTop);
                outline.lineTo(xLeft + x, yBot);
            }

            // The sign flips the arrow. With lower = 5, span = 20 and a sign of +1, the triangle
            // base is at x 25, its tip at 36, and the tail runs from 5 to 25.
            int dirSign = Utilities.getDirectionSign(escalator);

            float offsetX = 3;
            float width = 11;
            float shift = 10 * dirSign;
            float xTriangle = lowerLanding + horizontalSpan / 2 + shift;
            float yTriangle = yTop + escalatorWidth / 2;

            float[] x = new float[]{0, width * dirSign, 0};
            float[] y = new float[]{-offsetX, 0, offsetX};

            for (int j = 0; j < x.length; j++) {
                x[j] += xTriangle;
                y[j] += yTriangle;
            }
            // Starting at the last vertex and lining to all three closes the triangle.
            arrow.moveTo(x[x.length - 1], y[y.length - 1]);
            for (int j = 0; j < x.length; j++) {
                arrow.lineTo(x[j], y[j]);
            }
            arrow.moveTo(xTriangle - 2 * shift, yTriangle);
            arrow.lineTo(xTriangle, yTriangle);
            ++i;
        }
        g.setLineWidth(1);

        // Step lines are dashed, 2 on and 2 off.
        g.setLineDash(new float[]{2f, 2f});
        g.setLineStyle(SWT.LINE_CUSTOM);
        g.drawPath(ladder);

        g.setLineStyle(SWT.LINE_CUSTOM);
        g.setLineDash(new int[]{2, 2});
        g.drawRectangle(this.outline);

        // Cross lines are solid, and side lines are 2 units wide.
        g.setLineStyle(SWT.LINE_SOLID);
        g.drawPath(outline);

        g.setLineWidth(2);
        g.drawPath(sideLines);

        g.setLineWidth(1);
        // The arrow is filled and then stroked so its edges match the line width.
        g.fillPath(arrow);
        g.drawPath(arrow);

        sideLines.dispose();
        ladder.dispose();
        outline.dispose();
        arrow.dispose();
    }

    private void drawBalustrade(Graphics g, double offset, double width) {
        // Each balustrade is a strip across the full escalator length at y = offset, with the
        // given thickness.
        fillRectangle(g, 0, offset, escalatorGroup.getLength() + escalatorGroup.getLowerLandingLength() + escalatorGroup.getUpperLandingLength(), width);
    }

    private void fillRectangle(Graphics g, double x, double y, double width, double height) {
        Path path = new Path(null);
        path.addRectangle((float) x, (float) y, (float) width, (float) height);
        g.fillPath(path);
        path.dispose();
    }

    @Override
    public void update() {
        double margin = 5;

        double escalatorLength = escalatorGroup.getLength();
        double escalatorWidth = ModelUtilities.getEscalatorWidth(escalatorGroup);
        double lower = escalatorGroup.getLowerLandingLength();
        double upper = escalatorGroup.getUpperLandingLength();
        double left = escalatorGroup.getLeftBalustradeWidth();
        double right = escalatorGroup.getRightBalustradeWidth();

        // Starts at y = -left to match where the left balustrade is drawn. Its height is the group
        // width plus both balustrades.
        outline.setPreciseBounds(0, -left, escalatorLength + upper + lower, escalatorWidth + left + right);

        double xClip1 = -margin;
        double yClip1 = -left - margin;
        double xClip2 = escalatorLength + upper + lower + margin;
        double yClip2 = escalatorWidth + right + margin;

        double[] tmpPoints = new double[]{
                xClip1, yClip1,
                xClip2, yClip1,
                xClip2, yClip2,
                xClip1, yClip2};

        // Translating first and then rotating about the position is the same as rotating about the
        // origin and then translating.
        Utilities.translatePoints(tmpPoints, escalatorGroup.getX(), escalatorGroup.getY());
        Utilities.rotatePoints(tmpPoints, escalatorGroup.getRotation(), escalatorGroup.getX(), escalatorGroup.getY());

        Utilities.findBoundsOfPoints(this.bounds, tmpPoints);

        // The color is only created for solid balustrades, which are the only ones painted.
        if (escalatorGroup.isSolidBalustrade()) {
            balustradeColor.createColor(this, escalatorGroup.getBalustradeColor(), null);
        }
    }

    @Override
    public boolean containsPoint(double x, double y, int tolerance) {
        double[] point = new double[]{x, y};
        // This is the inverse of the figure's placement: remove the position, undo the rotation,
        // then test against the local outline.
        Utilities.translatePoints(point, -escalatorGroup.getX(), -escalatorGroup.getY());
        Utilities.rotatePoints(point, -escalatorGroup.getRotation(), 0, 0);
        return outline.contains(point[0], point[1]);
    }

    public boolean containsPoint(int x, int y) {
        // The int variant delegates with a tolerance of 0.
        return containsPoint(x, y, 0);
    }

    @Override
    public void dispose() {
        // Releases the balustrade color that update() creates.
        balustradeColor.dispose();
    }
}
