/*
 * Data object for one color-table entry: a name, an original color and an assignable color, all
 * boxed, so each may be null.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.OMDataObject;

@SuppressWarnings("unused")
public interface OMObject3DColorMapping extends OMDataObject {

    public Integer getColor();
    public void setColor(Integer color);
    public String getName();
    public Integer getOriginalColor();
}
