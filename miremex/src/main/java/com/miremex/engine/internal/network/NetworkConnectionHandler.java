/*
 * Its close overrides AutoCloseable's without checked exceptions, so try-with-resources needs no
 * catch.
 */
package com.miremex.engine.internal.network;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public interface NetworkConnectionHandler extends AutoCloseable {
    @Override
    void close();
}
