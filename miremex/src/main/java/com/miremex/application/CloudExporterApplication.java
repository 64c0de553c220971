/*
 * Headless application that opens models, can configure them for a timed run with database
 * logging, and uploads them to a cloud service. start reads the host, credentials, mode and two
 * tags, plus (model path, duration in days) pairs, from the arguments. It then prepares the
 * edition, plugins and cloud preferences, logs in once and exports each request in argument order.
 * Each export loads the model, builds a CloudPublishModel with upload options and a preview image,
 * sends it, and removes the model from the workspace afterwards. A failure in one model is printed
 * and the next model still runs, while a failure during setup ends the application.
 */
package com.miremex.application;

import com.miremex.actions.cloud.ALCloudManager;
import com.miremex.actions.cloud.ALCloudPreferences;
import com.miremex.actions.cloud.CloudRestHandler;
import com.miremex.cloud.service.miremex_8_8_1.api.project.ModelDto;
import com.miremex.database.ExportDatabaseManager;
import com.miremex.internal.util.ElementImageExporter;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.WorkspaceManagers;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.simulation.ExecutionModeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.ScheduleUtils;
import com.miremex.objectmodel.elements.graphical.schedule.TimeUnitsIntervalEnum;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.support.cloud.RunConfigurationUtils;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.CloudPublishModel;
import com.miremex.ui.EditionConfig;
import com.miremex.ui.LicenseManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.preference.IPreferenceStore;

public class CloudExporterApplication extends ExporterApplication {
	
	/**
	 * Passed to startTimeoutThread when start begins.
	 */
	private static final int timeoutSeconds = 120;
	
	/**
	 * One model to export; the shared credentials, tags and mode flags are copied into each
	 * request.
	 */
	class ExportRequest {
		public final String modelPath;
		public final double durationDays;
		public final String userName, password;
		public final String firstTag, secondTag;
		public final boolean testMode;
		private final boolean testAl9Mode;
		
		public ExportRequest(String modelPath, double durationDays, String firstTag, String secondTag, String userName, String password, Boolean testMode, Boolean testAl9Mode) {
			this.modelPath = modelPath;
			this.durationDays = durationDays;
			this.userName= userName;
			this.password = password;
			this.firstTag = firstTag;
			this.secondTag = secondTag;
			this.testMode = testMode;
			this.testAl9Mode = testAl9Mode;
		}
	}
	
	@Override
	public Object start(IApplicationContext context) throws Exception {		
		startTimeoutThread(timeoutSeconds);
        TestExperimentExporterApplication.startALIncomingThread();
		
		System.err.printf("CloudExporterApplication.start(): %s\n", context.getArguments());

		List<ExportRequest> list = new ArrayList<>();
		
		String host = null, userName = null, password = null;
		boolean testMode = false;
		boolean testAl9Mode = false;
		String firstTag = null, secondTag = null;
		boolean usePrivateCloud = true;

		double durationDays = 0;
		String modelPath = null;
		
		//args: [0] hostname [1] username [2] password [3] test mode? [4] first tag [5] second tag [6..] (model path, durationInDays) 
		Object arg1 = context.getArguments().get("application.args");
		if (arg1 instanceof String[] args) {
			
			for(int i = 0; i < args.length; i++) {
				// Echoes every argument but masks the password at index 2.
				System.err.printf("CloudExporterApplication.start(): %s\n", i == 2 ? "******" : args[i]);
			}
			
			host = args[0];
			userName = args[1];
			password = args[2];
			// "-testal9" in args[3] sets both test flags, "-test" sets only testMode, and anything
			// else sets neither.
			testAl9Mode = "-testal9".equals(args[3]);
			testMode = testAl9Mode || "-test".equals(args[3]);
			firstTag = args[4];
			secondTag = args[5];
			// The host "-public" selects the public cloud; any other value is used as the private
			// cloud host.
			usePrivateCloud = !"-public".equals(host);
			
			// Pairs start at index 6. For example, 11 arguments give (11 - 6) / 2 = 2 requests
			// from args[6..9], and the odd last argument is ignored. A duration that is not a
			// number throws NumberFormatException before any setup.
			for(int i = 0; i < (args.length - 6) / 2; i++) {
				modelPath = args[i * 2 + 6];
				durationDays = Double.parseDouble(args[i * 2 + 1 + 6 ]);
				list.add(new ExportRequest(modelPath, durationDays, firstTag, secondTag, userName, password, testMode, testAl9Mode));
			}
		}

		try {
			EditionConfig.apply(EditionConfig.DEFAULT);
			LicenseManager.setEdition(74);

			WorkspaceManagers.registerManager(WorkspaceManagerType.DATABASE, ExportDatabaseManager::new);

			MireMexApplication.preloadPlugins(true);

			IPreferenceStore store = MireMexPreferences.getPreferenceStore();
			// Only defaults are set, so values already stored in the preference store take
			// precedence.
			store.setDefault("MireMex.EnableMireMexCloud", true);
			if (usePrivateCloud) {
				store.setDefault("MireMex.UsePrivateCloud", true);
				store.setDefault("MireMex.PrivateCloudHost", host);
			} else {
				store.setDefault("MireMex.UsePrivateCloud", false);
			}

        	prepareApp();
			
            // Logs in once with the shared credentials before any export.
            ALCloudManager.INSTANCE.logIn(userName, password, false);
			
            list.forEach(exportRequest -> exportModel(exportRequest));

		} catch (Exception e) {
			// Setup failures are printed to both streams and rethrown, which ends the application.
			e.printStackTrace(System.out);
			System.err.println(e);
			throw e;
		}

		return 0;
	}

