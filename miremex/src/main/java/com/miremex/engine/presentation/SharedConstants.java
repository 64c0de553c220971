/*
 * Exposes one shared numeric ratio as an interface constant.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public interface SharedConstants {
    /**
     * Interface fields are implicitly public, static and final anyway.
     */
    public static final double RAIL_WIDTH_TO_GAUGE_RATIO = 2.0;
}
