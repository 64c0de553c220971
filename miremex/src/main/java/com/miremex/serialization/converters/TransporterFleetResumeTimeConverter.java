/*
 * For models at ALP versions from 802 up to but not including 856, renames the resumeTime
 * parameter of embedded TransporterFleet objects to delayToResumeMovement. Only embedded objects
 * from the material_handling library package count. Each active object class's embedded objects
 * are checked one by one, and only the parameter's name is set.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

/**
 * Renames the "resumeTime" parameter of TransporterFleet blocks to "delayToResumeMovement".
 */
public class TransporterFleetResumeTimeConverter implements IOldModelConverter {
    private static final String transporterFleetElementName = "TransporterFleet";

    @Override public void process(Model model, ALPVersion newVersion, AppVersion as, List<ImportLogEntry> loggedEntries) {

        // 802 is converted; 856 and later, like anything below 802, return at once.
        if (newVersion.compareTo(ALPVersion.ALP_VERSION_802) < 0
                || newVersion.compareTo(ALPVersion.ALP_VERSION_856) >= 0)
            return;
            
        for (ActiveObjectClass aoc: model.getActiveObjectClasses()) {
            
            for (EmbeddedObject embeddedObject: aoc.getEmbeddedObjects()) {
                renameResumeTimeParam(embeddedObject);
            }
        }
    
    }

    /**
     * An embedded object changes only when its class reference matches both the package name and
     * the TransporterFleet element name. A null object or a missing resumeTime parameter leaves
     * nothing to do.
     */
    private void renameResumeTimeParam(EmbeddedObject eo) {
        if (eo == null) {
            return;
        }
    
        ClassReference aocRef = eo.getAocReference();
        if (!"com.miremex.libraries.material_handling".equals(aocRef.getPackageName())) {
            return;
        }

        if (transporterFleetElementName.equals(aocRef.getElementName())) {
            ParamNameValue resumeTimeParam = ModelUtilities.findParamNameValueByName(eo,"resumeTime");
            if(resumeTimeParam != null) {
                    resumeTimeParam.setName("delayToResumeMovement");
            }
            
        }
    }

}
