/*
 * Draws an overhead crane during editing: dotted side borders, solid rails along the top and
 * bottom edges, a trolley stroke and an outlined rectangle for each bridge, and a tinted fill when
 * the crane has a target. getBounds rebuilds the bridge list by pairing edited and original
 * bridges by index, then computes the bounds of the rotated crane rectangle. paintFigure draws
 * from that list, so bridge changes show only after the bounds are recomputed.
 */
package com.miremex.graphicaleditor.feedbacks.markup.material;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableOverheadCrane;
import com.miremex.graphicaleditor.editable.markup.material.EditableSingleBridge;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.ui.CoordinateRounder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;

public class OverheadCraneFeedback extends AbstractFeedback {

	private EditableOverheadCrane crane;
	/**
	 * Rebuilt on every getBounds call; paintFigure only reads it.
	 */
	private List<EditableSingleBridge> bridges = new ArrayList<EditableSingleBridge>();

	public OverheadCraneFeedback(EditableOverheadCrane element) {
		crane = element;
	}

	@Override
	protected void paintFigure(Graphics g) {
		DrawUtilities.translateGraphics(g, crane, scale);
		DrawUtilities.rotateGraphics(g, crane.getRotation());

		float w = (float) (crane.getWidth() * scale);
		float h = (float) (crane.getHeight() * scale);

		// left and right border
		g.setLineStyle(SWT.LINE_DOT);
		g.drawLine(0, 0, 0, (int) h);
		g.drawLine((int) w, 0, (int) w, (int) h);

		// rails and trolleys
		g.setLineStyle(SWT.LINE_SOLID);
		float lw = (float) (crane.getBridgeWidth() * scale);
		// Each trolley stroke reaches half the bridge width to either side of the bridge centre,
		// so it spans the whole bridge width.
		float l = 0.5f * lw;
		Path path = new Path(null);

		path.moveTo(0, 0);
		path.lineTo(w, 0);

		path.moveTo(0, h);
		path.lineTo(w, h);

		for (EditableSingleBridge bridge : bridges) {
			float x = (float) (bridge.getBridgeLocation() * scale);
			float y = (float) (bridge.getTrolleyLocation() * scale);
			path.moveTo(x - l, y);
			path.lineTo(x + l, y);
		}
		
		g.drawPath(path);
		path.dispose();

		// bridges
		path = new Path(null);
		for (EditableSingleBridge bridge : bridges) {
			float x = (float) (bridge.getBridgeLocation() * scale);
			float y = 0;
			path.addRectangle(x - lw / 2, y, lw, h);
		}
		
		g.drawPath(path);

		Color c = g.getForegroundColor();
		// When a target is set, the crane area is filled green at alpha 120, or in the current
		// foreground colour at alpha 45 when the feedback is marked wrong.
		if (crane.getTarget() != null) {
			g.setBackgroundColor(wrong ? c : ColorConstants.green);
			g.setAlpha(wrong ? 45 : 120);
			g.fillRectangle(0, 0, (int) w, (int) h);
		}

		path.dispose();
	}

	@Override
	public Rectangle getBounds() {
		bridges.clear();
		List<OMOverheadCraneBridge> originBridges = crane.getOrigin().getBridges();
		List<OMOverheadCraneBridge> modelBridges = crane.getModel().getBridges();
		// Only indices present in both lists get a bridge; with 3 edited and 2 original bridges, 2
		// are shown.
		int size = Math.min(originBridges.size(), modelBridges.size());
		for (int i = 0; i < size; i++) {
			EditableSingleBridge eb = new EditableSingleBridge(modelBridges.get(i));
			eb.setOrigin(originBridges.get(i));
			bridges.add(eb);
		}
		double w = crane.getWidth() * scale;
		double h = crane.getHeight() * scale;
		float lw = (float) (crane.getBridgeWidth() * scale);
		double[] points = CoordinateRounder.rectangleCorners(w, h);
		Utilities.rotatePoints(points, crane.getRotation(), 0, 0);
		Utilities.translatePoints(points, crane.getX() * scale, crane.getY() * scale);
		Utilities.findBoundsOfPoints(preciseBounds, points);
		float extraScreens = 5;
		// Adds 5 pixels on every side, plus another half bridge width horizontally to leave room
		// for a bridge rectangle centred on a border line.
		preciseBounds.expand(extraScreens + lw / 2, extraScreens);
		bounds.setBounds(preciseBounds);
		return bounds;
	}

}
