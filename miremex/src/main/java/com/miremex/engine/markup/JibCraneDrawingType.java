/*
 * Drawing variants that JibCrane exports as its type attribute.
 */
package com.miremex.engine.markup;

public enum JibCraneDrawingType {
    JIB_CRANE_CAT_HEAD,
    JIB_CRANE_FLAT_TOP,
    JIB_CRANE_INDUSTRIAL
}
