/*
 * Runs external commands, waits for them and turns a non-zero exit into an IOException that
 * carries stderr, optionally returning stdout as lines. It also has helpers to check or kill a
 * process. Each exec method starts the process, then a waitProcess variant starts UTF-8 collectors
 * on stderr and stdout before waitFor. Both pipes are thus drained while the child runs, so it
 * cannot stall on a full buffer.
 */
package com.miremex.cloud.util;

import com.miremex.cloud.util.io.InputStreamCollector;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ProcessUtils {
    private ProcessUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws {@link ProcessException} if the process is not alive
     * @param process Some {@link Process}
     * @throws ProcessException if the process isn't alive
     */
    public static void requireAlive(Process process) throws ProcessException {
        // exitValue is read only after the process has ended, where it cannot throw
        // IllegalThreadStateException.
        if (!process.isAlive()) {
            throw new ProcessException("Process not alive code=" + process.exitValue());
        }
    }

    /**
     * Null or already exited processes are skipped; a failure from destroy goes to errorHandler
     * instead of propagating.
     */
    private static void destroySafely(Process process, Consumer<Throwable> errorHandler) {
        if (process == null || !process.isAlive()) {
            return;
        }
        ExceptionUtils.runSafely(process::destroy, errorHandler);
    }

    public static void destroyForciblySafely(Process process, Consumer<Throwable> errorHandler) {
        if (process == null || !process.isAlive()) {
            return;
        }
        ExceptionUtils.runSafely(process::destroyForcibly, errorHandler);
    }

    public static void execAndWait(String command) throws IOException, InterruptedException {
        // Runtime.exec(String) splits the command on whitespace, so an argument containing spaces
        // cannot be passed as one piece.
        Process p = Runtime.getRuntime().exec(command);
        waitProcess(p, command);
    }

    public static void execAndWait(String... cmdarray) throws IOException, InterruptedException {
        Process p = Runtime.getRuntime().exec(cmdarray);
        // The joined string is used only in the error message; the process still gets the
        // arguments separately.
        String command = Stream.of(cmdarray).collect(Collectors.joining(" "));
        waitProcess(p, command);
    }

    public static List<String> execAndWaitOutput(String command) throws IOException, InterruptedException {
        Process p = Runtime.getRuntime().exec(command);
        return waitProcessOutput(p, command);
    }

    public static List<String> execAndWaitOutput(String... cmdarray) throws IOException, InterruptedException {
        Process p = Runtime.getRuntime().exec(cmdarray);
        String command = Stream.of(cmdarray).collect(Collectors.joining(" "));
        return waitProcessOutput(p, command);
    }

    // waitProcess* refer only to streams get from Process object, stdin handling must be done externally

    private static void waitProcess(Process p, String command) throws IOException, InterruptedException {
        InputStreamCollector stderrCollector = InputStreamCollector.collectUtf8(p::getErrorStream);
        // Stdout is collected and discarded only so that its pipe keeps draining.
        InputStreamCollector.collectUtf8(p::getInputStream);
        waitProcess(p, command, stderrCollector);
    }

    private static List<String> waitProcessOutput(Process p, String command) throws IOException, InterruptedException {
        InputStreamCollector stderrCollector = InputStreamCollector.collectUtf8(p::getErrorStream);
        InputStreamCollector stdoutCollector = InputStreamCollector.collectUtf8(p::getInputStream);
        waitProcess(p, command, stderrCollector);
        stdoutCollector.join(); // should already finish after process completion, extra join as just in case
        return stdoutCollector.lines();
    }

    private static void waitProcess(Process p, String command, InputStreamCollector stderrCollector) throws IOException, InterruptedException {
        int exitCode = p.waitFor();
        stderrCollector.join(); // should already finish after process completion, extra join as just in case
        if (exitCode != 0) {
            String stderr = stderrCollector.lines().stream().collect(Collectors.joining("\n"));
            // A command that fails with code 2 gives "Command ``cmd'' finished with exit code 2",
            // a line break, then the stderr lines joined by "\n"; a command over 500 characters is
            // cut to 497 plus "...".
            throw new IOException(String.format("Command ``%s'' finished with exit code %d%n%s",
                    StringUtils.truncate(command, 500), exitCode, stderr));
        }
    }

    private static void destroyProcessForcibly(Process p) throws IOException, InterruptedException, IllegalAccessException, NoSuchFieldException {
        // For a UNIXProcess the private pid field is read by reflection and the process is killed
        // with kill -9 through execAndWait, which waits for kill itself to exit.
        if (p.getClass().getName().equals("java.lang.UNIXProcess")) {
            Field f = null;
            try {
                f = p.getClass().getDeclaredField("pid");
                f.setAccessible(true);
                int pid = f.getInt(p);
                execAndWait("kill", "-9", Integer.toString(pid));
            } catch (NoSuchFieldException | IllegalAccessException ignore) {
                p.destroyForcibly(); // fall back to destroyForcibly if UNIX kill -9 can't be used
                throw ignore;
            }
        } else {
            p.destroyForcibly(); // destroyForcibly on all other platforms
        }
    }
}
