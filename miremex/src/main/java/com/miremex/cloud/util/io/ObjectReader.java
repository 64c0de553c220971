/*
 * Reads objects one at a time, with an empty Optional meaning no more input. `tryRead` turns that
 * into a Result: Ok with the object, None at the end of input, or Error for anything thrown.
 */
package com.miremex.cloud.util.io;

import com.miremex.cloud.util.data.Result;

import java.io.IOException;
import java.util.Optional;

public interface ObjectReader<T> extends AutoCloseable {

    Optional<T> read() throws IOException;


    default Result<T> tryRead() {
        try { return this.read().map(Result::ok).orElse(Result.none()); }
        catch (Throwable e) { return Result.error(e); }
    }
}
