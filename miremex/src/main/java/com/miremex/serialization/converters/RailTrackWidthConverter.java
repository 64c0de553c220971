/*
 * Halves the width of every rail track in every active object class for models from
 * ALP_VERSION_700 up to, but not including, ALP_VERSION_733. The result is rounded to three
 * decimal places and keeps its original length unit.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

/**
 * Halves the width of rail tracks
 */
public class RailTrackWidthConverter implements IOldModelConverter {
    @Override
    public void process(Model model, ALPVersion version, AppVersion uiContext, List<ImportLogEntry> entries) {
        if (version.compareTo(ALPVersion.ALP_VERSION_700) >= 0 && version.compareTo(ALPVersion.ALP_VERSION_733) < 0) {
            for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
                for (OMRailTrack railTrack : aoc.getRailTracks()) {
                    applyWidthScale((RailTrack) railTrack);
                }
            }
        }
    }

    private void applyWidthScale(RailTrack rail) {
        // The width is replaced with a new UnitValue instead of being changed in place.
        rail.setWidth(halveAndRoundWidth((UnitValue<Double, LengthUnits>) rail.getWidth()));
    }

    private UnitValue<Double, LengthUnits> halveAndRoundWidth(UnitValue<Double, LengthUnits> value) {
        // round to 3 digits after the decimal point
        double roundedWidth = roundTo(value.getValue() * 0.5, 3);
        return new UnitValue<>(roundedWidth, value.getUnit());
    }

    private double roundTo(double value, int decimalpoints) {
        double multiplier = Math.pow(10, decimalpoints);
        // Math.round returns a long, and dividing it by the double multiplier turns it back into a
        // double with at most the given number of decimal places.
        return Math.round(value * multiplier) / multiplier;
    }

}
