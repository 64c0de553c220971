/*
 * Holds two values of independent types, and either one can be replaced after construction through
 * its setter. Equality compares both fields with Objects.equals, so two null fields match each
 * other, and toString prints a null field as "null".
 */
package com.miremex.util;

import java.util.Objects;

/**
 * Represents a modifiable pair of two objects. 
 */
public class ModifiablePair<T,U> {
    private T first;
    private U second;

    public ModifiablePair(T first, U second) {
        this.first = first;
        this.second = second;
    }

    public T getFirst() {
        return first;
    }

    public U getSecond() {
        return second;
    }


    public void setFirst(T first) {
        this.first = first;
    }

    public void setSecond(U second) {
        this.second = second;
    }

    @Override
    public boolean equals(Object other) {
        if (other != null &&
                other instanceof ModifiablePair &&
                Objects.equals(first, ((ModifiablePair<?, ?>)other).first) &&
                Objects.equals(second, ((ModifiablePair<?, ?>)other).second))
            return true;
        return false;
    }

    @Override
    public String toString() {
        return "Pair(" + (first == null? "null" : first.toString()) + "," + (second == null? "null" : second.toString()) +")";
    }

    /**
     * Every pair returns the class's hash code, so the value stays the same when a setter changes
     * a field and never disagrees with equals.
     */
    @Override
    public int hashCode() {
        return ModifiablePair.class.hashCode();
    }
}
