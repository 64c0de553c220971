/*
 * Draws a turn station as a conveyor node: the outline is filled, then a ring is drawn at the node
 * centre, then the centre lines. The ring's radius comes from the narrowest connected conveyor.
 * update runs the base update first, so roadEnds is current. It then recomputes the radius and
 * widens the bounds to cover the ring.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.support.SegmentEnd;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class TurnStationFigure extends AbstractConveyorNodeFigure<TurnStation> {

	private static final Set<String> relevantProperties = Utilities.createHashSet(
			new String[] { "x", "y", "Line Width", "Line Color", "Line Style", "Fill Color", "Diameter" });

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	public TurnStationFigure(TurnStation station) {
		super(station);
	}

	/**
	 * Half the narrowest connected conveyor width, set by update; 0 before the first update.
	 */
	private double radius = 0;

	@Override
	protected void paintFigure(Graphics g) {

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
			g.setLineWidth(0);
			lineColor.setForeground(g);
			lineColor.setBackground(g);
			Path p = new Path(null);

			float r = (float) radius;
			// Two concentric circles, of radius r and r minus 1, are added to one path and filled
			// together.
			p.addArc(-r, -r, r * 2, r * 2, 0, 360);
			float offset = 1;
			r -= offset;
			p.addArc(-r, -r, r * 2, r * 2, 0, 360);
			g.fillPath(p);
			p.dispose();

			drawCenterLines(g);
		}
	}

	@Override
	public void update() {

		super.update();

		// Example: connected widths 8 and 12 give radius 4. With no connected ends the default 5.0
		// gives radius 2.5.
		radius = 0.5 * roadEnds.stream()
				.map(SegmentEnd::getElement)
				.map(MaterialUtilities::getWidthInPixels)
				.min(Double::compare)
				.orElse(5.0);

		float r = (float) (radius + 2);
		// The bounds grow to a square around the model position, with 2 units of margin beyond the
		// radius. Radius 4 adds a 12 by 12 square.
		bounds.union(model.getX() - r, model.getY() - r, r * 2, r * 2);
	}
}
