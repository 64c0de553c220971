/*
 * Workbench action that exports the single selected model with a run configuration to the cloud.
 * selectionChanged enables the action and records the model, and run passes that model to
 * performExportAction. performExportAction runs a fixed chain of checks: active object class,
 * saving, run-configuration input errors, a second save and cloud reachability. It stops with a
 * dialog at the first failure. The remaining problems, warnings included, are collected as IStatus
 * entries for a ValidationWizard, only an OK from that wizard triggers
 * CloudRestHandler.exportToCloud, and the zip recorded by the wizard is deleted afterwards in
 * either case.
 */
package com.miremex.actions.cloud;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.file.SaveAction;
import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.elements.IParameterized;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationInput;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.CustomWizardDialog;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.ValidationWizard;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.runconfiguration.InputsData;
import com.miremex.views.runconfiguration.OutputsData;
import com.miremex.views.runconfiguration.RunConfigurationEditor;
import com.miremex.views.runconfiguration.RunConfigurationEditorInput;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.javatuples.Pair;

public class ExportToCloudAction extends AbstractSelectionListenerAction {

	private static final String JAVA_VERSION = "17";

	/**
	 * The model recorded by selectionChanged; run does nothing while this is null.
	 */
	private OMModel selectedModel;

	public ExportToCloudAction(IWorkbenchWindow window, String text) {
		super(window);
		initialize(text);
	}

	private void initialize(String text) {
		setId("com.miremex.actions.model.ExportToCloudAction");
		setText(text);
		setToolTipText(ActionsMessages.exportToCloudTooltip);
		setImageDescriptor(im.findImage("RunConfiguration", ImageManager.ImageType.OBJECT, false));
		// Stays disabled until selectionChanged sees exactly one model that has a run
		// configuration.
		setEnabled(false);
	}

	@Override
	public void run() {
		ActionUtilities.applyChanges();
		if (selectedModel != null)
			performExportAction(selectedModel);
	}

	public static void performExportAction(OMModel selectedModel) {
		OMRunConfiguration runConfiguration = selectedModel.getRunConfiguration();

		if (runConfiguration.getActiveObjectClass() == null) {
			ErrorHandlingUtils.showErrorDialog(DialogMessages.noActiveObjectClass);
			return;
		}

		if (runConfiguration.getActiveObjectClass().isIgnored()) {
			ErrorHandlingUtils.showErrorDialog(DialogMessages.activeObjectClassIgnored);
			return;
		}

		// If the dirty model is not saved, the export stops here and this method shows no error
		// dialog of its own.
		if (!SaveAction.saveDirtyModel(selectedModel)) {
			return;
		}

		// Only ERROR-severity inputs block the export here; warnings pass on and reappear in the
		// wizard through collectValidationStatuses.
		Optional<Pair<OMRunConfigurationInput, IStatus>> firstError = getInvalidInputs(selectedModel).stream()
				.filter(input -> input.getValue1().getSeverity() == Status.ERROR).findFirst();

		if (firstError.isPresent()) {
			showInputErrorAndReveal(selectedModel, firstError.get());
			return;
		}

		// The model is saved again after input validation; if that fails, cannotSaveModel is shown
		// with the model name.
		if (!SaveAction.save(selectedModel, false)) {
			ErrorHandlingUtils.showErrorDialog(
					String.format(DialogMessages.cannotSaveModel, selectedModel.getName()));
			return;
		}

		Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		// This check comes after saving, so an unreachable cloud leaves the model saved but not
		// exported.
		if (!CloudEntrypoint.isCloudAvailable()) {
			createCloudUnavailableDialog(activeShell).open();
			return;
		}

		ValidationWizard wizard = new ValidationWizard(selectedModel, collectValidationStatuses(selectedModel));
		CustomWizardDialog wizardDialog = new CustomWizardDialog(activeShell, wizard);
		wizardDialog.setPageSize(780, 500);

		// JFace returns 0 (Window.OK) when the wizard is confirmed, so a cancelled wizard skips
		// the export.
		if (wizardDialog.open() == 0) {
			CloudRestHandler.exportToCloud(wizard.getWizardData(), true, false, false);
		}

		// Runs whether or not the export happened, so a zip prepared by the wizard is not left on
		// disk; a failed deletion is only logged.
		String zipFile = wizard.getWizardData().modelExport.getZipFilePath();
		if (!StringUtilities.isEmpty(zipFile)) {
			try {
				Files.deleteIfExists(Paths.get(zipFile));
			} catch (IOException e) {
				ErrorHandlingUtils.log(e);
			}
		}
	}
	private static MessageDialog createCloudUnavailableDialog(Shell activeShell) {
		return new MessageDialog(activeShell, ErrorMessages2.cloudUnavailableTitle, null,
				DialogMessages.cloudUnavailable, MessageDialog.ERROR,
				0, new String[] { IDialogConstants.OK_LABEL });
	}

	/**
	 * Word boundaries together with case-insensitivity match names like "lib/OptQuest.jar" but not
	 * "myoptquest.jar".
	 */
	private static final Pattern OPTQUEST_JAR_PATTERN = Pattern.compile("\\boptquest\\.jar\\b", Pattern.CASE_INSENSITIVE);

