/*
 * Edits a CAD drawing with eight resize handles and nothing else; it does not call the base handle
 * creation and does not check supportsOperation before adding them.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public class CADDrawingEditor extends GenericEditor {
	public CADDrawingEditor(OMAbstractModelElement model, IEditable editable) {
		super(model, editable);
	}

	@Override
	protected void createHandles() {
		// The position codes are passed unchanged to ResizeHandle, which defines their meaning.
		handles.add(new ResizeHandle(editable, 13));
		handles.add(new ResizeHandle(editable, 15));
		handles.add(new ResizeHandle(editable, 5));
		handles.add(new ResizeHandle(editable, 7));
		handles.add(new ResizeHandle(editable, 1));
		handles.add(new ResizeHandle(editable, 12));
		handles.add(new ResizeHandle(editable, 4));
		handles.add(new ResizeHandle(editable, 3));
	}
}
