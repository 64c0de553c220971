/*
 * Saves the single selected element's properties as a named template. The action is enabled only
 * when exactly one element is selected, rechecked on each selection change. run() gathers the
 * element's changed properties and all template properties, and stops with an information message
 * when nothing has changed. Otherwise the user picks properties and a name in a dialog before the
 * template is registered.
 */
package com.miremex.actions.templates;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.templates.ElementTemplateManger;
import com.miremex.templates.ElementTemplatePropertySource;
import com.miremex.templates.SaveTemplateDialog;
import com.miremex.ui.UiMessages;
import com.miremex.ui.UiStrings;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

/**
 * Saves element or group of element as a template
 */
public class SaveAsTemplateAction extends AbstractViewerAction implements ISelectionChangedListener {

    public SaveAsTemplateAction(FigureCanvasViewer viewer) {
        super(viewer);
        setId("com.miremex.actions.template.save");
        updateEnabledState();
        setText(UiStrings.saveAsTemplate);
    }


    private void updateEnabledState() {
        setEnabled(getViewer().getSelectedElements().stream().count() == 1);
    }

    @Override
    public void run() {
        // findFirst().get() depends on the enablement rule that exactly one element is selected.
        // The element is cast to AbstractModelElement for the property lookups.
        OMAbstractModelElement elem = getViewer().getSelectedElements().stream().findFirst().get();
        Set changedForTemplateProperties = ElementTemplatePropertySource.getChangedPropertiesForTemplate((AbstractModelElement) elem);
        // Both sets go to the dialog: the changed properties as well as the full list of template
        // properties.
        Set allForTemplateProperties = ElementTemplatePropertySource.getPropertiesForTemplate((AbstractModelElement) elem, false);
        if (changedForTemplateProperties.isEmpty()) {
            MessageDialog.openInformation(PlatformUI.getWorkbench().getDisplay().getActiveShell(), UiMessages.templateInfoTitle,
                    UiMessages.templateNoChangesMessage);
            return;
        }
        SaveTemplateDialog dialog = new SaveTemplateDialog(elem, changedForTemplateProperties, allForTemplateProperties,
                PlatformUI.getWorkbench().getDisplay().getActiveShell());
        // Cancelling the dialog saves nothing; only OK registers the template with the chosen name
        // and properties.
        if (dialog.open() == Window.OK) {
            List properties = dialog.getSelectedProperties();
            ElementTemplateManger.addNewTemplate(dialog.getTemplateName(), elem, properties);
        }
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        updateEnabledState();
    }


}
