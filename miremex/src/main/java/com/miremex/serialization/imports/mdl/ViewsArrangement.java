/*
 * Layout choices passed to an MDL loader's setViewsArrangement option.
 */
package com.miremex.serialization.imports.mdl;

public enum ViewsArrangement {
    HORIZONTAL, VERTICAL, SQUARE_GRID
}
