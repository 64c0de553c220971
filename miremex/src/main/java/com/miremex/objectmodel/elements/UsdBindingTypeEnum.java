/*
 * USD binding choice: no link, an existing prim, or a new prim.
 */
package com.miremex.objectmodel.elements;

public enum UsdBindingTypeEnum
{
    NO_LINK,
    EXISTING_PRIM,
    NEW_PRIM;
}
