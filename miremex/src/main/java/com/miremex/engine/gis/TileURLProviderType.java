/*
 * Names the built-in tile source and a custom option; CUSTOM carries no provider, so getProvider
 * returns null for it.
 */
package com.miremex.engine.gis;

import com.miremex.engine.internal.gis.DefaultTileURLProvider;

public enum TileURLProviderType {
    MIREMEX(new DefaultTileURLProvider()),
    CUSTOM(null);

    private ITileURLProvider provider;

    TileURLProviderType(ITileURLProvider provider){
        this.provider = provider;
    }

    public ITileURLProvider getProvider() {
        return provider;
    }
}
