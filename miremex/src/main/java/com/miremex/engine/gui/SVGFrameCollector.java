/*
 * Produces SVG animation frames on a background thread and hands them out in batches, adapting the
 * production rate to how often the client polls and how long rendering takes. getUpdate starts the
 * thread on first use, measures the interval between polls to derive frameRate from targetRate,
 * drains the shared queue and numbers the frames. The thread calls the subclass's getModelFrame or
 * getEmptyFrame, whose sink puts each frame on that queue, then sleeps one frame period. The queue
 * also serves as the lock and the wait/notify monitor between the two sides, and awaitingFullFrame
 * marks that the next model frame must be full.
 */
package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.EventProfiler;
import com.miremex.engine.Presentable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

@MireMexInternalAPI
public abstract class SVGFrameCollector {
    /**
     * Checked once per loop; destroy sets it and then interrupts, so a thread blocked in wait
     * leaves through InterruptedException.
     */
    private volatile boolean destroyed = false;
    private final IExperimentHost host;
    private final EventProfiler profiler;
    /**
     * True until a full model frame reaches the queue, and set again after a pause, a collection
     * error or a full-frame request that found none. While it is true, large backlogs do not
     * switch the thread to empty frames.
     */
    private volatile boolean awaitingFullFrame = true;
    private static final double MAX_FPS = 40;
    private static final double DEFAULT_FPS = 15;
    /**
     * Lower bound on frameRate while not paused: even very slow polling keeps collection at 0.2
     * fps, one frame per 5 s.
     */
    private static final double MIN_RATE_FACTOR = 0.2;
    /**
     * Scale used in updateFrameRate: frameRate equals targetRate when the client polls every 250
     * ms, e.g. a target of 15 with 500 ms polls gives 15 * 250 / 500 = 7.5 fps.
     */
    private static final long RATE_SCALE = 250;
    /**
     * Above this many pending commands the thread drops to at most 1 fps; above twice this, 40000,
     * it sends empty frames instead of model frames.
     */
    private static final int LARGE_COMMAND_COUNT = 20000;
    private static final long EVENT_INFO_INTERVAL_MS = 500;

    /**
     * Client poll intervals in milliseconds, seeded with 500 ms, so the first rates assume two
     * polls per second.
     */
    private final RollingWindow frameTimes = new RollingWindow(10, 500); //10 * 500 ms measurements window
    /**
     * renderTimes and waitTimes hold nanoseconds: the collection time of each frame, and the gap
     * from one frame's end to the next one's start.
     */
    private final RollingWindow renderTimes = new RollingWindow(10, 25_000_000); //25 ms default
    private final RollingWindow waitTimes = new RollingWindow(10, 50_000_000); //50 ms default
    private long lastUpdateMillis = 0;
    private volatile double targetRate = DEFAULT_FPS;
    /**
     * Collection rate derived from targetRate and the poll intervals; 0 means paused.
     */
    private volatile double frameRate = DEFAULT_FPS;
    /**
     * Never above 1; it slows collection below frameRate when rendering is slow, and the client is
     * told frameRate times this.
     */
    private volatile double rateMultiplier = 1;
    /**
     * Commands collected since the last getUpdate, which resets it to 0; it drives the throttling
     * thresholds.
     */
    private volatile int pendingCommandCount = 0;

    private static final int EVENT_INFO_LIMIT = 50;

    private long lastEventInfoMillis = 0;

    private volatile Thread collectorThread;
    /**
     * Touched only in getUpdate, so numbering continues across calls.
     */
    private long frameNumber = 0;
    /**
     * Shared by the collector thread and getUpdate; also the monitor for the collector's timed
     * wait and the wake-up from pause.
     */
    private final BlockingDeque<SVGFrame> frameQueue = new LinkedBlockingDeque<>();

    public SVGFrameCollector(IExperimentHost host_xjal) {
        host = host_xjal;
        profiler = new EventProfiler(host_xjal);
        lastUpdateMillis = 0;
    }

