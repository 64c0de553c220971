package com.miremex.libraries.material_handling;

/**
 * Animation styles for occupied cells.
 */
public enum OccupiedCellAnimation {

    /**
     * Constant order fixes the ordinal() values and the values() order.
     */
    ACCORDING_TO_STORAGE,

    COLOR_INDICATION,

    AGENT_ANIMATION
}
