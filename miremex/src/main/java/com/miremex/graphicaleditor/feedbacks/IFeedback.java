/*
 * Contract for feedback figures: a shared line width and colors, plus setters for the operation
 * behind the feedback and whether that operation is invalid.
 */
package com.miremex.graphicaleditor.feedbacks;

import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.swt.graphics.Color;

public interface IFeedback extends IFigure {

	int FEEDBACK_LINE_WIDTH = 1;
	Color FEEDBACK_COLOR = ColorConstants.blue;
	Color FEEDBACK_SATELLITE_COLOR = new Color(null, 192, 0, 255);
	Color FEEDBACK_WRONG_COLOR = ColorConstants.red;

	void setOperationClass(Class<? extends IOperation> operationClass, boolean satellite);

	void setOperationIsWrong(boolean wrong);
}
