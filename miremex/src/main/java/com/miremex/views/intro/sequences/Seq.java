package com.miremex.views.intro.sequences;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collector;

/**
 * A lazy, single-pass sequence. map, filter, take and forEach only wrap the base sequence, and
 * nothing runs until head, collect or force pulls elements. Pulling from a wrapper consumes its
 * base, so a base should be read through one chain only. An empty Optional from head means no
 * element was produced.
 */
public interface Seq<T> {
	/**
	 * Check if sequence is empty.
	 * @return true if there is no more elements in sequence, false otherwise.
	 */
	boolean isEmpty();
	/**
	 * Return next element and remove it from sequence.
	 * @return Optional for next element.
	 */
	Optional<T> head();
	/**
	 * Perform collect operation with provided collector.
	 * @param collector collector to perform operation on elements
	 * @return result of collect operation
	 */
	<R, A> R collect(Collector<T, A, R> collector);
	/**
	 * Perform take operation and create a sequence with first n elements
	 * @param count number of elements to take
	 * @return a new sequence with at most count first elements, empty if count <= 0
	 */
	Seq<T> take(long count);
	/**
	 * Perform map operation and create a sequence with elements transformed by function.
	 * @param converter function to convert elements
	 * @return a new sequence with converted elements
	 */
	<R> Seq<R> map(Function<T, R> converter);
	/**
	 * Perform filter operation and create a sequence with elements matched filter rule.
	 * @param filter predicate that returns true if element should remain in new sequence,
	 * 	false otherwise
	 * @return a new sequence with elements passed through filter.
	 */
	Seq<T> filter(Predicate<T> filter);
	/**
	 * Perform forEach operation and create a sequence with unchanged elements.
	 * @param consumer consumer to perform operation on elements in new sequence
	 * @return a new sequence with unchanged elements
	 */
	Seq<T> forEach(Consumer<T> consumer);

	/**
	 * Fully perform a sequence. After invocation a sequence will be empty.
	 */
	void force();
}
