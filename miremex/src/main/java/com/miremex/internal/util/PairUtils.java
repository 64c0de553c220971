/*
 * Converts engine Pair values into javatuples Pair values, singly, as a list, or as a list of
 * lists, keeping element order and nesting and carrying over each pair's first and second values.
 */
package com.miremex.internal.util;

import java.util.List;
import java.util.stream.Collectors;

import org.javatuples.Pair;

/**
 * Converts MireMex engine.Pair values into javatuples Pairs.
 *
 */
public class PairUtils {
	
	/**
	 * Throwing here stops instantiation even through reflection.
	 */
	private PairUtils() {
		throw new UnsupportedOperationException();
	}
	
	public static <A, B> Pair<A, B> toJavatuple(com.miremex.engine.Pair<A, B> pair) {
		return Pair.with(pair.getFirst(), pair.getSecond());
	}
		
	public static <A, B> List<Pair<A, B>> toJavatuples(List<com.miremex.engine.Pair<A, B>> list) {		
		return list.stream()
				.map(PairUtils::toJavatuple)
				.collect(Collectors.toList());
	}
	
	public static <A, B> List<List<Pair<A, B>>> toNestedJavatuples(List<List<com.miremex.engine.Pair<A, B>>> list) {		
		return list.stream()
				.map(PairUtils::toJavatuples)
				.collect(Collectors.toList());
	}
	
}
