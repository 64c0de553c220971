/*
 * Resize operation that always adds CTRL to the modifiers reported by ResizeOperation, whatever
 * keys are held.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.editable.IEditable;

public class AltResizeOperation extends ResizeOperation {

	public AltResizeOperation(IEditable editable) {
		super(editable);
	}

	@Override
	public int getModifiers() {
		return super.getModifiers() | CTRL;
	}
}
