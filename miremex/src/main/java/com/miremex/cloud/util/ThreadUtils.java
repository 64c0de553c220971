/*
 * Starts a task on a new daemon thread and reports its exceptions to a callback instead of letting
 * them escape the thread.
 */
package com.miremex.cloud.util;

import java.util.function.Consumer;

public final class ThreadUtils {
    @SuppressWarnings("CodeBlock2Expr")
    private static final Consumer<Exception> DO_NOTHING_ON_EXCEPTION = (ignore) -> {
    };

    public static Thread spawn(ExceptionUtils.RunnableWithExceptions runnable) {
        return spawn(runnable, DO_NOTHING_ON_EXCEPTION);
    }

    public static Thread spawn(ExceptionUtils.RunnableWithExceptions runnable,
                               Consumer<Exception> onException) {
        // Only Exception subclasses reach onException; the default handler drops them.
        Thread t = new Thread(() -> {
            try {
                runnable.run();
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which was cleared when the exception was thrown,
                // before reporting.
                Thread.currentThread().interrupt();
                onException.accept(e);
            } catch (Exception e) {
                onException.accept(e);
            }
        });
        // As a daemon the thread does not keep the JVM running, and it is already started when it
        // is returned.
        t.setDaemon(true);
        t.start();
        return t;
    }

    private ThreadUtils() {
        throw new UnsupportedOperationException();
    }
}
