/*
 * Makes sure each model tied to a given model by dependencies has its sources generated before a
 * build. It walks the models DependenciesUtils reports as dependent and those reported as depended
 * upon, and generates any that are not yet flagged as generated.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.util.ErrorHandlingUtils;

import java.util.List;

public class BuildUtilities {

    private BuildUtilities() {
    }

    public static void ensureModelIsGeneratedForBuild(OMModel model) {
        List<OMModel> allDependentModel = DependenciesUtils.getDependentModels(model, true);
        for (OMModel dependent : allDependentModel) {
            if (!dependent.isGenerated()) {
                generateModel(dependent);
            }
        }
        List<OMModel> dependsFrom = DependenciesUtils.getModelsDependsFrom(model, true);
        for (OMModel depend : dependsFrom) {
            if (!depend.isGenerated()) {
                generateModel(depend);
            }
        }
    }

    /**
     * Failures are logged rather than thrown, so one failing model does not stop the rest. The
     * flag is set only after generation succeeds.
     */
    private static void generateModel(OMModel model) {
        try {
            ModelWorkSupport.getFor(model).getBuildSourceManager().getManager().generateAllSources();
            model.setGenerated(true);
        } catch (Throwable t) {
            ErrorHandlingUtils.log(t);
        }
    }

}
