/*
 * Lists the kinds of agent network, each carrying a display name from ErrorMessages.
 */
package com.miremex.engine;

import com.miremex.engine.internal.ErrorMessages;

/**
 * Defines the possible types of agent networks.
 */
public enum NetworkType {

    NETWORK_USER_DEFINED(ErrorMessages.NAME_USER_DEFINED),
    NETWORK_RANDOM(ErrorMessages.NAME_RANDOM),
    NETWORK_ALL_IN_RANGE(ErrorMessages.NAME_ALL_IN_RANGE),
    NETWORK_RING_LATTICE(ErrorMessages.NAME_RING_LATTICE),
    NETWORK_SMALL_WORLD(ErrorMessages.NAME_SMALL_WORLD),
    NETWORK_SCALE_FREE(ErrorMessages.NAME_SCALE_FREE);

    /**
     * Set once per constant by the constructor; formatName returns it unchanged.
     */
    private final String displayName;

    NetworkType(String displayName) {
        this.displayName = displayName;
    }

    public String formatName() {
        return displayName;
    }

}
