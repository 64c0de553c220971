/*
 * Draws a transfer table as a conveyor node. The outline path from createOutline is filled in the
 * fill colour, and the centre lines are drawn in the line colour. createOutline gives a rounded
 * outline when exactly two conveyor ends meet at the table. Otherwise it traces a polygon outline
 * into a path.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.util.EclipsePrecisionPointList;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class TransferTableFigure extends AbstractConveyorNodeFigure<TransferTable> {

	public TransferTableFigure(TransferTable tt) {
		super(tt);
	}

	@Override
	protected void paintFigure(Graphics g) {

		// Painting is done relative to location, so the outline path is expected in node-local
		// coordinates.
		DrawUtilities.translateGraphics(g, location, 1.0);
		g.setAntialias(SWT.ON);
		g.setLineJoin(SWT.JOIN_MITER);
		g.setLineWidth(0);

		if (fillColor.isVisible()) {

			fillColor.setForeground(g);
			fillColor.setBackground(g);

			g.fillPath(swtPath);

			g.setLineWidthFloat(2);
			Path p = new Path(null);
			baseSegments.forEach(x -> DrawUtilities.addToPath(x, p, 1, true));

			p.dispose();
		}

		if (lineColor.isVisible()) {

			lineColor.setForeground(g);

			drawCenterLines(g);

		}

	}

	@Override
	protected Path createOutline() {

		// With exactly two connected ends the rounded outline is used; any other count, including
		// zero, goes to the polygon branch.
		if (roadEnds.size() == 2) {
			return createRoundedOutline(model, roadEnds, 1);
		} else {
			Path res = new Path(null);

			PointList outline = createPolygonOutline(model, roadEnds, new EclipsePrecisionPointList());

			PrecisionPoint p = new PrecisionPoint();

			// The first point starts the path and each later point adds a line. The path is not
			// explicitly closed, so the fill closes it.
			for (int i = 0; i < outline.size(); i++) {
				outline.getPoint(p, i);
				if (i == 0)
					DrawUtilities.pathMoveTo(res, p);
				else
					DrawUtilities.pathLineTo(res, p);
			}

			return res;
		}
	}

	@Override
	public void update() {
		super.update();
	}
}
