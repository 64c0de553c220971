/*
 * Adds no actions of its own and relies on the inherited contributor behavior.
 */
package com.miremex.views.runconfiguration;

import org.eclipse.ui.part.EditorActionBarContributor;

public class RunConfigurationEditorActionBarContributor extends EditorActionBarContributor {
    public RunConfigurationEditorActionBarContributor() {}
}
