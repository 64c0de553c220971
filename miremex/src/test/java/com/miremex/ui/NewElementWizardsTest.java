/*
 * Opens the new-element wizards in real SWT dialogs on the default display, types into their
 * fields and presses Finish by firing selection events, then runs the commands their actions would
 * run and checks the model. Each test gets a fresh model and shell, and the shell is disposed
 * afterwards. The agent wizard is driven without a dialog, through its data and commands. The
 * dimension wizard's finish is run against a missing licence, with a timer answering the dialogs
 * it raises.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.DependencyInjector;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.DatabaseCommandsFactory;
import com.miremex.objectmodel.commands.IDatabaseCommandsFactoryRegistry;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.JavaTypeEnum;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The new-element wizards, opened in a wizard dialog as their actions open them, filled in and
 * finished with the Finish button (under Xvfb).
 */
class NewElementWizardsTest {

	/**
	 * Parent of every dialog a test opens; disposing it in closeShell also disposes any dialog
	 * shell still open.
	 */
	private Shell shell;
	private OMModel model;

	/** The dialog of the wizard, open without blocking, with its Finish button at hand. */
	private static class Dialog extends WizardDialog {
		/**
		 * Non-blocking open is set before open(), so open() returns at once instead of running the
		 * dialog's event loop and stalling the test thread.
		 */
		Dialog(Shell parent, IWizard wizard) {
			super(parent, wizard);
			setBlockOnOpen(false);
			open();
		}

		Button finish() {
			return getButton(IDialogConstants.FINISH_ID);
		}

		/**
		 * The wizard's error message is the failure text, so a disabled Finish shows why; the
		 * selection event then runs the same listener a click would.
		 */
		void pressFinish() {
			assertTrue(finish().isEnabled(), getErrorMessage());
			finish().notifyListeners(SWT.Selection, null);
		}
	}

	/**
	 * The registry is bound before any element is created or changed, so the create commands below
	 * can get their database commands.
	 */
	@BeforeEach
	void createModel() {
		// as the database bundle's start binds it: the commands that a change of an element brings
		DependencyInjector.bind(IDatabaseCommandsFactoryRegistry.class, () -> DatabaseCommandsFactory::get);
		shell = new Shell(Display.getDefault());
		model = OM8.newAME(OMModel.class);
		model.setName("Shop");
		model.setJavaPackageName("shop");
	}

	@AfterEach
	void closeShell() {
		shell.dispose();
	}

