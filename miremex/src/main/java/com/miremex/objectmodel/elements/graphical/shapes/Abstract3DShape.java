package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * The base of the shapes that are drawn only in 3D.
 */
public abstract class Abstract3DShape extends AbstractShape implements OMAbstract3DShape {

	public Abstract3DShape() {
		super();
	}

	public Abstract3DShape(String name) {
		super(name);
	}
}
