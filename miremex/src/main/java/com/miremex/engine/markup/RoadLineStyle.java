/*
 * Lists the four line styles used for road markings.
 */
package com.miremex.engine.markup;

import java.util.EnumSet;

public enum RoadLineStyle {

    ROAD_LINE_SINGLE,
    ROAD_LINE_SINGLE_DASHED,
    ROAD_LINE_DOUBLE,
    ROAD_LINE_DOUBLE_DASHED;

    /**
     * Each style set lets callers test a style property by membership; for example,
     * ROAD_LINE_DOUBLE_DASHED is in both sets.
     */
    public static final EnumSet<RoadLineStyle> DOUBLE_STYLES = EnumSet.of(
            ROAD_LINE_DOUBLE, ROAD_LINE_DOUBLE_DASHED
    );

    public static final EnumSet<RoadLineStyle> DASHED_STYLES = EnumSet.of(
            ROAD_LINE_DOUBLE_DASHED, ROAD_LINE_SINGLE_DASHED
    );

}
