package com.miremex.objectmodel.support.propertysource.shape;

import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;

/**
 * The properties of a text: all are read and written by name.
 */
public class TextPropertySource extends AbstractModelElementPropertySource<Text> {

	public TextPropertySource(Text element) {
		super(element);
	}
}
