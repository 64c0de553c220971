/*
 * Exposes a shape's points as a single GPointList3D.
 */
package com.miremex.preview3d.dto.base;

import com.miremex.objectmodel.elements.geometry3d.GPointList3D;

public interface IPolylineDto {

	GPointList3D getPointList();

}
