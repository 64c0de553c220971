package com.miremex.objectmodel.elements.geometry3d;

/** Something that can be moved by fractions of a unit. */
public interface GPrecisionTranslatable {

	void performTranslate(double dx, double dy);

	void translate(double dx, double dy);
}
