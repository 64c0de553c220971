/*
 * Draws a statechart branch as the shared BRANCH_POINTS polygon outline in black with a 2-pixel
 * line. Only position matters: update() centres a box of BRANCH_DIMENSION on the model x/y and
 * adds one pixel to each dimension.
 */
package com.miremex.graphicaleditor.figures.model.statechart;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.statechart.OMBranch;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class BranchFigure extends AbstractFigure {
    private OMBranch branch;
    private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y");

    public BranchFigure(OMBranch branch) {
        super(branch);
        this.branch = branch;
    }

    @Override
    public void paintFigure(Graphics graphics) {
        // Unlike the box-based figures, the origin is the model point itself, so BRANCH_POINTS
        // must lie within half of BRANCH_DIMENSION around the origin to stay inside the bounds.
        graphics.translate((float)branch.getX(), (float)branch.getY());
        graphics.setAntialias(SWT.ON);
        graphics.setLineStyle(Graphics.LINE_SOLID);
        graphics.setLineWidth(2);
        graphics.setForegroundColor(ColorConstants.black);
        graphics.drawPolygon(FigureConstants.BRANCH_POINTS);
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    public void update() {
        // One extra pixel in width and height lets the outline on the right and bottom edges fall
        // inside the bounds.
        bounds.setPreciseBounds(branch.getX() - FigureConstants.BRANCH_DIMENSION.width / 2.,
                branch.getY() - FigureConstants.BRANCH_DIMENSION.height / 2.,
                FigureConstants.BRANCH_DIMENSION.width + 1,
                FigureConstants.BRANCH_DIMENSION.height + 1);
    }

}
