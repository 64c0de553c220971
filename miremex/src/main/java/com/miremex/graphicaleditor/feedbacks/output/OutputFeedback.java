/*
 * Draws a circular outline around an output's position, sized and placed from the current zoom
 * scale. getBounds recomputes a square centred on the output each time it is called, and
 * paintFigure draws inside those bounds, slightly inset while an operation class is set. Changing
 * the operation class repaints the outline at once.
 */
package com.miremex.graphicaleditor.feedbacks.output;

import com.miremex.graphicaleditor.editable.output.EditableOutput;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

/** @exclude */
public class OutputFeedback extends AbstractFeedback {
	
	private EditableOutput output;
	
	public OutputFeedback(EditableOutput output){
		this.output = output;
	}
	
	@Override
	protected void paintFigure(Graphics graphics) {
		if(operationClass != null){
			// The oval starts 2 pixels further in and is 5 pixels narrower, so it sits about 2
			// pixels inside the full outline on every side.
			graphics.drawOval(bounds.x + 3 - 1, bounds.y + 3 - 1, bounds.width + 1 - 6, bounds.height + 1 - 6);
		}else{
			graphics.drawOval(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		}
	}
	
	@Override
	public Rectangle getBounds() {
		// At scale 1 the size is 16 + 6 = 22, so an output at (100, 50) gives bounds (89, 39, 22,
		// 22); ceil keeps fractional sizes from cutting off the edge.
		double size = 16 * scale + 6;
		bounds.x = (int) Math.round(output.getX() * scale - size / 2);
		bounds.y = (int) Math.round(output.getY() * scale - size / 2);
		bounds.height = (int)Math.ceil(size);
		bounds.width = bounds.height;
		return bounds;
	}	
	
	@Override
	public void setOperationClass(Class<? extends IOperation> operationClass, boolean canPerform) {
		super.setOperationClass(operationClass, canPerform);
		// The repaint lets the oval switch between the inset and full shapes.
		repaint();
	}

}
