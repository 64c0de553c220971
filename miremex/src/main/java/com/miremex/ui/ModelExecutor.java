package com.miremex.ui;

import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.util.ErrorHandlingUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;

/**
 * The model executor of a workspace: launches the experiment of a built model in a Java machine of
 * its own through the platform's launch manager (the engine's launcher on the experiment's class,
 * with the build project's class path, as the exported run scripts start it), keeps the running
 * experiment and its run mode, and tells its listeners when a run starts and when it ends, stopped
 * or on its own.
 */
public class ModelExecutor implements IDebugEventSetListener {

	private static final String LAUNCHER = "com.miremex.engine.Launcher";

	private final List<ExperimentListener> listeners = new CopyOnWriteArrayList<>();
	private volatile IExperiment runningExperiment;
	private volatile RunModes runMode;
	private volatile ILaunch launch;

	public void addListener(ExperimentListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ExperimentListener listener) {
		listeners.remove(listener);
	}

	public void setRunMode(RunModes runMode) {
		this.runMode = runMode;
	}

	/**
	 * Starts the run of the experiment, once its model is built, and tells the listeners: in the
	 * debugger in the debug run mode, otherwise as a run (the profile mode shows its view while the
	 * model runs).
	 */
	public void setExperiment(IExperiment experiment) {
		String mode = runMode == RunModes.DEBUG ? ILaunchManager.DEBUG_MODE : ILaunchManager.RUN_MODE;
		runningExperiment = experiment;
		for (ExperimentListener listener : listeners) {
			listener.start(experiment);
		}
		ILaunch started;
		try {
			// a listener is added once; the run ends when the debug events tell its launch terminated
			DebugPlugin.getDefault().addDebugEventListener(this);
			started = configuration(experiment).launch(mode, null);
		} catch (CoreException e) {
			finishRun();
			throw new IllegalStateException(e.getMessage(), e);
		}
		launch = started;
		// a process that ended before the launch was kept sent its event unheard
		if (started.isTerminated()) {
			finishRun();
		}
	}

	/**
	 * An unsaved Java application configuration: the engine's launcher on the experiment's class
	 * with its command line arguments, the experiment's memory and VM arguments.
	 */
	private static ILaunchConfigurationWorkingCopy configuration(IExperiment experiment) throws CoreException {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		String className = experiment.getModel().getJavaPackageName() + "." + experiment.getName();
		ILaunchConfigurationWorkingCopy configuration = manager
				.getLaunchConfigurationType(IJavaLaunchConfigurationConstants.ID_JAVA_APPLICATION)
				.newInstance(null, manager.generateLaunchConfigurationName(experiment.getModel().getName() + " " + experiment.getName()));
		configuration.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME,
				ModelWorkSupport.getBuildEclipseProject(experiment.getModel()).getName());
		configuration.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, LAUNCHER);
		String arguments = experiment.getCommandLineArguments();
		configuration.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS,
				arguments == null || arguments.isBlank() ? className : className + " " + arguments.trim());
		String vmArguments = experiment.getMaximumMemory() > 0 ? "-Xmx" + experiment.getMaximumMemory() + "m" : "";
		if (experiment.getVmArgs() != null && !experiment.getVmArgs().isBlank()) {
			vmArguments += " " + experiment.getVmArgs().trim();
		}
		configuration.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, vmArguments.trim());
		return configuration;
	}

	/**
	 * A run ends when the process of its launch has terminated.
	 */
	@Override
	public void handleDebugEvents(DebugEvent[] events) {
		ILaunch current = launch;
		for (DebugEvent event : events) {
			if (event.getKind() == DebugEvent.TERMINATE && current != null && current.isTerminated()) {
				finishRun();
				return;
			}
		}
	}

	public IExperiment getRunningExperiment() {
		return runningExperiment;
	}

	public boolean isRunning() {
		return runningExperiment != null;
	}

	public boolean isModelRunning() {
		return isRunning();
	}

	public boolean isBusy() {
		return isRunning();
	}

	public boolean isDebugMode() {
		return isRunning() && runMode == RunModes.profile;
	}

	/**
	 * The build project of the running model, or null when nothing runs.
	 */
	public IJavaProject getJavaProject() {
		IExperiment experiment = runningExperiment;
		return experiment == null ? null : ModelWorkSupport.getBuildJavaProject(experiment.getModel());
	}

	/**
	 * @return the id of the operating system process the model runs in: the latest launched process
	 *         that still runs; -1 when there is none or it has no id
	 */
	public long getProcessId() {
		IProcess[] processes = DebugPlugin.getDefault().getLaunchManager().getProcesses();
		for (int i = processes.length - 1; i >= 0; i--) {
			String id = processes[i].isTerminated() ? null : processes[i].getAttribute(IProcess.ATTR_PROCESS_ID);
			if (id != null) {
				return Long.parseLong(id);
			}
		}
		return -1;
	}

	/**
	 * Ends the run, if any: its process is terminated, and the listeners are told before returning
	 * (outside the lock, as a listener may wait for the UI thread, which may be stopping the run).
	 */
	public void finishRun() {
		IExperiment experiment;
		ILaunch current;
		synchronized (this) {
			experiment = runningExperiment;
			if (experiment == null) return;
			runningExperiment = null;
			current = launch;
			launch = null;
		}
		if (current != null && current.canTerminate()) {
			try {
				current.terminate();
			} catch (DebugException e) {
				ErrorHandlingUtils.log(e);
			}
		}
		for (ExperimentListener listener : listeners) {
			listener.stop(experiment);
		}
	}

	public void stop() {
		finishRun();
	}

	public void terminate() {
		finishRun();
	}
}
