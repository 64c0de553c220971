/*
 * Opens container elements from a structured selection in the graphical editor. It picks the
 * experiment editor for experiments and the active object class editor for every other container.
 * The action keeps the last structured selection it was notified of, and run passes it to the
 * static openGraphicalEditor, which other code can also call directly.
 */
package com.miremex.actions.showin;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.support.ElementContainerEditorInput;
import com.miremex.ui.ActionsMessages;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

/**
 * Opens the graphical editor for the selected container elements.
 */
public class ShowInGEAction extends Action implements ISelectionChangedListener {

	protected static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
	private StructuredSelection selection;

	public ShowInGEAction() {
		setText(ActionsMessages.showInGraphicalEditor);
		setEnabled(false);
	}

	public ShowInGEAction(String image_name) {
		this();
		setImageDescriptor(im.findImage(image_name));

	}

	@Override
	public void run() {
		System.out.println("ShowInGEAction.run()");
		if (selection == null) {
			return;
		}
		openGraphicalEditor(selection);
	}

	/**
	 * Opens one editor per container element in the selection and skips other objects. It returns
	 * the part of the last container, which is null when no container was selected or that last
	 * open failed.
	 */
	public static IEditorPart openGraphicalEditor(IStructuredSelection selection) {
		IEditorPart part = null;
		for (Object el : selection) {
			if (el instanceof OMAbstractContainerElement) {
				part = openGraphicalEditor((OMAbstractContainerElement) el, null);
			}
		}
		return part;
	}

	
	public static IEditorPart openGraphicalEditor(OMAbstractContainerElement target, OMAbstractGraphicalElement element) {
	
			EditorPart result = null;
			ElementContainerEditorInput input = new ElementContainerEditorInput(target, element);
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				String id = "";
				if (target instanceof OMExperiment) {
					id = "com.miremex.graphicaleditor.ExperimentEditor";
				} else {
					id = "com.miremex.graphicaleditor.ActiveObjectClassEditor";
				}
				// The editor opens without being activated. A PartInitException is logged and
				// leaves the result null.
				result = (EditorPart) page.openEditor(input, id, false);
			} catch (PartInitException pie) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), pie);
			}
			return result;
		
	}

	

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Enablement only checks for a non-empty structured selection, so a selection without
		// containers still enables the action, and run then opens nothing.
		selection = event.getSelection() instanceof StructuredSelection ? (StructuredSelection) event.getSelection() : null;
		setEnabled(selection != null && !selection.isEmpty());
	}

}
