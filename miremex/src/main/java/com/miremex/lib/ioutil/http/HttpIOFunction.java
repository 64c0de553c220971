/*
 * Callback mapping an HTTP status code and a value to a result.
 */
package com.miremex.lib.ioutil.http;

import java.io.IOException;

@FunctionalInterface
public interface HttpIOFunction<T, R> {
    R apply(int httpResponseCode, T t) throws IOException;
}
