/*
 * Copies the JDBC connection URL of a model's database to the clipboard. The model comes from the
 * first selected element, and the action is enabled only while that element belongs to a model.
 */
package com.miremex.actions.database;

import com.miremex.database.MireMexDatabaseServer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Copies the JDBC URL of the selected element's model database to the clipboard, so that other
 * tools can connect to the database while the model is open.
 */
public class CopyConnectionURLAction extends Action implements ISelectionChangedListener {

	private OMModel model;

	public CopyConnectionURLAction() {
		setText("Copy Connection URL");
	}

	@Override
	public void run() {
		if (model == null) {
			return;
		}
		String url = MireMexDatabaseServer.getConnectionURL(model.getJavaPackageName(), model.getModelFolder());
		// An SWT clipboard holds system resources, so it is disposed in the finally block even
		// when setting the contents fails.
		Clipboard clipboard = new Clipboard(Display.getDefault());
		try {
			clipboard.setContents(new Object[] { url }, new Transfer[] { TextTransfer.getInstance() });
		} finally {
			clipboard.dispose();
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
		// Only the first selected element counts; anything that is not a model element clears the
		// model.
		model = element instanceof OMAbstractModelElement modelElement ? modelElement.getModel() : null;
		setEnabled(model != null);
	}
}
