/*
 * Starts or finishes point editing for one element by replacing the viewer's current editor. The
 * label depends on the element's type and the current editor. run swaps a compound-capable editor
 * for its compound editor; otherwise it installs the editor EditorFactory builds for this element
 * alone.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.edit.CompoundEditor;
import com.miremex.graphicaleditor.edit.EditorFactory;
import com.miremex.graphicaleditor.edit.ICreateCompaundEditor;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.edit.PolylineEditor;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.ui.UiStrings;

import java.util.ArrayList;
import java.util.List;

public class EditPointsAction extends AbstractViewerAction {
	
	private OMAbstractModelElement element;

	public EditPointsAction(FigureCanvasViewer viewer, OMAbstractModelElement el) {
		super(viewer);
		this.element = el;
		IEditor editor = getViewer().getCurrentEditor();
		setId("com.miremex.actions.editpoints");
		// Segment models count as being edited when a CompoundEditor is current, and other
		// elements when a PolylineEditor is current; in those cases the label offers to finish.
		if (el instanceof ISegmentModel) {
			if (editor instanceof CompoundEditor) {
				setText(UiStrings.finishEditPoints);
			} else {
				setText(UiStrings.editPoints);
			}
		} else {
			if (editor instanceof PolylineEditor) {
				setText(UiStrings.finishEditPoints);
			} else {
				setText(UiStrings.editPoints);
			}
		}
		
	}

	@Override
	public void run() {
		// The editor type is checked again when run, independently of the label chosen at
		// construction.
		if (getViewer().getCurrentEditor() instanceof ICreateCompaundEditor) {
			final ICreateCompaundEditor editor = (ICreateCompaundEditor) getViewer().getCurrentEditor();
			getViewer().setCurrentEditor(editor.createCompaundEditor());
		} else {
			// EditorFactory takes a list, so the single element is wrapped in one.
			List<OMAbstractModelElement> list = new ArrayList<OMAbstractModelElement>();
			list.add(element);
			getViewer().setCurrentEditor(EditorFactory.createEditor(list));
		}
	}


}
