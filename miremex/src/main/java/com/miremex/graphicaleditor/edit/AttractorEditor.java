/*
 * Edits an attractor element by giving it an attractor handle, plus a label handle when label
 * moves are supported, and it accepts both rotation operations on top of what the base editor
 * accepts. When built as a feedback source it also owns a places helper. On activation that helper
 * draws one AttractorPlace figure, scaled to the current zoom, for each attractable element of the
 * viewer's container, but only when that container is an active object class. The helper is wired
 * to the viewer and activated before the base editor activates, and it is deactivated before the
 * base editor deactivates.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.feedbacks.places.AttractorPlace;
import com.miremex.graphicaleditor.handles.AttractorHandle;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.graphicaleditor.operations.RotateXZOperation;
import com.miremex.graphicaleditor.tools.ToolUtilities;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;

import java.util.List;

import org.eclipse.draw2d.IFigure;

/**
 * Attractor editor with feedbacks for attractable elements
 */
public class AttractorEditor extends GenericEditor {

	/**
	 * Null unless the editor was constructed with feedbackSource true; activate and deactivate
	 * skip it when null.
	 */
	PlacesHelper placesHelper;

	public AttractorEditor(OMAbstractModelElement model, IEditable editable) {
		super(model, editable);
	}

	/**
	 * With feedbackSource false this behaves exactly like the two-argument constructor.
	 */
	public AttractorEditor(OMAbstractModelElement model, IEditable editable, boolean feedbackSource) {
		super(model, editable);
		if (feedbackSource) {
			this.placesHelper = new PlacesHelper() {
				@Override
				public void createPlaces(List<IFigure> figures) {
					// Places are added only when the container is an active object class;
					// otherwise the figures list is left unchanged.
					if (getViewer().getContainerElement() instanceof OMActiveObjectClass aoc) {
						for (IAttractable attractable : ToolUtilities.getAttractableElements(aoc)) {
							AttractorPlace place = new AttractorPlace(attractable);
							place.setScale(getViewer().getZoomManager().getZoom());
							place.getBounds();
							figures.add(place);
						}
					}
				}
			};
		}
	}

	@Override
	protected void createHandles() {
		handles.add(new AttractorHandle(editable));
		if (supportsOperation(LabelMoveOperation.class)) {
			handles.add(new LabelHandle(editable));
		}
	}

	/**
	 * Both rotation operations are accepted unconditionally; every other operation is decided by
	 * the base editor.
	 */
	@Override
	public boolean supportsOperation(Class<? extends IOperation> operation) {
		if (operation == RotateOperation.class) {
			return true;
		}
		if (operation == RotateXZOperation.class) {
			return true;
		}
		return super.supportsOperation(operation);
	}

	@Override
	public void activate() {
		if (placesHelper != null) {
			// The viewer is set on each activation, before the helper activates, because
			// createPlaces reads the container and zoom from it.
			placesHelper.setViewer(getViewer());
			placesHelper.activate();
		}
		super.activate();
	}

	@Override
	public void deactivate() {
		if (placesHelper != null) {
			placesHelper.deactivate();
		}
		super.deactivate();
	}
}
