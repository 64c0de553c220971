/*
 * Gives every active object class of a model saved before version 857 a current level. A class
 * with no levels gets a newly created one, which is added and made current. Otherwise the existing
 * level whose Z is closest to zero is chosen, so levels at Z -100, 50 and 200 yield the one at 50.
 * Classes that already have a current level are untouched.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.AppVersion;

import java.util.Comparator;
import java.util.List;

public class InsertLevel86Converter implements IOldModelConverter {
    @Override
    public void process(Model model, ALPVersion sourceVersion, AppVersion ui, List<ImportLogEntry> logEntries) {
        if(sourceVersion.compareTo(ALPVersion.ALP_VERSION_857) >= 0)
            return;

        model.getActiveObjectClasses().stream()
                .filter(aoc -> aoc.getCurrentLevel() == null)
                .forEach(aoc -> {
                    if(aoc.getLevels().isEmpty()) {
                        Level l = (Level) ElementCreator.createElement(Level.class, aoc);
                        aoc.addModelElement(l);
                        aoc.setCurrentLevel(l);
                    }
                    else {
                        aoc.getLevels()
                                .stream()
                                .min(Comparator.comparingDouble(l -> Math.abs(l.getZ())))
                                .ifPresent(aoc::setCurrentLevel);
                    }
                });
    }
}
