/*
 * Menu action that opens CreateChartFromTemplateDialog on the active workbench window's shell. It
 * passes the viewer's current container, the model element, the class name and the template file
 * path. The dialog does all further work.
 */
package com.miremex.actions.edit.chart;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.ui.UiMessages;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Action for creating chart by Template
 */
public class CreateChartFromTemplateAction extends AbstractViewerAction {
    private OMAbstractModelElement modelElement;
    private String templateName;
    private Path templatePath;

    public CreateChartFromTemplateAction(FigureCanvasViewer viewer, OMAbstractModelElement modelElement, String className, Path templatePath) {
        super(viewer);
        setText(UiMessages.createChartFromTemplateText);
        setId("com.miremex.action.createchartfromtemplate");
        setEnabled(true);
        this.modelElement = modelElement;
        // The class name is passed on as the template name; the dialog receives it in that
        // position.
        templateName = className;
        this.templatePath = templatePath;
    }

    @Override
    @SuppressWarnings("PMD.CloseResource")
    public void run() {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        // The container is read at run time, so the chart targets whatever container the viewer
        // shows when the action fires.
        new CreateChartFromTemplateDialog(shell, getViewer().getContainerElement(), modelElement, templateName, templatePath).open();
    }
}
