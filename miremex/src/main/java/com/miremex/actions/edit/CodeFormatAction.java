/*
 * Wraps the refactor package's code-format action for a chosen set of model elements. Whether the
 * action is enabled is decided once, in the constructor, by that formatter. run passes the same
 * collection to it along with the active workbench window's shell.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.ui.UiStrings;

import java.util.Collection;

import org.eclipse.ui.PlatformUI;

public class CodeFormatAction extends AbstractViewerAction {

	/**
	 * One formatter instance per action, built with a null argument and used only through
	 * isEnabledFor and performFor.
	 */
	private final com.miremex.actions.refactor.CodeFormatAction formatter = new com.miremex.actions.refactor.CodeFormatAction(null);
	private Collection<OMAbstractModelElement> elements;

	public CodeFormatAction(FigureCanvasViewer viewer, Collection<OMAbstractModelElement> elements) {
		super(viewer);
		this.elements = elements;
		setEnabled(formatter.isEnabledFor(elements));
		setText(UiStrings.formatCode);
	}

	@Override
	public void run() {
		formatter.performFor(elements, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
	}

}
