/*
 * Runs a wizard for the CAD drawing. If the user finishes it, the action builds CADData and a
 * MarkupCreator from the wizard settings and runs ConvertCADFileToMarkupAction. It then selects
 * the elements that action created. If the user cancels, the drawing itself is reselected.
 */
package com.miremex.actions.convert;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;
import com.miremex.ui.ConvertStrings;
import com.miremex.ui.ConvertToMarkupWizard;
import com.miremex.ui.ObservableState;

import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ConvertCADToMarkup extends AbstractViewerAction
{
	private final OMCADDrawing drawing;

	public ConvertCADToMarkup(FigureCanvasViewer viewer, OMCADDrawing cad)
	{
		super(viewer);
		setText(ConvertStrings.CONVERT_CAD_TO_MARKUP);
		setId("com.miremex.action.convertcadtoconveyor");
		// The enabled state actually reported comes from the isEnabled override below, not from
		// this flag.
		setEnabled(true);
		drawing = cad;	
	}
	
	@Override
	public boolean isEnabled() {
		// False only for an empty file name, ignoring case. A null name counts as enabled, because
		// equalsIgnoreCase(null) returns false.
		return !("").equalsIgnoreCase(drawing.getFileName());
	}
	
	@Override
	public void run() {
		ConvertToMarkupWizard modelCad = new ConvertToMarkupWizard(drawing);
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// In JFace, open() returns 0 (Window.OK) when the user finishes the wizard; any other
		// result takes the cancel branch.
		if(new WizardDialog(window.getShell(), modelCad).open()==0){
			ObservableState settings = modelCad.getSettings();
			CADData dataCAD = new CADData(drawing, settings.visibleLayers.getValue(), settings.fillEnabled.getValue());
			MarkupCreator creator = new MarkupCreator(dataCAD, settings.shapeType.getValue(), settings.elementKind.getValue());
			
			ConvertCADFileToMarkupAction action = new ConvertCADFileToMarkupAction(drawing, creator);
			action.run();
			List createdElements = action.getElements();
			// Selects the elements that the conversion action reports creating.
			getViewer().setSelectionToElements(createdElements, true);
		} else
			getViewer().setSelectionToElement(drawing, true);
	}
}
