/*
 * Draws a small spreadsheet-file icon at the model's x,y point. The icon is a paper sheet with a
 * folded top-right corner, a light-grey cell grid and two crossing diagonal bars in the Excel file
 * color. All drawing is relative to the translated model point, and update places the bounds at a
 * fixed offset from that same point. getRelevantProperties reports only x and y.
 */
package com.miremex.graphicaleditor.figures.connectivity;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.connectivity.OMExcelFile;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class ExcelFileFigure extends AbstractFigure {
    private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {"x", "y"});

    private OMExcelFile model;

    public ExcelFileFigure(OMExcelFile model) {
        super(model);
        this.model = model;
    }

    @Override
    public void paintFigure(Graphics g) {
        g.setLineStyle(SWT.LINE_SOLID);
        g.setAntialias(SWT.ON);
        g.translate((float)model.getX(), (float)model.getY());

        g.setLineWidth(1);
        // fillPolygon paints with the background, so this pattern fills the sheet; the foreground
        // color set next does not affect the fill.
        g.setBackgroundPattern( FigurePatterns.CONNECTIVITY.getPattern(getAlpha()) );

        g.setForegroundColor(FigureColors.EXCEL_FILE_FOREGROUND.getColor(isIgnored()) );
        // The sheet is a pentagon with corners (-6,-8), (2,-8), (6,-4), (6,8) and (-6,8). The
        // diagonal cut between (2,-8) and (6,-4) is the folded corner, which the two lines after
        // the outline close off.
        int[] paper = new int[] {-6, -8, 2, -8, 6, -4, 6, 8, -6, 8};
        g.fillPolygon(paper);

        g.setForegroundColor(ColorConstants.darkGray);
        g.drawPolygon(paper);
        g.drawLine(2, -8, 2, -4);
        g.drawLine(2, -4, 6 ,-4);

        g.setForegroundColor(ColorConstants.lightGray);
        g.drawLine(-4, 2, 4, 2);
        g.drawLine(-4, 5, 4, 5);
        g.drawLine( 1,-1, 1, 5);
        // This rectangle spans x -4..4 and y -1..5, and the lines at y=2, y=5 and x=1 divide it
        // into cells.
        g.drawRectangle(-4, -1, 8, 6);

        g.setBackgroundColor(FigureColors.EXCEL_FILE.getColor(isIgnored()));
        // The two filled quadrilaterals run in opposite diagonals across the upper left of the
        // sheet and cross to form an X.
        g.fillPolygon(new int[] {-8, -6, -5, -6, 2, 1, -1, 1});
        g.fillPolygon(new int[] {-2, -6, 1, -6, -5, 0, -8, 0});
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    public void update() {
        // The drawing covers x -8..6 and y -8..8, and the bounds enclose it with most of the slack
        // on the left. A model point of (100,50) gives (88,40,21,21).
        bounds.setPreciseBounds(model.getX() - 12, model.getY() - 10, 21, 21);
    }
}
