/*
 * Adds a circle of the node's radius to the conveyor node outline. The circle is drawn only when
 * the original node has no connections and a scale can be found for it.
 */
package com.miremex.graphicaleditor.feedbacks.markup.material;

import com.miremex.graphicaleditor.editable.markup.material.AbstractEditableDiameterConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractControlledConveyorNode;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

import org.eclipse.draw2d.Graphics;

public class DiameterConveyorNodeFeedback extends AbstractControlledConveyorNodeFeedback<AbstractControlledConveyorNode, AbstractEditableDiameterConveyorNode<? extends AbstractControlledConveyorNode>> {
		
	public DiameterConveyorNodeFeedback(AbstractEditableDiameterConveyorNode<? extends AbstractControlledConveyorNode> editable) {
		super(editable);
	}

	@Override
	protected void paintFigure(Graphics g) {
		super.paintFigure(g);
		if (editable.getOrigin().getConnections().isEmpty() && ScaleUtilities.getScale(editable.getOrigin()) != null) {
			// super.paintFigure has already translated the graphics to the element, so the circle
			// is centred on the origin. A radius of 4 at scale 2.5 gives r = 10 and a 20-pixel
			// square.
			int r = (int) (editable.getRadius() * scale);
			g.drawOval(-r, -r, 2 * r, 2 * r);
		}
	}

}
