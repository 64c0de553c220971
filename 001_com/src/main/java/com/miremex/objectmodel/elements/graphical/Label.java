package com.miremex.objectmodel.elements.graphical;

/**
 * The name label of a graphical element, placed relative to the element it belongs to.
 */
public class Label extends AbstractGraphicalElement implements OMLabel {

	public Label() {
		super();
	}

	public Label(double x, double y) {
		super();
		setX(x);
		setY(y);
	}
}
