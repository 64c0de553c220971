/*
 * Two map kinds read and set through OMDensityMap's getType and setType.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

public enum DensityMapTypeEnum {

    PEDESTRIAN,
    TRANSPORTER

}
