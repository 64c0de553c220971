/*
 * Wraps a PointNode whose radius is read and written directly on the model. It also keeps a
 * network-editor flag, false by default, that is held only on this editable.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.markup.rail.AbstractEditablePointNode;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;

public class EditablePointNode extends AbstractEditablePointNode<PointNode> implements MarkupConnectable {
	private boolean networkEditor = false;

	public EditablePointNode(PointNode model) {
		super(model);
	}
	
	public boolean isNetworkEditor() {
		return networkEditor;
	}

	public void setNetworkEditor(boolean networkEditor) {
		this.networkEditor = networkEditor;
	}

	public double getRadius() {
		return model.getRadius();
	}

	public void setRadius(double radius) {
		model.setRadius(radius);
	}

}
