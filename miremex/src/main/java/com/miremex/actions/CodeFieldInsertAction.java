package com.miremex.actions;

import com.miremex.objectmodel.elements.OMModel;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Tool bar action that writes code into the code field that had the focus last (the code wizard,
 * the database query). It is enabled while a model is selected and an editable code field has had
 * the focus.
 */
public abstract class CodeFieldInsertAction extends Action implements ISelectionListener, Listener, ActionFactory.IWorkbenchAction {

	protected final IWorkbenchWindow window;
	protected OMModel model;
	private Control codeField;

	protected CodeFieldInsertAction(IWorkbenchWindow window, String id, String text) {
		this.window = window;
		setId(id);
		setText(text);
		setToolTipText(text);
		window.getSelectionService().addSelectionListener(this);
		Display.getDefault().addFilter(SWT.FocusIn, this);
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		List<OMModel> models = ActionUtilities.getSelectedModels(selection);
		if (!models.isEmpty()) {
			model = models.get(0);
		}
		update();
	}

	@Override
	public void handleEvent(Event event) {
		if ((event.widget instanceof StyledText && ((StyledText) event.widget).getEditable())
				|| (event.widget instanceof Text && ((Text) event.widget).getEditable())) {
			codeField = (Control) event.widget;
			update();
		}
	}

	private void update() {
		setEnabled(model != null && codeField != null && !codeField.isDisposed());
	}

	/**
	 * Inserts the code at the field's caret and gives the field the focus back; nothing happens once
	 * the field is disposed.
	 */
	protected void insert(String code) {
		if (codeField.isDisposed()) {
			return;
		}
		if (codeField instanceof StyledText) {
			((StyledText) codeField).insert(code);
		} else {
			((Text) codeField).insert(code);
		}
		codeField.setFocus();
	}

	@Override
	public void dispose() {
		window.getSelectionService().removeSelectionListener(this);
		Display.getDefault().removeFilter(SWT.FocusIn, this);
	}
}
