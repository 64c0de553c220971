/*
 * Edits links as connections, adding a link handle and a polarity handle after the inherited ones
 * and creating LinkEditOperation itself.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.model.EditableLink;
import com.miremex.graphicaleditor.handles.LinkHandle;
import com.miremex.graphicaleditor.handles.LinkPolarityHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LinkEditOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public class LinkEditor extends ConnectionEditor {
	
	private EditableLink link;
	
	public LinkEditor(OMAbstractModelElement element, IEditable editable) {
		super(element, editable);
		// The editable must be an EditableLink, or construction fails with ClassCastException.
		this.link = (EditableLink)editable;
	}
	
	@Override
	protected void createHandles() {
		super.createHandles();
		handles.add(new LinkHandle(link));
		handles.add(new LinkPolarityHandle(link));
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends IOperation> T createOperation(Class<T> clazz) {
		if (LinkEditOperation.class.equals(clazz)) {
			// Built directly on the link, without going through the superclass's createOperation.
			return (T)new LinkEditOperation(link);
		}
		return super.createOperation(clazz);
	}
}
