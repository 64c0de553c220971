package com.miremex.cloud.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Bridges code that throws checked exceptions into lambdas and plain calls: functional interfaces
 * that may throw, wrappers that turn checked exceptions into unchecked ones, and safe variants that
 * hand any failure to an error handler instead of throwing.
 */
public final class ExceptionUtils {
    private ExceptionUtils() {
        throw new UnsupportedOperationException();
    }

    @FunctionalInterface
    public interface RunnableWithExceptions {
        void run() throws Exception;
    }

    @FunctionalInterface
    public interface CallableWithExceptions<T> {
        T call() throws Exception;
    }

    @FunctionalInterface
    public interface ConsumerWithExceptions<T> {
        void accept(T t) throws Exception;
    }

    @FunctionalInterface
    public interface FunctionWithExceptions<T, R> {
        R apply(T t) throws Exception;
    }

    @FunctionalInterface
    public interface PredicateWithExceptions<T> {
        boolean test(T t) throws Exception;
    }

    /**
     * Runs the action; an InterruptedException is passed on as it is, every other checked
     * exception is rethrown unchecked (IOException as UncheckedIOException).
     */
    public static void uncheck(RunnableWithExceptions runnable) throws InterruptedException {
        uncheck(() -> {
            runnable.run();
            return null;
        });
    }

    /**
     * Same as {@link #uncheck(RunnableWithExceptions)}, returning the result of the call.
     */
    public static <T> T uncheck(CallableWithExceptions<T> callable) throws InterruptedException {
        try {
            return callable.call();
        } catch (InterruptedException | RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the action and gives whatever it throws to errorHandler. An interrupt restores the
     * thread's interrupt flag before the handler is called.
     */
    public static void runSafely(RunnableWithExceptions runnable, Consumer<Throwable> errorHandler) {
        callSafely(() -> {
            runnable.run();
            return null;
        }, null, errorHandler);
    }

    /**
     * Returns the result of the call, or defaultValue after giving the failure to errorHandler.
     */
    public static <T> T callSafely(CallableWithExceptions<T> callable, T defaultValue, Consumer<Throwable> errorHandler) {
        try {
            return callable.call();
        } catch (Throwable t) {
            if (t instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            errorHandler.accept(t);
            return defaultValue;
        }
    }

    /**
     * A predicate that answers defaultValue for an element whose test throws, after giving the
     * failure to errorHandler.
     */
    public static <T> Predicate<T> safePredicate(PredicateWithExceptions<T> predicate, boolean defaultValue,
                                                 Consumer<Throwable> errorHandler) {
        return t -> callSafely(() -> predicate.test(t), defaultValue, errorHandler);
    }

    /**
     * A consumer that gives the failure of each element to errorHandler and goes on.
     */
    public static <T> Consumer<T> safeConsumer(ConsumerWithExceptions<T> consumer, Consumer<Throwable> errorHandler) {
        return t -> runSafely(() -> consumer.accept(t), errorHandler);
    }

    /**
     * A consumer that rethrows checked exceptions unchecked, as {@link #uncheck} does; an
     * interrupt is rethrown unchecked with the interrupt flag restored.
     */
    public static <T> Consumer<T> rethrowConsumer(ConsumerWithExceptions<T> consumer) {
        return t -> {
            try {
                uncheck(() -> consumer.accept(t));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }
        };
    }

    /**
     * Builds an exception from a String.format message, e.g.
     * {@code throw create(IllegalStateException::new, "size %d", n)}.
     */
    public static <E extends Throwable> E create(Function<String, E> constructor, String format, Object... args) {
        return constructor.apply(String.format(format, args));
    }

    public static String toStringStackTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
