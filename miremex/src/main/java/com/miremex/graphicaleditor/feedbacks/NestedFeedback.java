/*
 * Feedback for a graphical container that holds one feedback per leaf child, flattening nested
 * containers recursively. When the feedback is not a satellite, getBounds rebuilds that list
 * whenever its size differs from the container's direct child count. It then returns the union of
 * the child bounds, or a square placeholder when there are no children. Each child receives the
 * operation class, satellite flag and scale when it is created, and the scale again on every
 * setScale.
 */
package com.miremex.graphicaleditor.feedbacks;

import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class NestedFeedback extends AbstractFeedback {

	IEditable editable;

	private ArrayList<IFeedback> feedbacks;

	public NestedFeedback(IEditable editable) {
		this.editable = editable;
	}

	@Override
	protected void paintFigure(Graphics g) {
		if (feedbacks == null || feedbacks.size() <= 0) {
			return;
		}

		for (IFeedback feedback : feedbacks) {
			feedback.paint(g);
			// Returns the graphics to the last pushed state, so a child's translations do not
			// carry over into the next child's painting.
			g.restoreState();
		}
	}

	@Override
	public Rectangle getBounds() {
		IGraphicalContainer container = (IGraphicalContainer) editable.getModel();
		if (!satellite
				&& (feedbacks == null
					|| feedbacks.size() != container.getGraphicalChildren().size())) {
			feedbacks = new ArrayList<>(container.getGraphicalChildren().size());
			addFeedbacks(container.getGraphicalChildren());
		}
		if (feedbacks != null && feedbacks.size() > 0) {
			boolean first = true;
			for (IFeedback feedback : feedbacks) {
				if (first) {
					bounds.setBounds(feedback.getBounds());
					first = false;
				} else {
					bounds.union(feedback.getBounds());
				}
			}
		} else {
			// The placeholder square has a half-size of 40 for satellites and 16 otherwise and is
			// centered on the origin; for example, 80 by 80 starting at -40,-40.
			int r = satellite ? 40 : 16;
			bounds.x = -r;
			bounds.y = -r;
			bounds.width = 2 * r;
			bounds.height = 2 * r;
		}
		return bounds;
	}

	private void addFeedbacks(Collection<? extends OMAbstractModelElement> list) {
		for (OMAbstractModelElement child : list) {
			if (ModelUtilities.isNestedContainer(child)) {
				addFeedbacks(((IGraphicalContainer)child).getGraphicalChildren());
			} else {
				IFeedback feedback = FeedbackFactory.createFeedback(
						EditableFactory.createEditable(child));
				feedbacks.add(feedback);
				((AbstractFeedback)feedback).setOperationClass(operationClass, satellite);
				((AbstractFeedback)feedback).setScale(scale);
			}
		}
	}

	@Override
	public void setScale(double scale) {
		super.setScale(scale);
		if (feedbacks != null) {
			for (IFeedback feedback : feedbacks) {
				((AbstractFeedback)feedback).setScale(scale);
			}
		}
	}
}
