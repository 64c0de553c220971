package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.IFillable;

/**
 * An element whose fill may be drawn with a 3D material.
 */
public interface IFillMaterialEnabled extends IFillable {
	MaterialEnum getFillMaterial();

	void setFillMaterial(MaterialEnum fillMaterial);
}
