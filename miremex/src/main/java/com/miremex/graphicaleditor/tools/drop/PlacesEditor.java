/*
 * Adds an optional helper to a generic editor that shows feedback figures for a given collection
 * of model elements. The helper exists only when the three-argument constructor receives a
 * non-null collection. activate gives the helper the viewer and starts it before the base
 * activation, and deactivate stops it before the base deactivation.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.edit.GenericEditor;
import com.miremex.graphicaleditor.edit.PlacesHelper;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.Collection;
import java.util.List;

import org.eclipse.draw2d.IFigure;

public class PlacesEditor extends GenericEditor {
	protected PlacesHelper helper;

	public PlacesEditor(final OMAbstractModelElement model, final IEditable editable) {
		super(model, editable);
	}

	public PlacesEditor(final OMAbstractModelElement model, final IEditable editable, final Collection<? extends OMAbstractModelElement> elements) {
		super(model, editable);
		if (elements != null) {
			helper = new PlacesHelper() {
				@Override
				public void createPlaces(List<IFigure> figures) {
					for (OMAbstractModelElement e : elements) {
						// Each element gets its own feedback figure, scaled to the viewer's
						// current zoom at the time createPlaces runs.
						AbstractFeedback feedback = (AbstractFeedback) FeedbackFactory.createFeedback(EditableFactory.createEditable(e));
						feedback.setScale(getViewer().getZoomManager().getZoom());
						feedback.getBounds();
						figures.add(feedback);
					}
				}
			};
		}
	}

	@Override
	public void activate() {
		// When the editor was built without elements the helper is null, so only the base work
		// runs.
		if (helper != null) {
			helper.setViewer(getViewer());
			helper.activate();
		}
		super.activate();
	}

	@Override
	public void deactivate() {
		if (helper != null) {
			helper.deactivate();
		}
		super.deactivate();
	}
}
