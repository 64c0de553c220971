/*
 * Runs a headless batch export of models into runnable applications. It starts a watchdog, a
 * background socket listener and the editor plugins, then turns the command-line arguments into
 * one ExportSpec per model. Each spec is exported in turn: the model is loaded, converted to .alpx
 * and reloaded if needed, given a test experiment built from the spec's settings, then built and
 * exported. Errors inside one export are only printed, so the remaining specs still run. Each
 * loaded model is removed from the workspace context afterwards.
 */
package com.miremex.application;

import com.miremex.actions.file.OpenLibraryAction;
import com.miremex.actions.file.SaveAction;
import com.miremex.actions.model.ModelExporter;
import com.miremex.database.MireMexDatabaseServer;
import com.miremex.database.ExportDatabaseManager;
import com.miremex.externalalp.ExternalAlpUtils;
import com.miremex.internal.util.ExportConstants;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.WorkspaceManagers;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.OMCustomExperiment;
import com.miremex.objectmodel.elements.experiment.OMTestExperiment;
import com.miremex.objectmodel.elements.experiment.RandomNumberGenerationType;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.simulation.ExecutionModeEnum;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.graphical.schedule.ScheduleUtils;
import com.miremex.objectmodel.elements.graphical.schedule.TimeUnitsIntervalEnum;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.EditionConfig;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.ExperimentFactory;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.eclipse.equinox.app.IApplicationContext;

public class TestExperimentExporterApplication extends ExporterApplication {

    /**
     * Two minutes in seconds, handed to the inherited startTimeoutThread before any loading or
     * exporting begins.
     */
    private static final int TIMEOUT_SECONDS = 2 * 60;

    /**
     * Name of the created test experiment; the spec's experimentName only selects which existing
     * experiment to reuse or wrap.
     */
    private static final String TEST_EXPERIMENT_NAME = "GeneratedTestExperiment";

    // required attributes
    class ExportSpec {
        /**
         * Both paths are normalized when the spec is parsed, so "a/./b/../m.alp" is stored as
         * "a/m.alp".
         */
        public final String modelPath;
        public final String outputPath;
        public final String experimentName;
        /**
         * Becomes the fixed seed of the wrapped simulation experiment, but only when a new test
         * experiment is created.
         */
        public final int seed;
        /**
         * 0 means the model's own final time, a negative value means no end time, and a positive
         * value is read in timeUnit.
         */
        public final double endTime;
        public final TimeUnitsIntervalEnum timeUnit;
        /**
         * Copied to the model database's logging flag by addTestExperiment.
         */
        private final boolean loggingEnabled;

        public ExportSpec(String modelPath, String outputPath, String experimentName, int seed, double endTime, TimeUnitsIntervalEnum timeUnit, boolean loggingEnabled) {

            this.modelPath = modelPath;
            this.outputPath = outputPath;
            this.experimentName = experimentName;
            this.seed = seed;
            this.endTime = endTime;
            this.timeUnit = timeUnit;
            this.loggingEnabled = loggingEnabled;
        }
    }

