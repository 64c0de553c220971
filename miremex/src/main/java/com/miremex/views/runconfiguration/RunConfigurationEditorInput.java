/*
 * Wraps a run configuration as editor input, with a fixed tooltip and a factory id equal to the
 * editor class's fully qualified name.
 */
package com.miremex.views.runconfiguration;

import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;

import editor.AbstractEditorInput;

public class RunConfigurationEditorInput extends AbstractEditorInput<OMRunConfiguration> {
    public RunConfigurationEditorInput(OMRunConfiguration element) {
        super(element);
    }

    @Override
    public String getToolTipText() {
        return "Run configuration";
    }

    @Override
    public String getFactoryId() {
        return "com.miremex.views.runconfiguration.RunConfigurationEditor";
    }
}
