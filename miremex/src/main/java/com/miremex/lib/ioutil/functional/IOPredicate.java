package com.miremex.lib.ioutil.functional;

import java.io.IOException;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Represents predicate that performs IO stuff with single object and returns boolean result.
 * May throw IOException.
 *
 * @param <T> - type of consumed object
 */
@FunctionalInterface
public interface IOPredicate<T> {

	boolean test(T t) throws IOException;


	/**
	 * Calls specified IO predicate inside  {@code try-catch (IOException)}-block.
	 *
	 * @param ioPred  - function that performs IO operation i.e an object of this class
	 * @param onThrow - transforms caught IO exception into strict failure
	 * @param <T>     - type of consumed object
	 * @param <E>     - type of thrown exception
	 * @return predicate that performs same action but throws strictly-stated exception
	 */
	static <T, E extends RuntimeException> Predicate<T> wrapThrow(IOPredicate<T> ioPred, Function<IOException, E> onThrow) {
		// Adapts to Predicate for filters. An IOException ends evaluation with the exception built
		// by onThrow.
		return arg -> {
			try {
				return ioPred.test(arg);
			} catch (IOException e) {
				throw onThrow.apply(e);
			}
		};
	}


	/**
	 * Calls specified IO predicate inside  {@code try-catch (IOException)}-block.
	 *
	 * @param ioPred  - function that performs IO operation i.e an object of this class
	 * @param onThrow - transforms caught IO exception into strictly-stated result
	 * @param <T>     - type of consumed object
	 * @return predicate that performs same action but returns strictly stated result
	 */
	static <T> Predicate<T> wrapReturn(IOPredicate<T> ioPred, Predicate<IOException> onThrow) {
		return arg -> {
			try {
				return ioPred.test(arg);
			} catch (IOException e) {
				// onThrow decides the outcome on failure. For example, returning false in a filter
				// drops the elements whose IO check failed.
				return onThrow.test(e);
			}
		};
	}

}
