/*
 * Exports the single selected model as an application from a workbench action. selectionChanged
 * sets the model field only when exactly one model with at least one non-ignored experiment is
 * selected. run uses that field to save the model, open the export wizard and pass the wizard's
 * choices to the static exportModel. exportModel can also be called directly: it builds the model,
 * may ask whether to go on despite errors, clears the database log, shuts the database down unless
 * told not to, and then hands off to ModelExporter.
 */
package com.miremex.actions.model;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.database.DeleteDatabaseLogAction;
import com.miremex.actions.file.SaveAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.internal.util.ExportConstants;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilitiesEx;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.ExportModelWizard;
import com.miremex.util.ErrorHandlingUtils;

import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ExportModelAction extends AbstractSelectionListenerAction
{
  /**
   * Set by selectionChanged; it is null whenever the selection does not qualify for export, and in
   * that case the action is also disabled.
   */
  private OMModel model;

  public ExportModelAction(IWorkbenchWindow window)
  {
    super(window);
    configureAction();
  }

  private void configureAction()
  {
    setId("com.miremex.actions.model.ExportModelAction");
    setText(DialogMessages.exportModelActionText);
    setToolTipText(ActionsMessages.exportModelActionTooltip);
    setImageDescriptor(im.findImage("ExportApplication", ImageManager.ImageType.TOOLBAR, false));
    // Starts disabled; selectionChanged enables it once a qualifying model is selected.
    setEnabled(false);
  }

  @Override
  public void run()
  {
    // Commits pending edits first, so the dirty check and the export below see the current state.
    ActionUtilities.applyChanges();
    if (this.model != null)
    {
      // Export stops if saving the dirty model does not succeed, so the wizard never runs on
      // unsaved state.
      if (!SaveAction.saveDirtyModel(this.model))
        return;

      Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
      final ExportModelWizard wizard = new ExportModelWizard(model);
      final WizardDialog dialog = new WizardDialog(shell, wizard);
      dialog.setMinimumPageSize(300, 125);

      // Exports only when the dialog closed with OK and the wizard reports it can export;
      // cancelling does nothing.
      if (dialog.open() == Window.OK && wizard.canExport())
      {
        try
        {
          // The exported model is the one taken from the experiment chosen in the wizard, not the
          // selected model held in the field.
          OMModel clonedModel = wizard.getExperiment().getModel();
          exportModel(clonedModel, ExportType.APPLICATION, wizard.getExperiment(),
                  toTargetPlatform(wizard.getPlatformCode()), wizard.getExportPath(), wizard.getLocale(),
                  wizard.isIncludeData(), shell);
        } catch (Throwable e)
        {
          // Any failure is shown in an error dialog instead of propagating out of the action.
          ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), ErrorMessages2.exportModelError, e);
        }
      }
    }
  }

  /**
   * @return the run scripts' platform for the operating system the IDE runs on; the default one for an unknown system
   */
  private static ExportConstants.TargetPlatform toTargetPlatform(ExportConstants.PlatformCode platformCode)
  {
    return switch (platformCode)
    {
      case WINDOWS -> ExportConstants.TargetPlatform.WINDOWS;
      case MACOSX -> ExportConstants.TargetPlatform.MAC;
      case LINUX -> ExportConstants.TargetPlatform.LINUX;
      default -> ExportConstants.TargetPlatform.DEFAULT;
    };
  }

  public static boolean exportModel(OMModel model, ExportType exportType,
                                IExperiment selectedExperiment, ExportConstants.TargetPlatform platform, String exportPath,
                                Locale locale, boolean needToExportDatabase, Shell shell) throws InterruptedException
  {
    // Convenience overload that shows GUI prompts and does not skip the database shutdown.
    return exportModel(model, exportType, selectedExperiment, platform, exportPath, locale, needToExportDatabase, shell,true, false);
  }

  public static boolean exportModel(OMModel originalModel, ExportType exportType, IExperiment selectedExperiment, ExportConstants.TargetPlatform platform,
                                    String exportPath, Locale locale, boolean needToExportDatabase, Shell shell,
                                    boolean showGUI, boolean skipDbShutdown) throws InterruptedException
  {
    // The exporter is created up front with the same arguments; it does the actual writing at the
    // end, after the database steps.
    ModelExporter exporter = new ModelExporter(originalModel, exportType, selectedExperiment,
            platform, exportPath, locale, needToExportDatabase);

    ModelExporter.build(originalModel, exportType, showGUI);

    // Continues when the model has no errors, when no GUI is shown (errors are then ignored), or
    // when the user answers yes to the question.
    boolean isOK = (!ModelUtilities.hasErrors(originalModel, true) || !showGUI
                   || MessageDialog.openQuestion(shell, ErrorMessages2.modelHasErrorsTitle,
           String.format(ErrorMessages2.modelHasErrorsQuestion, originalModel.getName())));
    // Declining the question is the only path that returns false; the other paths return true or
    // throw.
    if (!isOK)
      return false;

    // The database log is cleared before shutdown and export, and only for models that contain
    // this database type.
    if (ModelUtilitiesEx.containsMireMexDatabase(originalModel))
    {
      DeleteDatabaseLogAction deleteAction = new DeleteDatabaseLogAction();
      deleteAction.setDatabase((MireMexDatabase) originalModel.getDatabase());
      deleteAction.run();
    }

    // Callers that pass skipDbShutdown keep the database running during the export.
    if(!skipDbShutdown)
      ActionUtilities.shutdownDatabaseIfNeeded(originalModel, true);

    // go ahead and export the model
    exporter.export(showGUI);

    return true;
  }

  @Override
  public void selectionChanged(IWorkbenchPart part, ISelection selection)
  {
    super.selectionChanged(part, selection);
    List<OMModel> selectedModels = ActionUtilities.getSelectedModels(this.actualSelecton);
    this.model = null;
    String labelAppendix = null;
    // Only a single selected model can be exported; zero or several selected models leave the
    // action disabled with the plain text.
    if (selectedModels.size() == 1)
    {
      OMModel m = selectedModels.get(0);
      // True if any experiment, custom experiment or test experiment of the model is not ignored.
      boolean someExpRegardless = UtilitiesCollection.streamOfElements(
              m.getExperiments(),
              m.getCustomExperiments(),
              m.getTestExperiments())
              .anyMatch(e -> ModelUtilities.notIgnored(e));
      if (!someExpRegardless)
        labelAppendix = DialogMessages.noExperimentsToExport;
      else
        this.model = m;
    }

    this.setEnabled(this.model != null);
    // For example, a single model without exportable experiments gets the base text followed by
    // the no-experiments message in parentheses, and the action stays disabled.
    this.setText(DialogMessages.exportModelActionText + (labelAppendix != null ? " (" + labelAppendix + ")" : ""));
  }

}
