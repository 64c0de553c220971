package com.miremex.objectmodel.support.propertysource.controls;

import com.miremex.objectmodel.elements.graphical.controls.ControlWithText;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;

/**
 * The properties of a control that shows text (button, check box, edit box, list controls ...):
 * all are read and written by name; the subclasses add the link to a variable.
 */
public class ControlWithTextPropertySource<T extends ControlWithText> extends AbstractModelElementPropertySource<T> {

	public ControlWithTextPropertySource(T element) {
		super(element);
	}
}
