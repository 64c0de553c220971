package com.miremex.ui;

import java.util.function.Supplier;

/**
 * Holds a value with a supplier to reload it. The no-argument form refreshes to null, and the
 * value form always refreshes back to its initial value.
 */
public class ValueHolder<T> {

    private final Supplier<T> supplier;

    private T value;

    public ValueHolder() {
        this.supplier = () -> null;
    }

    public ValueHolder(T value) {
        this.supplier = () -> value;
        this.value = value;
    }

    public ValueHolder(Supplier<T> supplier) {
        this.supplier = supplier;
        // The supplier is called here and again on each refresh.
        value = supplier.get();
    }

    /**
     * Refresh from the supplier.
     */
    public void refresh() {
        setValue(supplier.get());
    }

    /**
     * Sets value to the specified value. If new value is the same as the current, does nothing and returns false,
     * otherwise sets the new value and returns true.
     *
     * @param value new value to be set
     *
     * @return equality check result (false if equal and nothing done, true if new and set)
     */
    public boolean setValue(T value) {
        // to compare exactly the same objects
        if (this.value == value) {
            return false;
        }

        // Reference comparison means an equal but distinct object, such as another boxed Long
        // 1000, is still stored and reported as a change.
        this.value = value;
        return true;
    }

    public T getValue() {
        return value;
    }
}
