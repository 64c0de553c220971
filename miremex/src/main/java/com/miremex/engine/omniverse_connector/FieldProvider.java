/*
 * Supplies one named field's value per object; the path defaults to the prim root.
 */
package com.miremex.engine.omniverse_connector;

interface FieldProvider<A> {
    String getFieldName();
    String getFieldValue(A a);

    default String getFieldPath() {
        return FieldUpdater.PRIM_ROOT;
    }
}
