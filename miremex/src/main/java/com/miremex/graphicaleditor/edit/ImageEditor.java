/*
 * Edits Image elements with the generic editor and changes only whether resizing is allowed;
 * activate and deactivate just delegate.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Image;

public class ImageEditor extends GenericEditor {

	private Image image;
	
	public ImageEditor(OMAbstractModelElement element, IEditable editable) {
		super(element, editable);
		// The element must be an Image, or this cast throws ClassCastException.
		this.image = (Image)element;
	}
	@Override
	public void activate() {
		super.activate();
	}
	
	@Override
	public void deactivate() {
		super.deactivate();
	}
	
	@Override
	public boolean supportsOperation(Class<? extends IOperation> operationClass) {
		if (operationClass == ResizeOperation.class) {
			// Resizing is allowed whenever an image is present, and this answer is given before
			// the superclass's read-only check is reached.
			return image != null;
		}
		return super.supportsOperation(operationClass);
	}
}
