package com.miremex.lib.ioutil.functional;

import java.io.IOException;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Represents a operation which performs IO stuff with single object.
 * May throw IOException.
 *
 * @param <T> - type of consumed object
 */
@FunctionalInterface
public interface IOConsumer<T> {

	void accept(T t) throws IOException;


	/**
	 * Calls specified IO consumer inside  {@code try-catch (IOException)}-block.
	 *
	 * @param ioc     - consumer that performs IO operation i.e an object of this class
	 * @param onThrow - transforms caught IO exception into strict failure
	 * @param <T>     - type of consumed object
	 * @return consumer that performs same function but return nothing
	 */
	static <T, E extends RuntimeException> Consumer<T> wrapThrow(IOConsumer<T> ioc, Function<IOException, E> onThrow) {
		// Lets an IO operation stand where a plain Consumer is required, such as forEach. onThrow
		// must return the exception, and it is thrown here.
		return arg -> {
			try {
				ioc.accept(arg);
			} catch (IOException e) {
				throw onThrow.apply(e);
			}
		};
	}


	/**
	 * Calls specified IO consumer inside  {@code try-catch (IOException)}-block.
	 *
	 * @param ioc     - consumable that performs IO operation i.e an object of this class
	 * @param onThrow - catches thrown IO exception
	 * @param <T>     - arbitrary type
	 * @return consumer that performs same function but return nothing
	 */
	static <T> Consumer<T> wrapReturn(IOConsumer<T> ioc, Consumer<IOException> onThrow) {
		return arg -> {
			try {
				ioc.accept(arg);
			} catch (IOException e) {
				// The failure goes to onThrow and the call returns normally, so a forEach
				// continues with the next element.
				onThrow.accept(e);
			}
		};
	}

}
