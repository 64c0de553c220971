package com.miremex.objectmodel.support.propertysource.shape;

import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;

/**
 * The properties of a line: its colour or material through the base class, the others by name.
 *
 * @param <T> the kind of line
 */
public class BaseLinePropertySource<T extends BaseLine> extends AbstractLineStyledShapePropertySource<T> {

	public BaseLinePropertySource(T element) {
		super(element);
	}
}
