/*
 * Outlines a controlled conveyor node while it is edited. Each getBounds call rebuilds the
 * outline: it collects the conveyor ends of the original node, builds the polygon from the edited
 * model and those ends, scales it, and derives the bounds from it. paintFigure draws the cached
 * polygon, so it relies on getBounds having run at the current scale.
 */
package com.miremex.graphicaleditor.feedbacks.markup.material;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.AbstractEditableConveyorConnectable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.markup.material.AbstractConveyorNodeFigure;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractControlledConveyorNode;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.support.ConveyorEnd;
import com.miremex.util.EclipsePrecisionPointList;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

public class AbstractControlledConveyorNodeFeedback<N extends AbstractControlledConveyorNode, E extends AbstractEditableConveyorConnectable<? extends N>> extends AbstractFeedback {
	
	/**
	 * Scratch list that is cleared and refilled on every updatePoints call; the ends come from the
	 * origin, not the edited model.
	 */
	protected List<ConveyorEnd> roadEnds = new ArrayList<ConveyorEnd>();

	protected PointList points = new EclipsePrecisionPointList();

	protected E editable;	

	public AbstractControlledConveyorNodeFeedback(E element) {
		editable = element;
	}

	@Override
	public Rectangle getBounds() {
		updatePoints();
		Utilities.findBoundsOfPoints(bounds, points);
		// The outline points are relative to the element, so the box is moved to its scaled
		// position and then grown by 10 pixels on every side.
		bounds.translate(editable.getX() * scale, editable.getY() * scale);
		double extraScreens = 10;
		bounds.expand(extraScreens, extraScreens);
		return bounds;
	}

	protected void updatePoints() {
		// Both buffers are cleared first because the outline builder and createConveyorEnds fill
		// the lists handed to them.
		points.removeAllPoints();
		roadEnds.clear();
		MaterialUtilities.createConveyorEnds(editable.getOrigin(), roadEnds);
		AbstractConveyorNodeFigure.createPolygonOutline(editable.getModel(), editable.getOrigin(), roadEnds, points);
		Utilities.scalePoints(points, scale);
	}

	@Override
	protected void paintFigure(Graphics g) {
		DrawUtilities.translateGraphics(g, editable, scale);
		g.setAntialias(SWT.ON);
		g.drawPolygon(points);
	}

}
