/*
 * Transforms elements lazily: each head call pulls one element from the base and applies the
 * function, so emptiness and length follow the base exactly.
 */
package com.miremex.views.intro.sequences;

import java.util.Optional;
import java.util.function.Function;

/**
 * Implement map operation.
 * @param <T> original element type
 * @param <R> new element type
 */
public class SeqMap<T, R> extends AbstractSeq<R> {
	private final Seq<T> base;
	private final Function<T, R> function;

	public SeqMap(Seq<T> base, Function<T, R> function) {
        if (function == null) {
            throw new NullPointerException("function can not be null");
        }
        if (base == null) {
            throw new NullPointerException("base sequence can not be null");
        }
		this.base = base;
		this.function = function;
	}

	@Override
	public boolean isEmpty() {
		return base.isEmpty();
	}

	@Override
	public Optional<R> head() {
		// Optional.map turns a null result from the function into an empty Optional, and it skips
		// the function when the base gives empty.
		return base.head().map(function);
	}
}
