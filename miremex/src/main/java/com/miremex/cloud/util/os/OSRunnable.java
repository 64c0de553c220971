/*
 * Deprecated functional action that can throw a chosen OSException subtype.
 */
package com.miremex.cloud.util.os;

@Deprecated
@FunctionalInterface
public interface OSRunnable<E extends OSException> {
    void run() throws E;
}
