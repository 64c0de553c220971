/*
 * Runs a daemon thread that, about 30 times a second, refreshes the current presentable's dynamic
 * shape properties under the simulation's read mutex and asks the simulation for an OmniFrame,
 * which it queues. getLastFrame takes frames off that queue one at a time. requestFullFrame sets a
 * shared flag: the thread then generates a full frame and clears older queued frames, and
 * meanwhile getLastFrame discards non-full frames until a full one arrives. The thread starts in
 * the constructor, with a full frame already requested.
 */
package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.Presentable;
import com.miremex.engine.omniverse_connector.OmniFrame;
import com.miremex.engine.presentation.PresentationUpdater;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Collects frames for Nvidia Omniverse with its own rate (regardless of HTML animation's one)
 */
@MireMexInternalAPI
public class OmniFrameCollector {
    private final ExperimentHost host;
    private final BlockingQueue<OmniFrame> frameQueue = new LinkedBlockingQueue<>();
    /**
     * Starts true so the first generated frame is full; it is cleared when a full frame is
     * generated or is found already queued.
     */
    private final AtomicBoolean fullFrameRequested = new AtomicBoolean(true);
    private final Thread collectorThread;
    private static final int TARGET_FPS = 30;
    /**
     * Integer division gives 33 ms. Once more than 15 frames are queued, the loop adds 2 ms per
     * queued frame, e.g. 20 frames gives 33 + 40 = 73 ms.
     */
    private static final int FRAME_PERIOD_MS = 1000 / 30;
    /**
     * 150 frames, about five seconds at the target rate; beyond this the next frame is forced
     * full, which clears the queue.
     */
    private static final int MAX_QUEUE_SIZE = 5 * 30; //5 seconds

    OmniFrameCollector(ExperimentHost host_xjal) {
        host = host_xjal;
        collectorThread = new Thread(this::collectFrames, "Omniverse Frame Collector");
        // A daemon thread, so it does not keep the JVM alive.
        collectorThread.setDaemon(true);
        collectorThread.start();
    }

    private void collectFrames() {
        boolean interrupted = false;
        while (!interrupted) {
            try {
                boolean isFullFrameRequested = fullFrameRequested.get();

                // With more than 150 frames queued, a full frame is generated and the queue is
                // cleared before it is added, so the queue restarts at one frame.
                if (frameQueue.size() > MAX_QUEUE_SIZE) { //just to prevent infinite growth
                    isFullFrameRequested = true;
                } else if (isFullFrameRequested && frameQueue.stream().anyMatch(f -> f.isFullFrame())) {
                    isFullFrameRequested = false;
                    fullFrameRequested.set(false);
                }

                // While the host has no experiment nothing is generated, but the loop still sleeps
                // a frame period.
                ExperimentSimulation experimentSimulation = (ExperimentSimulation) host.getExperiment();
                if (experimentSimulation != null) {
                    OmniFrame frame;
                    // The shape refresh and the frame generation share one hold of the
                    // simulation's read mutex.
                    synchronized (experimentSimulation.getMutexRead_xjal()) {
                        Presentable currentPresentable = host.getPresentable();
                        if (currentPresentable != null) {
                            // start and waitForFinish bracket the refresh; the finally block runs
                            // waitForFinish even when the refresh throws.
                            PresentationUpdater.getInstance().start();
                            try {
                                currentPresentable.updateShapeDynamicProperties(false);
                            } finally {
                                PresentationUpdater.getInstance().waitForFinish();
                            }
                        }
                        frame = experimentSimulation.generateOmniFrame(isFullFrameRequested);
                    }
                    // Clearing before adding makes the new full frame the oldest entry, so
                    // getLastFrame returns it next.
                    if (isFullFrameRequested) {
                        frameQueue.clear();
                        fullFrameRequested.set(false);
                    }
                    frameQueue.add(frame);
                }

                //sleep one frame period, longer when the queue grows
                Thread.sleep(FRAME_PERIOD_MS + (frameQueue.size() > TARGET_FPS / 2 ?
                        2 * frameQueue.size() : 0));

            } catch (Exception ex) {
                // The loop ends only if the collector thread's interrupt flag is set at this
                // point; any other exception is printed and collection goes on.
                if (collectorThread.isInterrupted()) {
                    interrupted = true;
                } else {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the oldest queued frame, waiting at most 1 ms for one, or OmniFrame.NULL_FRAME when
     * none arrives in that time.
     */
    public OmniFrame getLastFrame() {
        try {
            while (true) {
                OmniFrame frame = frameQueue.poll(1, TimeUnit.MILLISECONDS);
                if (frame == null) { //no frames available
                    return OmniFrame.NULL_FRAME;
                }
                // With no full frame pending, any frame is accepted. Otherwise non-full frames are
                // removed and discarded until a full one appears or the queue runs dry.
                if (!fullFrameRequested.get()) {
                    return frame;
                }
                if (frame.isFullFrame()) {
                    return frame;
                }
                //when full frame is requested, skip frames until it is available
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that poll cleared before returning the null frame.
            Thread.currentThread().interrupt();
            return OmniFrame.NULL_FRAME;
        }
    }

    public void requestFullFrame() {
        fullFrameRequested.set(true);
    }
}
