/*
 * Fixes IPolylineModel's point type to OMPoint3D for three-dimensional polylines.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.geometry.OMPoint3D;

public interface IPolylineModel3D extends IPolylineModel<OMPoint3D> {
}
