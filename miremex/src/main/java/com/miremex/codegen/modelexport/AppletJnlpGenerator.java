/*
 * Forwards each request, with its export type, experiment, mode list and title, to a delegate and
 * returns that delegate's result unchanged.
 */
package com.miremex.codegen.modelexport;

import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.ui.dn;

import java.util.List;

public class AppletJnlpGenerator implements IAppletJnlpGenerator {

    /**
     * Fixed for the lifetime of this instance.
     */
    private final IAppletJnlpGenerator delegate = new dn();

    @Override
    public String generate(ExportType type, IExperiment experiment, List<String> mode, String applicationTitle) {
        return delegate.generate(type, experiment, mode, applicationTitle);
    }

}
