/*
 * Affects models saved from version 840 up to but not including 845, and adds a mainLanding
 * parameter to material handling lifts. Each Lift directly among a class's animation layer
 * elements is checked. When its library controller references LiftDescriptor in the material
 * handling package, addMainLandingParam derives mainLanding from useAsLiftPosition and appends it
 * to the controller's parameters.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.LibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

public class Lift845Converter implements IOldModelConverter {
    private static final String liftDescriptorName = "LiftDescriptor";

    @Override
    public void process(Model model, ALPVersion sourceVersion, AppVersion ui, List<ImportLogEntry> logEntries) {
        if(sourceVersion.compareTo(ALPVersion.ALP_VERSION_840) < 0 ||
                sourceVersion.compareTo(ALPVersion.ALP_VERSION_845) >= 0)
            return;

        for(ActiveObjectClass aoc : model.getActiveObjectClasses()) {
            for(OMAbstractAnimationLayerElement el : aoc.getAnimationLayerElements()) {
                if(el instanceof Lift) {
                    convertLift((Lift)el);
                }
            }
        }
    }

    private void convertLift(Lift lift) {
        LibraryElementController lc = (LibraryElementController) lift.getLibraryController();
        ClassReference ref = lc.getAocReference();
        // Lifts without a controller reference, or whose reference lies outside the material
        // handling package, are skipped.
        if(ref == null || !"com.miremex.libraries.material_handling".equals(ref.getPackageName())) {
            return;
        }

        if(liftDescriptorName.equals(ref.getElementName())) {
            addMainLandingParam(lc);
        }
    }

    private void addMainLandingParam(EmbeddedObject lc) {
        // The new value is the logical opposite of useAsLiftPosition. A missing or empty value
        // gives true, and literal true or false are flipped. Any other expression is wrapped, so x
        // > 0 becomes !(x > 0).
        ParamNameValue useAsPosition = ModelUtilities.findParamNameValueByName(lc, "useAsLiftPosition");

        CodeValue value = new CodeValue("true");
        if(useAsPosition != null && !ModelUtilities.isEmpty(useAsPosition.getValue())) {
            String useAsPositionValue = useAsPosition.getValue().getCode();
            // Case and surrounding spaces are ignored, so " TRUE " trims to TRUE, matches, and
            // gives false.
            if("true".equalsIgnoreCase(useAsPositionValue.trim())) {
                value = new CodeValue("false");
            } else if("false".equalsIgnoreCase(useAsPositionValue.trim())) {
                value = new CodeValue("true");
            } else {
                // The parentheses keep the negation over the whole expression, so a || b becomes
                // !(a || b) rather than !a || b.
                value = new CodeValue("!(" + useAsPositionValue + ")");
            }
        }

        // The new entry is appended to the end of the list, and the list is then passed back
        // through the setter.
        List<OMParamNameValue> paramNameValues = lc.getParamNameValues();
        paramNameValues.add(new ParamNameValue("mainLanding", value, null));
        lc.setParamNameValues(paramNameValues);
    }

}
