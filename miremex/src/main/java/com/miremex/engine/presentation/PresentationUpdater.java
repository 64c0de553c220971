/*
 * Runs presentation tasks either inline on the caller's thread or on a fixed pool of daemon worker
 * threads, chosen once from the processor count. A round goes in order: start() checks that no
 * tasks are left over and marks the updater active, execute() queues tasks and counts them in
 * pendingCount, and waitForFinish() blocks until the workers bring that count back to zero.
 * Workers take tasks from a shared list under queueLock and signal finishLock when the count
 * reaches zero. Temporary SVG commands are collected concurrently and handed out only while the
 * updater is inactive.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.gui.SVGCommand;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A service for executing presentation tasks in several threads.
 * <p>
 * Intended use case assumes that the tasks are independent of each other and can be executed in any order.
 */
@MireMexInternalAPI
public abstract class PresentationUpdater {
    /**
     * One processor is left for the calling thread, so a 4-core machine gets 3 workers; on one or
     * two cores the max gives 1, which selects the synchronous updater.
     */
    private static final int workerCount = Math.max(Runtime.getRuntime().availableProcessors() - 1, 1);

    protected int threadCount;

    /**
     * The instance is created when getInstance first touches this holder class, through class
     * initialization.
     */
    private static class InstanceHolder{
        /**
         * Pool threads start inside the constructor. The field is not final because waitForFinish
         * replaces it with a SynchronousUpdater after a task fails.
         */
        static PresentationUpdater instance = (workerCount <= 1 ? new SynchronousUpdater() :
                new CustomThreadsUpdater(workerCount));
    }

    @MireMexInternalAPI
    public static PresentationUpdater getInstance(){
        return InstanceHolder.instance;
    }

    protected PresentationUpdater(int threadCount){
        this.threadCount = threadCount;
    }

    @MireMexInternalAPI
    public abstract void start();

    @MireMexInternalAPI
    public abstract void execute(Runnable cmd);

    @MireMexInternalAPI
    public abstract void waitForFinish();

    @MireMexInternalAPI
    public abstract boolean isActive();

    private static class UpdaterThread extends Thread {

        private final CustomThreadsUpdater owner;

        /**
         * Volatile so that clearing it from waitForFinish is seen by the worker loop.
         */
        private volatile boolean running = true;

        public UpdaterThread(CustomThreadsUpdater owner) {
            setDaemon(true);
            this.owner = owner;
        }

        @Override
        public void run() {
            while (running) {
                Runnable task;
                // The running check and the poll share queueLock, so a worker woken by notifyAll
                // after shutdown returns instead of waiting again.
                synchronized (owner.queueLock) {
                    if (!running) {
                        return;
                    }

                    task = owner.pollTask();
                    if (task == null) {
                        try {
                            // Once woken, the loop polls again through continue, because another
                            // worker may already have taken the task.
                            owner.queueLock.wait();
                            continue;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                try {
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    owner.failed = true;
                }

                // Only the task that brings the count to zero wakes the waiter. With three tasks
                // queued, only the third decrement signals.
                if (owner.pendingCount.decrementAndGet() == 0) {
                    synchronized (owner.finishLock) {
                        owner.finishLock.notify();
                    }
                }
            }
        }
    }

    private static class SynchronousUpdater extends PresentationUpdater{

        protected SynchronousUpdater() {
            super(1);
        }

        @Override
        public void execute(Runnable cmd) {
            cmd.run();
        }

        @Override
        public void start() {

        }

        @Override
        public void waitForFinish() {

        }

        @Override
        public boolean isActive() {
            return false;
        }
    }

    private static class CustomThreadsUpdater extends PresentationUpdater {
        private final LinkedList<Runnable> tasks = new LinkedList<>();
        private final Set<UpdaterThread> threads = new HashSet<>();

        private final AtomicInteger pendingCount;

        protected final Object finishLock = new Object();
        protected final Object queueLock = new Object();

        private boolean active = false;

        private volatile boolean failed = false;

        CustomThreadsUpdater(final int threadCount){
            super(threadCount);
            this.pendingCount = new AtomicInteger(0);
            for (int i = 0; i < threadCount; i++) {
                threads.add(new UpdaterThread(this));
            }
            threads.forEach(t -> t.start());
        }

        @Override
        public void start() {
            // getAndSet also resets the counter to zero before it is checked.
            int prevCount = pendingCount.getAndSet(0);
            if(prevCount != 0) {
                throw new RuntimeException("Previous set of tasks is not finished");
            }
            active = true;
            // The object index cache is off while tasks run in parallel and is turned back on in
            // waitForFinish.
            AgentList.useObjectIndexCache =  false;
        }

        @Override
        public void execute(Runnable cmd) {
            // The count goes up before the task is queued, so it cannot reach zero while a
            // submitted task is still waiting in the list.
            pendingCount.incrementAndGet();
            synchronized (queueLock) {
                tasks.add(cmd);
                queueLock.notify();
            }
        }

        private Runnable pollTask() {
            return tasks.isEmpty() ? null : tasks.removeFirst();
        }

        @Override
        public boolean isActive() {
            return active;
        }

        @Override
        public void waitForFinish() {
            synchronized (finishLock) {
                // The loop tests the counter instead of waiting once, so a count that is already
                // zero returns at once and a spurious wakeup waits again.
                while (pendingCount.intValue() > 0) {
                    try {
                        finishLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();//should never happen
                    }
                }
            }
            active = false;
            AgentList.useObjectIndexCache = true;
            if(failed) {
                // Later getInstance calls get an inline updater, and the workers are stopped by
                // clearing running and waking all of them.
                InstanceHolder.instance = new SynchronousUpdater();
                threads.forEach(t -> t.running = false);
                synchronized (queueLock) {
                    queueLock.notifyAll();
                }
            }
        }
    }

    private Collection<SVGCommand> tempCommands = new ConcurrentLinkedQueue<>();

    @MireMexInternalAPI
    public void addTempCommand(SVGCommand cmd){
        tempCommands.add(cmd);
    }

    /**
     * Swaps in a fresh queue and returns the old one; this is refused while active because workers
     * may still be adding to it.
     */
    public Collection<SVGCommand> getAndClearTempCommands(){
        if(isActive()){
            throw new RuntimeException("Internal error: cannot clear commands while updater is active");
        }
        Collection<SVGCommand> result = tempCommands;
        tempCommands = new ConcurrentLinkedQueue<>();
        return  result;
    }

}
