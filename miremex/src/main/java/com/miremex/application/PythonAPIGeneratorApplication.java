/*
 * Writes generated Python text to disk without a UI. start reads one or two arguments, then runs
 * the same setup steps as the library exporter but with preloadPlugins(true). It then calls the
 * supplier installed through setGenerator and writes either one file per map entry or all the
 * values joined into one file. Any exception is printed and logged, and start returns 0 in every
 * case.
 */
package com.miremex.application;

import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.WorkspaceManagers;
import com.miremex.ui.EditionConfig;
import com.miremex.ui.LicenseManager;
import com.miremex.util.FileUtils;
import com.miremex.util.Logger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.equinox.app.IApplicationContext;

public class PythonAPIGeneratorApplication extends ExporterApplication {

    /**
     * A static field shared by all instances, which start dereferences, so setGenerator has to be
     * called before start.
     */
    private static Supplier<LinkedHashMap<String, String>> generatorSupplier;

    @Override
    public Object start(IApplicationContext context) {
        try {
            System.out.println("Starting api generator...");
            String outputFile;
            boolean combined;
            Object arg = context.getArguments().get("application.args");
            // With one argument, combined is true. With two, Boolean.valueOf gives true only for
            // "true" in any letter case, so "yes" gives false. Any other argument count throws.
            if (arg instanceof String[] && ((String[]) arg).length == 1) {
                outputFile = ((String[]) arg)[0];
                combined = true;
            } else if (arg instanceof String[] && ((String[]) arg).length == 2) {
                String[] args = (String[]) arg;
                outputFile = args[0];
                combined = Boolean.valueOf(args[1]);
            } else {
                throw new Exception("Invalid parameters " + arg);
            }
            System.out.println("Output file: " + outputFile);
            WorkspaceManagers.registerManager(WorkspaceManagerType.DATABASE, FakeDatabaseManager::new);
            /* Load plugins */
            MireMexApplication.preloadPlugins(true);

            EditionConfig.apply(EditionConfig.DEFAULT);

            LicenseManager.setEdition(56);

            prepareApp();

            System.out.println("Generating...");
            // In separate mode, outputFile is used as a directory: the entry "core" is written to
            // outputFile + "/generated/core.py".
            if(!combined) {
                LinkedHashMap<String, String> linkedHashMap = generatorSupplier.get();
                System.out.println("Saving...");
                for(Map.Entry<String, String> entry : linkedHashMap.entrySet()) {
                    String name = entry.getKey();
                    String content = entry.getValue();
                    FileUtils.writeTextFile(outputFile + String.format("/generated/%s.py", name), content);
                }
            }else {
                // The values are joined in the map's insertion order with no separator, so "a" and
                // "b" give "ab".
                String output = generatorSupplier.get().values().stream().reduce("", String::concat);
                System.out.println("Saving...");
                FileUtils.writeTextFile(outputFile, output);
            }

        } catch (Exception e) {
            // The exception is not rethrown, so the exit value is 0 even after a failure.
            e.printStackTrace();
            Logger.log(e);
        }
        return 0;
    }

    @Override
    public void stop() {

    }

    /**
     * Replaces any earlier supplier for all instances of this class.
     */
    public static void setGenerator(Supplier<LinkedHashMap<String, String>> generatorSupplier) {
        PythonAPIGeneratorApplication.generatorSupplier = generatorSupplier;
    }
}
