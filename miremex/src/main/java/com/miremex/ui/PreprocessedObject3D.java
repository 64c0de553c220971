package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;

/**
 * A 3D object as the generated code shows it: the object and the bounds of its rendered image.
 */
public class PreprocessedObject3D {

	public final OMObject3D object;
	public final double x;
	public final double y;
	public final double width;
	public final double height;

	public PreprocessedObject3D(OMObject3D object, double x, double y, double width, double height) {
		this.object = object;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
