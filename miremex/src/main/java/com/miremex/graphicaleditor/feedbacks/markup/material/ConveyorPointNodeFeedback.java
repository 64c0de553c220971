/*
 * Draws feedback for a conveyor point node: a circle sized to the node's minimum diameter plus a
 * fixed inner ring of radius 2. getBounds computes the scaled radius and stores it in a field that
 * paintFigure reuses, so painting uses the scale seen by the last bounds call.
 */
package com.miremex.graphicaleditor.feedbacks.markup.material;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableConveyorPointNode;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.util.MaterialUtilities;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class ConveyorPointNodeFeedback extends AbstractFeedback {
	
	EditableConveyorPointNode node;

	public ConveyorPointNodeFeedback(EditableConveyorPointNode node) {
		this.node = node;
	}

	private float radius = 5;

	@Override
	public Rectangle getBounds() {
		float d = (float) MaterialUtilities.getMinDiameter(node.getOrigin());
		// For a minimum diameter of 10 at scale 2, the radius becomes 10. The box starts 10 pixels
		// left of and above the scaled centre and is 20 wide, then grows by 2 on each side.
		radius = d / 2;
		radius *= scale;
		bounds.x = (int) Math.round(node.getX() * scale - radius);
		bounds.y = (int) Math.round(node.getY() * scale - radius);
		bounds.width = (int) Math.floor(d * scale);
		bounds.height = bounds.width;
		bounds.expand(2, 2);
		return bounds;
	}

	@Override
	protected void paintFigure(Graphics g) {
		DrawUtilities.translateGraphics(g, node, scale);
		Path path = new Path(null);
		path.addArc(-radius, -radius, 2 * radius, 2 * radius, 0, 360);
		float radius2 = 2;
		path.addArc(-radius2, -radius2, 2 * radius2, 2 * radius2, 0, 360);
		g.drawPath(path);
		path.dispose();
	}

}
