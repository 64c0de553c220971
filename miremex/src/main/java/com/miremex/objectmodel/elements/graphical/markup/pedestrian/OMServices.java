/*
 * Orderable markup container of service units with a waiting-area polygon; its children are plain
 * markup, while getServices narrows to OMAbstractServiceUnit.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMPolygonNode;

import java.util.List;

public interface OMServices extends IOrderableContainer, OMAbstractMarkup {

    /**
     * Wildcard element type lets subinterfaces narrow the returned list type.
     */
    List<? extends OMAbstractAnimationLayerElement> getAnimationLayerElements();

    List<OMAbstractMarkup> getChildren();

    String getEngineDestroyMethodName();

    /**
     * Service count has no setter, like getEngineDestroyMethodName.
     */
    int getNumberOfServices();

    Integer getServiceColor();
    void setServiceColor(Integer serviceColor);

    List<OMAbstractServiceUnit> getServices();

    OMPolygonNode getWaitingArea();
    void setWaitingArea(OMPolygonNode waitingArea);

}
