/*
 * Two service types read and set through OMServiceWithLine's serviceType accessors.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

public enum ServiceWithLineTypeEnum {

    POINT,
    LINEAR

}
