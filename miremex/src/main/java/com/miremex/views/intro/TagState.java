/*
 * Pairs the input text with a list of tags, as built by TaggedWidget.getState and replayed by
 * setState; the list is stored as given and wrapped in a fresh CollectionSeq on each getTags call.
 */
package com.miremex.views.intro;

import com.miremex.views.intro.sequences.CollectionSeq;
import com.miremex.views.intro.sequences.Seq;

import java.util.List;

public final class TagState<T extends TextToken> {
    
    private final String input;
    
    private final List<T> tags;

    public TagState(String input, List<T> tags) {
        this.input = input;
        this.tags = tags;
    }

    public String getInput() {
        return input;
    }
    
    public Seq<T> getTags() {
        return new CollectionSeq<>(tags);
    }

}
