/*
 * Adapts lambdas that throw checked exceptions so they fit the standard Consumer and Function
 * types, or runs them directly. The four interfaces mirror the standard ones but add a throws
 * clause. The rethrow and uncheck helpers catch whatever the lambda throws and pass the same
 * object to throwAsUnchecked. At run time callers therefore see the original exception type, but
 * they never have to declare it.
 */
package com.miremex.util;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Lets code that throws checked exceptions run where a plain functional interface is expected: the
 * exception is thrown on unchanged, without being declared.
 */
public final class ExceptionUtil {
	@FunctionalInterface
	public interface ConsumerWithExceptions<T, E extends Exception> {
		void accept(T t) throws E;
	}

	@FunctionalInterface
	public interface FunctionWithExceptions<T, R, E extends Exception> {
		R apply(T t) throws E;
	}

	@FunctionalInterface
	public interface SupplierWithExceptions<T, E extends Exception> {
		T get() throws E;
	}

	@FunctionalInterface
	public interface RunnableWithExceptions<E extends Exception> {
		void run() throws E;
	}

	private ExceptionUtil() {
	}

	public static <T, E extends Exception> Consumer<T> rethrowConsumer(ConsumerWithExceptions<T, E> consumer) {
		return t -> {
			try {
				consumer.accept(t);
			} catch (Exception e) {
				throwAsUnchecked(e);
			}
		};
	}

	public static <T, R, E extends Exception> Function<T, R> rethrowFunction(FunctionWithExceptions<T, R, E> function) {
		return t -> {
			try {
				return function.apply(t);
			} catch (Exception e) {
				throw throwAsUnchecked(e);
			}
		};
	}

	public static <T, E extends Exception> T uncheck(SupplierWithExceptions<T, E> supplier) {
		try {
			return supplier.get();
		} catch (Exception e) {
			throw throwAsUnchecked(e);
		}
	}

	public static <E extends Exception> void uncheck(RunnableWithExceptions<E> runnable) {
		try {
			runnable.run();
		} catch (Exception e) {
			throwAsUnchecked(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException throwAsUnchecked(Exception exception) throws E {
		// E is erased at run time, so this cast is never checked and the exception leaves
		// unchanged. The RuntimeException return type exists only so callers can write "throw
		// throwAsUnchecked(e)", which tells the compiler the branch ends there.
		throw (E) exception;
	}
}
