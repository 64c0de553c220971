/*
 * Keeps a map from exact key strings to sets of values. addIndex and find use the key as given, so
 * callers first pass keys through normalize. normalize trims a key and, unless the searcher is
 * case-sensitive, upper-cases it.
 */
package com.miremex.views.intro.searchers;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/** String hashset index.
 * Returns results from a simple lookup for query string.
 *
 * @param <T> type of elements to search
 */
public class StringHashSearcher<T> implements Searcher<T, String> {

    /**
     * A key's set is created on its first addIndex and is never handed out directly.
     */
    private final Map<String, Set<T>> index = new HashMap<>();
    private final Function<String, String> normalizer;

    public StringHashSearcher() {
        this(false);
    }

    public StringHashSearcher(boolean caseSensitive) {
        // toUpperCase uses the default locale.
        this.normalizer = caseSensitive ? s -> s : String::toUpperCase;
    }

    @Override
    public Set<T> all() {
        Set<T> all = new HashSet<>(index.size());
        // A value stored under several keys appears only once in the union.
        index.values().forEach(all::addAll);
        return all;
    }

    @Override
    public Set<T> find(String key) {
        Set<T> found = index.get(key);
        if(found==null||found.isEmpty()) {
            return Collections.emptySet();
        }
        else {
            // A copy, so callers may modify it without touching the index.
            return new HashSet<>(found);
        }
    }

    @Override
    public void addIndex(T value, String key) {
        Set<T> set = index.get(key);
        if(set==null) {
            set = new HashSet<>();
            index.put(key, set);
        }
        set.add(value);
    }


    @Override
    public String normalize(String key) {
        if(key==null) {
            // Null becomes an empty key; otherwise "  Foo " becomes "FOO" when case-insensitive.
            return "";
        }
        else {
            key = key.trim();
            return normalizer.apply(key);
        }
    }
}
