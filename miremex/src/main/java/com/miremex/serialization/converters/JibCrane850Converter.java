/*
 * Affects models saved from version 844 up to but not including 850. In each active object class
 * it collects animation layer elements through ObjModelUtils.findElements and keeps only the Crane
 * ones. Each such crane has its trolley placed at the end of the jib. Models from other versions
 * are returned unchanged.
 */
package com.miremex.serialization.converters;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

public class JibCrane850Converter implements IOldModelConverter {
    @Override
    public void process(Model model, ALPVersion sourceVersion, AppVersion ui, List<ImportLogEntry> logEntries) {
        if(sourceVersion.compareTo(ALPVersion.ALP_VERSION_844) < 0 ||
                sourceVersion.compareTo(ALPVersion.ALP_VERSION_850) >= 0)
            return;

        for(ActiveObjectClass aoc : model.getActiveObjectClasses()) {
            for(AbstractAnimationLayerElement el : ObjModelUtils.findElements(aoc, AbstractAnimationLayerElement.class)) {
                if(el instanceof Crane) {
                    moveTrolleyToJibEnd(el);
                }
            }
        }
    }

    private void moveTrolleyToJibEnd(AbstractAnimationLayerElement jibCrane) {
        Crane jib = (Crane)jibCrane;
        // The trolley location takes the jib length itself, so a jib length of 12 puts the trolley
        // at 12.
        jib.setTrolleyLocation(jib.getJibLength());
    }
}
