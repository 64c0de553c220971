/*
 * Static factories that reject a null class and then return one of four Log implementations. The
 * standard, systemOut and slf4j variants are built with the class.
 */
package com.miremex.lib.ioutil.logs;

import java.util.Objects;

public final class Logs {

    public static <T> Log standard(Class<T> klass) {
        Objects.requireNonNull(klass, "klass should not be null");

        return new StandardLog(klass);
    }

    public static <T> Log dummy(Class<T> klass) {
        Objects.requireNonNull(klass, "klass should not be null");

        // The class is checked for null but not passed on.
        return new DummyLog();
    }

    public static <T> Log systemOut(Class<T> klass) {
        Objects.requireNonNull(klass, "klass should not be null");

        return new SystemOutLog(klass);
    }

    public static <T> Log slf4j(Class<T> klass) {
        Objects.requireNonNull(klass, "klass should not be null");

        return new Slf4jLog(klass);
    }

    private Logs() {}
}
