/*
 * Holds the outcome of an operation as one of three variants: Ok with a value, None with nothing,
 * or Error with a Throwable. The private constructor means the only subclasses are the three
 * nested ones. The factories pick the variant, and each variant implements every operation by
 * acting only on its own case. `map` and `flatMap` transform only Ok and pass None and Error
 * through unchanged. `match` and `matchDo` dispatch to exactly one handler, chosen by the variant,
 * and accessors that do not fit the variant throw `UnsupportedOperationException`.
 */
package com.miremex.cloud.util.data;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class Result<T> {

    /**
     * Rejects null with a `NullPointerException`; use `ofNullable` to turn null into None instead.
     */
    public static <T> Result<T> ok(T value) { return new Ok<>(Objects.requireNonNull(value)); }

    public static <T> Result<T> ofNullable(T value) {
        if (value == null) { return none(); }
        return new Ok<>(value);
    }

    public static <T> Result<T> none() { return new None<>(); }

    public static <T> Result<T> error(Throwable exception) { return new Error<>(exception); }

    /**
     * Shared no-op used as the None handler by the two-argument `matchDo`, so a None result runs
     * nothing.
     */
    private static final Runnable DO_NOTHING = () -> {};


    private Result() {}

    /**
     * Ok applies func and wraps its return value in a new Ok. None and Error return their own kind
     * with no call to func, so the chain short-circuits.
     */
    public abstract <R> Result<R> map(Function<T, R> func);

    /**
     * Unlike `map`, the function's Result is returned as is, so a step can turn Ok into None or
     * Error.
     */
    public abstract <R> Result<R> flatMap(Function<T, Result<R>> func);

    public abstract <R> R match(
        Function<T, R> okFunc,
        Function<Throwable, R> errorFunc,
        Supplier<R> noneFunc
    );

    public final void matchDo(Consumer<T> okProc, Consumer<Throwable> errorProc) {
        this.matchDo(okProc, errorProc, DO_NOTHING);
    }

    public abstract void matchDo(
        Consumer<T> okProc,
        Consumer<Throwable> errorProc,
        Runnable noneProc
    );

    public abstract void ifOk(Consumer<T> proc);

    public abstract void ifNone(Runnable proc);

    public abstract void ifError(Consumer<Throwable> proc);

    /**
     * Only Ok returns a value; None and Error throw `UnsupportedOperationException`, so check
     * `type()` or use `valueOptional` first.
     */
    public abstract T value();

    public abstract Optional<T> valueOptional();

    public abstract Throwable error();

    public abstract Optional<Throwable> errorOptional();

    public abstract Type type();


    // === Result Types ===

    private static final class Ok<T> extends Result<T> {

        private final T value;

        private Ok(T value) { this.value = value; }

        @Override
        public <R> Result<R> map(Function<T, R> func) { return new Ok<>(func.apply(this.value)); }


        @Override
        public <R> Result<R> flatMap(Function<T, Result<R>> func) {
            return func.apply(this.value);
        }

        @Override
        public <R> R match(
            Function<T, R> okFunc,
            Function<Throwable, R> errorFunc,
            Supplier<R> noneFunc
        ) { return okFunc.apply(this.value); }


        @Override
        public void matchDo(
            Consumer<T> okProc,
            Consumer<Throwable> errorProc,
            Runnable noneProc
        ) { okProc.accept(this.value); }

        @Override
        public void ifOk(Consumer<T> proc) { proc.accept(this.value); }

        @Override
        public void ifNone(Runnable proc) {}

        @Override
        public void ifError(Consumer<Throwable> proc) {}


        @Override
        public T value() { return this.value; }

        /**
         * `ofNullable` covers an Ok that holds null after `map`.
         */
        @Override
        public Optional<T> valueOptional() { return Optional.ofNullable(value); }

        @Override
        public Throwable error() {
            throw new UnsupportedOperationException(
                "Result type mismatch"
            );
        }

        @Override
        public Optional<Throwable> errorOptional() { return Optional.empty(); }


        @Override
        public Type type() { return Type.OK; }

        @Override
        public String toString() { return "Result = OK( " + Objects.toString(this.value) + " )"; }
    }

    private static final class None<T> extends Result<T> {

        private None() {}

        @Override
        public <R> Result<R> map(Function<T, R> func) { return new None<>(); }


        @Override
        public <R> Result<R> flatMap(Function<T, Result<R>> func) {
            return new None<>();
        }

        @Override
        public <R> R match(
            Function<T, R> okFunc,
            Function<Throwable, R> errorFunc,
            Supplier<R> noneFunc
        ) { return noneFunc.get(); }


        @Override
        public void matchDo(
            Consumer<T> okProc,
            Consumer<Throwable> errorProc,
            Runnable noneProc
        ) { noneProc.run(); }

        @Override
        public void ifOk(Consumer<T> proc) {}

        @Override
        public void ifNone(Runnable proc) { proc.run(); }

        @Override
        public void ifError(Consumer<Throwable> proc) {}


        @Override
        public T value() {
            throw new UnsupportedOperationException(
                "Result type mismatch"
            );
        }

        @Override
        public Optional<T> valueOptional() { return Optional.empty(); }

        @Override
        public Throwable error() {
            throw new UnsupportedOperationException(
                "Result type mismatch"
            );
        }

        @Override
        public Optional<Throwable> errorOptional() { return Optional.empty(); }


        @Override
        public Type type() { return Type.NONE; }

        @Override
        public String toString() { return "Result = NONE"; }
    }

    private static final class Error<T> extends Result<T> {

        private final Throwable exception;

        private Error(Throwable exception) { this.exception = exception; }

        @Override
        public <R> Result<R> map(Function<T, R> func) { return new Error<>(this.exception); }


        @Override
        public <R> Result<R> flatMap(Function<T, Result<R>> func) {
            return new Error<>(this.exception);
        }

        @Override
        public <R> R match(
            Function<T, R> okFunc,
            Function<Throwable, R> errorFunc,
            Supplier<R> noneFunc
        ) { return errorFunc.apply(this.exception); }


        @Override
        public void matchDo(
            Consumer<T> okProc,
            Consumer<Throwable> errorProc,
            Runnable noneProc
        ) { errorProc.accept(this.exception); }

        @Override
        public void ifOk(Consumer<T> proc) {}

        @Override
        public void ifNone(Runnable proc) {}

        @Override
        public void ifError(Consumer<Throwable> proc) { proc.accept(this.exception); }


        @Override
        public T value() {
            throw new UnsupportedOperationException(
                "Result type mismatch"
            );
        }

        @Override
        public Optional<T> valueOptional() { return Optional.empty(); }

        @Override
        public Throwable error() { return this.exception; }

        @Override
        public Optional<Throwable> errorOptional() { return Optional.of(this.exception); }


        @Override
        public Type type() { return Type.ERROR; }

        @Override
        public String toString() {
            return "Result = ERROR( " + this.exception.getClass().getCanonicalName()
                + ": " + this.exception.getMessage() + " )";
        }
    }


    // === enums ===

    public enum Type {
        OK,
        NONE,
        ERROR
    }
}
