/*
 * Finds values tagged with every tag in a sequence. Tags are trimmed and case-normalized, empty
 * ones are dropped, and the rest are stored and intersected through a MultiplySearcher over a
 * StringHashSearcher.
 */
package com.miremex.views.intro.searchers;

import com.miremex.views.intro.sequences.Seq;

import java.util.Set;

public class TagSearcher<T> implements Searcher<T, Seq<String>> {

    private final Searcher<T, String> delegate;
    private final MultiplySearcher<T, String> multiplier;

    public TagSearcher() {
        this(false);
    }

    public TagSearcher(boolean caseSensitive) {
        this.delegate = new StringHashSearcher<>(caseSensitive);
        this.multiplier = new MultiplySearcher<>(delegate);
    }
    
    @Override
    public Set<T> all() {
        return delegate.all();
    }

    @Override
    public Set<T> find(Seq<String> tags) {
        Seq<String> normalizedTags = tags.
        		map(this::normalize).
        		filter(tag -> !tag.isEmpty());
        return multiplier.find(normalizedTags);
    }

    @Override
    public void addIndex(T value, Seq<String> tags) {
        Seq<String> normalizedTags = tags.
        		map(this::normalize).
        		filter(tag -> !tag.isEmpty());
        multiplier.addIndex(value, normalizedTags);
    }
    

    /**
     * Normalizes a single tag; the sequence-level normalize inherited from Searcher stays as is.
     */
    public String normalize(String key) {
        return delegate.normalize(key);
    }
    
}
