package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.markup.rail.AbstractEditablePointNode;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;

/**
 * A network port, placed and moved as a point node is: the hanging ends of the paths near it
 * attach to it.
 */
public class EditableNetworkPort extends AbstractEditablePointNode<NetworkPort> {

	public EditableNetworkPort(NetworkPort model) {
		super(model);
	}
}
