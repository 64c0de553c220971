package com.miremex.lib.ioutil.functional;

import java.io.IOException;
import java.util.function.Function;

/**
 * Represents a function which performs IO stuff with single object and returns new object.
 * May throw IOException.
 *
 * @param <T> - type of consumed object
 */
@FunctionalInterface
public interface IOFunction<T, R> {

	R apply(T t) throws IOException;


	/**
	 * Calls specified IO function inside  {@code try-catch (IOException)}-block.
	 *
	 * @param ioFunc  - function that performs IO operation i.e an object of this class
	 * @param onThrow - transforms caught IO exception into strict failure
	 * @param <T>     - type of consumed object
	 * @param <R>     - type of returned object
	 * @param <E>     - type of thrown exception
	 * @return function that performs same action but return result of specified and throws strictly-stated exception
	 */
	static <T, R, E extends RuntimeException> Function<T, R> wrapThrow(IOFunction<T, R> ioFunc, Function<IOException, E> onThrow) {
		// Adapts to Function for streams. The IOException is replaced by the exception onThrow
		// builds, which is thrown rather than returned.
		return arg -> {
			try {
				return ioFunc.apply(arg);
			} catch (IOException e) {
				throw onThrow.apply(e);
			}
		};
	}


	/**
	 * Calls specified IO function inside  {@code try-catch (IOException)}-block.
	 *
	 * @param ioFunc  - function that performs IO operation i.e an object of this class
	 * @param onThrow - transforms caught IO exception into strictly-stated result
	 * @param <T>     - type of consumed object
	 * @param <R>     - type of returned object
	 * @return function that performs same action but returns result of specified and suppresses thrown exception
	 */
	static <T, R> Function<T, R> wrapReturn(IOFunction<T, R> ioFunc, Function<IOException, R> onThrow) {
		return arg -> {
			try {
				return ioFunc.apply(arg);
			} catch (IOException e) {
				// Whatever onThrow returns, null included, becomes the result. Callers cannot tell
				// it from a normal result unless onThrow returns a distinct value.
				return onThrow.apply(e);
			}
		};
	}

}
