/*
 * Debounces requests: requestAction stores the latest parameter and pushes the deadline
 * delayMillis ahead, so only the last request before the deadline reaches performAction. A daemon
 * Worker, started lazily, waits out the deadline, takes and clears the parameter under the
 * handler's monitor, then runs performAction outside the lock. After idleLifeTime with no task it
 * clears worker and exits, and the next request starts a new thread. The handler's monitor guards
 * all shared fields.
 */
package com.miremex.internal.wizards.exporttortm.util;

/**
 * Simple delayed action handler with specified delay time and "unloading" capability.
 * <p/>
 * Usage: create new instance, override performAction(), call requestAction() to schedule your action
 */
abstract public class DelayedActionHandler<T>
{
    private T                           taskParameter;

    private boolean                     taskIsSet;

    private DelayedActionHandler<T>.Worker   worker;

    private long                        actionTime = -1;

    private final int                   delayMillis;

    private final int                   idleLifeTime;

    public DelayedActionHandler (int delayMillis)
    {
        if (delayMillis < 0)
        {
            throw new IllegalArgumentException();
        }
        this.delayMillis = delayMillis;
        // idle life time will be no less then 300k msec = 5 minutes
        idleLifeTime = Math.max (300000, delayMillis * 2);
    }

    public void requestAction (T taskParameter)
    {
        synchronized (this)
        {
            if (worker == null)
            {
                worker = new Worker ();
                worker.start ();
            }

            this.taskParameter = taskParameter;
            taskIsSet = true;
            // Each call resets the deadline, so with delay 1000, requests at t=0 and t=500 fire
            // once at t=1500.
            actionTime = System.currentTimeMillis () + delayMillis;

            // Wakes the worker so it recomputes its wait from the new deadline.
            notify ();
        }
    }

    abstract public void performAction (T parameter);

    private class Worker extends Thread
    {
        private Worker ()
        {
            setDaemon (true);
        }

        public void run ()
        {
            try
            {
                for (;;)
                {
                    T parameter;

                    synchronized (DelayedActionHandler.this)
                    {
                        long waitTime = taskIsSet ? actionTime - System.currentTimeMillis () : idleLifeTime;

                        while (waitTime > 0)
                        {
                            DelayedActionHandler.this.wait (waitTime);

                            // Reached when an idle wait ends with no request; clearing worker lets
                            // requestAction start a fresh thread.
                            if (!taskIsSet)
                            {
                                worker = null;
                                return;
                            }

                            waitTime = actionTime - System.currentTimeMillis ();
                        }

                        parameter = taskParameter;
                        taskParameter = null;
                        taskIsSet = false;
                    }

                    try
                    {
                        performAction (parameter);
                    }
                    catch (RuntimeException e)
                    {
                        e.printStackTrace ();
                    }
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace ();
            }
        }
    }
}
