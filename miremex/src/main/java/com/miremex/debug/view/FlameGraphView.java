package com.miremex.debug.view;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.ui.ModelExecutor;
import com.miremex.util.ErrorHandlingUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.ViewPart;

/**
 * The profile of a model run in the profile mode: while it runs, the stacks of the threads of its
 * process are sampled (the JDK's jcmd Thread.print, every half second) and merged from the
 * outermost frame in, so each frame shows how many samples passed through it: a flame graph read
 * as a tree. A profiled run starts sampling when the program tells the debug views it resumed.
 */
public class FlameGraphView extends ViewPart implements IDebugEventSetListener {

	private static final long SAMPLE_INTERVAL_MS = 500;

	/** A frame of the graph: the samples that passed through it and the frames called from it. */
	static class Frame {
		final String name;
		int samples;
		final Map<String, Frame> callees = new LinkedHashMap<>();

		Frame(String name) {
			this.name = name;
		}

		/** Adds one stack, its outermost frame first. */
		void add(List<String> stack) {
			samples++;
			Frame frame = this;
			for (String name : stack) {
				frame = frame.callees.computeIfAbsent(name, Frame::new);
				frame.samples++;
			}
		}
	}

	private final Frame root = new Frame("");
	private Tree tree;
	private volatile Job sampler;

	@Override
	public void createPartControl(Composite parent) {
		tree = new Tree(parent, SWT.FULL_SELECTION);
		tree.setHeaderVisible(true);
		TreeColumn frame = new TreeColumn(tree, SWT.LEFT);
		frame.setText("Frame");
		frame.setWidth(600);
		TreeColumn samples = new TreeColumn(tree, SWT.RIGHT);
		samples.setText("Samples");
		samples.setWidth(100);
		DebugPlugin.getDefault().addDebugEventListener(this);
		startSampling();
	}

	@Override
	public void setFocus() {
		tree.setFocus();
	}

	@Override
	public void dispose() {
		DebugPlugin.getDefault().removeDebugEventListener(this);
		Job job = sampler;
		if (job != null) {
			job.cancel();
		}
		super.dispose();
	}

	@Override
	public void handleDebugEvents(DebugEvent[] events) {
		for (DebugEvent event : events) {
			if (event.getKind() == DebugEvent.RESUME && event.getSource() instanceof IExperiment) {
				startSampling();
			}
		}
	}

	/**
	 * Starts sampling when a profiled run goes on and no sampling does; the graph of an earlier run
	 * is cleared.
	 */
	private synchronized void startSampling() {
		ModelExecutor executor = MireMexWorkspace.getGlobalContext().getModelExecutor();
		IExperiment running = executor.getRunningExperiment();
		if (sampler != null || running == null || !executor.isDebugMode()) {
			return;
		}
		synchronized (root) {
			root.samples = 0;
			root.callees.clear();
		}
		sampler = new Job("Profile " + running.getName()) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					while (!monitor.isCanceled() && executor.isDebugMode()) {
						sample(executor.getProcessId());
						Thread.sleep(SAMPLE_INTERVAL_MS);
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} finally {
					sampler = null;
				}
				return Status.OK_STATUS;
			}
		};
		sampler.setSystem(true);
		sampler.schedule();
	}

	/** One sample of each thread of the process that has Java frames. */
	private void sample(long processId) {
		if (processId < 0) {
			return;
		}
		List<List<String>> stacks;
		try {
			Process jcmd = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "jcmd").toString(),
					String.valueOf(processId), "Thread.print").redirectErrorStream(true).start();
			try {
				stacks = parseStacks(new String(jcmd.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			} finally {
				jcmd.destroy();
			}
		} catch (IOException e) {
			ErrorHandlingUtils.log(e);
			return;
		}
		synchronized (root) {
			for (List<String> stack : stacks) {
				root.add(stack);
			}
		}
		if (!stacks.isEmpty() && tree != null && !tree.isDisposed()) {
			tree.getDisplay().asyncExec(this::refresh);
		}
	}

	/**
	 * The stacks of a thread dump, each from its outermost frame: the "at" lines of each thread,
	 * which the dump lists innermost first.
	 */
	static List<List<String>> parseStacks(String dump) {
		List<List<String>> stacks = new ArrayList<>();
		List<String> stack = new ArrayList<>();
		for (String line : dump.split("\\R")) {
			String text = line.strip();
			if (text.startsWith("at ")) {
				stack.add(text.substring(3));
			} else if (text.isEmpty() && !stack.isEmpty()) {
				Collections.reverse(stack);
				stacks.add(stack);
				stack = new ArrayList<>();
			}
		}
		if (!stack.isEmpty()) {
			Collections.reverse(stack);
			stacks.add(stack);
		}
		return stacks;
	}

	private void refresh() {
		if (tree.isDisposed()) {
			return;
		}
		synchronized (root) {
			int i = 0;
			for (Frame frame : root.callees.values()) {
				fill(i < tree.getItemCount() ? tree.getItem(i) : new TreeItem(tree, SWT.NONE), frame);
				i++;
			}
			while (tree.getItemCount() > i) {
				tree.getItem(i).dispose();
			}
		}
	}

	private static void fill(TreeItem item, Frame frame) {
		item.setText(new String[] { frame.name, String.valueOf(frame.samples) });
		int i = 0;
		for (Frame callee : frame.callees.values()) {
			fill(i < item.getItemCount() ? item.getItem(i) : new TreeItem(item, SWT.NONE), callee);
			i++;
		}
		while (item.getItemCount() > i) {
			item.getItem(i).dispose();
		}
	}
}