    private void collectFrames() {
        Presentable presentable = host.getPresentable();
        // Starts half a second back, so the first wait sample is about 500 ms rather than near
        // zero.
        long previousTime = System.nanoTime() - 500_000_000;

        while (!destroyed) {
            //receives the time when frame collection actually starts
            AtomicLong pFrameTime = new AtomicLong();
            // The frame-producing method runs this when collection really begins, so renderTime
            // counts only from that point to the end of the call.
            Runnable updateStartFrameCollectionTime = () -> pFrameTime.set(System.nanoTime());

            SVGFrame frame;
            // Empty frames are sent once more than 40000 commands are waiting for the client,
            // unless a full frame is still owed.
            final boolean isEmpty = (pendingCommandCount > (LARGE_COMMAND_COUNT * 2)) && !awaitingFullFrame;
            try {
                if (isEmpty) {
                    frame = collectEmptyFrame(updateStartFrameCollectionTime);
                } else {
                    frame = collectModelFrame(updateStartFrameCollectionTime);
                }
            } catch (Throwable t) {
                // Any failure yields an empty frame and forces the next model frame to be full.
                t.printStackTrace();
                frame = collectEmptyFrame(updateStartFrameCollectionTime);
                awaitingFullFrame = true;
            }
            final long startFrameCollectionTime = pFrameTime.get();
            long nowTime = System.nanoTime();
            long renderTime = nowTime - startFrameCollectionTime;
            // Time from the end of the previous frame to the start of this collection, i.e. the
            // sleep plus any work done before collection.
            long waitTime = startFrameCollectionTime - previousTime;
            previousTime = nowTime;

            //presentable has changed: reset rates to defaults
            if (host.getPresentable() != presentable) {
                setTargetRate(DEFAULT_FPS);
                frameRate = DEFAULT_FPS;
                presentable = host.getPresentable();
            }

            double avgRenderTime = renderTimes.add(renderTime).average();
            double avgWaitTime = waitTimes.add(waitTime).average();
            // Example: a 50 ms average render gives 1 / 0.05 / 2 = 10 fps desired; at frameRate 15
            // the multiplier becomes 1 / ceil(1.5) = 0.5, so frames come at 7.5 fps.
            if (avgRenderTime > avgWaitTime) { //target FPS is too demanding
                double desiredFrameRate = 1 / ((avgRenderTime * 1e-9)) / 2; //half of the rate the rendering time allows
                rateMultiplier = (desiredFrameRate > frameRate) ? 1 : 1 / Math.ceil((frameRate / desiredFrameRate));
            } else if (avgWaitTime > 2 * avgRenderTime) { //desired FPS can be increased
                // Each such frame grows the multiplier by half, e.g. 0.5, 0.75, then 1.
                rateMultiplier = Math.min(1, rateMultiplier * 1.5); //increase by 1.5 or up to 1
            }
            boolean pause = frameRate == 0;
            long sleepInterval;
            if (pause) {
                // Paused: queued frames are discarded and the next model frame must be full;
                // wait(0) below blocks until updateFrameRate notifies or the thread is
                // interrupted.
                frameQueue.clear();
                awaitingFullFrame = true;
                sleepInterval = 0;
            } else {
                synchronized (frameQueue) {
                    // Updated under the queue's lock because getUpdate resets the count under the
                    // same lock.
                    pendingCommandCount += frame.getCommands().length;
                }
                if (pendingCommandCount > LARGE_COMMAND_COUNT) { //produced frames are too large, slow down
                    // Caps the rate at 1 fps without raising a lower one; updateFrameRate computes
                    // it again on the next poll.
                    frameRate = Math.min(1, frameRate);
                }

                // Frame period in ms minus this frame's render time, e.g. 15 fps, multiplier 1 and
                // a 10 ms render give 66 - 10 = 56 ms; a zero or negative result skips the wait.
                sleepInterval = ((long) (1000 / (frameRate * rateMultiplier))) - renderTime / 1_000_000;
            }
            if (pause || sleepInterval > 0) {
                synchronized (frameQueue) {
                    try {
                        // In pause the wait happens only if frameRate is still 0, so a resume that
                        // happened before this lock was taken skips the indefinite wait.
                        if (!pause || frameRate == 0)
                            frameQueue.wait(sleepInterval);
                    } catch (InterruptedException ignore) {
                        // An interrupt, such as the one from destroy, ends the thread.
                        return; //thread was interrupted, finish
                    }
                }
            }
        }
    }

    private SVGFrame collectModelFrame(Runnable updateCollectionFrameTime) {
        // Asks for a full frame while one is owed; the flag clears only once a full frame actually
        // reaches the queue.
        return getModelFrame(awaitingFullFrame, updateCollectionFrameTime, (frame) -> {
            frameQueue.add(frame);
            if (frame.isFullFrame()) {
                awaitingFullFrame = false;
            }
        });
    }

    private SVGFrame collectEmptyFrame(Runnable updateCollectionFrameTime) {
        // Empty frames go straight onto the queue and leave the full-frame flag unchanged.
        return getEmptyFrame(updateCollectionFrameTime, frameQueue::add);
    }

    /**
     * Retrieves the model frame and sends the result to {@code sink}.
     *
     * @param updateCollectionFrameTime  runnable to be called when frame collection starts
     * @param sink consumer that accepts the collected frame
     */
    public abstract SVGFrame getModelFrame(boolean fullFrame, Runnable updateCollectionFrameTime, Consumer<SVGFrame> sink);

    /**
     * Retrieves a frame without commands and sends the result to {@code sink}.
     *
     * @param updateCollectionFrameTime  runnable to be called when frame collection starts
     * @param sink consumer that accepts the collected frame
     */
    public abstract SVGFrame getEmptyFrame(Runnable updateCollectionFrameTime, Consumer<SVGFrame> sink);

    /**
     * Passes a limit of 50 to the profiler, and only when a description is requested or at least
     * 500 ms have passed since the last attachment; otherwise the frame's event info is left as it
     * was.
     */
    protected void attachEventInfo(SVGFrame frame, boolean requestDescription) {
        if (requestDescription || System.currentTimeMillis() - lastEventInfoMillis >= EVENT_INFO_INTERVAL_MS) {
            frame.setEventInfo(profiler.getEventInfo(EVENT_INFO_LIMIT, requestDescription));
            lastEventInfoMillis = System.currentTimeMillis();
        }
    }

