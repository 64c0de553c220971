/*
 * Produces preview frames for one fixed presentable from one fixed frame producer. getModelFrame
 * takes the experiment's write mutex and then its read mutex. While holding both, it runs the
 * optional UI-thread callback, builds the frame, and passes it to the optional queue, in that
 * order. ServerImpl.propertyChange takes the same write mutex, so a model change cannot land while
 * a frame is being built. getEmptyFrame follows the same callback, frame and queue order for a
 * progress-only frame but takes neither lock.
 */
package com.miremex.preview3d.server;

import com.miremex.engine.Experiment;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.ConsoleItem;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.gui.SVGFrame;
import com.miremex.engine.gui.SVGFrameCollector;
import com.miremex.engine.gui.SVGFrameProducer;

import java.util.function.Consumer;

public class Preview3DFrameCollector extends SVGFrameCollector {

	private final SVGFrameProducer frameProducer;
	private final Experiment<?> experiment;
	private final Presentable presentable;

	public Preview3DFrameCollector(IExperimentHost host, Presentable presentable, SVGFrameProducer frameProducer) {
		super(host);
		this.experiment = host.getExperiment();
		this.presentable = presentable;
		this.frameProducer = frameProducer;
	}

	@Override
	public SVGFrame getModelFrame(final boolean fullFrame, final Runnable postRunInUiThread, final Consumer<SVGFrame> execQueue) {
		SVGFrame result = null;
		// The write lock is taken before the read lock, so any other code that holds both should
		// take them in this same order.
		synchronized (experiment.getMutexWrite_xjal()) {
			result = renderFrame(fullFrame, postRunInUiThread, execQueue);
		}
		return result;
	}

	private SVGFrame renderFrame(boolean fullFrame, Runnable postRunInUiThread, Consumer<SVGFrame> execQueue) {
		SVGFrame result;
		synchronized (experiment.getMutexRead_xjal()) {
			// The callback finishes before the frame is built, so any state it changes appears in
			// this frame.
			if (postRunInUiThread != null) {
				postRunInUiThread.run();
			}
			result = createFrame(fullFrame);
			if (execQueue != null) {
				execQueue.accept(result);
			}
		}
		return result;
	}

	private SVGFrame createFrame(boolean fullFrame) {
		// The coordinates cache is cleared on every frame, so positions are recomputed from the
		// current model rather than reused from the previous frame.
		frameProducer.clearCoordinatesCache();
		SVGFrame result;
		result = frameProducer.getFrame(experiment, presentable, fullFrame);
		// An empty array replaces the console update, so these frames never carry console output.
		result.setConsoleUpdate(new ConsoleItem[0]);
		return result;
	}

	@Override
	public SVGFrame getEmptyFrame(Runnable postRunInUiThread, Consumer<SVGFrame> execQueue) {
		if (postRunInUiThread != null) {
			postRunInUiThread.run();
		}
		SVGFrame result = frameProducer.getProgressOnlyFrame(experiment);
		result.setConsoleUpdate(new ConsoleItem[0]);
		if (execQueue != null) {
			execQueue.accept(result);
		}
		return result;
	}

}
