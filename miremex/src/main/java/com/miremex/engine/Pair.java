package com.miremex.engine;

import java.io.Serializable;

/**
 * A generic pair of objects of two types. Allows <code>null</code> as values.
 * It is immutable by itself but can contain mutable objects themselves.
 *
 * @param <FIRST> the first object type
 * @param <SECOND> the second object type
 */
public final class Pair<FIRST, SECOND> implements Serializable {

    private static final long serialVersionUID = 3839968729638806881L;

    /**
     * Constructs and returns the {@link Pair} which contains the given objects.
     *
     * @param <F> the first object type
     * @param <S> the second object type
     * @param first the first object
     * @param second the second object
     *
     * @return the {@link Pair} which contains the given objects
     */
    public static <F, S> Pair<F, S> of(F first, S second) {
        // Type arguments are inferred from the arguments, and null is accepted for either one.
        return new Pair<>(first, second);
    }

    private final FIRST first;

    private final SECOND second;

    /**
     * Creates an instance of {@link Pair}.
     *
     * @param first the first object
     * @param second the second object
     */
    public Pair(FIRST first, SECOND second) {
        super();

        this.first = first;
        this.second = second;
    }

    /**
     * Returns the first object of this pair.
     * @return the first object
     */
    public FIRST getFirst() {
        return first;
    }

    /**
     * Returns the second object of this pair.
     * @return the second object
     */
    public SECOND getSecond() {
        return second;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null component hashes as 0, which agrees with equals treating two nulls as equal.
        result = prime * result + ((first == null) ? 0 : first.hashCode());
        result = prime * result + ((second == null) ? 0 : second.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The class is final, so comparing classes gives the same result as instanceof.
        if (getClass() != obj.getClass())
            return false;
        Pair<?, ?> other = (Pair<?, ?>) obj;
        if (first == null) {
            if (other.first != null)
                return false;
        }
        else if (!first.equals(other.first))
            return false;
        if (second == null) {
            if (other.second != null)
                return false;
        }
        else if (!second.equals(other.second))
            return false;
        return true;
    }

    /**
     * Pair does not implement Cloneable, so Object.clone throws CloneNotSupportedException here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // No space after the comma, and a null prints as "null": (1,null).
        sb.append("(").append(first).append(",").append(second).append(")");

        return sb.toString();
    }

}