	private static List<IStatus> collectValidationStatuses(OMModel selectedModel) {
		// Each input status is rebuilt with the element name in front of the plugin text, so
		// element "speed" and plugin P give "speed: P". Merged output statuses follow, then a
		// parameter warning and the optquest error when they apply.
		List<IStatus> errors = getInvalidInputs(selectedModel).stream().map(e -> (IStatus) new Status(e.getValue1().getSeverity(),
				e.getValue0().getInputReference().getElement().getName() + ": " + e.getValue1().getPlugin(),
				e.getValue1().getMessage())).collect(Collectors.toList());

		errors.addAll(collectOutputStatuses(selectedModel));
		IStatus paramStatus = checkParameterValues(selectedModel);
		if (!paramStatus.isOK())
			errors.add(paramStatus);

		// add error message about optquest.jar if the file is found and user wants to
		// export to cloud
		if (selectedModel.getClassPathEntries().stream()
				.anyMatch(entry -> OPTQUEST_JAR_PATTERN.matcher(entry.getFileName()).find()))
			errors.add(new Status(Status.ERROR, "com.miremex.core8",
					DialogMessages.optQuestNotSupported));
		return errors;
	}

	private static IStatus checkParameterValues(OMModel selectedModel) {
		// Returns a warning when any parameter value of the root experiment candidate carries
		// non-empty code; a candidate that is null or not IParameterized gives OK.
		OMExperiment rootExperiment = ModelUtilities.getRootExperimentCandidate(selectedModel);
		if (rootExperiment instanceof IParameterized) {
			if (((IParameterized) rootExperiment).getParamValues().stream()
					.anyMatch(p -> p.getValue() != null && p.getValue().getCode() != null
							&& !p.getValue().getCode().isEmpty())) {
				return new Status(IStatus.WARNING, "com.miremex.core8",
						String.format(DialogMessages.experimentParametersWithCode, rootExperiment.getName()));
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Offers Open (button 0) or Cancel. Open opens the run configuration editor and, if the active
	 * editor then shows this model's configuration, asks it to show the failing input.
	 */
	private static void showInputErrorAndReveal(OMModel selectedModel, Pair<OMRunConfigurationInput, IStatus> pair) {
		Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		String[] buttonLabels = { ActionsMessages.openButton, ActionsMessages.cancelButton };

		MessageDialog popdialog;
		popdialog = new MessageDialog(activeShell, DialogMessages.invalidInputTitle, null,
				pair.getValue1().getMessage()
						+ ".\n" + DialogMessages.openRunConfigurationQuestion,
				MessageDialog.ERROR, 0, buttonLabels);
		if (popdialog.open() == 0) {
			EditorUtils.openRunConfigurationEditor(selectedModel.getRunConfiguration());
			IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (activeWorkbenchWindow != null
					&& (activeWorkbenchWindow.getActivePage().getActiveEditor() instanceof RunConfigurationEditor)) {
				RunConfigurationEditorInput rcei = (RunConfigurationEditorInput) activeWorkbenchWindow.getActivePage()
						.getActiveEditor().getEditorInput();
				OMRunConfiguration configuration = rcei.getElement();
				if (configuration == selectedModel.getRunConfiguration()) {
					// Deferred with asyncExec so that showElement runs on the UI thread after the
					// current event has finished.
					Display.getCurrent().asyncExec(() -> {
						((RunConfigurationEditor) activeWorkbenchWindow.getActivePage().getActiveEditor()).showElement(pair.getValue0());
					});
				}
			}
		}
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		super.selectionChanged(part, selection);

		boolean isEnabled = false;
		List<OMModel> selectedModels = ActionUtilities.getSelectedModels(actualSelecton);
		// Zero selected models, or more than one, leave the action disabled.
		if (selectedModels.size() == 1) {
			OMModel selectedModel = selectedModels.get(0);
			
			if (selectedModel.getRunConfiguration() != null) {
				this.selectedModel = selectedModel;
				isEnabled = true;
			}
		}
		setEnabled(isEnabled);
	}

	private static List<Pair<OMRunConfigurationInput, IStatus>> getInvalidInputs(OMModel selectedModel) {
		// Pairs each input with its status from InputsData and keeps every non-OK pair, warnings
		// included, in list order.
		return selectedModel.getRunConfiguration().getInputsList().stream()
				.map(input -> new Pair<>(input, InputsData.getStatus(input)))
				.filter(input -> input.getValue1().getSeverity() != IStatus.OK)
				.collect(Collectors.toList());
	}

	private static Collection<IStatus> collectOutputStatuses(OMModel selectedModel) {
		// groupingBy with a reducing collector whose identity is null merges each group of equal
		// message prefix into one status; the groups come out in HashMap order, not in list order.
		return selectedModel.getRunConfiguration().getOutputsList().stream()
				.map(OutputsData::getStatus)
				.filter(status -> status.getSeverity() != IStatus.OK)
				.collect(Collectors.groupingBy(ExportToCloudAction::getMessagePrefix,
						Collectors.reducing(null, Function.identity(), ExportToCloudAction::mergeStatuses)))
				.values();
	}

	private static String getMessagePrefix(IStatus s) {
		// Keeps the text up to and including the colon of the last ": ", so "Outputs: x" gives
		// "Outputs:". A message without ": " gives -1 + 1 = 0 and an empty prefix, so all such
		// messages fall into one group.
		return s.getMessage().substring(0, s.getMessage().lastIndexOf(": ") + 1);
	}

	private static IStatus mergeStatuses(IStatus a, IStatus b) {
		// a is null for the first element of a group, since the reduction identity is null. Keeps
		// the higher severity and a's plugin; "Outputs: a" and "Outputs: b" become "Outputs: a, b".
		if (a == null)
			return b;
		return new Status(Math.max(a.getSeverity(), b.getSeverity()), a.getPlugin(),
				a.getMessage() + "," + b.getMessage().replace(getMessagePrefix(b), ""));
	}
}
