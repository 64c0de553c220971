/*
 * Carries the settings for one reinforcement-learning export: which target platform is used, a
 * mutable map of platform arguments, and the experiment whose model the export covers; appliesTo
 * matches only that model.
 */
package com.miremex.actions.rl;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.RLExperiment;
import com.miremex.objectmodel.support.ExportSpecificData;

import java.util.HashMap;
import java.util.Map;

public class ExportRLData extends ExportSpecificData
{
    /**
     * Platform this export is written for; fixed at construction.
     */
    public final RLExportTarget target;

    /**
     * Starts as an empty HashMap; callers fill in per-platform arguments after construction.
     */
    public final Map<String, String> platformArgs;

    private final RLExperiment experiment;

    public ExportRLData(final RLExportTarget target, final RLExperiment experiment)
    {
        this.target = target;
        this.experiment = experiment;
        this.platformArgs = new HashMap<String, String>();
    }

    @Override
    public boolean appliesTo(final Model model)
    {
        // Compares by identity, so only the exact model object owned by the experiment matches,
        // not an equal copy.
        if (model == experiment.getModel())
            return true;
        return false;
    }
}
