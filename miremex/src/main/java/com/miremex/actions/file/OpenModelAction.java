/*
 * Opens model files into the global workspace context, either from a file dialog or from a set of
 * paths passed by other code. The dialog path sends a file ending in ".mdl" through a parse job
 * and an import wizard, and sends every other choice to an OpenProjectsJob. openProjects works in
 * two phases. First it reads and converts each file, handling autosaved copies, split and extended
 * ALP files and their temporary files, and resolves conflicts. Then, inside a workspace
 * transaction on the display thread, it adds each model, validates it and records its hash. The
 * static restoringWorkspace, revertModelsName and modelsForGeneration are shared with callers and
 * should be set before openProjects runs.
 */
package com.miremex.actions.file;

import com.miremex.actions.ActionUtilities;
import com.miremex.actions.ModelProviderAction;
import com.miremex.actions.model.AbstractRunAction;
import com.miremex.actions.model.MDLParseJob;
import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.application.MireMexSplashHandler;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.application.MireMexWorkbenchAdvisor;
import com.miremex.codegen.GenerationMode;
import com.miremex.examples.ExamplesPlugIn;
import com.miremex.externalalp.ExternalAlpUtils;
import com.miremex.internal.util.SerializerFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.serialization.LoadedModel;
import com.miremex.serialization.ObjectModelSerializer;
import com.miremex.serialization.SerializationException;
import com.miremex.serialization.converter.registry.LargeDxfRenderWarningConverter898;
import com.miremex.serialization.splitalp.AlpSplitUtils;
import com.miremex.serialization.splitalp.JoinAlp;
import com.miremex.ui.ModelFileHashes;
import com.miremex.ui.ErrorMessages;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.UiUtils;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.SvnClient;
import com.miremex.ui.EditionMessages;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.MdlImportWizard;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.conversionlog.ConversionLogView;
import com.miremex.views.dialogs.OpenAutosavedModelDialog;
import com.miremex.views.intro.MireMexIntroPart;
import com.miremex.views.modeltree.commands.CommandUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.tmatesoft.svn.core.wc.SVNInfo;

@SuppressWarnings("restriction")
public class OpenModelAction extends ModelProviderAction{
	
	/**
	 * Any model whose name is in this list is preserved by shouldPreserveModel, even when no
	 * workspace is being restored. The list may be null.
	 */
	public static List<String> revertModelsName;
	
	/**
	 * During a workspace restore, each model whose existing files are not preserved is queued
	 * here. A model is taken out again when adding it fails or the user declines to keep it.
	 * setModelsForGeneration replaces the set object itself.
	 */
	private static Set<OMModel> modelsForGeneration = new HashSet<OMModel>();
	
	/**
	 * When false, only revertModelsName decides preservation and no model is queued in
	 * modelsForGeneration.
	 */
	private static boolean restoringWorkspace = false;
	
	/**
	 * Paths longer than this are shortened by formatFileNameForMessage.
	 */
	private static final int MAX_PATH_DISPLAY_LENGTH = 100;

	public OpenModelAction() {
		setId("com.miremex.actions.file.OpenAction");
		setText(ActionsMessages.openModelText);
		setToolTipText(ActionsMessages.openModelToolTip);
		setImageDescriptor(im.findImage("icons/etool16/Open_co.gif"));
		setActionDefinitionId("com.miremex.commands.OpenCommand");
		setEnabled(true);
	}
	
