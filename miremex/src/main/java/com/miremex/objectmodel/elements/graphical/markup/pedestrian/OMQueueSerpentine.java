/*
 * Three-dimensional queue path, taking both IPolylineModel3D and the OMPoint3D queue path
 * contract, with a nullable Integer belt barrier color.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;

public interface OMQueueSerpentine extends IPolylineModel3D, OMAbstractQueuePath<OMPoint3D>{

    Integer getBeltBarrierColor();

    void setBeltBarrierColor(Integer beltBarrierColor);
}
