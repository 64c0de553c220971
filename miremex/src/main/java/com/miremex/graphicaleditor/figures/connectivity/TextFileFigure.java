/*
 * Draws a small text-file icon at the model's x,y point: a paper sheet with a folded top-right
 * corner and four light-grey lines. The shape matches the spreadsheet-file icon except for its
 * interior. The bounds are placed at the same fixed offset from the model point, and only x and y
 * are reported as relevant properties.
 */
package com.miremex.graphicaleditor.figures.connectivity;

import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.connectivity.OMTextFile;
import com.miremex.util.ColorTools;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

public class TextFileFigure extends AbstractFigure {
    private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {"x", "y"});
    private OMTextFile model;

    public TextFileFigure(OMTextFile model) {
        super(model);
        this.model = model;
    }

    @Override
    public void paintFigure(Graphics g) {
        g.setLineStyle(SWT.LINE_SOLID);
        g.setAntialias(SWT.ON);
        g.translate((float)model.getX(), (float)model.getY());

        g.setLineWidth(1);
        // The sheet fill comes from this background pattern, because fillPolygon uses the
        // background and not the grey foreground set next.
        g.setBackgroundPattern( FigurePatterns.CONNECTIVITY.getPattern(getAlpha()) );

        g.setForegroundColor(ColorTools.createColor(new RGB(192, 192, 192)));
        // The sheet's corners run (-6,-8), (2,-8), (6,-4), (6,8), (-6,8), and the cut between
        // (2,-8) and (6,-4) is the fold.
        int[] paper = new int[] {-6, -8, 2, -8, 6, -4, 6, 8, -6, 8};
        g.fillPolygon(paper);

        g.setForegroundColor(ColorConstants.darkGray);
        g.drawPolygon(paper);
        g.drawLine(2, -8, 2, -4);
        g.drawLine(2, -4, 6, -4);

        g.setForegroundColor(ColorConstants.lightGray);
        // Four text lines at y = -2, 0, 2 and 4 run from x=-4 to x=4 inside the sheet.
        g.drawLine(-4, -2, 4, -2);
        g.drawLine(-4, 0, 4, 0);
        g.drawLine(-4, 2, 4, 2);
        g.drawLine(-4, 4, 4, 4);
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    public void update() {
        // The drawing covers x -8..6 and y -8..8. A model point of (100,50) gives bounds
        // (88,40,21,21).
        bounds.setPreciseBounds(model.getX() - 12, model.getY() - 10, 21, 21);
    }
}
