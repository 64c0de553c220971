package com.miremex.debug;

import com.miremex.actions.model.ICustomBreakPointManager;
import com.miremex.actions.model.IDebugSupport;
import com.miremex.actions.model.IJavaEditorRegistry;
import com.miremex.actions.model.RunExperimentAction;
import com.miremex.internal.util.DisplayUtils;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.ui.RunModes;
import com.miremex.views.fulljava.JavaEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The model debugger's support: builds the experiment's model and runs it in the debugger through
 * the model executor, keeps the Java editors open on the build sources, and the breakpoints set on
 * the code of model elements.
 */
public class DebugSupport implements IDebugSupport {

	private final Map<JavaEditor, IPath> javaEditors = new HashMap<>();

	private final Map<String, List<Integer>> breakpoints = new HashMap<>();

	private volatile IExperiment experiment;

	private final IJavaEditorRegistry javaEditorRegistry = new IJavaEditorRegistry() {
		@Override
		public void registerJavaEditor(JavaEditor javaEditor, IPath path) {
			synchronized (javaEditors) {
				javaEditors.put(javaEditor, path);
			}
		}

		@Override
		public void unregisterJavaEditor(JavaEditor javaEditor) {
			synchronized (javaEditors) {
				javaEditors.remove(javaEditor);
			}
		}
	};

	/**
	 * The lines of the breakpoints of each code field (an element's id and the field), toggled on and
	 * off; init starts with none.
	 */
	private final ICustomBreakPointManager breakpointToggler = new ICustomBreakPointManager() {
		@Override
		public synchronized void toggleBreakpoint(OMAbstractModelElement omModelElement, String activityId, int lineNumber) {
			List<Integer> lines = breakpoints.computeIfAbsent(omModelElement.getId() + "/" + activityId, key -> new ArrayList<>());
			if (!lines.remove((Integer) lineNumber)) {
				lines.add(lineNumber);
			}
		}

		@Override
		public synchronized void init() {
			breakpoints.clear();
		}

		@Override
		public synchronized List<Integer> getBreakpointsLine(OMAbstractModelElement omModelElement, String activityId) {
			return new ArrayList<>(breakpoints.getOrDefault(omModelElement.getId() + "/" + activityId, List.of()));
		}
	};

	/**
	 * Builds the model and runs the experiment in the debugger, as Run does in its own run mode.
	 */
	@Override
	public void startDebugging(IProgressMonitor aMonitor, IExperiment experiment) {
		this.experiment = experiment;
		RunExperimentAction.run(experiment, RunModes.DEBUG, aMonitor);
	}

	/**
	 * Shows the platform's Debug view, which lists the model's launch and its threads.
	 */
	@Override
	public void setupDebugView() {
		DisplayUtils.showView("org.eclipse.debug.ui.DebugView");
	}

	@Override
	public IExperiment getExperiment() {
		return experiment;
	}

	@Override
	public IJavaEditorRegistry getJavaEditorRegistry() {
		return javaEditorRegistry;
	}

	@Override
	public ICustomBreakPointManager getBreakpointToggler() {
		return breakpointToggler;
	}

	/**
	 * @return this support when asked for its own type, else nothing
	 */
	@Override
	public Object getAdapter(Object adapter) {
		return adapter instanceof Class<?> type && type.isInstance(this) ? this : null;
	}
}