    private void startCollectorThread() {
        // Double-checked start: the volatile field plus the queue lock make concurrent first calls
        // to getUpdate start only one thread.
        if (collectorThread == null) {
            synchronized (frameQueue) {
                if (collectorThread == null) {
                    collectorThread = new Thread(this::collectFrames, "Frame Collector");
                    // Not a daemon thread; it runs until destroy or an interrupt ends its loop.
                    collectorThread.start();
                }
            }
        }
    }

    public void destroy() {
        // The flag is set before the interrupt, so the loop sees it after any interrupted wait.
        destroyed = true;
        if (collectorThread != null)
            collectorThread.interrupt();
    }

    void setTargetRate(double rate) {
        // Capped at 40 with no lower bound; 0 makes the next updateFrameRate pause collection.
        targetRate = Math.min(rate, MAX_FPS);
    }

    /**
     * Each call feeds one poll interval into frameRate and returns at least one frame.
     */
    public AnimationPacket getUpdate(boolean fullFrame) {
        startCollectorThread();
        long updateTime = System.currentTimeMillis();
        // The first call has no previous poll, so no interval is recorded.
        if (lastUpdateMillis > 0) { //update frame time for next frame rate calculation
            frameTimes.add(updateTime - lastUpdateMillis);
        }
        updateFrameRate();
        lastUpdateMillis = updateTime;

        // The rate reported to the client uses the frameRate just computed and the current
        // multiplier.
        double theClientFps = frameRate * rateMultiplier;
        SVGFrame[] frames;
        boolean emptyFrame = false;
        while (true) {
            List<SVGFrame> list = new ArrayList<>(frameQueue.size()); //capacity is estimated
            // Takes everything queued so far; frames added later wait for the next call.
            frameQueue.drainTo(list);
            frames = list.toArray(new SVGFrame[list.size()]);
            if (fullFrame) {
                //drop all frames before the first full frame
                int index = 0;
                // With fullFrame set, frames before the first full one are dropped, and if none is
                // full the batch is empty.
                while (index < frames.length && !frames[index].isFullFrame()) {
                    index++;
                }
                SVGFrame[] newFrames = new SVGFrame[frames.length - index];
                System.arraycopy(frames, index, newFrames, 0, frames.length - index);
                frames = newFrames;
            }
            if (frames.length == 0) { //we should always return a set of frames
                if (fullFrame) {
                    awaitingFullFrame = true;
                    // Collects on the calling thread with no timing runnable; the loop repeats
                    // until a drained batch contains a full frame.
                    collectModelFrame(null);
                    //attempt to collect full frame again
                    continue;
                } else { //collect frame without commands
                    // An empty frame keeps the batch from being empty, and the packet then reports
                    // a queue count of 0.
                    collectEmptyFrame(null);
                    emptyFrame = true;
                    continue;
                }
            }
            break;
        }
        for (SVGFrame f : frames) {
            // Numbers are assigned at delivery, so dropped frames never take one and the delivered
            // numbers run without gaps.
            f.setNumber(frameNumber++);
        }

        synchronized (frameQueue) {
            // Resets the backlog count that drives the 1 fps and empty-frame throttling.
            pendingCommandCount = 0;
        }
        return new AnimationPacket(frames, theClientFps, emptyFrame ? 0 : frames.length);
    }

    private void updateFrameRate() {
        if (targetRate == 0) {
            frameRate = 0;
            return;
        }
        // Read before the update so that a change from paused to running can be detected.
        boolean paused = frameRate == 0;
        //frame rate is kept at least MIN_RATE_FACTOR fps
        frameRate = Math.max(MIN_RATE_FACTOR, (targetRate * RATE_SCALE) / frameTimes.average());
        //wake up thread from pause
        if (paused) {
            synchronized (frameQueue) {
                // Ends the collector's indefinite wait(0) in pause.
                frameQueue.notify();
            }
        }
    }

    /**
     * Fixed-size circular buffer of long samples with a running total, so average costs constant
     * time; it starts filled with a default, so early averages are not pulled toward zero.
     */
    private final static class RollingWindow {
        final long[] samples;
        int index = 0;
        volatile long total;

        RollingWindow(int propagatedSize, long defaultSample) { //size>0
            samples = new long[propagatedSize];
            // E.g. size 10 with default 500 starts with a total of 5000 and an average of 500.
            total = defaultSample * propagatedSize;
            for (int i = 0; i < propagatedSize; i++) {
                samples[i] = defaultSample; //fill with default sample value
            }
        }

        synchronized RollingWindow add(long sample) {
            // Replaces the oldest sample and adjusts the total by the difference instead of
            // summing again, e.g. total 5000, oldest 500 and new 300 give 4800.
            total += sample - samples[index];
            samples[index] = sample;
            index = (index + 1) % samples.length;
            return this;
        }

        /**
         * Not synchronized; total is volatile, so a reader sees the total written by some
         * completed add.
         */
        double average() {
            return ((double) total) / samples.length;
        }
    }
}