    @Override
    public Object start(IApplicationContext context) {
        try {
            startTimeoutThread(TIMEOUT_SECONDS);
            startALIncomingThread();
            MireMexPreferences.getPreferenceStore().setDefault("MireMex.SUT", Long.MAX_VALUE);
            List<ExportSpec> specs = new ArrayList<>();
            WorkspaceManagers.registerManager(WorkspaceManagerType.DATABASE, ExportDatabaseManager::new);
            MireMexApplication.preloadPlugins(true);

            EditionConfig.apply(EditionConfig.DEFAULT);
            LicenseManager.setEdition(74);

            int offset = 0;

            // If the arguments are not a String array, no specs are built and start exports
            // nothing.
            if (context.getArguments().get("application.args") instanceof String[] args) {

                // The optional library option must come first, as the first two arguments. Spec
                // parsing starts after them even when loading the library fails, because the error
                // is only logged.
                if (args[0].equals("--add-library")) {
                    try {
                        offset = 2;
                        OMLibrary lib = OpenLibraryAction.loadLibrary(args[1], true);
                        MireMexWorkspace.getGlobalContext().addModelElement(lib);
                    } catch (Exception e) {
                        ErrorHandlingUtils.log(e);
                    }
                }

                // each model is described by 7 consecutive arguments
                for (int i = 0; i < (args.length - offset) / 7; i++) {
                    // Each spec takes seven arguments in order: model path, output path,
                    // experiment name, seed, end time, time unit constant name, logging flag with
                    // single quotes stripped. The count uses integer division, so extra arguments
                    // are ignored; with a library and 16 arguments, (16-2)/7 gives 2 specs, the
                    // second starting at index 9. A bad number or enum name throws out of start
                    // before any export runs.
                    specs.add(new ExportSpec(
                            Path.of(args[i * 7 + offset]).normalize().toString(),
                            Path.of(args[i * 7 + 1 + offset]).normalize().toString(),
                            args[i * 7 + 2 + offset],
                            Integer.parseInt(args[i * 7 + 3 + offset]),
                            Double.parseDouble(args[i * 7 + 4 + offset]),
                            TimeUnitsIntervalEnum.valueOf(args[i * 7 + 5 + offset]),
                            Boolean.valueOf(args[i * 7 + 6 + offset].replace("'",""))
                            ));
                }


            }

            // Runs after all specs are parsed, so an argument error stops the run before the app
            // is prepared.
            prepareApp();
            specs.forEach(s -> exportModel(s));
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is printed, logged and rethrown, so start returns 0 only when every
            // spec was handled.
            Logger.log(e);
            throw e;
        }
        return 0;
    }


    private void exportModel(ExportSpec s) {
        OMModel model = null;
        try {

            model = prepareModel(s.modelPath);
            // A null model means the spec is skipped without any further message from this method.
            if (model == null) return;


            // A model not in the extended format is saved as .alpx beside the original, e.g.
            // "m/a.alp" becomes "m/a.alpx". It is then reloaded from that file so the experiment
            // and export use the saved copy.
            if (!ExternalAlpUtils.isExtendedAlpFormat(s.modelPath)) {
                String modelPath = StringUtilities.tryRemoveSuffix(s.modelPath, ".alp", true) + ".alpx";
                model.setFileName(modelPath);
                SaveAction.save(model,false);
                model = prepareModel(modelPath);
                if (model == null) return;
            }

            // May return an existing experiment unchanged, in which case the spec's seed, end time
            // and logging are not applied.
            IExperiment exp = addTestExperiment(model, s.experimentName, s.endTime, s.timeUnit, s.seed, s.loggingEnabled);
            ModelExporter.build(model, ExportType.APPLICATION, false);
            checkIndicators(model);
            // Exports the chosen experiment to the spec's output path, with the default target and
            // English locale.
            ModelExporter exporter = new ModelExporter(model, ExportType.APPLICATION,
                    exp, ExportConstants.Defaults.TARGET, s.outputPath, Locale.ENGLISH, false);
            exporter.export(false);
        } catch (Throwable e) {
            fail(e);
        } finally {
            // Runs whether export succeeded or failed, so the next spec does not find this model
            // still in the workspace context.
            if (model != null) {
                this.getWorkspaceContext().removeModelElement(model);
            }
        }
    }