	/**
	 * Applies pending changes, asks for files, then imports an MDL file or opens the rest. The
	 * intro is closed only if something was opened.
	 */
	public void run() {
		ActionUtilities.applyChanges();
		String[] filesToOpen = selectModelFiles();
		boolean opened = false;
		if ((filesToOpen != null) && (filesToOpen.length > 0)) {
			// SWT's getFileName returns the first selected name. If several files are chosen and
			// the first ends in ".mdl", only filesToOpen[0] is imported and the others are
			// ignored.
			String fileName = fileDialog.getFileName();
			if (fileName != null && StringUtilities.endsWithIgnoreCase(fileName, ".mdl")) {
				String filePath = filesToOpen[0];
				// The name is the file name less its ".mdl" ending, so "Sales.mdl" gives "Sales".
				String name = fileName.substring(0, fileName.length() - ".mdl".length());
                WorkspaceContext gContext = MireMexWorkspace.getGlobalContext();
                IWorkbenchWindow wb = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                Shell shell = wb.getShell();
                MDLParseJob job = new MDLParseJob(filePath);
                try {
                	// Forks the parse job to a separate, non-cancelable thread and blocks until it
                	// ends, so the loader is complete before the wizard uses it.
                	new ProgressMonitorDialog(shell).run(true, false, job);
                	MdlImportWizard wizard = new MdlImportWizard(job.getLoader(), gContext, filePath, name);
        			// The result of perform decides below whether the intro is closed.
        			opened = perform(wizard, false);
                }
                catch (InvocationTargetException e) {
                	ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                	// InvocationTargetException wraps whatever the job threw, so the cause's
                	// message is shown, falling back to the wrapper when there is no cause.
                	Throwable cause = e.getCause();
                	if (cause == null) {
                		cause = e;
                	}
                	String message = cause.getMessage();
                	MessageDialog.openError(shell, DialogMessages.mdlImportErrorTitle, message);
                }
                catch (InterruptedException e) {
                	ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                	MessageDialog.openError(shell, DialogMessages.mdlImportErrorTitle, e.getMessage());
                }
			}
			else {
				OpenProjectsJob job = new OpenProjectsJob(filesToOpen, false, true, true, true);
				
				try {
		            // Runs in the UI thread without cancel. opened becomes true whenever the job
		            // returns without throwing.
		            PlatformUI.getWorkbench().getProgressService().run(false, false, job);
		            opened = true;
				}
				catch (InvocationTargetException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				}
				catch (InterruptedException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				}
			}
			if (opened) {
				MireMexIntroPart.closeIntroIfActive();
			}
		}
	}

	public static IStatus openProjects(Set<String> files, boolean asBulk, boolean revealOnSuccess, boolean checkForAutosaved) {
		// Same as the five-argument form with forbidOverwrite false.
		return openProjects(files, asBulk, revealOnSuccess, checkForAutosaved, false);
	}

