package com.miremex.actions.code_wizard;

import com.miremex.actions.ActionUtilities;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.ui.ActionsMessages;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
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
 * Tool bar action that writes a random distribution call with the code wizard into the code field
 * that had the focus last. It is enabled while a model is selected and an editable code field has
 * had the focus.
 */
public class CodeWizardAction extends Action implements ISelectionListener, Listener, ActionFactory.IWorkbenchAction {

	private final IWorkbenchWindow window;
	private OMModel model;
	private Control codeField;

	public CodeWizardAction(IWorkbenchWindow window) {
		this.window = window;
		setId("com.miremex.actions.CodeWizardAction"); //$NON-NLS-1$
		setText(ActionsMessages.codeWizardTooltip);
		setToolTipText(ActionsMessages.codeWizardTooltip);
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

	@Override
	public void run() {
		CodeWizardDialog dialog = new CodeWizardDialog(new RandomDistributionEntitiesProvider(model));
		if (dialog.open() == Window.OK && !codeField.isDisposed()) {
			if (codeField instanceof StyledText) {
				((StyledText) codeField).insert(dialog.getResultString());
			} else {
				((Text) codeField).insert(dialog.getResultString());
			}
			codeField.setFocus();
		}
	}

	@Override
	public void dispose() {
		window.getSelectionService().removeSelectionListener(this);
		Display.getDefault().removeFilter(SWT.FocusIn, this);
	}
}
