/*
 * Filters lazily: head keeps pulling from the base sequence until an element passes the predicate.
 * It returns the first match, or empty once the base runs out.
 */
package com.miremex.views.intro.sequences;

import java.util.Optional;
import java.util.function.Predicate;

/**
 * Implement filter operation
 * @param <T> element type
 */
public class SeqFilter<T> extends AbstractSeq<T> {
	private final Seq<T> base;
	private final Predicate<T> filter;

    public SeqFilter(Seq<T> base, Predicate<T> filter) {
        if (filter == null) {
            throw new NullPointerException("predicate can not be null");
        }
        if (base == null) {
            throw new NullPointerException("base sequence can not be null");
        }
        this.base = base;
        this.filter = filter;
    }
    
    /**
     * Reflects only the base, so this can be false while no remaining element passes the
     * predicate; head then returns empty.
     */
    @Override
    public boolean isEmpty() {
        return base.isEmpty();
    }

	@Override
	public Optional<T> head() {
		Optional<T> value;
		do {
			if ((value = base.head()).isPresent()) {
				if (filter.test(value.get())) {
					return value;
				}
			} else {
				return Optional.empty();
			}
		} while(true);
	}
	
}