	/**
	 * Always returns OK_STATUS. Failures are handled per file: they are logged and, unless asBulk,
	 * shown in a dialog, and the loop moves on. An empty set throws IllegalArgumentException, and
	 * blank names are skipped silently.
	 */
	public static IStatus openProjects(Set<String> files, boolean asBulk, boolean revealOnSuccess, boolean checkForAutosaved, boolean forbidOverwrite) {
		// Edition-mismatch notices are collected here and queued with asyncExec only after all
		// models are added.
		List<Runnable> runAfterOpening = new ArrayList<>();
		if (files.size() < 1) {
			throw new IllegalArgumentException("Number of file names must be not 0");
		}
		LicenseManager.getCachedModification();
		ObjectModelSerializer serializer = SerializerFactory.createObjectModelSerializer();
		List<OMModel> models = new ArrayList<OMModel>(files.size());
		// Conversion log entries from every file are gathered and shown together once at the end.
		List logEntries = new ArrayList<>();
		for (String fileName : files) {
			try {
				if (fileName.trim().length() == 0) continue;
				File modelFile = new File(fileName);
				// A missing path also fails isFile. The exception goes to the per-file catch
				// below.
				if (!modelFile.isFile() || !modelFile.exists()) {
					throw new Exception("File is invalid: " + fileName);
				}
				OMModel model = null;
				String modelName = StringUtilities.createModelName(fileName);

				// Check for autosaved file
				boolean alpFormat = ExternalAlpUtils.isExtendedAlpFormat(fileName);
				int result = 0;
				int action = 0;
				boolean autosaved = false;
				boolean saveBackup = false;
				String autoSavedFileName = null;
				File autoSavedFile = null;
				if (checkForAutosaved) {
					autoSavedFileName = SaveAction.getAutosaveFileName(fileName);
					autoSavedFile = new File(autoSavedFileName);
					autosaved = autoSavedFile.isFile() && autoSavedFile.exists();
				}

				boolean openAutosaved = false;
				if (autosaved) {
					Shell shell = PlatformUI.getWorkbench().getModalDialogShellProvider().getShell();
					OpenAutosavedModelDialog dlg = new OpenAutosavedModelDialog(shell, modelName, modelFile.lastModified(),
                            autoSavedFile.lastModified());
					result = dlg.open();
					action = dlg.getAction();
					saveBackup = dlg.isKeepOriginal();
					// Any nonzero dialog result skips this file without adding a model.
					if (result != 0) {
						continue;
					}
					switch (action) {
						// Any other action keeps reading the original file; action 1 later deletes
						// the autosaved copy.
						case 0: // open from the autosaved file, decision whether to keep the original file will be taken later
							fileName = autoSavedFileName;
							openAutosaved = true;
							break;
						default:
							break;
					}
				}

				Path tmpJoinAlp = null;
				// A split model is first joined into "<modelName>.tmp.alp" beside the original.
				// That copy is deleted once it has been read, whether or not reading succeeds.
				if (AlpSplitUtils.isAlpSplit(modelFile)) {
					tmpJoinAlp = Paths.get(modelFile.getParent(), modelName + ".tmp" + ".alp");
					fileName = tmpJoinAlp.toString();
					JoinAlp.join(modelFile.getAbsolutePath(), fileName);
				}

				// Read from the original file, not from any joined, merged or autosaved copy, so
				// the model keeps the original's separator.
				String lineSeparator = detectLineSeparator(modelFile);

				String mergedAlpFileName = null;
				// An autosaved file is read as is. An extended ALP original is merged into
				// fileName plus ".tmp", for example "M.alp" gives "M.alp.tmp".
				if (alpFormat && ! openAutosaved) {
					mergedAlpFileName = fileName + ".tmp";
					ExternalAlpUtils.mergeAlp(fileName, mergedAlpFileName, lineSeparator);
					fileName = mergedAlpFileName;
				}

				try {
					// Set before reading so the converter applies the current preference value.
					LargeDxfRenderWarningConverter898.cad2svgMaximumElementsCount =
							MireMexPreferences.getPreferenceStore().getLong("MireMex.CadToSvgMaximumElementsCount");
					LoadedModel loadedModel = serializer.read(new BufferedInputStream(new FileInputStream(fileName)), modelName, fileName);
					model = loadedModel.convertToCurrentVersion(MireMexWorkspace.getGlobalContext());
					logEntries.addAll(loadedModel.getConversionLog());
					// The notice is suppressed for bulk opens.
					if (!asBulk && !loadedModel.isConsistentWithEdition()) {
                        final String userEditionName = LicenseManager.getEditionName();
                        runAfterOpening.add(() -> MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                "MireMex", String.format(EditionMessages.modelEditionMismatch, userEditionName)));
                    }
				}
				catch (SerializationException e) {
					// Logged here and rethrown, so the per-file catch logs it again and may show a
					// dialog.
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					throw e;
				}
				finally {
					if (mergedAlpFileName != null) {
						Files.deleteIfExists(Path.of(mergedAlpFileName));
					}
					if (tmpJoinAlp != null) {
						Files.deleteIfExists(tmpJoinAlp);
					}
				}
				// ResolveConflicts runs on the display thread. A false result skips the file
				// silently.
				if (!resolveConflicts(model, models, asBulk, modelFile, forbidOverwrite)) {
					continue;
				}
				if (tmpJoinAlp != null) {
					model.setAlpSplit(true);
				}

				// result is 0 whenever this is reached with autosaved true, because a nonzero
				// result already skipped the file.
				if (autosaved && result == 0) {
					switch (action) {
						case 0:
							String fullFileName = modelFile.getAbsolutePath();
							String bakFullFileName = fullFileName + ".bak";
							// Cuts at the last "alp": "/m/Sales.alp" gives
							// "/m/Sales.original.alp", while the backup name is
							// "/m/Sales.alp.bak".
							String undoFullFileName = fullFileName.substring(0, fullFileName.lastIndexOf("alp")) + "original.alp";

							// fileName is the autosaved file here. Its content is split back over
							// the original location and then deleted. With saveBackup, the
							// original is first merged into the ".original.alp" copy.
							if (alpFormat) {
								if (saveBackup) {
									File originalFile = new File(undoFullFileName);
									if (originalFile.exists()) {
										originalFile.delete();
									}
									ExternalAlpUtils.mergeAlp(modelFile.getAbsolutePath(), originalFile.getAbsolutePath(), lineSeparator);
								}
								ExternalAlpUtils.splitAlp(fileName, fullFileName, lineSeparator);
								new File(fileName).delete();
							}
							else {
                                // The original is renamed to ".bak" and the autosaved file takes
                                // the original's name. Only if both renames succeed does the
                                // ".bak" become the ".original.alp" copy or get deleted.
                                if (modelFile.renameTo(new File(bakFullFileName)) && new File(fileName).renameTo(new File(fullFileName))) {
                                	if (saveBackup) {
										File originalFile = new File(undoFullFileName);
										if (originalFile.exists()) {
											originalFile.delete();
										}
										new File(bakFullFileName).renameTo(originalFile);
                                	}
                                	else new File(bakFullFileName).delete();
                                }
							}
							break;
						case 1: // open from the original file ignoring autosaved one
							// Falls through to the empty default.
							autoSavedFile.delete();
						default:
					}
				}

				// The model records the canonical path of the original file, never the temporary
				// or autosaved one.
				model.setFileName(modelFile.getCanonicalPath());
				model.setModelFolder(modelFile.getParent());
				model.setLineSeparator(lineSeparator);
				updateModelSVNRevision(model);
				models.add(model);
			} catch(Throwable e) {
				// fileName is reassigned in the loop, so it is copied into a final array to be
				// captured by the runnable.
				final String[] fName = new String[]{fileName};
				final Throwable ex = e;
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
				boolean showErrors = !asBulk;
				if (showErrors) {
					// syncExec blocks this thread until the error dialog is closed.
					Display.getDefault().syncExec(new Runnable() {
						@Override
                        public void run() {
							IWorkbenchWindow wb = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							String message = String.format(ErrorMessages2.cannotOpenModelFile, formatFileNameForMessage(fName[0])) + ex.getMessage();
							MessageDialog.openError(wb.getShell(), ActionsMessages.openModelToolTip, message);
						}
					});
				}
			}
		}
		if (!logEntries.isEmpty()) {
			ConversionLogView.showConversionResults(logEntries);
		}
		// Uses the splash monitor when one exists, otherwise a monitor that ignores progress.
		IProgressMonitor progressMonitor = MireMexSplashHandler.getProgressMonitor();
		if (progressMonitor == null) {
			progressMonitor = new NullProgressMonitor();
		}
		final IProgressMonitor monitor = progressMonitor;
		// Opening continues even without the transaction, and endTransaction is then skipped.
		boolean transactionAcquired = MireMexWorkspace.getWorkspace().acquireTransaction();
		if (!transactionAcquired) {
			System.err.println("Open Model Action: Transaction is in use");
		}
		// When a live splash shell exists, readAndDispatch is called once per model so it keeps
		// repainting during a long open.
		Shell shell = MireMexSplashHandler.getShell();
		try {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					WorkspaceContext gContext = MireMexWorkspace.getGlobalContext();
					// An unsuccessful last termination disables hash-based preservation in
					// shouldPreserveModel.
					boolean success = MireMexPreferences.getPreferenceStore().getBoolean("MireMex.SuccessfulTermination");

					List<String> unsaved = getUnsavedModelPaths();

					for (OMModel m : models) {
						monitor.subTask("Loading model: " + m.getName());
						String modFileName = m.getFileName();
						try {
							if (shell != null && !shell.isDisposed()) {
								Display display = shell.getDisplay();
								display.readAndDispatch();
							}
							boolean shouldPreserveModel = shouldPreserveModel(success, unsaved, revertModelsName, m, restoringWorkspace);
							if (!shouldPreserveModel && restoringWorkspace) {
								modelsForGeneration.add(m);
							}
							Path p = Path.of(modFileName);
							// Only models whose path equals one of the requested names are added.
							// Path.equals compares the paths as given, without resolving them.
							if (files.stream().anyMatch(i -> p.equals(Path.of(i)))) {
								// The static flag applies only to this add and is reset in
								// finally, so later adds elsewhere are not affected.
								ModelWorkSupport.PRESERVE_ALREADY_EXISTING_FILES = shouldPreserveModel;
								try {
									gContext.addModelElement(m);
								} finally {
									ModelWorkSupport.PRESERVE_ALREADY_EXISTING_FILES = false;
								}
								if (MireMexPreferences.getPreferenceStore().getBoolean("MireMex.RunRecentlyAddedModel")
									&& files.size() == 1) {
									IExperiment experiment = AbstractRunAction.getExperimentToRun(m);
									if (experiment != null) {
										AbstractRunAction.addLastLaunchedExperiment(experiment);
									}
								}
							}
						} catch (Throwable e) {
						    // This case is recognised by comparing the exception message with the
						    // formatted text for this model.
						    String message = String.format(ErrorMessages.libraryWithSuchPackageOpened, m);
							String message2 = String.format(ErrorMessages2.cannotOpenModelFile, formatFileNameForMessage(modFileName));
							if (message.equals(e.getMessage())) {
								// On Yes, the open element with the same Java package is removed
								// and this model takes its place. On No, the model is only dropped
								// from generation.
								boolean keepOpen = libraryWithSuchPackageOpenedErrorDialog(message2, e);
								if(keepOpen) {
									gContext.removeModelElement((OMAbstractModelElement) gContext.findPackageElement(m.getJavaPackageName(), false));
									gContext.addModelElement(m);
								} else {
									modelsForGeneration.remove(m);
								}
							} else {
								modelsForGeneration.remove(m);
								if (asBulk) {
									ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), message2, e);
								} else {
									ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), message2, e);
								}
							}
						}
						try {
							// Runs even when adding failed. A validation failure is only logged.
							gContext.getIndicatorManager().validateWholeModelOnOpen(m);
						} catch (Throwable e) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
						}
						ModelFileHashes.updateModelHash(m);
						monitor.worked(1);
					}
				}
			});
		} finally {
			// Ends the transaction only if this call acquired it.
			if (transactionAcquired) {
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}
		if (revealOnSuccess) {
			revealOpenedModels(models);
		}

		runAfterOpening.forEach(Display.getDefault()::asyncExec);

		// Saves the open models list after the models are added.
		MireMexWorkbenchAdvisor.saveOpenModelsList();
		return Status.OK_STATUS;		
	}
	
	/**
	 * Detects the line separator by the first line feed found in the file;
	 * falls back to the system line separator if the file has none.
	 */
	private static String detectLineSeparator(File modelFile) throws IOException {
		final int CR = '\r';                       // 13
		final int LF = '\n';                       // 10
		try(BufferedInputStream bis = new BufferedInputStream(new FileInputStream(modelFile))) {
			int b1 = -1;
			int b2;
			// b1 keeps the previous byte, and the first LF decides the result. Bytes 'a', '\r',
			// '\n' give "\r\n", while 'a', '\n' gives "\n". A lone CR is not treated as a
			// separator.
			while ((b2 = bis.read()) != -1) {
				if (b2 == LF) {
					if (b1 == CR) {
						return "\r\n";
					}
					else {
						return "\n";
					}
				}
				b1 = b2;
			}
			// Reached when no LF exists, including for an empty file.
			return System.lineSeparator();
		}
	}
	
	private static boolean shouldPreserveModel(boolean success, List<String> unsaved, List<String> modelsToReImportNames, OMModel m, boolean restoringWorkspace) {
		/*
		 * When
		 * 1. The model is listed in modelsToReImportNames
		 * 2. The hash equals to the stored value, AND it has java resources
		 */
		if (modelsToReImportNames != null && modelsToReImportNames.contains(m.getName())) {
			// The rename list is checked first and wins even when not restoring.
			return true;
		} else if (!restoringWorkspace) {
			return false;
		} else {
			String fileName = m.getFileName();
			String hash = ModelFileHashes.getStoredHash(fileName);
			// A path listed as unsaved, or an empty stored hash, means the model is not preserved.
			if (unsaved.contains(fileName) || "".equals(hash)) {
				return false;
			} else {
				String currHash = ModelFileHashes.computeMd5(fileName);
				// The current MD5 must match the stored hash, the last termination must have
				// succeeded, and both kinds of Java resource must exist.
				boolean result = currHash.equals(hash) && success && hasJavaResources(m);
				if (result) {
					return true;
				}
				return false;
	        }
		}
	}
	
	private static boolean hasJavaResources(OMModel m) {
		// Both build and development resources must exist; either missing gives false.
		if (ModelWorkSupport.tryGetJavaResource(m, GenerationMode.MODE_BUILD) == null ||
		    ModelWorkSupport.tryGetJavaResource(m, GenerationMode.MODE_DEVELOPMENT) == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Shows the 'Model Tree' view, refreshes it and selects the opened models in it.
     * Opens the graphical editor of the root class if a single model was opened.
	 * @param models opened models
	 * 
	 */
	private static void revealOpenedModels(List<OMModel> models) {
		
		bringPaletteToTop();
		
		// Refresh model tree
		if (!models.isEmpty()) {
			// The tree is refreshed only when models were opened. The selection below is still
			// set, to an empty one if there are none.
			CommandUtil.getTreeView().getViewer().refresh();
		}
		
		// Select the models in the tree
		CommandUtil.getTreeView().setSelection(new StructuredSelection(models));
				
		// expand parent node
		for (OMModel model : models) {
			// Expands each model one level so its direct children show.
			CommandUtil.getTreeView().getViewer().expandToLevel(model, 1);
		}
				
		// open graphical file, if model have no libraries
		if (models.size() == 1) {
			// The editor opens only for a single model that has a root class, and findRootAOC
			// gives null for models with libraries.
			OMActiveObjectClass omaoc = findRootAOC(models.get(0));
			if (omaoc != null)
				ShowInGEAction.openGraphicalEditor(new StructuredSelection(omaoc));
		}
	}

	/**
	 * Finds root {@code OMActiveObjectClass}. Method does not support
	 * complicated models with several Root classes.
	 * 
	 * @param model
	 *            model
	 * @return root {@code OMActiveObjectClass}
	 */
	private static OMActiveObjectClass findRootAOC(OMModel model) {
		
		// Models with libraries are complicated
		if (!model.getLibraries().isEmpty())
			return null;
		return ModelUtilities.getRootAOCCandidate(model);
	}
	
	/**
	 * Shows the model tree view in the active page. Any failure, including no active window, is
	 * printed and ignored.
	 */
	private static void bringPaletteToTop() {
		IWorkbenchPage page = null;
		try {
			page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			
			// show model tree
			page.showView("com.miremex.views.modeltree.ModelTreeView");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private static List<String> getUnsavedModelPaths() {
		String unsaved = MireMexPreferences.getPreferenceStore().getString("OpenUnsavedVodels");
		// Entries are joined by "-endOfExpression-". An empty preference gives a one-element list
		// holding an empty string.
		return Arrays.asList(unsaved.split("-endOfExpression-"));
	}
	
	/**
	 * Month/day/two-digit-year hour:minute with AM or PM, used for the SVN label.
	 */
	public static SimpleDateFormat SVN_LABEL_FORMAT = new SimpleDateFormat("M/d/yy h:mm a");
	/**
	 * Stores "revision date author" from the folder's last commit, or null when getInfo returns
	 * null.
	 */
	public static void updateModelSVNRevision(OMModel model) {
		SvnClient svnClient = SvnClient.getInstance();
		SVNInfo svnInfo = svnClient.getInfo(new File(model.getModelFolder()));
		if(svnInfo != null) {
			model.setSvnFileRevision(String.format("%s %s %s", svnInfo.getCommittedRevision(), SVN_LABEL_FORMAT.format(svnInfo.getCommittedDate()), svnInfo.getAuthor()));
		} else {
			model.setSvnFileRevision(null);
		}
	}
	
	private static boolean resolveConflicts(OMModel model, List<OMModel> list, boolean asBulk, File file, boolean forbidOverwrite) {
		ResolveConflicts resolveConflicts = new ResolveConflicts(model, list, asBulk, file, forbidOverwrite);
		// syncExec blocks until the conflict runnable has run on the display thread, so canProceed
		// reflects its decision.
		Display.getDefault().syncExec(resolveConflicts);
		return resolveConflicts.canProceed();
	}
	
	/**
	 * @param path non-null path to format
	 * @return path for display in messages 
	 */
	public static String formatFileNameForMessage(String path) {
		// Paths of 100 characters or fewer are returned unchanged. A 130-character path gives its
		// first 48, "...", and its last 48, for 99 characters.
		if (path.length() <= MAX_PATH_DISPLAY_LENGTH) {
			return path;
		}
		return new StringBuilder(path.substring(0, 48)).append("...").append(path.substring(path.length() - 48, path.length())).toString();
	}

	/**
	 * Created once per action and reused, so the filters are set once and run can read the chosen
	 * names after open returns.
	 */
	private FileDialog fileDialog;
	/**
	 * Static, so every instance starts in the folder last used.
	 */
	private static String lastFilterPath = null;
	private String[] selectModelFiles() {
		if (fileDialog == null) {
			IWorkbenchWindow wb = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			Shell shell = wb.getShell();
			fileDialog = new FileDialog(shell, SWT.MULTI);

			fileDialog.setFilterNames(new String[]{ActionsMessages.modelFilesFilterName, ActionsMessages.mdlFilesFilterName, ActionsMessages.allFilesFilterName});
			// Produces "*.alp;*.alpx", matching both extensions in one filter entry.
			String filter = String.format("*%s;*%s", ".alp", ".alpx");
			fileDialog.setFilterExtensions(new String[]{filter, "*.mdl", "*.*"});
		}
		String startPath = lastFilterPath;
		if (startPath == null) {
			startPath = UiUtils.getDefaultModelLocation();
		}
		// Falls back to the examples bundle's "models" folder. If its location cannot be found,
		// the error is logged and the nonexistent path is still used.
		if (!new File(startPath).exists()) {
			try {
				Bundle exampleBundle = ExamplesPlugIn.getDefault().getBundle();
				File exampleBundleLoc = FileLocator.getBundleFile(exampleBundle);
				File models = new File(exampleBundleLoc, "models");
				startPath = models.getAbsolutePath();
			} catch (IOException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		}
		fileDialog.setFilterPath(startPath);
		// open returns null on cancel, which leads to an empty array.
		String path = fileDialog.open();
		if (path != null) {
			String[] simpleNames = fileDialog.getFileNames();
			if (simpleNames.length != 0) {
				String filterPath = fileDialog.getFilterPath();
				lastFilterPath = filterPath;
				List<String> canonicalNames = new ArrayList<String>(simpleNames.length);
				for (String sn : simpleNames) {
					File f = new File(filterPath, sn);
					try {
						// Names that fail to canonicalize are logged and dropped, so the array can
						// be shorter than the selection.
						canonicalNames.add(f.getCanonicalPath());
					} catch (IOException e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					}
				}
				return canonicalNames.toArray(new String[canonicalNames.size()]);
			}
		}
		return new String[0];
	}

	public static boolean libraryWithSuchPackageOpenedErrorDialog(final String message, final Throwable e) {
		// A one-element array carries the button index out of the runnable.
		final int[] result = new int[1];
		Display.getDefault().syncExec(new Runnable() {	 
			@Override
			public void run(){
				Shell shell = PlatformUI.getWorkbench().getModalDialogShellProvider().getShell();
				MessageDialog dialog = new MessageDialog(shell, "MireMex",
					null, message + e.getMessage(), MessageDialog.NONE, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0) {
						@Override
						protected Control createButtonBar(Composite parent) {
							Composite buttonComposite = (Composite) super.createButtonBar(parent);
							GridLayout layout = (GridLayout) buttonComposite.getLayout();
							// Lets each button take the width of its own label.
							layout.makeColumnsEqualWidth = false;
							return buttonComposite;
						}
				};
				result[0] = dialog.open();
			}
		});
		// Only Yes, index 0, keeps the model; any other result, such as No, gives false.
		if(result[0] == 0) {
			return true;
		}
		return false;
	}

	public static Set<OMModel> getModelsForGeneration() {
		return modelsForGeneration;
	}
	
	public static void setModelsForGeneration(Set<OMModel> models) {
		// Replaces the shared set; later additions and removals go to the given set.
		modelsForGeneration = models;
	}
	
	public static void removeFromModelsForGeneration(OMModel model) {
		modelsForGeneration.remove(model);
	}

	public static void setRestoringWorkspace(boolean val) {
		// Must be set before openProjects to take effect in its preservation and generation logic.
		restoringWorkspace = val;
	}

}
