/*
 * Opens the graphical editor for the parent container of the current temporary elements set's
 * target container, then selects and centres the chosen temporary elements there. The elements
 * come from selectedElements, which the base class fills from the table's selection events, so run
 * acts on whatever selection the table last reported. Multi-region elements are expanded into
 * their individual regions before selection.
 */
package com.miremex.views.temporary;

import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.internal.util.EditorUtils;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMGISMultiRegion;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElement;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElements;
import com.miremex.ui.ActionsMessages;
import com.miremex.views.ICentered;
import com.miremex.views.IElementSelectable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Temporary model element UI action that shows selected elements
 * in the graphical editor.
 */
public class TemporaryModelElementShowAction extends TemporaryModelElementUIAction {

	/**
     * Creates new action "Show".
     * 
     * @param window the application window
     */
	
	public TemporaryModelElementShowAction(IWorkbenchWindow window) {
		super(window);
		setId("com.miremex.views.temporary.TemporaryModelElementShowAction"); //$NON-NLS-1$
        setText(ActionsMessages.showText);
        setEnabled(true);
	}
	
	/**
	 * Does nothing until a structured selection has been received. An empty selection yields an
	 * empty array, not null, so it still passes this check.
	 */
	public void run() {
		if(selectedElements!=null){
			// The editor is opened even when no element will be selected; only the parent
			// container of the set's target container decides which editor opens.
			IEditorPart editorWindow = 	ShowInGEAction.openGraphicalEditor(ObjModelUtils.getParentContainer(TemporaryModelElements
					.getInstance().getElementsSet().getTargetContainer()), null);
			// A null part or an editor without IElementSelectable fails this test, and the action
			// ends without selecting anything.
			if (editorWindow instanceof IElementSelectable) {
				IElementSelectable selectable = (IElementSelectable)editorWindow;
				List listelements = new ArrayList<>();
				for (TemporaryModelElement el : selectedElements){
					// A multi-region contributes its regions instead of itself, so one
					// multi-region with three regions gives three entries and takes the
					// multi-element branch below.
					if (el.getElement() instanceof OMGISMultiRegion ) {
						listelements.addAll(((OMGISMultiRegion)el.getElement()).getRegions());
					} else {
						listelements.add(el.getElement());
					}
				}
				EditorUtils.selectElements(listelements);
				// Exactly one entry uses the single-element calls; the casts require that entry to
				// be an OMAbstractGraphicalElement and the editor to implement ICentered,
				// otherwise a ClassCastException is thrown.
				if (listelements.size() == 1) {
					OMAbstractGraphicalElement asset = (OMAbstractGraphicalElement) listelements.get(0);
					((ICentered) editorWindow).ensureCentred(asset,true);
					selectable.setSelectionToElement(asset,true);
				} else {
					((ICentered) editorWindow).ensureCentred(listelements, true);
					selectable.setSelectionToElements(listelements, true);
				}
			}
		}
	}
}
