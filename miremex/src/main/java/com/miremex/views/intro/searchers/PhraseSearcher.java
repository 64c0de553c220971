package com.miremex.views.intro.searchers;

import com.miremex.views.intro.sequences.PartSeq;

import java.util.Set;

/** Phrase searcher. Uses partial indexing:
 * every part of an indexed phrase is stored as a key,
 * and a query phrase is looked up as a whole.
 *
 * @param <T> type of elements to search
 */
public class PhraseSearcher<T> implements Searcher<T, String> {

    private final Searcher<T, String> delegate;


    public PhraseSearcher() {
        this(false);
    }


    public PhraseSearcher(boolean caseSensitive) {
        delegate = new StringHashSearcher<>(caseSensitive);
    }


    @Override
    public Set<T> all() {
        return delegate.all();
    }


    @Override
    public Set<T> find(String phrase) {
        // The query goes through the same normalization as indexed phrases, so case and
        // surrounding spaces do not matter.
        phrase = normalize(phrase);
        return delegate.find(phrase);
    }


    @Override
    public void addIndex(T value, String phrase) {
        phrase = normalize(phrase);
        // Each part becomes its own key for the value. A query matches only when it equals one of
        // those parts after normalization.
        PartSeq parts = new PartSeq(phrase);
        parts.forEach(part -> delegate.addIndex(value, part)).force(); // Force because of side effect inside lambda
    }


    @Override
    public String normalize(String key) {
        return delegate.normalize(key);
    }
}
