/*
 * Runs a side effect on each element as it is pulled by turning the consumer into an identity
 * function for SeqMap; nothing runs until head is called.
 */
package com.miremex.views.intro.sequences;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Implement forEach operation
 * @param <T> element type
 */
public class SeqForEach<T> extends SeqMap<T, T> {
    public SeqForEach(Seq<T> base, Consumer<T> consumer) {
    	super(base, consumerToFunction(consumer));
    }
    
    private static<T> Function<T, T> consumerToFunction(Consumer<T> consumer) {
    	if (consumer == null) {
    		throw new NullPointerException("consumer can not be null");
    	}
    	// Returns the same element, so values pass through unchanged.
    	return (T i) -> { consumer.accept(i); return i; };
    }
}
