/*
 * Lists the two kinds a dimension can be: enumeration or range.
 */
package com.miremex.objectmodel.elements.dimension;

public enum DimensionTypeEnum {
    enumeration, range
}
