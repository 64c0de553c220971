package com.miremex.util;

import java.util.Collection;
import java.util.List;

@Deprecated
public interface OMModifiableList<E> extends List<E> {

    /**
     * Replaces the contents of this list with the elements of the given collection.
     */
    default void replaceAll(Collection<E> c) {
        // Passing this list itself leaves it empty, since clear runs first.
        clear();
        addAll(c);
    }

}
