/*
 * Fills in default speeds on the library controllers of cranes that sit directly in each class's
 * animation layer, for models saved in the version window this converter covers. process picks
 * cranes by an instanceof check. setDefaultCraneSpeeds then scans the controller's parameter list
 * and sets a value only on trolleySpeed, liftingSpeed or rotationSpeed entries whose value is
 * null. Parameters missing from the list are not added, and nothing is logged.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.units.RotationSpeedUnits;
import com.miremex.objectmodel.elements.units.SpeedUnits;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

/**
 * Applies to versions 8.4.4 up to, but not including, 8.4.7. Fills in crane speeds left empty.
 */
public class JibCrane847Converter implements IOldModelConverter {
    @Override
    public void process(Model model, ALPVersion sourceVersion, AppVersion ui, List<ImportLogEntry> logEntries) {
        if(sourceVersion.compareTo(ALPVersion.ALP_VERSION_844) < 0 ||
                sourceVersion.compareTo(ALPVersion.ALP_VERSION_847) >= 0)
            return;

        for(ActiveObjectClass aoc : model.getActiveObjectClasses()) {
            // Cranes nested inside other elements are not reached, because only the class's direct
            // animation layer list is iterated.
            for(OMAbstractAnimationLayerElement el : aoc.getAnimationLayerElements()) {
                if(el instanceof Crane) {
                    setDefaultCraneSpeeds((AbstractAnimationLayerElement) el);
                }
            }
        }
    }

    /**
     * Only process calls this, and only after it has checked instanceof Crane.
     */
    private void setDefaultCraneSpeeds(AbstractAnimationLayerElement jibCrane) {
        Crane jib = (Crane)jibCrane;

        // Only parameters whose value is null are set; existing values are kept. Names must match
        // exactly.
        for(OMParamNameValue p : jib.getLibraryController().getParamNameValues()) {

            // Each parameter matches at most one branch. If two entries share a name, each one
            // that is null gets filled.
            if(p.getName().compareTo("trolleySpeed") == 0 && p.getValue() == null) {
                // Trolley and lifting speed default to 0.5 m/s; rotation speed defaults to 10
                // degrees per second.
                p.setValue(new CodeUnitValue("0.5", SpeedUnits.MPS));
            }
            else if(p.getName().compareTo("liftingSpeed") == 0 && p.getValue() == null) {
                p.setValue(new CodeUnitValue("0.5", SpeedUnits.MPS));
            }
            else if(p.getName().compareTo("rotationSpeed") == 0 && p.getValue() == null) {
                // The speed is stored as the code text "10" together with a unit object, not as a
                // plain number. Rotation uses degrees per second, while both linear speeds use
                // meters per second.
                p.setValue(new CodeUnitValue("10", RotationSpeedUnits.DEG_PER_SECOND));
            }
        }
    }
}
