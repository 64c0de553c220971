/*
 * Limits a base sequence to a count, decrementing the remaining counter each time an element is
 * delivered.
 */
package com.miremex.views.intro.sequences;

import java.util.Optional;

/**
 * Implements take operation
 * @param <T> element type
 */
public class SeqTake<T> extends AbstractSeq<T> {
	private final Seq<T> base;
	private long take;

    public SeqTake(Seq<T> base, long take) {
        if (base == null) {
            throw new NullPointerException("base sequence can not be null");
        }
        this.base = base;
        // Zero or negative counts clamp to 0, making the sequence empty at once.
        this.take = take > 0 ? take : 0;
    }
    
    @Override
    public boolean isEmpty() {
        return take == 0 || base.isEmpty();
    }

	@Override
	public Optional<T> head() {
		if (isEmpty()) {
			return Optional.empty();
		}
		Optional<T> value = base.head();
		if (value.isPresent()) {
			take = take - 1;
		} else {
			// The base ran dry early; zeroing take keeps isEmpty true from then on.
			take = 0;
		}
		return value;
	}
}
