package com.miremex.engine;

/**
 * Definition of amount types
 */
@MireMexInternalAPI
public enum AmountType {

    VOLUME(true, false, "Volume"),

    MASS(false, true, "Mass"),

    ANY(true, true, "Any");

    private final String name;
    private final boolean volume;
    private final boolean mass;

    AmountType(boolean volume, boolean mass, String name) {
        this.name = name;
        this.volume = volume;
        this.mass = mass;
    }

    public String getName() {
        return name;
    }

    /**
     * is amount of type this is compatible to amount type amountType considering volume, mass and volumetric amounts.
     * ANY is compatible to everything.
     */
    public boolean isCompatibleTo(AmountType amountType) {
        // Types are compatible when they share a volume or mass flag. ANY has both flags, so it
        // matches every type, while VOLUME and MASS never match each other.
        if (volume && amountType.volume || mass && amountType.mass) {
            return true;
        }
        return false;
    }
}
