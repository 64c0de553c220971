/*
 * Navigation modes held by a 3D window; the constants are lower-case, so valueOf needs that exact
 * case.
 */
package com.miremex.objectmodel.elements.graphical.controls;

public enum NavigationTypeEnum {
    full,
    limitedToZAboveZero,
    rotationOnly,
    none
}
