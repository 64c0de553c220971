/*
 * Cut is a copy followed by the inherited delete: run puts the selection on the clipboard and then
 * lets DeleteAction remove it. Enablement is recomputed on every selection change. It refuses any
 * selection that contains a frame, model, workspace context, group, database, table or resource,
 * or an element for which disabledForLevels is true.
 */
package com.miremex.actions.edit;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.ComponentUtils;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.ui.ActionsMessages;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;

public class CutAction extends DeleteAction {

	public CutAction() {
		setText( ActionsMessages.cutActionText );
		setImageDescriptor( ImageManager.getInstance( MireMexUIPlugin.getDefault().getBundle() ).findImage( "icons/etool16/Cut_edit.gif" ) );

		setActionDefinitionId( CommandConstants.CUT_COMMAND );

		setEnabled( false );
	}

	@Override
	public void run() {
		// Copying comes first so the clipboard receives the elements before the inherited run
		// deletes them.
		EditUtils.copyToClipboard( selection );
		super.run();
	}

	@Override
	public void selectionChanged( SelectionChangedEvent event ) {
		if(event.getSelection() instanceof IStructuredSelection) {
			selection = (IStructuredSelection) event.getSelection();
		} else {
			// Clearing the field keeps an older structured selection from being cut after a
			// non-structured selection arrives.
			selection = null;
		}

		setEnabled( canCut() );
	}

	private boolean canCut() {
		if ( ComponentUtils.isEmpty(selection)) {
			return false;
		}

		List<?> list = selection.toList();
		// A single excluded element disables the whole cut; for example, two shapes plus one Frame
		// returns false.
		for ( Object object : list ) {
			if (
					object instanceof Frame
					|| object instanceof OMModel
					|| object instanceof WorkspaceContext
					|| object instanceof AbstractGroup
					|| object instanceof OMDatabaseTable
					|| object instanceof MireMexDatabase
					|| object instanceof OMResource
					|| disabledForLevels(object)
						) {
				return false;
			}

			// container elements may only be cut from the model tree view
			if (object instanceof OMAbstractContainerElement) {
				IWorkbenchPartReference reference = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePartReference();
				// With no active part reference this check is skipped and the container remains
				// cuttable.
				if ( reference != null && !reference.getId().equals("com.miremex.views.modeltree.ModelTreeView") ) {
					return false;
				}
			}
		}

		// Elements that pass every type check still need EditUtils to permit copying, since cut
		// copies first.
		return EditUtils.isCopyToClipboardAllowed( list );
	}
}
