package com.miremex.ui;

import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.support.ModelWorkSupport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jdt.core.IJavaProject;

/**
 * The model executor of a workspace: keeps the experiment that is running, its run mode and the
 * build project of its model, and tells its listeners when a run starts and stops.
 */
public class bh {

	private final List<ExperimentListener> listeners = new CopyOnWriteArrayList<>();
	private volatile IExperiment runningExperiment;
	private volatile RunModes runMode;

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
	 * Starts the run of the experiment, once its model is built, and tells the listeners.
	 */
	public void setExperiment(IExperiment experiment) {
		runningExperiment = experiment;
		for (ExperimentListener listener : listeners) {
			listener.start(experiment);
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
	 * Ends the run, if any, and tells the listeners before returning.
	 */
	public synchronized void finishRun() {
		IExperiment experiment = runningExperiment;
		if (experiment == null) return;
		runningExperiment = null;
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
