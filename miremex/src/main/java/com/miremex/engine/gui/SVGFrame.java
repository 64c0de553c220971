/*
 * Mutable snapshot of one animation frame as sent to the client: the SVG commands, a full-frame
 * flag, the simulation time and several run-status values, all set by the long constructor. Only
 * the sequence number, the full-frame flag, the console update and the event info can change
 * afterwards. SVGFrameCollector.getUpdate numbers frames as it hands them out, and attachEventInfo
 * fills in event info. toString and toLog both print the number, the time and the commands, toLog
 * through each command's toLog.
 */
package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Experiment;

import java.util.Arrays;

/**
 * Presents MireMex experiment frame in SVG format
 */
@MireMexInternalAPI
public class SVGFrame {
    /**
     * sequential number of the frame
     */
    private long number;
    private boolean fullFrame; //frame contains the full animation state
    private double time;
    private SVGCommand[] commands;
    private ConsoleItem[] consoleUpdate;
    private EventInfo eventInfo;
    private Experiment.State state;
    private long step;
    private double timeScale; //simulation time / real time
    private double progress; //value in range [0;1] that describes progress from simulation run start to stop
    private int[] multiRunProgress;
    private long realTime;
    private long freeMemory;
    private int numConnections;

    public long getNumber() {
        return number;
    }

    /**
     * SVGFrameCollector.getUpdate sets this just before delivery from a counter that only grows;
     * until then the frame's number is 0.
     */
    public void setNumber(long theNumber) {
        number = theNumber;
    }

    public boolean isFullFrame() {
        return fullFrame;
    }

    public void setFullFrame(boolean theFullFrame) {
        fullFrame = theFullFrame;
    }

    public ConsoleItem[] getConsoleUpdate() {
        return consoleUpdate;
    }

    public void setConsoleUpdate(ConsoleItem[] theConsoleUpdate) {
        consoleUpdate = theConsoleUpdate;
    }

    public EventInfo getEventInfo() {
        return eventInfo;
    }

    /**
     * Left null unless attachEventInfo sets it, which happens at most once per 500 ms unless a
     * description is requested.
     */
    public void setEventInfo(EventInfo theEventInfo) {
        eventInfo = theEventInfo;
    }

    public double getTime() {
        return time;
    }

    public SVGCommand[] getCommands() {
        return commands;
    }

    public Experiment.State getState() {
        return state;
    }

    public long getStep() {
        return step;
    }

    public double getTimeScale() {
        return timeScale;
    }

    public double getProgress() {
        return progress;
    }

    public int[] getMultiRunProgress() {
        return multiRunProgress;
    }

    public long getRealTime() {
        return realTime;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    public int getNumConnections() {
        return numConnections;
    }

    @MireMexInternalAPI
    public SVGFrame() {
    }

    /**
     * Number, console update and event info are not parameters, so they keep their defaults until
     * their setters run.
     */
    @MireMexInternalAPI
    public SVGFrame(double time_xjal, SVGCommand[] commands_xjal, boolean fullFrame_xjal, Experiment.State state_xjal,
            long step_xjal, double timeScale_xjal, double progress_xjal, int[] multiRun_xjal, long realTime_xjal,
            long freeMemory_xjal, int numConnections_xjal) {
        time = time_xjal;
        commands = commands_xjal;
        fullFrame = fullFrame_xjal;
        state = state_xjal;
        step = step_xjal;
        timeScale = timeScale_xjal;
        progress = progress_xjal;
        multiRunProgress = multiRun_xjal;
        realTime = realTime_xjal;
        freeMemory = freeMemory_xjal;
        numConnections = numConnections_xjal;
    }

    @Override
    public String toString() {
        // Requires commands to be non-null; the no-argument constructor leaves it null.
        return "SVGFrame [" + number + ", " + time + ", " + commands.length + " commands: " +
                Arrays.toString(commands) + "]";
    }

    public String toLog() {
        StringBuilder sb = new StringBuilder();
        sb.append("SVGFrame [");
        sb.append(number);
        sb.append(", ");
        sb.append(time);
        sb.append(", ");
        sb.append(commands.length);
        sb.append(" commands: ");
        // Each command is rendered with its own toLog, and the strings are printed as one array.
        sb.append(Arrays.toString(Arrays.stream(commands).map(cmd -> cmd.toLog()).toArray()));
        sb.append("]");
        return sb.toString();
    }
}