	/**
	 * Adds the three files under ./database to the model, both as resources and as run outputs.
	 */
	private static void addDatabaseFiles(OMModel alpModel) {
		for (String path : new String[] {
				"./database/db.data",
				"./database/db.properties",
				"./database/db.script"
		}) {
			addResourceOutput(alpModel, path);
		}
	}

	private static void addResourceOutput(OMModel model, String path) {
		OMResource resource = OM8.newAME(OMResource.class);
		resource.setPath(Paths.get(path));
		model.addModelElement(resource);
		RunConfigurationUtils.createAddOutputsCommand(model.getRunConfiguration(), 0, new IOutput[] { resource }).execute();
	}

	/**
	 * Turns on database logging and makes the run stop at a fixed time in virtual-time mode. The
	 * day count is converted to milliseconds, then to the model's own time unit, and set as the
	 * final time.
	 */
	private void configureRunTime(OMModel alpModel, ExportRequest exportRequest) {
		alpModel.getDatabase().setLogging(true);
		
		OMRunConfiguration runConfiguration = alpModel.getRunConfiguration();

		runConfiguration.getAnimationProperties().setExecutionMode(ExecutionModeEnum.virtualTime);
		runConfiguration.getAnimationProperties().setStopNever(false);

		var durationMillis = ScheduleUtils.getValueInMilliseconds(exportRequest.durationDays, TimeUnitsIntervalEnum.days);
		long durationInModelTimeUnits = ScheduleUtils.getValueInUnits(durationMillis, alpModel.getModelTimeUnit().getScheduleConstant());
		
		runConfiguration.getModelTimeProperties().setFinalTime(durationInModelTimeUnits);
		runConfiguration.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_AT_TIME);
	}

	private CloudPublishModel buildUploadOptions(OMModel model, ExportRequest exportRequest) throws IOException {
		List<IStatus> statusList = new ArrayList<>();
		statusList.add(Status.OK_STATUS);
		
		CloudPublishModel cloudModel = new CloudPublishModel(model, statusList);
		
		List<ModelDto> models = CloudRestHandler.getObjects("models", ALCloudPreferences.loadCookies(), ModelDto.class);

		// Cloud models with the same name as the local model go first
		models.sort(Comparator.comparing(dto -> !dto.name.equals(model.getName())));

		ModelDto existingModel = models.stream().filter(dto -> dto.name.equals(model.getName())).findFirst().orElse(null);
		
		cloudModel.projectDto.setValue(existingModel);
		cloudModel.login.setValue(exportRequest.userName);
		cloudModel.password.setValue(exportRequest.password);
		cloudModel.dependencyCheck.setValue(false);
		cloudModel.rememberMe.setValue(false);

		// Test mode never publishes and uploads sources only in -testal9 mode; a normal run
		// uploads sources and publishes.
		if (exportRequest.testMode) {
			cloudModel.uploadSources.setValue(exportRequest.testAl9Mode);
			cloudModel.dependsOnPedestrian.setValue(false);		
			cloudModel.publishModel.setValue(false);
		} else {
			cloudModel.uploadSources.setValue(true);
			cloudModel.publishModel.setValue(true);
			
			// Each tag is stored only when it is not the empty string, as a one-element list.
			if (!"".equals(exportRequest.firstTag)) {
				List<String> list = new ArrayList<>();
				list.add(exportRequest.firstTag);
				cloudModel.uploadErrors.setValue(list);
			}

			if (!"".equals(exportRequest.secondTag)) {
				List<String> list = new ArrayList<>();
				list.add(exportRequest.secondTag);
				cloudModel.modelMessages.setValue(list);
			}
		}
		
		// Renders the first simulation experiment at the model frame's size as the preview. A
		// model with no simulation experiment throws NoSuchElementException here, which
		// exportModel catches.
		Object xPrototype = model.getSimulationExperiments().iterator().next();
		File file = ElementImageExporter.renderToFile(
				(OMAbstractContainerElement)xPrototype,
				model.getFrame().getWidth(),
				model.getFrame().getHeight()
		);
		
		// The image path is set only if rendering produced a file.
		if (file != null) {
			cloudModel.cloudUrl.setValue(file.toString());
		}
		
		return cloudModel;
	}
	
	@Override
	protected void fail(Throwable throwable) {
		throwable.printStackTrace(System.out);
	}

	private void exportModel(ExportRequest exportRequest) {
		
		OMModel preloadedModel = null;
		
		try {

			preloadedModel = prepareModel(exportRequest.modelPath);
			// A model that could not be prepared is skipped without error.
			if (preloadedModel == null) {
				return;				
			}

			// The timed-run setup is applied only for a positive duration and never in -testal9
			// mode.
			if (exportRequest.durationDays > 0 && !exportRequest.testAl9Mode) {
				addDatabaseFiles(preloadedModel);
				configureRunTime(preloadedModel, exportRequest);
			}

			CloudPublishModel modelOptions = buildUploadOptions(preloadedModel, exportRequest);
			CloudRestHandler.exportToCloud(modelOptions, false, true, true);

		} catch (Throwable t) {
			fail(t);
		} finally {
			// Removing the model in finally clears it from the workspace whether or not the upload
			// succeeded.
			if (preloadedModel != null) {
				getWorkspaceContext().removeModelElement(preloadedModel);
			}
		}
		
	}

}
