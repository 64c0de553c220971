/*
 * For models from version 802 up to, but not including, 848, renames the library parameter
 * 'mainConveyor' to 'maximumPriority' on conveyors.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

public class ConveyorPath848Converter implements IOldModelConverter {
    @Override
    public void process(Model model, ALPVersion oldVersion, AppVersion settings,
                        List<ImportLogEntry> log) {
        // Example: a model at 847 is converted; one at 848 is not.
        if(oldVersion.compareTo(ALPVersion.ALP_VERSION_802) >= 0 &&
            oldVersion.compareTo(ALPVersion.ALP_VERSION_848) < 0) {
            for(ActiveObjectClass aoc: model.getActiveObjectClasses()) {
                // Only elements listed directly by getAnimationLayerElements are checked; nothing
                // here descends into them.
                for(OMAbstractAnimationLayerElement element: aoc.getAnimationLayerElements()) {
                    if(element instanceof Conveyor) {
                        renameMainConveyorParam((AbstractAnimationLayerElement) element);
                    }
                }
            }
        }
    }

    private void renameMainConveyorParam(AbstractAnimationLayerElement element) {
        Conveyor conveyor = (Conveyor) element;
        // Every parameter whose name equals 'mainConveyor' exactly is renamed, so duplicates are
        // all changed; compareTo returning 0 means the strings are equal.
        for (OMParamNameValue parameter: conveyor.getLibraryController().getParamNameValues()) {
            if(parameter.getName().compareTo("mainConveyor") == 0) {
                parameter.setName("maximumPriority");
            }
        }
    }
}
