/*
 * Holds a fixed pixels-per-meter factor and converts lengths between pixels and any LengthUnits
 * using it.
 */
package com.miremex.engine;

import java.io.Serializable;

/**
 * Immutable class encapsulating the scale value (pixels per meter).
 */
public class Scale implements Serializable {
    public final static Scale DEFAULT_SCALE = new Scale(10.0);
    private static final long serialVersionUID = -6413481159214110700L;

    private final double scale;

    public Scale(double scale) {
        this.scale = scale;
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double pixelsPerUnit(LengthUnits units) {
        double pixelsPerMeter = scale;
        double unitsPerMeter = LengthUnits.METER.convertTo(1.0d, units);
        return pixelsPerMeter / unitsPerMeter;
    }

    public double toLengthUnits(double pixels, LengthUnits units) {
        return pixels / pixelsPerUnit(units);
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double toPixels(double units, LengthUnits lengthUnits) {
        return units * pixelsPerUnit(lengthUnits);
    }
}
