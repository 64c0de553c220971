package com.miremex.views.intro.searchers;

import java.util.Set;
import java.util.function.Consumer;

/** Simple reverse index:
 * adds values by index and
 * finds values by indices.
 *
 * @param <V> type of values
 * @param <I> type of indices
 */
public interface Searcher<V, I> {

    Set<V> all();
    Set<V> find(I indices);
    void addIndex(V value, I index);

    /**
     * The default leaves keys unchanged.
     */
    default I normalize(I key) {
        return key;
    }

    /** This callback is triggered whenever the complete set is changed by a backend search update
     *
     * @param callback receives the new set
     */
    default void addContentChangedListener(Consumer<Set<V>> callback) {

    }

}
