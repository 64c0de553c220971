/*
 * Writes objects one at a time. `tryWrite` returns null when the write succeeds, or the Throwable
 * it caught when it fails.
 */
package com.miremex.cloud.util.io;

import java.io.IOException;

public interface ObjectWriter<T> extends AutoCloseable {

    void write(T object) throws IOException;


    default Throwable tryWrite(T object) {
        try {
            this.write(object);
            return null;
        } catch (Throwable e) {
            return e;
        }
    }
}
