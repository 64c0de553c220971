/*
 * Wraps another IAppletHtmlGenerator, forwarding every argument unchanged and in the same order,
 * and returns its String as is.
 */
package com.miremex.codegen.modelexport;

import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.ui.ec;

import java.util.List;

public class AppletHtmlGenerator implements IAppletHtmlGenerator {

    /**
     * Created once when this generator is constructed and reused by all of its generate calls.
     */
    private final IAppletHtmlGenerator delegate = new ec();

    @Override
    public String generate(ExportType type, IExperiment experiment, List<String> mode, boolean mainFrameVisible, String applicationTitle) {
        return delegate.generate(type, experiment, mode, mainFrameVisible, applicationTitle);
    }

}
