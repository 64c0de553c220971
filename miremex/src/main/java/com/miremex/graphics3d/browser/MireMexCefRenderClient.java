/*
 * Runs the render server as a child process and forwards each CefRenderClient call to a
 * SocketCefRenderClient connected to it. Every call first passes through ensureStarted, which
 * under lock starts a process when none is alive or no delegate exists. Starting launches the
 * process and starts stdout and stderr readers and an inactivity watchdog as daemon threads. It
 * then waits for the stdout reader to report the port and server id. The watchdog destroys the
 * process after a long idle period, and the next call starts a new one.
 */
package com.miremex.graphics3d.browser;

import com.miremex.cef.CefRenderClient;
import com.miremex.cef.CefRenderException;
import com.miremex.cef.SocketCefRenderClient;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

public class MireMexCefRenderClient implements CefRenderClient {
    /**
     * The watchdog checks once a minute, so an idle process can outlive the 15-minute limit by up
     * to one interval.
     */
    private static final int INACTIVITY_TIMEOUT_MINUTES = 15;
    private static final int START_TIMEOUT_SECONDS = 10;
    private static final int WATCHDOG_INTERVAL_SECONDS = 60;

    private final String url;

    /**
     * A fresh one-permit semaphore per start: the starting thread takes the permit, and the stdout
     * reader hands it back on the server id line.
     */
    private Semaphore started;

    private Process process;
    private Object lock;
    private Instant lastUsed;

    private CefRenderClient delegate;

    private int port;
    private String serverId;

    public MireMexCefRenderClient(String url) {
        this.url = url;

        lock = new Object();
    }

    /**
     * Every call stamps lastUsed under lock, which the watchdog reads. CefRenderException is
     * rethrown, while other failures are logged and rethrown as CefRenderException.
     */
    private void ensureStarted() {
        synchronized (lock) {
            lastUsed = Instant.now();

            try {
                if (process == null || !process.isAlive() || delegate == null) {
                    startProcess();
                }
            } catch (CefRenderException e) {
                Logger.log(e);
                throw e;
            } catch (Exception e) {
                Logger.log(e);
                throw new CefRenderException("Failed to start render process");
            }
        }
    }

    @SneakyThrows
    private void startProcess() {
        process = MireMexCefRenderProcessBuilder.exec(url);

        started = new Semaphore(1);
        started.acquire();

        Thread stdOutReaderThread = new Thread(new StdoutReader());
        stdOutReaderThread.setDaemon(true);
        stdOutReaderThread.start();

        Thread stdErrReaderThread = new Thread(new StderrReader());
        stdErrReaderThread.setDaemon(true);
        stdErrReaderThread.start();

        Thread watchdogThread = new Thread(new InactivityWatchdog());
        watchdogThread.setDaemon(true);
        watchdogThread.start();

        // The reader's release and this acquire order the reader's writes to port and serverId
        // before the delegate is built from them.
        boolean started = this.started.tryAcquire(START_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        if (!started) {
            // If no server id line arrives within ten seconds, for example because the child died
            // or printed a malformed port, the process is destroyed and the caller gets the
            // exception.
            process.destroy();
            throw new CefRenderException("Failed to wait for render process start");
        } else {
            delegate = new SocketCefRenderClient(port, serverId);
        }
    }

    class StdoutReader implements Runnable {
        @Override
        public void run() {
            try {
                boolean ready = false;

                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String nextLine;
                    while ((nextLine = reader.readLine()) != null) {
                        // Until the handshake ends, the port is parsed only from lines before the
                        // server id line and other lines are dropped; afterwards every line is
                        // logged.
                        if (!ready) {
                            if (nextLine.startsWith(MireMexCefRenderProcessConstants.PORT_OUTPUT_LINE)) {
                                String portString = nextLine.substring(MireMexCefRenderProcessConstants.PORT_OUTPUT_LINE.length());
                                // A non-numeric port throws into the outer catch and ends this
                                // reader, so the permit is never returned and the start times out.
                                port = Integer.parseInt(portString);
                            }
                            if (nextLine.startsWith(MireMexCefRenderProcessConstants.SERVER_ID_LINE)) {
                                serverId = nextLine.substring(MireMexCefRenderProcessConstants.SERVER_ID_LINE.length());
                                ready = true;
                                started.release();
                            }
                        } else {
                            Logger.info(nextLine);
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.log(ex);
            }
        }
    }

    class StderrReader implements Runnable {
        @Override
        public void run() {
            try {
                // Draining stderr keeps the child from blocking on a full pipe; each line is
                // logged at info level.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                    String nextLine;
                    while ((nextLine = reader.readLine()) != null) {
                        Logger.info(nextLine);
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    class InactivityWatchdog implements Runnable {
        @Override
        public void run() {
            try {
                // Captures the process it was started for, so a replaced field does not redirect
                // it; the loop exits when that process dies or after destroying it.
                Process process = MireMexCefRenderClient.this.process;
                while (process.isAlive()) {
                    Thread.sleep(WATCHDOG_INTERVAL_SECONDS * 1000);

                    synchronized (lock) {
                        // Example: a last use at time t gives an end of life of t + 15 min, so a
                        // check at t + 15 min 30 s destroys the process.
                        Instant endOfLife = lastUsed.plus(INACTIVITY_TIMEOUT_MINUTES, ChronoUnit.MINUTES);
                        if (endOfLife.compareTo(Instant.now()) < 0) {
                            Logger.info("Stopping render server by inactivity timeout");
                            process.destroy();
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.log(ex);
            }
        }
    }

    @Override
    public String getBounds(String propertiesId) {
        // Each forwarding method refreshes lastUsed and may block for a restart before it calls
        // the delegate outside the lock.
        ensureStarted();
        return delegate.getBounds(propertiesId);
    }

    @Override
    public byte[] getImage(String propertiesId) {
        ensureStarted();
        return delegate.getImage(propertiesId);
    }

    @Override
    public boolean loadImage(String imageDataPath, String loadOperationKey, int forLayer, double scale, String invariantId) {
        ensureStarted();
        return delegate.loadImage(imageDataPath, loadOperationKey, forLayer, scale, invariantId);
    }

    @Override
    public void refresh() {
        ensureStarted();
        delegate.refresh();
    }

    @Override
    public void renderScene() {
        ensureStarted();
        delegate.renderScene();
    }

    @Override
    public boolean trySaveObjFile(String fileNameObj) {
        ensureStarted();
        return delegate.trySaveObjFile(fileNameObj);
    }

    @Override
    public boolean isSceneReady() {
        ensureStarted();
        return delegate.isSceneReady();
    }

    /**
     * Runs without the lock and leaves the delegate in place; because process becomes null, the
     * next call starts a new process.
     */
    public void stop() {
        try {
            if (process == null) {
                return;
            }
            process.destroy();
            process = null;
        } catch (Exception e) {
            ErrorHandlingUtils.log(e);
        }
    }
}
