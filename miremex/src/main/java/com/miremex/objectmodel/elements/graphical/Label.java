package com.miremex.objectmodel.elements.graphical;

/**
 * The name label of a graphical element, placed relative to the element it belongs to.
 */
public class Label extends AbstractGraphicalElement implements OMLabel {

	public Label() {
		super();
	}

	/**
	 * Makes the label of the element; the element is its parent.
	 */
	public Label(OMAbstractGraphicalElement owner) {
		super();
		setParent(owner);
	}

	public Label(double x, double y) {
		super();
		setX(x);
		setY(y);
	}
}
