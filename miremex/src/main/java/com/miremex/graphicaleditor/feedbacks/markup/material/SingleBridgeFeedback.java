/*
 * Shows a single overhead-crane bridge while it is moved: a translucent rectangle at the bridge
 * position, as wide as the crane's bridge width and as tall as the crane, with a vertical centre
 * line and a horizontal trolley stroke. getBounds finds the crane from the original bridge's
 * parent and stores the scaled location, rotation, rectangle and line positions that paintFigure
 * then draws. Without an overhead-crane parent, the bounds are empty.
 */
package com.miremex.graphicaleditor.feedbacks.markup.material;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableOverheadCrane;
import com.miremex.graphicaleditor.editable.markup.material.EditableSingleBridge;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class SingleBridgeFeedback extends AbstractFeedback {

	private EditableSingleBridge bridge;
	private PrecisionRectangle rect = new PrecisionRectangle();
	private PrecisionPoint craneLocation = new PrecisionPoint();
	private float rotation;
	private EditableOverheadCrane crane;
	float bridgeX = 0;
	float trolleyY = 0;

	public SingleBridgeFeedback(EditableSingleBridge bridge) {
		this.bridge = bridge;
	}

	@Override
	public Rectangle getBounds() {
		rotation = 0;
		OMOverheadCraneBridge bridgeModel = bridge.getOrigin();
		// The crane wrapper is created on the first call that finds an overhead-crane parent and
		// is reused afterwards.
		if (crane == null && bridgeModel.getParent() instanceof OverheadCrane) {
			crane = new EditableOverheadCrane((OverheadCrane) bridgeModel.getParent());
		}
		if (crane != null) {
			rotation = crane.getRotation();
			craneLocation.setPreciseLocation(crane.getX(), crane.getY());
			craneLocation.scale(scale);
			double w = crane.getBridgeWidth() * scale;
			double h = crane.getHeight() * scale;
			bridgeX = (float) (bridge.getBridgeLocation() * scale);
			trolleyY = (float) (bridge.getTrolleyLocation() * scale);
			double x = bridgeX - w / 2;
			double y = 0;
			rect.setPreciseSize(w, h);
			rect.setPreciseLocation(x, y);
			// The corners are moved to the bridge offset, rotated about the crane origin, then
			// moved to the crane's scaled location, matching the translate-then-rotate done in
			// paintFigure.
			double[] points = CoordinateRounder.rectangleCorners(w, h);
			Utilities.translatePoints(points, x, y);
			Utilities.rotatePoints(points, rotation, 0, 0);
			Utilities.translatePoints(points, craneLocation.preciseX(), craneLocation.preciseY());
			Utilities.findBoundsOfPoints(preciseBounds, points);
			preciseBounds.expand(5, 5);
			bounds.setBounds(preciseBounds);
		} else {
			bounds.setBounds(0, 0, 0, 0);
		}
		return bounds;
	}

	@Override
	protected void paintFigure(Graphics g) {
		g.translate(craneLocation);
		g.rotate(rotation);
		g.setAlpha(50);
		g.setBackgroundColor(FEEDBACK_COLOR);
		g.fillRectangle(rect);
		
		g.setAlpha(255);
		// rect.width is an integer, so width / 2 uses integer division; a 7-pixel bridge gives a
		// trolley stroke 6 pixels long.
		int width = rect.width;
		Path path = new Path(null);
		path.moveTo(bridgeX, 0);
		path.lineTo(bridgeX, rect.height);
		path.moveTo(bridgeX - width / 2, trolleyY);
		path.lineTo(bridgeX + width / 2, trolleyY);
		g.drawPath(path);
		path.dispose();

		g.drawRectangle(rect);
	}

}
