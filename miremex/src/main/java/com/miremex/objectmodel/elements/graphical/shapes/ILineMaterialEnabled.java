package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.ILineColorable;

/**
 * An element whose line may be drawn with a 3D material.
 */
public interface ILineMaterialEnabled extends ILineColorable {
	MaterialEnum getLineMaterial();

	void setLineMaterial(MaterialEnum lineMaterial);
}
