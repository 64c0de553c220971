/*
 * Pairs a prim path and field name with a function that computes the field value for an object.
 * Equality and hash use only the path and field name, so two updaters for the same field are equal
 * whatever their value functions.
 */
package com.miremex.engine.omniverse_connector;

import java.util.Objects;
import java.util.function.Function;

class FieldUpdater<B> {

    /**
     * The empty string stands for the root prim.
     */
    static final String PRIM_ROOT = "";

    private final String fieldName;

    private final Function<B, Object> valueProvider;

    private final String path;

    public FieldUpdater(
            String path,
            String fieldName,
            Function<B, Object> valueProvider) {
        // All three parts are required; a null throws NullPointerException at construction.
        this.path = Objects.requireNonNull(path);
        this.fieldName = Objects.requireNonNull(fieldName);
        this.valueProvider = Objects.requireNonNull(valueProvider);
    }

    public FieldUpdater(String fieldName, Function<B, Object> valueProvider) {
        this(PRIM_ROOT, fieldName, valueProvider);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FieldUpdater<?> up) {
            if (up.fieldName.equals(this.fieldName)) {
                if (up.path.equals(this.path)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fieldName, path);
    }

    public Object getFieldValue(B agent) {
        return valueProvider.apply(agent);
    }

    /**
     * @return a path to the prim in which the information should be updated, as is
     */
    public String getPath() {
        return path;
    }

    public String getFieldName() {
        return fieldName;
    }
}
