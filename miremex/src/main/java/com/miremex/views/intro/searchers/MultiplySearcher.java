/*
 * Turns a searcher over single keys into one over sequences of keys. find returns the values found
 * for every key in the sequence, addIndex stores a value under each key, and normalize normalizes
 * each key.
 */
package com.miremex.views.intro.searchers;

import com.miremex.views.intro.sequences.Seq;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

public class MultiplySearcher<V, I> implements Searcher<V, Seq<I>> {
    
    private final Searcher<V, I> delegate;
    
    
    public MultiplySearcher(Searcher<V, I> delegate) {
        this.delegate = delegate;
    }
    
    
    @Override
    public Set<V> all() {
        return delegate.all();
    }
    
    
    @Override
    public Set<V> find(Seq<I> indices) {
        Seq<Set<V>> valueSets = indices.map(delegate::find);
        // The first key's result is the starting set and is narrowed in place, so the delegate's
        // find must return a set the caller may change; an empty sequence gives an empty set.
        Set<V> valuesIntersection = valueSets.head().orElse(Collections.emptySet());
        valueSets.
            map(set -> { // Keep the only values which are present in the intersection of all sets
                // Once the intersection is empty, the remaining sets are skipped.
                if(valuesIntersection.isEmpty()) {
                    return Optional.empty();
                }
                else {
                    // Example: {1,2,3}, {2,3} and {3} leave {3}; the first set is also intersected
                    // with itself, which changes nothing.
                    valuesIntersection.removeIf(value -> !set.contains(value));
                    return set;
                }
            }).
            force(); // Force lazy evaluation due to side effect in map
        return valuesIntersection;
    }
    
    
    @Override
    public void addIndex(V value, Seq<I> indices) {
        indices.forEach(index -> delegate.addIndex(value, index)).force();
    }
    
    
    @Override
    public Seq<I> normalize(Seq<I> key) {
        return key.map(delegate::normalize);
    }
    
}
