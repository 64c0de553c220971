/*
 * Feedback figure that starts hidden; the editable passed to the second constructor is not stored.
 */
package com.miremex.graphicaleditor.feedbacks;

import com.miremex.graphicaleditor.editable.IEditable;

public class ContainerFeedback extends AbstractFeedback {

	public ContainerFeedback() {
		setVisible(false);
	}

	public ContainerFeedback(IEditable editable) {
		setVisible(false);
	}
}
