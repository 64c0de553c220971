/*
 * Copies the current structured selection to the clipboard through EditUtils, and is enabled only
 * while that selection holds elements EditUtils allows to be copied. It must be registered as a
 * selection-changed listener, because that event is what stores the selection and updates
 * enablement.
 */
package com.miremex.actions.edit;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ActionsMessages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Action to copy the selected objects to the clipboard
 *
 */
public class CopyAction extends Action implements ISelectionChangedListener {

	private static final ImageManager imageManager = ImageManager.getInstance( MireMexUIPlugin.getDefault().getBundle() );

	private ISelection selection;

	public CopyAction() {
		setText( ActionsMessages.copyActionText );
		setImageDescriptor( imageManager.findImage( "icons/etool16/Copy_edit.gif" ) );

		setActionDefinitionId( CommandConstants.COPY_COMMAND );

		// Stays disabled until the first selection event supplies a selection.
		setEnabled( false );
	}

	@Override
	public void run() {
		// The cast holds whenever the action is enabled, because canCopy rejects selections that
		// are not IStructuredSelection.
		EditUtils.copyToClipboard( (IStructuredSelection) selection );
	}

	@Override
	public void selectionChanged( SelectionChangedEvent event ) {
		selection = event.getSelection();
		setEnabled( canCopy() );
	}

	private boolean canCopy() {
		// A non-empty IStructuredSelection that is not a StructuredSelection leaves the action enabled.
		boolean result = true;

		if ( selection.isEmpty() ) {
			result = false;
		} else if ( !( selection instanceof IStructuredSelection ) ) {
			result = false;
		} else if ( selection instanceof StructuredSelection ) {
			StructuredSelection ss = (StructuredSelection) selection;
			result = EditUtils.isCopyToClipboardAllowed( ss.toList() );
		}

		return result;
	}


}
