package com.miremex.objectmodel.elements.graphical.markup;

/**
 * Sets the side agents are placed from and the side they are retrieved from.
 */
public enum StorageDirectionEnum {
    /**
     * Agents can be placed and retrieved equally from both sides.
     */
    noDirection,

    /**
     * Agents are placed from left to right and retrieved reversely.
     */
    leftToRight,

    /**
     * Agents are placed from right to left and retrieved reversely.
     */
    rightToLeft,
}
