/*
 * Decorates the run configuration tree labels with the workbench's label decorators and grays out
 * elements that cannot be chosen. These are resources rejected by
 * RunConfigurationEditorUtils.resourcesAllowedToInputFilter and elements already referenced by an
 * input or output of the configuration. Text and images come from
 * RunConfigurationTreeViewLabelProvider.
 */
package com.miremex.views.runconfiguration;

import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationOutput;
import com.miremex.objectmodel.elements.resources.OMResource;

import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class RunConfigurationTreeViewDecoratingProvider extends DecoratingStyledCellLabelProvider {

  private OMRunConfiguration configuration;

  public RunConfigurationTreeViewDecoratingProvider(OMRunConfiguration configuration) {
    super(
        new RunConfigurationTreeViewLabelProvider(configuration),
        PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator(),
        null);
    this.configuration = configuration;
  }

  @Override
  public Color getForeground(Object element) {
    if (element instanceof OMResource && 
        !RunConfigurationEditorUtils.resourcesAllowedToInputFilter.test(((OMResource) element))) {
      // System colors belong to the display and are not disposed here; Display.getCurrent only
      // returns a display on the UI thread.
      return Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
    }

    // Matching uses identity and skips unresolved references, and both lists are walked on every
    // call, so the cost grows with the number of inputs and outputs.
    for (OMRunConfigurationInput input : configuration.getInputsList()) {
      if (input.getInputReference().isResolved() && input.getInputReference().getElement() == element) {
        return Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
      }
    }

    for (OMRunConfigurationOutput output : configuration.getOutputsList()) {
      if (output.getOutputReference().isResolved() && output.getOutputReference().getElement() == element) {
        return Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
      }
    }
    return super.getForeground(element);
  }
}
