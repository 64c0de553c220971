/*
 * Deprecated serializable callback with a single no-argument notification that an image has
 * loaded.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

@Deprecated
@MireMexInternalAPI
public interface ILegacyTileImageLoadedListener extends Serializable {

    void imageLoaded();
}
