package com.miremex.objectmodel.elements.graphical.markup;

/**
 * Layout of storage sides and aisles, as read by OMStorage.getType.
 */
public enum StorageTypeEnum {
    /**
     * Storage with two sides. (Can have an aisle on one of the sides)
     */
    oneAisle,

    /**
     * Storage with two sides and an aisle between.
     */
    twoAisles,

    /**
     * Storage with separate two parts.
     */
    twoStorages,
}
