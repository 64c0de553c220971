/*
 * Swaps the library controller class of each crane that sits directly in a class's animation layer
 * for JibCraneDescriptor, but only for models saved in the version window this converter covers.
 * process goes through every active object class, picks cranes by an instanceof check and passes
 * them to the private helper, which builds a new class reference. Nothing is logged and other
 * elements are not touched.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

/**
 * Applies to versions 8.4.0 up to, but not including, 8.4.4. Only direct animation layer elements
 * are visited.
 */
public class JibCrane844Converter implements IOldModelConverter {
    @Override
    public void process(Model model, ALPVersion sourceVersion, AppVersion ui, List<ImportLogEntry> logEntries) {
        if(sourceVersion.compareTo(ALPVersion.ALP_VERSION_840) < 0 ||
                sourceVersion.compareTo(ALPVersion.ALP_VERSION_844) >= 0)
            return;

        for(ActiveObjectClass aoc : model.getActiveObjectClasses()) {
            for(OMAbstractAnimationLayerElement el : aoc.getAnimationLayerElements()) {
                if(el instanceof Crane) {
                    replaceWithJibCraneDescriptor((AbstractAnimationLayerElement) el);
                }
            }
        }
    }

    /**
     * Only process calls this, and only after it has checked instanceof Crane, so the cast cannot
     * fail from there.
     */
    private void replaceWithJibCraneDescriptor(AbstractAnimationLayerElement jibCrane) {
        // The controller's reference is replaced with a new ClassReference rather than edited.
        Crane jib = (Crane)jibCrane;

        // Points the crane controller at JibCraneDescriptor in the package of its current
        // reference.
        jib.getLibraryController().setAocReference(new ClassReference(
                jib.getLibraryController().getAocReference().getPackageReference().getElementName(),
                "JibCraneDescriptor"));
    }
}
