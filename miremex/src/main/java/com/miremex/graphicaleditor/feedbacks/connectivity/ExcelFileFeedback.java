/*
 * Outlines an Excel-file icon with a rectangle of 19 by 23 units times the scale, centred on the
 * element. getBounds fills the inherited bounds that paintFigure draws. setOperationClass repaints
 * because the rectangle is inset while an operation is set.
 */
package com.miremex.graphicaleditor.feedbacks.connectivity;

import com.miremex.graphicaleditor.editable.model.EditableExcelFile;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class ExcelFileFeedback extends AbstractFeedback {

	private EditableExcelFile excelFile;

	public ExcelFileFeedback(EditableExcelFile excelFile) {
		this.excelFile = excelFile;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		// While an operation is set the rectangle moves in by 2 and shrinks by 5; otherwise it
		// spans the bounds minus one pixel so its far edges stay inside.
		if (operationClass != null)
			graphics.drawRectangle(bounds.x + 3 - 1, bounds.y
					+ 3 - 1, bounds.width + 1
					- 6, bounds.height + 1
					- 6);
		else
			graphics.drawRectangle(bounds.x, bounds.y, bounds.width - 1,
					bounds.height - 1);
	}

	@Override
	public Rectangle getBounds() {
		double iconWidth = 19 * scale;
		double iconHeight = 23 * scale;
		// At scale 1 and X = 100: 100 - 9.5 = 90.5, which floors to 90, plus 1 gives 91, with a
		// width of 19.
		bounds.x = (int) Math.floor(excelFile.getX() * scale - iconWidth / 2) + 1;
		bounds.y = (int) Math.floor(excelFile.getY() * scale - iconHeight / 2) + 1;
		bounds.width = (int) Math.floor(iconWidth);
		bounds.height = (int) Math.floor(iconHeight);
		return bounds;
	}

	@Override
	public void setOperationClass(Class<? extends IOperation> operationClass,
			boolean wrong) {
		super.setOperationClass(operationClass, wrong);
		// Painting depends on operationClass, so the figure is redrawn after each change.
		repaint();
	}
}
