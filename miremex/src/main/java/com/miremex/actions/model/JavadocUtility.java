/*
 * Generates Javadoc for a library's model by running the external javadoc tool in a background
 * job. process clears the doc output folder, builds the command line and prints it. It then
 * schedules a job that starts the process, drains its stdout and stderr on two daemon threads and
 * waits for it to exit. The class path is gathered recursively from the model, its libraries and
 * its resolved dependencies into insertion-ordered sets, so a repeated path appears once, at its
 * first position. The job returns OK after logging any IO or interrupt error, whatever javadoc's
 * exit status.
 */
package com.miremex.actions.model;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.FileUtils2;
import com.miremex.objectmodel.elements.OMClassPathEntry;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.OMPackageReference;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.objectmodel.support.libpack.LibPackRegistry;
import com.miremex.util.CommonFileUtils;
import com.miremex.util.ErrorHandlingUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class JavadocUtility implements LibraryUtility
{
    /**
     * Family key matched by belongsTo below, so callers can find, wait for or cancel scheduled
     * javadoc runs through the job manager.
     */
    public static final String JAVADOC_JOB_FAMILY = "JAVADOC_JOB_FAMILY"; //$NON-NLS-1$

    @Override
    public void process(OMLibrary library, String outputDir)
    {
        String docFolder = outputDir + File.separator + "doc"; //$NON-NLS-1$
        // Old output is deleted first so that pages from earlier runs do not remain.
        CommonFileUtils.deleteDirectory(new File(docFolder));

        String[] command = buildJavadocCommand(library, docFolder);

        System.out.print("Executing:"); //$NON-NLS-1$
        for (String s : command)
        {
            System.out.print(" " + s); //$NON-NLS-1$
        }
        System.out.println();

        // The job runs off the calling thread, so process returns right after scheduling, before
        // javadoc has finished.
        Job runJavadoc = new Job("Run javadoc") //$NON-NLS-1$
        {
            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                try
                {
                    Process p = Runtime.getRuntime().exec(command);
                    // Both pipes are drained at the same time; if either pipe fills up, the child
                    // process blocks and waitFor never returns.
                    new StreamConsumer(p.getErrorStream()).start();
                    new StreamConsumer(p.getInputStream()).start();

                    // The exit code is not read.
                    p.waitFor();
                }
                catch (IOException e)
                {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                }
                catch (InterruptedException e)
                {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                }
                return Status.OK_STATUS;
            }

            @Override
            public boolean belongsTo(Object family)
            {
                if (JAVADOC_JOB_FAMILY.equals(family))
                {
                    return true;
                }
                return super.belongsTo(family);
            }
        };

        runJavadoc.schedule();
    }

    private String[] buildJavadocCommand(OMLibrary model, String outputFolder)
    {
        Collection<String> cmd = new ArrayList<String>();

        cmd.add(FileUtils2.getJavadocPath());

        // The LinkedHashSet drops a path reached twice, such as a library shared by two
        // dependencies, and keeps the order in which paths were first found.
        Collection<IPath> cp = new LinkedHashSet<IPath>();

        cp.addAll(collectModelClassPath(model.getModel()));

        // For example, the paths a.jar and lib/b.jar join as "a.jar:lib/b.jar" on Unix and
        // "a.jar;lib\b.jar" on Windows.
        String classpath = cp.stream().map(IPath::toOSString).collect(Collectors.joining(File.pathSeparator));

        cmd.add("-classpath"); //$NON-NLS-1$
        cmd.add(classpath);
        cmd.add("-d"); //$NON-NLS-1$
        cmd.add(new File(outputFolder).getAbsolutePath());
        cmd.add("-encoding"); //$NON-NLS-1$
        cmd.add("UTF-8"); //$NON-NLS-1$
        // Turns off doclint so that malformed comments in the generated sources do not fail the
        // run.
        cmd.add("-Xdoclint:none");
        cmd.add("-notimestamp"); //$NON-NLS-1$
        cmd.add("-sourcepath"); //$NON-NLS-1$
        IProject buildProject = ModelWorkSupport.getBuildEclipseProject(model.getModel());
        // Sources are read from the build project's src.generated folder, not from the model
        // folder.
        IFolder generatedSourceLocation = buildProject.getFolder("src.generated");
        File generatedSourceFile = generatedSourceLocation.getLocation().toFile();
        cmd.add(generatedSourceFile.getAbsolutePath());

        // The last argument names the one package that javadoc documents, found through the source
        // path above.
        cmd.add(model.getModel().getJavaPackageName());
        String[] strings = new String[cmd.size()];
        return cmd.toArray(strings);
    }

    private static Collection<IPath> collectModelClassPath(OMModel model)
    {
        // False leaves out the top model's own output folder; only its dependencies add their
        // output folders.
        return collectModuleClassPath(model, false);
    }

    /**
     * A library contributes its .jar file (matched case-insensitively), its own entries and its
     * model's class path. A model contributes its build jars, its entries, its output folder when
     * asked, and all resolved dependencies recursively. Unresolved dependencies and any other
     * module type add nothing.
     */
    private static Collection<IPath> collectModuleClassPath(IModule module, boolean addModuleOutput)
    {
        Set<IPath> result = new LinkedHashSet<IPath>();

        if (module instanceof OMLibrary)
        {
            OMLibrary library = (OMLibrary) module;
            String libraryFileName = library.getLibraryFileName();

            if (!StringUtilities.isEmpty(libraryFileName) && StringUtilities.endsWithIgnoreCase(libraryFileName, ".jar"))
            {
                result.add(new Path(libraryFileName));
            }

            result.addAll(toClassPathEntries(library.getClassPathEntries(), library.getClassPathEntriesFolder()));

            // The library's model is collected without its output folder, in the same way as the
            // top model.
            result.addAll(collectModelClassPath(library.getModel()));
        }
        else if (module instanceof OMModel)
        {
            OMModel model = (OMModel) module;

            // the jars the library export builds the model with (the build project's)
            result.addAll(LibPackRegistry.getInstance().getJars(model, (ExportType) null));
            result.addAll(toClassPathEntries(model.getClassPathEntries(), model.getModelFolder()));

            if (addModuleOutput)
            {
                result.add(getModelOutputPath(model));
            }

            @SuppressWarnings({ "unchecked", "rawtypes" })
            List<OMPackageReference> dependencies = (List<OMPackageReference>) (List) model.getDependencies();
            for (OMPackageReference dep : dependencies)
            {
                // Unresolved references contribute nothing.
                if (dep.isResolved())
                {
                    // True makes each resolved dependency add its compiled output folder as well.
                    result.addAll(collectModuleClassPath((IModule) dep.getElement(), true));
                }
            }
        }

        return result;
    }

    private static IPath getModelOutputPath(OMModel model)
    {
        return ModelWorkSupport.getOutputEclipseFolder(ModelWorkSupport.getBuildSourceManager(model)).getLocation();
    }

    private static Set<IPath> toClassPathEntries(Collection<OMClassPathEntry> entries, String prefixIfRelative)
    {
        Set<IPath> result = new LinkedHashSet<IPath>();
        for (OMClassPathEntry entry : entries)
        {
            // For example, the prefix /m and the relative entry lib/x.jar give /m/lib/x.jar, while
            // an absolute entry is used as it is.
            if (entry.isRelative())
            {
                result.add(new Path(prefixIfRelative + File.separator + entry.getFileName()));
            }
            else
            {
                result.add(new Path(entry.getFileName()));
            }
        }
        return result;
    }

    /**
     * Copies each line of one child stream to System.out until end of stream. It is a daemon
     * thread, so a stream that is never closed does not keep the JVM alive.
     */
    public class StreamConsumer extends Thread
    {
        BufferedReader reader;

        public StreamConsumer(InputStream in)
        {
            setName("Javadoc out/err consumer");
            setDaemon(true);
            reader = new BufferedReader(new InputStreamReader(in));
        }

        public void run()
        {
            try
            {
                String line;
                while ((line = reader.readLine()) != null)
                    System.out.println(line);
                reader.close();

            }
            catch (IOException e)
            {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            }
        }
    }

}
