/*
 * Headless application that generates chart templates with ChartTemplateGenerator; it reads up to
 * four optional positional arguments and falls back to a default for each one not given.
 */
package com.miremex.application;

import com.miremex.chartgen.ChartTemplateGenerator;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.equinox.app.IApplicationContext;

public class ChartTemplateGeneratorApplication extends ExporterApplication {

    /**
     * The default output is the folder that contains this plugin's bundle file.
     */
    private static final Path defaultOutputPath = FileLocator.getBundleFileLocation(MireMexUIPlugin.getDefault().getBundle()).get().toPath().getParent().toAbsolutePath();
    private static final String defaultFolderName = "chart_templates";
    private static final boolean defaultFlagArg2 = false;
    private static final boolean defaultFlagArg3 = true;

    @Override
    public Object start(IApplicationContext context) {
        System.err.println("ChartTemplateGeneratorApplication.start()");

        //args: [0] output path [1] folder name [2], [3] generator flags
        Path outputPath = defaultOutputPath;
        String folderName = defaultFolderName;
        boolean flagArg2 = defaultFlagArg2;
        boolean flagArg3 = defaultFlagArg3;
        Object arg1 = context.getArguments().get("application.args");
        // Example: the arguments "out", "tpl", "yes" give path out, folder tpl, flagArg2 false
        // (only "true", ignoring case, parses as true) and flagArg3 at its default of true.
        if (arg1 instanceof String[] args) {
            if (args.length >= 1) outputPath = Paths.get(args[0]);
            if (args.length >= 2) folderName = args[1];
            if (args.length >= 3) flagArg2 = Boolean.parseBoolean(args[2]);
            if (args.length >=4) flagArg3 = Boolean.parseBoolean(args[3]);
        }

        // The constructor takes flagArg3 before flagArg2; try-with-resources closes the generator,
        // and any failure is rethrown unchecked.
        try(ChartTemplateGenerator generator = new ChartTemplateGenerator(outputPath, folderName, flagArg3, flagArg2)) {
            generator.runSources();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return 0;
    }

    @Override
    public void stop() {}

}
