/*
 * Narrows AutoCloseable's close so it throws no checked exception.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public interface NetworkConnectionHandler extends AutoCloseable {
    @Override
    public void close();
}
