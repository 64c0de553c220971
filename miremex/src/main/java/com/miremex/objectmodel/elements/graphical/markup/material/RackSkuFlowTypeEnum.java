/*
 * SKU flow type of OMRackStorage: first-in-first-out, last-in-first-out, or double entry.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

public enum RackSkuFlowTypeEnum {
    FIFO, LIFO, DOUBLE_ENTRY
}
