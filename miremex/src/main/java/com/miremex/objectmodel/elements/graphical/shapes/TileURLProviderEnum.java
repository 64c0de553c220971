/*
 * Four tile URL provider choices; declaration order sets each constant's ordinal.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

public enum TileURLProviderEnum {
    MIREMEX,
    CLASSIC,
    GERMANSTYLE,
    HUMANITARIAN;
}