	/**
	 * Depth-first search returning the first Text found, so the tests rely on the name field being
	 * the first text control in the dialog's widget tree; null if there is none.
	 */
	private static Text nameField(Control control) {
		if (control instanceof Text text)
			return text;
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren()) {
				Text text = nameField(child);
				if (text != null)
					return text;
			}
		return null;
	}

	@Test
	void theNewJavaInterfaceWizardCreatesTheInterfaceInTheModel() {
		NewJavaInterfaceWizard wizard = new NewJavaInterfaceWizard(model);
		Dialog dialog = new Dialog(shell, wizard);
		nameField(dialog.getShell()).setText("Priced");
		dialog.pressFinish();

		// what the New Java Interface action does with the wizard's result
		OMJavaClass created = wizard.getJavaClass();
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(model, created));
		assertEquals(List.of(created), List.copyOf(model.getJavaClasses()));
		assertEquals("Priced", created.getName());
		assertEquals(JavaTypeEnum.JAVA_INTERFACE, created.getType());
		assertTrue(created.getText().startsWith("public interface Priced"), created.getText());
		// A finished wizard closes its dialog, so its shell is either gone or disposed.
		assertTrue(dialog.getShell() == null || dialog.getShell().isDisposed());
	}

	@Test
	void aNameThatIsNoJavaNameOrIsTakenKeepsTheWizardFromFinishing() {
		// An existing class named Order, so the name check has a taken name to refuse.
		OMJavaClass order = OM8.newAME(OMJavaClass.class, model);
		order.setName("Order");
		model.addModelElement(order);
		NewJavaInterfaceWizard wizard = new NewJavaInterfaceWizard(model);
		Dialog dialog = new Dialog(shell, wizard);
		Text name = nameField(dialog.getShell());

		// Starts with a digit, so it is no Java identifier: Finish stays disabled and an error
		// message is shown.
		name.setText("2nd");
		assertFalse(dialog.finish().isEnabled());
		assertNotNull(dialog.getErrorMessage());
		name.setText("Order");
		assertFalse(dialog.finish().isEnabled());
		assertNotNull(dialog.getErrorMessage());
		name.setText("Sized");
		assertTrue(dialog.finish().isEnabled());
		assertNull(dialog.getErrorMessage());
		// Closing without finishing leaves the wizard with no result.
		dialog.close();
		assertNull(wizard.getJavaClass());
	}

	@Test
	void theNewAgentWizardsCommandsCreateTheAgentTypeWithItsParameters() {
		// behind the New Agent action's licence check: what the action does once the wizard is finished
		NewAgentWizard wizard = new NewAgentWizard(model, null, ModelLimitChecker.getInstance().getPrefix());
		// The wizard is never shown; its settings are filled in directly, as its pages would fill
		// them.
		ModelComponent settings = wizard.getWizardData();
		assertEquals(DefaultNames.AGENT_TYPE_NAME, settings.name.getValue());
		settings.name.setValue("Customer");
		// a parameter as the wizard's parameter table adds it
		TableColumn2 patience = new TableColumn2.TableColumnBuilder("patience").withTitle("double").withDefaultValue("5").build();
		settings.parameters.setValue(List.of(patience));
		// All the wizard's commands go into one compound command, so the single undo below takes
		// the whole agent type back out.
		CompoundCommand create = new CompoundCommand("Create agent command");
		wizard.buildCommands().forEach(create::addCommand);
		MireMexWorkspace.getCommandStack().execute(create);

		OMActiveObjectClass customer = wizard.getAgentClass();
		assertEquals(List.of(customer), List.copyOf(model.getActiveObjectClasses()));
		assertEquals("Customer", customer.getName());
		assertEquals("patience", customer.getParameters().get(0).getName());
		assertEquals("5", customer.getParameters().get(0).getDefaultValue().getCode());
		MireMexWorkspace.getCommandStack().undo();
		assertTrue(model.getActiveObjectClasses().isEmpty());
	}

	@Test
	void withoutALicenceTheNewDimensionWizardCreatesNothing() {
		// a licence key file is configured, but no licence has been read: the check asks to retry,
		// and the test answers Exit each time
		LicenseKeyConfig.setKeyMode(LicenseKeyConfig.KEY_MODE_LOCAL);
		Display display = shell.getDisplay();
		// A one-element array, so the anonymous Runnable can count the answers.
		int[] asked = { 0 };
		Runnable exit = new Runnable() {
			@Override
			public void run() {
				// Rescheduling itself first keeps the polling going every 50 ms while the licence
				// check's blocking dialogs spin the event loop, even after a dialog has been
				// answered.
				display.timerExec(50, this);
				for (Shell open : display.getShells())
					if (open.getData() instanceof MessageDialog)
						for (Button button : buttons(open))
							if (GErrorMessages.exitLabel.equals(button.getText())) {
								// Only a message dialog with an Exit button is answered, and only
								// one per tick.
								asked[0]++;
								button.notifyListeners(SWT.Selection, null);
								return;
							}
			}
		};
		try {
			// its finish code checks the licence first (its page needs the program's icons)
			NewDimensionWizard wizard = new NewDimensionWizard(model, null);
			display.timerExec(50, exit);
			assertThrows(IllegalStateException.class, wizard::performFinish);
			// The check asked twice, once at the start and once on the retry, and both got Exit
			// before the exception.
			assertEquals(2, asked[0]);
			assertNull(wizard.getDimension());
			assertTrue(model.getDimensions().isEmpty());
		} finally {
			// A negative delay cancels the pending timer, so it cannot fire into later tests.
			display.timerExec(-1, exit);
			LicenseKeyConfig.setKeyMode(LicenseKeyConfig.KEY_MODE_NONE);
		}
	}

	/**
	 * Collects every button under the control, depth first, the control itself included.
	 */
	private static List<Button> buttons(Control control) {
		List<Button> buttons = new ArrayList<>();
		if (control instanceof Button button)
			buttons.add(button);
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren())
				buttons.addAll(buttons(child));
		return buttons;
	}
}
