/*
 * Full-text search: text is split into words, and each word is indexed through a PhraseSearcher.
 * find returns the values that match every word of the query, using a MultiplySearcher over that
 * PhraseSearcher.
 */
package com.miremex.views.intro.searchers;

import com.miremex.views.intro.sequences.Seq;
import com.miremex.views.intro.sequences.WordSeq;

import java.util.Set;

public class TextSearcher<T> implements Searcher<T, String> {
    
    private final Searcher<T, String> phraseSearcher;
    private final Searcher<T, Seq<String>> wordSearcher;
    
    public TextSearcher() {
        this(false);
    }
    
    public TextSearcher(boolean caseSensitive) {
        this.phraseSearcher = new PhraseSearcher<>(caseSensitive);
        this.wordSearcher = new MultiplySearcher<>(phraseSearcher);
    }

    @Override
    public Set<T> all() {
        // Every indexed value lives in the shared PhraseSearcher, so all reads it directly.
        return phraseSearcher.all();
    }

    @Override
    public Set<T> find(String text) {
        return wordSearcher.find(new WordSeq(text));
    }

    @Override
    public void addIndex(T value, String text) {
        wordSearcher.addIndex(value, new WordSeq(text));
    }
    
    
}
