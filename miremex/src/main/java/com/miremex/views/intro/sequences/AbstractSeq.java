/*
 * Supplies the shared pipeline operations for sequences. take, forEach, map and filter each wrap
 * this sequence in a new lazy stage that pulls from it on demand. collect and force drain the
 * chain by calling head until isEmpty reports true.
 */
package com.miremex.views.intro.sequences;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collector;

public abstract class AbstractSeq<T> implements Seq<T> {
	@Override
	public <R, A> R collect(Collector<T, A, R> c) {
		A container = c.supplier().get();
		BiConsumer<A, T> accumulator = c.accumulator();
		// forEach alone runs nothing; force pulls every element through the chain, and each one
		// reaches the accumulator on the way.
		forEach(i -> accumulator.accept(container, i)).force();
		return c.finisher().apply(container);
	}
	@Override
	public Seq<T> take(long count) {
		return new SeqTake<>(this, count);
	}
	@Override
	public Seq<T> forEach(Consumer<T> consumer) {
		return new SeqForEach<>(this, consumer);
	}
	@Override
	public <R> Seq<R> map(Function<T, R> converter) {
		return new SeqMap<>(this, converter);
	}
	@Override
	public Seq<T> filter(Predicate<T> filter) {
		return new SeqFilter<>(this, filter);
	}
	@Override
	public void force() {
		while (!isEmpty()) {
			head();
		}
	}
}