    // add main test experiment to model
    // endTime: 0 = default, < 0 = none, > 0  = given value
    public IExperiment addTestExperiment(OMModel model, String experiment, double endTime, TimeUnitsIntervalEnum timeUnit, int seed,boolean loggingEnabled) {
        // do nothing if test experiment already exists
        Optional<OMTestExperiment> sameTestExperiment = model.getTestExperiments().stream().filter(e -> e.getName().equals(experiment)).findFirst();
        // Existing test or custom experiments with the requested name are returned before any
        // setting is changed.
        if (sameTestExperiment.isPresent()) return sameTestExperiment.get();
        Optional<OMCustomExperiment> sameCustomExperiment = ((List<OMCustomExperiment>) model.getCustomExperiments()).stream().filter(e -> e.getName().equals(experiment)).findFirst();
        if (sameCustomExperiment.isPresent()) return (IExperiment) sameCustomExperiment.get();

        model.getDatabase().setLogging(loggingEnabled);
        // Requires a simulation experiment with the requested name; otherwise get() throws, and
        // exportModel passes the error to fail.
        OMSimulationExperiment simExperiment = ((List<OMSimulationExperiment>) model.getSimulationExperiments()).stream().filter(e -> e.getName().equals(experiment)).findFirst().get();

        // With endTime 0 and a model final time of 100, 100 is used; if that final time is 0, this
        // 2.0 is used. A positive endTime is converted through milliseconds into the model's own
        // time unit.
        double defaultEndTime = 2.0;
        boolean endTimeAvailable = true;
        if (endTime == 0) {
            double simTime = simExperiment.getModelTimeProperties().getFinalTime();
            if (simTime != 0.0)
                defaultEndTime = simTime;
            else
                System.err.println(String.format("Using default time for model %s", model.getName()));
        } else if (endTime < 0) {
            endTimeAvailable = false;
            // A negative endTime selects STOP_NEVER, and the start code added below ends the run
            // after 60 seconds.
            System.err.println("Dont use end time. Stop after 60 seconds of real time");
        } else {
            defaultEndTime = ScheduleUtils.getValueInUnits(ScheduleUtils.getValueInMilliseconds(endTime, timeUnit), model.getModelTimeUnit().getScheduleConstant());
        }
        if (endTimeAvailable)
        {
            System.err.println(String.format("Using endtime " + defaultEndTime + " " + model.getModelTimeUnit().name() + " for model " + model.getName() ));
            simExperiment.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_AT_TIME);
            simExperiment.getModelTimeProperties().setFinalTime(defaultEndTime);
        }
        else
            simExperiment.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_NEVER);



        // Virtual time with a fixed seed makes repeated runs of the exported test reproducible for
        // the same seed.
        simExperiment.getPresentationProperties().setExecutionMode(ExecutionModeEnum.virtualTime);
        simExperiment.setRandomNumberGenerationType(RandomNumberGenerationType.fixedSeed);
        simExperiment.setSeedValue(seed);
        simExperiment.setBypassInitialScreen(false);

        OMTestExperiment test = ExperimentFactory.createTestExperiment(model, TEST_EXPERIMENT_NAME, simExperiment);

        // point all jar paths in the VM arguments to the lib folder
        test.setVmArgs(test.getVmArgs().replaceAll("(?:[\\w\\-\\.]++/)*+([\\w\\-\\.]+?\\.jar)", "lib/$1"));

        if (!endTimeAvailable)
        	test.setOnBeforeStartCode("Thread t = new Thread(()->{try{Thread.sleep(60*1000);engine.finish();} catch(Exception e) {}});t.setDaemon(true);t.start();");
        // Added to the model so the exporter in exportModel can find it.
        model.addModelElement(test);
        return test;
    }

    @Override
    protected void fail(Throwable e) {
        e.printStackTrace();
    }


    /**
     * Daemon listener on the configured incoming port: each accepted connection has one line read
     * and discarded, then is closed. The error counter is never reset, so listening stops after
     * 100 failed connections in total. If the port cannot be opened, the thread prints a message
     * and ends.
     */
    public static void startALIncomingThread() {
        Thread t = new Thread(() -> {
            int port = Integer.parseInt(MireMexDatabaseServer.getIncomingALPortPropertyValue());
            try (ServerSocket serverSocket = new ServerSocket(port)) {
                int errorCount = 100;
                while (true) {
                    try (Socket socket = serverSocket.accept(); BufferedReader inp = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
                        // The content is unused; reading only waits until the peer sends a line or
                        // closes.
                        inp.readLine();        // blocks until message received
                        socket.close();
                    } catch (Exception anyException) {
                        anyException.printStackTrace();
                        errorCount--;
                        if (errorCount == 0) {
                            System.err.println("ALIncomingThread: Too many errors. Stopping listening on port " + port);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("ALIncomingThread: Error when listening on port " + port);
                e.printStackTrace();
            }
        });
        t.setDaemon(true);
        t.start();
    }

}
