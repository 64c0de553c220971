/*
 * Feedback for a custom station; it reuses the generic polygon feedback unchanged, with the
 * station as its editable element.
 */
package com.miremex.graphicaleditor.feedbacks.markup.material;

import com.miremex.graphicaleditor.editable.markup.material.EditableCustomStation;
import com.miremex.graphicaleditor.feedbacks.markup.AbstractPolygoneFeedback;

public class CustomStationFeedback extends AbstractPolygoneFeedback<EditableCustomStation> {

	public CustomStationFeedback(EditableCustomStation element) {
		super(element);
	}

}
