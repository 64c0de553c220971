package com.miremex.tries;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

import com.miremex.actions.cloud.ALCloudManager;
import com.miremex.actions.cloud.ALCloudPreferences;
import com.miremex.actions.cloud.CloudRestHandler;
import com.miremex.cloud.service.miremex_8_8_1.api.project.ModelVersionDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.UploadModelVersionRequestDto;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.CloudPublishModel;

/**
 * A try, run inside the product as the application com.miremex.ui.tries.cloud: publishes a model to
 * the cloud server named by its first argument (the replacement server in stubs/) from behind the
 * licence check. Signing in runs as the program runs it; publishing begins at the upload job that
 * exportToCloud starts once its licence check has passed (that check refuses here, with no
 * licence). Arguments: server URL, user, password, folder of the exported model, report file; the
 * report gets one line a step and one a dialog, answered as WorkbenchTry answers them. The job ends by
 * saving the model beside the export folder (Shop/Shop.alp); saving checks the licence.
 */
public class CloudTry implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		int n = args.length;
		Path report = Path.of(args[n - 1]);
		List<String> lines = new ArrayList<>();
		Display display = Display.getDefault();
		display.timerExec(200, new Runnable() {
			public void run() {
				display.timerExec(200, this);
				WorkbenchTry.answerDialogs(display, lines::add);
			}
		});
		try {
			IPreferenceStore store = MireMexPreferences.getPreferenceStore();
			store.setValue("MireMex.EnableMireMexCloud", true);
			store.setValue("MireMex.UsePrivateCloud", true);
			store.setValue("MireMex.PrivateCloudHost", args[n - 5]);
			try {
				ALCloudManager.INSTANCE.logIn(args[n - 4], args[n - 3], true);
				lines.add("login checked");
			} catch (IOException e) {
				lines.add("login licence-refused " + (e.getCause() instanceof GeneralSecurityException));
			}
			lines.add("session " + !ALCloudPreferences.loadCookies().isEmpty());

			OMModel model = OM8.newAME(OMModel.class);
			model.setName("Shop");
			model.setJavaPackageName("shop");
			OMActiveObjectClass main = OM8.newAME(OMActiveObjectClass.class, model);
			main.setName("Main");
			model.addModelElement(main);
			OMRunConfiguration runConfiguration = OM8.newAME(OMRunConfiguration.class, model);
			model.addModelElement(runConfiguration);
			ModelUtilities.setupNewRC(model, runConfiguration);
			Frame frame = new Frame();
			frame.setWidth(1000);
			frame.setHeight(600);
			model.setFrame(frame);
			// A published model is an opened one: the job saves it to its file at the end.
			File exported = new File(args[n - 2]);
			File modelFile = new File(exported.getParentFile(), "Shop/Shop.alp");
			modelFile.getParentFile().mkdirs();
			model.setFileName(modelFile.getPath());
			CloudPublishModel publishModel = new CloudPublishModel(model, new ArrayList<>());
			publishModel.uploadSources.setValue(false);
			publishModel.publishModel.setValue(true);

			UploadModelVersionRequestDto request = new UploadModelVersionRequestDto();
			request.modelVersion = (ModelVersionDto) call("createModelVersionDto", new Class<?>[] { CloudPublishModel.class },
					publishModel);
			request.publish = publishModel.publishModel.getValue();
			IStatus status = (IStatus) call("uploadModelFiles",
					new Class<?>[] { IProgressMonitor.class, CloudPublishModel.class, UploadModelVersionRequestDto.class,
							Optional.class, File.class, boolean.class },
					new NullProgressMonitor(), publishModel, request, Optional.empty(), exported, false);
			lines.add("upload " + status.isOK() + " " + status.getMessage());
			lines.add("cloud-id " + model.getCloudModelUuid());
			lines.add("export-folder-removed " + !exported.exists());

			ALCloudManager.INSTANCE.signOut();
			lines.add("signed-out " + ALCloudPreferences.loadCookies().isEmpty());
		} catch (Throwable t) {
			lines.add("failed " + t);
			throw t;
		} finally {
			Files.write(report, lines);
			display.dispose();
		}
		return EXIT_OK;
	}

	/** The upload job's steps are private to the client; the try enters them as the job does. */
	private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
		Method method = CloudRestHandler.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(null, args);
	}

	@Override
	public void stop() {
	}
}
