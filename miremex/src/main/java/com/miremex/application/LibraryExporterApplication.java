/*
 * Builds and exports libraries from the command line. The arguments arrive as alternating pairs of
 * model file path and output jar name. start starts the watchdog, registers FakeDatabaseManager,
 * preloads plugins, applies the edition settings and calls prepareApp, and only then handles the
 * pairs. For each pair, buildAndExport opens the model, builds it, checks for error indicators,
 * exports its first library and checks that the jar is valid. Any failure in a pair reaches fail
 * and ends the process, so the pairs after it are never handled.
 */
package com.miremex.application;

import com.miremex.actions.model.BuildJob;
import com.miremex.actions.model.ExportLibraryAction;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.WorkspaceManagers;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.ui.EditionConfig;
import com.miremex.ui.LicenseManager;
import com.miremex.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.app.IApplicationContext;

public class LibraryExporterApplication extends ExporterApplication {

    /**
     * Passed to both the build and the job join, so progress is not reported anywhere.
     */
    private NullProgressMonitor progressMonitor;
    /**
     * Gives the watchdog a sleep of 3,600,000 ms.
     */
    private final static int timeoutMinutes = 60;

    public LibraryExporterApplication() {
        super();
        progressMonitor = new NullProgressMonitor();
    }

    @Override
    public Object start(IApplicationContext context) {
        try {
            // Started before any other step, so a hang during setup is caught as well.
            startTimeoutThread(timeoutMinutes);

            System.err.printf("LibraryExporterApplication.start(): %s\n", context.getArguments());

            Map<String,String> nameValueMap = new LinkedHashMap<>();

            // If application.args is missing or is not a String[], the map stays empty, nothing is
            // exported and start still returns 0.
            if (context.getArguments().get("application.args") instanceof String[]) {
                for (String st : (String[]) context.getArguments().get("application.args")) {
                    System.err.printf("LibraryExporterApplication.start(): %s\n", st);
                }
                // Integer division forms the pairs. For example, [a.xml, a.jar, b.xml, b.jar,
                // c.xml] has length 5, and 5/2 = 2 pairs, so the unpaired c.xml is dropped. A
                // repeated path keeps its first position in the map but takes the later jar name.
                for(int i = 0; i< ((String[]) context.getArguments().get("application.args")).length/2; i++) {
                    nameValueMap.put(
                            ((String[]) context.getArguments().get("application.args"))[2*i],
                            ((String[]) context.getArguments().get("application.args"))[2*i+1]
                            );
                }
            }

            WorkspaceManagers.registerManager(WorkspaceManagerType.DATABASE, FakeDatabaseManager::new);
            /* Load plugins */
            MireMexApplication.preloadPlugins(false);

            EditionConfig.apply(EditionConfig.DEFAULT);
            
            LicenseManager.setEdition(56);

            prepareApp();
            
            // Pairs are handled in argument order, with the key used as the model path and the
            // value as the jar name.
            nameValueMap.forEach(this::buildAndExport);


            return 0;
        } catch (Exception e) {
            // The exception is printed and logged, then rethrown to the caller of start.
            e.printStackTrace();
            Logger.log(e);
            throw e;
        }
    }

    /**
     * Only the first library of the model is exported. A model with no libraries makes next()
     * throw NoSuchElementException, which the catch sends to fail.
     */
    private void buildAndExport(String path, String libName) {
        OMModel model = prepareModel(path);
        try {
            Iterator<OMLibrary> iterator = model.getLibraries().iterator();
            /* Build */
            OMLibrary library = iterator.next();
            BuildJob.build(model, progressMonitor);
            // Runs after the build, so errors the build raises as indicators stop the run before
            // anything is exported.
            checkIndicators(model);
			/* Export */
            ExportLibraryAction.exportLibrary(library, libName, true, true);
            // Blocks until no job in that family remains, so the jar check below runs after those
            // jobs finish.
            Job.getJobManager().join("JAVADOC_JOB_FAMILY", progressMonitor);
            // libName is treated as a file path relative to the working directory when it is not
            // absolute.
            if(!isValidJar(libName)) {
                throw new RuntimeException("Invalid jar: "+libName);
            }
        } catch (Exception e) {
            fail(e);
        }

    }

    /**
     * The jar counts as valid only if it opens as a zip, has at least one entry, and has an entry
     * whose name matches com/miremex...class. Any I/O error gives false.
     */
    private boolean isValidJar(String libName) {
        ZipFile zipFile = null;
        ZipInputStream zipStream = null;
        try {
            zipFile = new ZipFile (libName);  //If file is not zipped, it throws ZipException
            zipStream = new ZipInputStream (new FileInputStream (libName));

            ZipEntry entry = zipStream.getNextEntry ();
            if(entry==null) {
                return false;
            }

            boolean hasClassFile = false;

            // Every entry is read even after a match, so a later entry that cannot be read makes
            // getNextEntry throw and the result false.
            while (true) {
                if ( entry == null ) break;

                // The match covers the whole name. For example, "com/miremex/Foo.class" matches,
                // while "org/Foo.class" does not.
                if ( entry.getName ().matches ("com/miremex.*class") ) {
                    hasClassFile = true;
                }

                InputStream is = zipFile.getInputStream (entry);
                long crc = entry.getCrc ();
                long size = entry.getCompressedSize ();
                String name = entry.getName ();
                entry = zipStream.getNextEntry ();
            }
            return hasClassFile;
        }
        catch ( ZipException ex ) {
            return false;
        }
        catch ( IOException e ) {
            return false;
        }
        finally {
            // Both streams are closed. An IOException on close returns false, and a return in a
            // finally block replaces whatever the try had returned.
            try {
                if ( zipFile != null ) {
                    zipFile.close();
                    zipFile = null;
                }
                if ( zipStream != null ) {
                    zipStream.close();
                    zipStream = null;
                }
            }
            catch ( IOException e ) {
                return false;
            }
        }
    }

}
