package com.miremex.graphicaleditor.editable.model.statechart;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

/**
 * A statechart connection being edited (transition or initial state pointer): its ends can hang
 * free and be attached to the states they are dropped on.
 */
public interface EditableStateConnection extends IEditable, IHangingConnection, IPointable {

	void setSource(IConnectable connectable);

	void setTarget(IConnectable connectable);
}
