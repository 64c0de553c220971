/*
 * Creates a dimension through a wizard for the selected model. It applies pending edits first, and
 * uses the selected element as parent when it is itself a Dimension. openWizard is static, so it
 * can be called without the action. It pre-fills a free default name and, on OK, creates the
 * wizard's dimension on the model through the command stack. The new dimension is then selected in
 * the tree.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ActionUtilities;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DefaultNames;
import com.miremex.ui.NewDimensionWizard;
import com.miremex.views.modeltree.commands.CommandUtil;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NewDimensionAction extends AbstractNewAction {

	public NewDimensionAction() {
		super(ActionsMessages.newDimension, "icons/etool16/NewDimension_wiz.gif");
	}
	
	@Override
	public void run() {
		// Pending edits are applied before the model and selection are read.
		ActionUtilities.applyChanges();
		
		final OMModel model = getSelectedModel();
		if (model == null) {
			return;
		}

		final Object selected = getSelectedObject();
		// Stays null unless a Dimension is selected, so the wizard then has no parent dimension.
		Dimension parent = null;
		if (selected instanceof Dimension) {
			parent = (Dimension) selected;
		}
		
		openWizard(model, parent);
	}
	
	public static void openWizard(final OMModel model, Dimension parent) {
		final NewDimensionWizard wizard = new NewDimensionWizard(model, parent);
		// The default name is made free within the model before the wizard shows it.
		wizard.setName(model.getFreeElementName(DefaultNames.dimension));
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		assert window != null;
		Shell shell = window.getShell();
		assert shell != null;
		final WizardDialog wizardDialog = new WizardDialog(shell, wizard);

		int result = wizardDialog.open();
		// A cancelled wizard creates nothing and leaves the tree selection unchanged.
		if (result != WizardDialog.OK) {
			return;
		}
		
		final Dimension dimension = wizard.getDimension();
		// The new dimension is created on the model itself even when a parent dimension was passed
		// to the wizard.
		ICommand cmd = PropertyChangeCommandFactory.createCreateCommand(model, dimension);
		MireMexWorkspace.getCommandStack().execute(cmd);
		
		CommandUtil.selectInTreeView(dimension, true);
	}
}
