/*
 * A workbench action that takes a heap dump of the running model's JVM and opens it in the Memory
 * Analyzer heap editor. The constructor sets the id, label, icon and enablement, and removes some
 * Memory Analyzer queries and reports from their global registries. run checks the edition and
 * then, under a busy cursor, gets the model's process id, picks the jmap dump provider, finds that
 * VM, writes the dump into a shared temp directory and opens it on the UI thread. deleteTemp
 * deletes that directory and clears the snapshot history, which resets the static state for the
 * next dump.
 */
package com.miremex.actions.model;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.ModelExecutor;
import com.miremex.util.CommonFileUtils;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.mat.internal.acquire.HeapDumpProviderRegistry;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.registry.QueryRegistry;
import org.eclipse.mat.report.SpecFactory;
import org.eclipse.mat.snapshot.acquire.IHeapDumpProvider;
import org.eclipse.mat.snapshot.acquire.VmInfo;
import org.eclipse.mat.ui.MemoryAnalyserPlugin;
import org.eclipse.mat.ui.SnapshotHistoryService;
import org.eclipse.mat.ui.editor.PathEditorInput;
import org.eclipse.mat.ui.util.ProgressMonitorWrapper;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class MemoryDumpAction extends AbstractSimpleAction
{
    /**
     * Created on the first dump and reused by later ones, so every dump of a session goes into one
     * folder; deleteTemp sets it back to null.
     */
    private static Path tempDirectory;

    public MemoryDumpAction(IWorkbenchWindow window)
    {
        super(window);
        this.configureAction();
    }

    private void configureAction()
    {
        this.setId("com.miremex.actions.model.MemoryDumpAction");
        this.setText(ActionsMessages.memoryDumpText);
        this.setToolTipText(ActionsMessages.memoryDumpToolTip);
        this.setImageDescriptor(im.findImage("icons/eview16/acquire.gif"));
        this.setActionDefinitionId("com.miremex.actions.model.MemoryDumpAction");

        modelsCountActionEnablement();

        // The registries are global, so this changes the Memory Analyzer for the whole workbench,
        // not only for this action.
        removeUnwantedQueries();
    }

    @Override
    public void run()
    {
        try
        {
            if (!LicenseManager.isFloatingEdition())
            {
                MessageDialog.openInformation(window.getShell(), "ModelStudio", ErrorMessages2.memoryDumpNotAvailable);
            }
            else
            {
                // busyCursorWhile runs the work off the UI thread with a progress monitor, which
                // is why the error dialog below goes back to the UI thread through syncExec.
                PlatformUI.getWorkbench().getProgressService().busyCursorWhile((IProgressMonitor monitor) -> {
                    try
                    {
                        ModelExecutor modelExecutor = MireMexWorkspace.getGlobalContext().getModelExecutor();
                        // The long process id is narrowed to int to compare with VmInfo.getPid;
                        // isEnabled allows the action only while a model is running.
                        acquireHeapDump((int) modelExecutor.getProcessId(), modelExecutor.getRunningExperiment().getModel().getFileName(), monitor);
                    }
                    catch (Throwable e)
                    {
                        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);

                        Display.getDefault().syncExec(() ->
                        {
                            MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "ModelStudio",
                                    String.format(ErrorMessages2.memoryDumpFailed, e.getMessage()));
                        });
                    }
                    finally
                    {
                        monitor.done();
                    }
                });
            }
        }
        catch (Exception e)
        {
            // Catches what busyCursorWhile itself throws, such as InvocationTargetException or
            // InterruptedException.
            ErrorHandlingUtils.log(e);
        }
    }

    @Override
    public boolean isEnabled()
    {
        return MireMexWorkspace.getGlobalContext().getModelExecutor().isModelRunning();
    }

    public static void deleteTemp()
    {
        try
        {
            if (tempDirectory != null)
            {
                CommonFileUtils.deleteDirectory(tempDirectory);
                tempDirectory = null;

                @SuppressWarnings({ "unchecked", "rawtypes" })
                List<SnapshotHistoryService.Entry> entries = (List<SnapshotHistoryService.Entry>) (List) SnapshotHistoryService
                        .getInstance().getVisitedEntries();
                // Every visited snapshot is removed from the history, including those outside the
                // temp folder.
                for (SnapshotHistoryService.Entry entry : entries)
                {
                    SnapshotHistoryService.getInstance()
                            .removePath(new org.eclipse.core.runtime.Path(entry.getFilePath()));
                }
            }
        }
        catch (Exception e)
        {
            ErrorHandlingUtils.log(e);
        }
    }

    private static void acquireHeapDump(int pid, String modelFileName, IProgressMonitor monitor)
    {
        try
        {
            // findFirst().get() throws NoSuchElementException when no provider has this
            // identifier; the catch rethrows it to run, which shows it in the error dialog.
            IHeapDumpProvider acquirer = HeapDumpProviderRegistry.instance()
                    .getHeapDumpProviders().stream()
                    .filter(hdpd -> "jmapheapdumpprovider".equals(hdpd.getIdentifier())).findFirst().get()
                    .getHeapDumpProvider();

            ProgressMonitorWrapper mw = new ProgressMonitorWrapper(monitor);

            // In the same way, the dump fails with NoSuchElementException when the process id is
            // not among the listed VMs.
            VmInfo info = acquirer.getAvailableVMs(mw).stream().filter(vmInfo -> vmInfo.getPid() == pid).findFirst()
                    .get();

            if (tempDirectory == null)
            {
                tempDirectory = Files.createTempDirectory("al_dump_");
            }

            String dumpFileName = createDumpFileName(modelFileName);

            Path outputDumpFileName = tempDirectory.resolve(dumpFileName);

            // The editor opens the file that acquireDump returns, not the requested path.
            File snapshot = info.getHeapDumpProvider().acquireDump(info, outputDumpFileName.toFile(), mw);
            openHeapDumpEditor(snapshot);
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    private static String createDumpFileName(String modelFileName)
    {
        // Only the last path element is kept, and tryRemoveSuffix is then applied for .alp and
        // then .alpx.
        final String modelAlpFilePath = Path.of(modelFileName).getFileName().toString();
        final String modelName = StringUtilities.tryRemoveSuffix(StringUtilities.tryRemoveSuffix(modelAlpFilePath, ".alp",
                true), ".alpx", true);

        // The name is the model name, an underscore and the local time as
        // year-month-day_hour-minute-second, with no extension; two dumps in the same second get
        // the same name.
        return String.format("%s_%s", modelName,
                DateTimeFormatter.ofPattern("uuuu-MM-dd_HH-mm-ss").format(LocalDateTime.now()));
    }

    private static void removeUnwantedQueries()
    {
        // The set holds both kinds of key: query delegates are matched by their class name and
        // report delegates by their extension identifier.
        Set<String> unwantedIds = new HashSet<String>();

        unwantedIds.add("org.eclipse.mat.inspections.DuplicatedClassesQuery");
        unwantedIds.add("org.eclipse.mat.inspections.component.TopComponentsReportQuery");
        unwantedIds.add("org.eclipse.mat.api:top_components");
        unwantedIds.add("org.eclipse.mat.jdt.OpenSourceFileQuery");
        unwantedIds.add("org.eclipse.mat.inspections.ClassLoaderExplorerQuery");
        unwantedIds.add("org.eclipse.mat.inspections.eclipse.LeakingPlugins");
        unwantedIds.add("org.eclipse.mat.inspections.osgi.BundleRegistryQuery");

        List<IQuery> entriesToRemove = new ArrayList<IQuery>();
        // Matches are collected first and removed in one call afterwards, so the registry is not
        // changed while it is being iterated.
        for (@SuppressWarnings({ "unchecked", "rawtypes" })
        Iterator<IQuery> iterator = ((Collection<IQuery>) (Collection) QueryRegistry.instance().delegates())
                .iterator(); iterator.hasNext();)
        {
            IQuery r = iterator.next();

            String className = r.getClass().getName();
            if (unwantedIds.contains(className))
            {
                entriesToRemove.add(r);
            }
        }
        QueryRegistry.instance().removeExtension(null, entriesToRemove.toArray(new Object[0]));

        List<SpecFactory.Report> entriesToRemoveReport = new ArrayList<SpecFactory.Report>();
        for (@SuppressWarnings({ "unchecked", "rawtypes" })
        Iterator<SpecFactory.Report> iterator = ((Collection<SpecFactory.Report>) (Collection) SpecFactory.instance()
                .delegates()).iterator(); iterator.hasNext();)
        {
            SpecFactory.Report r = iterator.next();

            String className = r.getExtensionIdentifier();
            if (unwantedIds.contains(className))
            {
                entriesToRemoveReport.add(r);
            }
        }
        SpecFactory.instance().removeExtension(null, entriesToRemoveReport.toArray(new Object[0]));
        // Also turns off the query help display in the Memory Analyzer preferences.
        MemoryAnalyserPlugin.getDefault().getPreferenceStore().setValue("pref:HideQueryHelp", true);
    }

    private static void openHeapDumpEditor(File file)
    {
        // Stops the getting-started wizard from appearing when the heap editor opens.
        MemoryAnalyserPlugin.getDefault().getPreferenceStore().setValue("hideGettingStartedWizard", true);

        final org.eclipse.core.runtime.Path path = new org.eclipse.core.runtime.Path(file.getAbsolutePath());

        // The editor must be opened on the UI thread; syncExec keeps the worker waiting until the
        // editor has opened.
        EditorUtils.getDisplay().syncExec(() ->
        {
            try
            {
                IEditorPart editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                        new PathEditorInput(path), "org.eclipse.mat.ui.editors.HeapEditor", true);
                // Removes the opened editor from the workspace's resource change listeners.
                if (editor instanceof IResourceChangeListener)
                {
                    ResourcesPlugin.getWorkspace().removeResourceChangeListener((IResourceChangeListener) editor);
                }
            }
            catch (PartInitException e1)
            {
                ErrorHandlingUtils.log(e1);
            }
        });
    }

    // rethrows the original exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so the throwable is thrown unchanged, including checked ones,
        // and callers write "throw rethrow(e)".
        throw (T) thrown;
    }
}
