package com.miremex.libraries.road;

import com.miremex.engine.Agent;
import java.awt.Color;

/**
 * Colors and sizes of the road blocks' icons: a block that holds or passes cars is drawn in the
 * busy color, an idle one in the idle color; the activity bar is full while the block is busy.
 */
final class ShapeStyles {
    /** Fill of the activity bar of a busy block. */
    static final Color barActiveFill = new Color(30, 144, 255);
    /** Fill of the info button of a block icon. */
    static final Color infoButtonFill = new Color(211, 211, 211);

    private ShapeStyles() {
    }

    /**
     * The busy color when the block is busy, else white.
     */
    static Color backgroundFill(boolean busy) {
        return busy ? barActiveFill : Color.white;
    }

    /**
     * Width of the activity bar of a block: the full width when busy, none when idle.
     */
    static double barActiveWidth(Agent block, boolean busy, double width) {
        return busy ? width : 0;
    }
}
